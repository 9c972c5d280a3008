/*
 * Holds the latest log lines in memory, each prefixed with the time, and offers static
 * pass-throughs to PassportLog. One lazily created instance is shared. A ReentrantLock guards the
 * line list and its running character count.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.prefs.PassportLog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 日志缓冲器，用于存储日志。
 */
public class LogBuffer {


    /**
     * Forwards straight to PassportLog; nothing is stored in the buffer.
     */
    public static void log(String type, String msg) {
        PassportLog.log(type, msg);
    }

    private static volatile LogBuffer instance;

    private int maxLines = 7;
    private final ReentrantLock lock = new ReentrantLock();
    private final LinkedList<String> lines = new LinkedList<String>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("(HH:mm:ss)");
    /**
     * Sum of the lengths of the stored lines, updated with every add and eviction.
     */
    private int bufferSize;

    private LogBuffer() {
        
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static LogBuffer getInstance() {
        if (instance == null) {
            synchronized (LogBuffer.class) {
                if (instance == null) {
                    instance = new LogBuffer();
                }
            }
        }
        return instance;
    }

    public void append(String str) {
        lock.lock();
        try {
            // Drops the oldest lines until fewer than 7 remain and the total is under 20480
            // characters. For example, with 7 lines held one is dropped, and the new one brings
            // the count back to 7. One oversized line is kept and is evicted by the next append.
            while (lines.size() >= maxLines || bufferSize >= 1024 * 20) {
                String t = lines.poll();
                bufferSize -= t.length();
            }
            str = timeFormat.format(new Date()) + str;
            lines.offer(str);
            bufferSize += str.length();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Copies under the lock, then reverses outside it so the newest line comes first.
     */
    public LinkedList<String> snapshot() {
        LinkedList<String> result = new LinkedList<String>();
        lock.lock();
        try {
            result.addAll(lines);
        } finally {
            lock.unlock();
        }
        // 默认是从堆头向堆尾打印，应该倒过来
        Collections.reverse(result);
        return result;
    }

    public String dump() {
        lock.lock();
        try {
            // Unlike snapshot, this lists lines oldest first.
            return lines.toString();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 适用于有参数需要格式化的情况
     */
    public static void logFormat(String msg, String format, Object... args) {
        PassportLog.logFormat(msg, format, args);
    }
    
}
