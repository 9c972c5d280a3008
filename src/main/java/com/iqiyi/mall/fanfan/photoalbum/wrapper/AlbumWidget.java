/*
 * Collects one screen's options through chained setters. start then parks the object in a static
 * registry under a fresh id and opens the album screen with only that id. The screen finds the
 * object by that id for all its options and the callback, and releases it when it finishes. This
 * hands a live object, callback included, to the screen without parcelling it. Several set-ups can
 * wait at once, each under its own id.
 */
package com.iqiyi.mall.fanfan.photoalbum.wrapper;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFilter;
import com.iqiyi.mall.fanfan.photoalbum.AlbumResultCallback;
import com.iqiyi.mall.fanfan.photoalbum.app.album.AlbumActivity;

import java.util.ArrayList;

/**
 * Sets up one album screen (what it lists, how many may be picked, where the result goes) and
 * opens it.
 */
public class AlbumWidget {

    /**
     * Keyed by the id carried in the intent; an entry stays until release removes it.
     */
    private static final SparseArray<AlbumWidget> PENDING = new SparseArray<>();
    /**
     * Ids start at 1 and only grow, so 0 never names a set-up.
     */
    private static int sNextId = 1;

    protected final Context context;
    final int function;
    /**
     * Defaults: one pick, three columns, no camera, video preview on, and pictures without a
     * readable size dropped.
     */
    int selectCount = 1;
    int columnCount = 3;
    boolean camera;
    boolean preview = true;
    boolean filterUndecodable = true;
    String title;
    ArrayList<AlbumFile> checkedList;
    AlbumFilter<String> mimeFilter;
    AlbumResultCallback<ArrayList<AlbumFile>> callback;

    public AlbumWidget(Context context, int function) {
        this.context = context;
        this.function = function;
    }

    public AlbumWidget selectCount(int count) {
        selectCount = count;
        return this;
    }

    public AlbumWidget columnCount(int count) {
        columnCount = count;
        return this;
    }

    public AlbumWidget showCamera(boolean show) {
        camera = show;
        return this;
    }

    public AlbumWidget enablePreview(boolean enable) {
        preview = enable;
        return this;
    }

    public AlbumWidget showPreview(boolean show) {
        return enablePreview(show);
    }

    public AlbumWidget filterUndecodable(boolean filter) {
        filterUndecodable = filter;
        return this;
    }

    public AlbumWidget title(String title) {
        this.title = title;
        return this;
    }

    /**
     * The list is kept by reference; the album screen copies it when it opens.
     */
    public AlbumWidget checkedList(ArrayList<AlbumFile> list) {
        checkedList = list;
        return this;
    }

    public AlbumWidget filterMimeType(AlbumFilter<String> filter) {
        mimeFilter = filter;
        return this;
    }

    public AlbumWidget mimeTypeFilter(AlbumFilter<String> filter) {
        return filterMimeType(filter);
    }

    public AlbumWidget onResult(AlbumResultCallback<ArrayList<AlbumFile>> callback) {
        this.callback = callback;
        return this;
    }

    public AlbumWidget setResultCallback(AlbumResultCallback<ArrayList<AlbumFile>> callback) {
        return onResult(callback);
    }

    /** Opens the album screen; the callback hears from it when the user confirms. */
    public void start() {
        // The object is registered before the screen starts, so it is already there when the
        // screen's onCreate looks it up.
        int id = sNextId++;
        PENDING.put(id, this);
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra(AlbumActivity.KEY_WIDGET_ID, id);
        // Starting an activity from a context that is not an activity needs a new task flag, or
        // the platform refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The set-up an album screen was opened with; it stays registered while the screen lives. */
    public static AlbumWidget find(int id) {
        // Returns null for an id that was never handed out or has been released.
        return PENDING.get(id);
    }

    public static void release(int id) {
        PENDING.remove(id);
    }

    public int getFunction() {
        return function;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean isCamera() {
        return camera;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isFilterUndecodable() {
        return filterUndecodable;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<AlbumFile> getCheckedList() {
        return checkedList;
    }

    public AlbumFilter<String> getMimeFilter() {
        return mimeFilter;
    }

    public AlbumResultCallback<ArrayList<AlbumFile>> getCallback() {
        return callback;
    }
}
