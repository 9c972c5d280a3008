package com.qualafen.crashreporter.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.j;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.f_2;

import com.qualafen.crashreporter.utils.PluginObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps a bounded, in-memory history of fragment callbacks and lifecycle-owner events. Each event
 * is also logged through PluginObserver.
 */
public class ApmLifecycleObserver extends j.g implements f_2 {

    /**
     * Holds at most 200 records. The 201st add drops the oldest one, so the history stays bounded
     * over a long session.
     */
    private LimitedQueue<LifecycleRecord> records = new LimitedQueue<LifecycleRecord>(200);

    /**
     * Snapshot of one event. toString gives "<timestamp>: <runtime class name> - <event>", for
     * example "... : com.example.HomeFragment - onResume".
     */
    public static class LifecycleRecord {
        private String className;
        private String eventName;
        private String timestamp;

        public LifecycleRecord(String timestamp, String className, String eventName) {
            this.timestamp = timestamp;
            this.className = className;
            this.eventName = eventName;
        }

        public String getClassName() {
            return className;
        }

        public String getEventName() {
            return eventName;
        }

        public String getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return getTimestamp() + ": " + getClassName() + " - " + getEventName();
        }
    }




    /**
     * All record methods log first and then append. They use the runtime class name, so a subclass
     * is reported under its own name.
     */
    public void recordResume(androidx.lifecycle.j owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onResume");
        records.add(new LifecycleRecord(currentTime(),owner.getClass().getName(), "onResume"));
    }

    public void recordCreate(androidx.lifecycle.j owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onCreate");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onCreate"));
    }

    public void recordPause(androidx.lifecycle.j owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onPause");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onPause"));
    }

    public void recordStop(androidx.lifecycle.j owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onStop");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onStop"));
    }

    public void recordDestroy(androidx.lifecycle.j owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onDestroy");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onDestroy"));
    }

    public void recordStart(androidx.lifecycle.j owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onStart");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onStart"));
    }

    /**
     * The super callback runs first. Only fragments that are also androidx.lifecycle.j are
     * recorded, because instanceof already rejects null. This callback is recorded as onDestroy.
     */
    @Override
    public void a(j fm, Fragment f) {
        super.a(fm, f);
        if(f != null && f instanceof androidx.lifecycle.j){
            recordDestroy(f);
        }
    }

    /**
     * Recorded as onCreate, and only for fragments that are androidx.lifecycle.j.
     */
    @Override
    public void b(j fm, Fragment f, Bundle savedInstanceState) {
        super.b(fm, f, savedInstanceState);
        if(f != null && f instanceof androidx.lifecycle.j){
            recordCreate(f);
        }
    }

    /**
     * Recorded as onPause, and only for fragments that are androidx.lifecycle.j.
     */
    @Override
    public void c(j fm, Fragment f) {
        super.c(fm, f);
        if(f != null && f instanceof androidx.lifecycle.j){
            recordPause(f);
        }
    }

    /**
     * Recorded as onResume, and only for fragments that are androidx.lifecycle.j.
     */
    @Override
    public void d(j fm, Fragment f) {
        super.d(fm, f);
        if(f != null && f instanceof androidx.lifecycle.j){
            recordResume(f);
        }
    }

    /**
     * Recorded as onStart, and only for fragments that are androidx.lifecycle.j.
     */
    @Override
    public void e(j fm, Fragment f) {
        super.e(fm, f);
        if(f != null && f instanceof androidx.lifecycle.j){
            recordStart(f);
        }
    }

    /**
     * Recorded as onStop, and only for fragments that are androidx.lifecycle.j.
     */
    @Override
    public void f(j fm, Fragment f) {
        super.f(fm, f);
        if(f != null && f instanceof androidx.lifecycle.j){
            recordStop(f);
        }
    }

    @Override
    public void a(androidx.lifecycle.j owner, Lifecycle.Event event) {
         if(event == Lifecycle.Event.ON_CREATE){
             recordCreate(owner);
         }else if(event == Lifecycle.Event.ON_RESUME){
             recordResume(owner);
         }else if(event == Lifecycle.Event.ON_START){
             recordStart(owner);
         }else if(event == Lifecycle.Event.ON_PAUSE){
             recordPause(owner);
         }else if(event == Lifecycle.Event.ON_STOP){
             recordStop(owner);
         }else if(event == Lifecycle.Event.ON_DESTROY){
             recordDestroy(owner);
         }
    }

    // Keeps only the newest "limit" elements, dropping the oldest ones
    private static class LimitedQueue<E> extends LinkedList<E> {

        private int limit;

        public LimitedQueue(int limit) {
            this.limit = limit;
        }

        @Override
        public boolean add(E o) {
            boolean added = super.add(o);
            while (added && size() > limit) {
                super.remove();
            }
            return added;
        }


        @Override
        public String toString() {
            Iterator<E> it = iterator();
            if (! it.hasNext())
                return "";

            StringBuilder sb = new StringBuilder();
            for (;;) {
                E e = it.next();
                sb.append(e.toString());
                if (! it.hasNext())
                    return sb.toString();
                sb.append("\n");
            }
        }

    }

    /**
     * Builds a new formatter on every call, so no SimpleDateFormat state is shared between
     * threads. The result is local time to the millisecond.
     */
    private String currentTime(){
        String DateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormat, Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }



}
