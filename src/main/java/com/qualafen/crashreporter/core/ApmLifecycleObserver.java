/*
 * Keeps a rolling in-memory history of lifecycle transitions for activities, other lifecycle
 * owners and fragments. Events arrive either through onStateChanged, when the object is registered
 * as a LifecycleEventObserver, or through the FragmentManager callback overrides. Both paths end
 * in the six recordX methods. Each recordX method writes a log line through PluginObserver and
 * then appends a timestamped LifecycleRecord to a queue that holds only the newest 200 entries.
 */
package com.qualafen.crashreporter.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.qualafen.crashreporter.utils.PluginObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class ApmLifecycleObserver extends FragmentManager.FragmentLifecycleCallbacks implements LifecycleEventObserver {

    /**
     * Capped at 200: when the 201st record is added, the oldest one is dropped, so the size stays
     * at 200 from then on.
     */
    private LimitedQueue<LifecycleRecord> records = new LimitedQueue<LifecycleRecord>(200);

    /**
     * Value object with no setters: all three fields are set once in the constructor.
     */
    public static class LifecycleRecord {
        private String className;
        private String eventName;
        private String timestamp;

        /**
         * The timestamp comes first here, unlike the field order, and every recordX call passes
         * currentTime() as this first argument.
         */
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
            // Produces one line per record in the form "time: fully.qualified.Class - onEvent",
            // which LimitedQueue.toString joins with newlines.
            return getTimestamp() + ": " + getClassName() + " - " + getEventName();
        }
    }




    /**
     * All six recordX methods share one shape. The name is the runtime class from getName(), so
     * nested classes appear with a '$'. The same event string goes to both the log and the record.
     */
    public void recordResume(LifecycleOwner owner){
        String TAG = "ApmLifecycleObserver";
        // The log call happens before the add, so a log line exists even for an entry that the
        // queue later drops.
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onResume");
        records.add(new LifecycleRecord(currentTime(),owner.getClass().getName(), "onResume"));
    }

    public void recordCreate(LifecycleOwner owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onCreate");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onCreate"));
    }

    public void recordPause(LifecycleOwner owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onPause");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onPause"));
    }

    public void recordStop(LifecycleOwner owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onStop");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onStop"));
    }

    public void recordDestroy(LifecycleOwner owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onDestroy");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onDestroy"));
    }

    public void recordStart(LifecycleOwner owner){
        String TAG = "ApmLifecycleObserver";
        PluginObserver.log(TAG, owner.getClass().getName() + "-" + "onStart");
        records.add(new LifecycleRecord(currentTime(), owner.getClass().getName(), "onStart"));
    }

    /**
     * The super callback runs first. Only fragments that are also LifecycleOwner are
     * recorded, because instanceof already rejects null. This callback is recorded as onDestroy.
     */
    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);
        if(f != null && f instanceof LifecycleOwner){
            recordDestroy(f);
        }
    }

    /**
     * Recorded as onCreate, and only for fragments that are LifecycleOwner.
     */
    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
        if(f != null && f instanceof LifecycleOwner){
            recordCreate(f);
        }
    }

    /**
     * Recorded as onPause, and only for fragments that are LifecycleOwner.
     */
    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        if(f != null && f instanceof LifecycleOwner){
            recordPause(f);
        }
    }

    /**
     * Recorded as onResume, and only for fragments that are LifecycleOwner.
     */
    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        if(f != null && f instanceof LifecycleOwner){
            recordResume(f);
        }
    }

    /**
     * Recorded as onStart, and only for fragments that are LifecycleOwner.
     */
    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);
        if(f != null && f instanceof LifecycleOwner){
            recordStart(f);
        }
    }

    /**
     * Recorded as onStop, and only for fragments that are LifecycleOwner.
     */
    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);
        if(f != null && f instanceof LifecycleOwner){
            recordStop(f);
        }
    }

    /**
     * Each event maps to the recordX method of the same name. Events not listed here, such as
     * ON_ANY, fall through every branch and are not recorded.
     */
    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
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

        /**
         * LinkedList.add always returns true, so the loop runs after every insert and removes from
         * the head, which holds the oldest element. For example, with a limit of 200 and 200
         * elements, adding one gives 201 and one remove() brings the size back to 200. With a
         * limit of 0, the new element itself is removed.
         */
        @Override
        public boolean add(E o) {
            boolean added = super.add(o);
            // Only this add method trims. Other LinkedList insert methods are not overridden here,
            // so the cap holds because every recordX call goes through add.
            while (added && size() > limit) {
                super.remove();
            }
            return added;
        }


        @Override
        public String toString() {
            // Joins the elements with "\n" and adds no trailing newline. An empty queue gives "",
            // and two records give "r1\nr2".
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
     * Builds a new formatter on each call instead of sharing a field, because SimpleDateFormat
     * keeps mutable state. It uses the default locale and time zone, so a result looks like
     * "...14:03:07.042", with milliseconds padded to three digits.
     */
    private String currentTime(){
        String DateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormat, Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }



}
