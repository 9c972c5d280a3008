package com.iqiyi.video.download.filedownload.group;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks that hear a task's events, by task id: the one its caller added it with, and those
 * of a group download that holds it.
 */
public class DownloadCallbackRegistry {
    private static final Map<String, List<DownloadCallback2>> CALLBACKS = new ConcurrentHashMap<>();

    public static void register(String id, DownloadCallback2 callback) {
        if (id == null || callback == null) {
            return;
        }
        List<DownloadCallback2> list = CALLBACKS.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            CALLBACKS.put(id, list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public static List<DownloadCallback2> get(String id) {
        List<DownloadCallback2> list = id == null ? null : CALLBACKS.get(id);
        return list == null ? new ArrayList<DownloadCallback2>() : new ArrayList<>(list);
    }

    /** A task that ended (complete, failed, aborted) is heard no more. */
    public static void unregister(String id) {
        if (id != null) {
            CALLBACKS.remove(id);
        }
    }
}
