/*
 * Collects tasks in insertion order and hands them to TaskManager as one array, optionally under a
 * group id. Before submitting, start gives every task the same result callback and the inOrder
 * flag. That callback forwards each result to the chain's listener along with the task's position
 * in the list.
 */
package org.velreren.basecore.taskmanager;

import java.util.LinkedList;

/**
 * helper class to fastly group some tasks to a order-chain
 */
public class TaskChain {

    private LinkedList<Task> tasks = new LinkedList<Task>();
    private TaskCallback listener;
    private boolean inOrder;
    private int groupId;

    /**
     * indexOf compares with equals, so a task added twice reports its first position, and a task
     * not in the chain gives -1.
     */
    private int indexOfTask(Task task) {
        if (tasks != null && !tasks.isEmpty()) {
            return tasks.indexOf(task);
        }
        return -1;
    }

    public TaskChain addTask(Task task) {
        tasks.add(task);
        return this;
    }

    public TaskChain addTasks(LinkedList<Task> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            this.tasks.addAll(tasks);
        }
        return this;
    }

    /**
     * An empty chain submits nothing. Without a listener, each task is given a null callback, so
     * its results are not reported.
     */
    public void start() {
        if (!tasks.isEmpty()) {
            Task.TaskResultCallback callback = null;
            Task[] taskArr = new Task[tasks.size()];
            if (this.listener != null) {
                callback = new Task.TaskResultCallback() {

                    @Override
                    public void onResult(Task task, Object data) {
                        listener.onTaskEvent(task, data, indexOfTask(task));
                    }
                };
            }
            int index = 0;
            for (Task task : tasks) {
                task.setListener(callback, inOrder);
                taskArr[index++] = task;
            }
            // A groupId of 0 means no group, and the tasks go through the plain submit overload.
            if (groupId != 0) {
                TaskManager.getInstance().submit(groupId, taskArr);
            } else {
                TaskManager.getInstance().submit(taskArr);
            }
        }

    }

    /**
     * index is the task's position in the chain, or -1 if the task is not found.
     */
    public interface TaskCallback {
        void onTaskEvent(Task task, Object obj, int index);
    }

}
