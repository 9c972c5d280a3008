/*
 * A plain mutable carrier: every field has an unchecked getter and setter. Fields never set keep
 * their defaults, 0 for the numbers and null for the object, callback, id list and message.
 */
package com.iqiyi.video.download.filedownload.bean;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback2;

import org.velreren.video.module.download.exbean.FileDownloadObject;

import java.util.ArrayList;

/**
 * One message between the app and the download service: an action (1001 add, 1003 cancel, 1013
 * resume all, 1014 pause all; 2000 a task's status, 2001 a state) and what it is about.
 */
public class FileDownloadExBean {
    private int action;
    private FileDownloadObject downloadObject;
    private DownloadCallback2 callback;
    /**
     * Declared as ArrayList rather than List. The setter stores the caller's list reference, so
     * later changes to that list show through.
     */
    private ArrayList<String> taskIds;
    private int status;
    private String message;
    private int taskStatus;

    /**
     * Leaves action at 0, which is none of the listed action codes, until setAction is called.
     */
    public FileDownloadExBean() {
    }

    /**
     * Sets only the action and leaves every other field for the setters.
     */
    public FileDownloadExBean(int action) {
        this.action = action;
    }

    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public FileDownloadObject getDownloadObject() { return downloadObject; }
    public void setDownloadObject(FileDownloadObject downloadObject) { this.downloadObject = downloadObject; }
    public DownloadCallback2 getCallback() { return callback; }
    public void setCallback(DownloadCallback2 callback) { this.callback = callback; }
    public ArrayList<String> getTaskIds() { return taskIds; }
    public void setTaskIds(ArrayList<String> taskIds) { this.taskIds = taskIds; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getTaskStatus() { return taskStatus; }
    public void setTaskStatus(int taskStatus) { this.taskStatus = taskStatus; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
