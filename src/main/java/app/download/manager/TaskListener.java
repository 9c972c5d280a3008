/*
 * Observer contract for a TaskManager. It carries manager-wide events such as running state, idle,
 * finish, error and ticks, per-node events for one TaskBean subtype, and list-level add, reorder
 * and insert notices that carry an applyAction code.
 */
package app.download.manager;

import java.util.List;

import org.velreren.video.module.download.exbean.TaskBean;

public interface TaskListener<B extends TaskBean> {
    void onStateChanged(boolean isRunning);

    void onPrepare();

    void onDownloadStart();

    void onIdle();

    void onFinished();

    void onError();

    void onTick();

    void onAllPaused();

    void onAllStarted();

    void onNodeAdd(B node);

    void onNodeRemove(B node);

    void onNodeUpdate(B node);

    void onNodePause(B node);

    void onNodeResume(B node);

    void onNodeError(B node);

    void onAllRemoved();

    void onAddList(List<B> nodes);

    void onReorder(List<B> node, int applyAction);

    void onInsertList(List<B> nodes, int applyAction);
}
