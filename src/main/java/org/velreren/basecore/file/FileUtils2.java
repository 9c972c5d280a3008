/*
 * File helpers that guard access to a path with a ReentrantReadWriteLock taken from a shared map
 * keyed by the exact path string. readText takes the read lock; writeTextWithAppend, moveFile and
 * deleteFile take the write lock; copyFile and deleteRecursively take none. Each getLock raises a
 * per-path user count and must be matched by one releaseLock. When the count drops to zero and the
 * lock is idle, the entry is removed so the map does not grow. Because keys are raw strings, a
 * relative path and its absolute form get separate locks.
 */
package org.velreren.basecore.file;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.utils.StringCheck;
import org.velreren.basecore.util.ExceptionUtils;

/**
 * file utils
 */
public class FileUtils2 {
    private static String tag = FileUtils2.class.toString();
    /**
     * Map from path string to its lock; it is read and changed only inside synchronized (locks) in
     * getLock and releaseLock.
     */
    private static ConcurrentMap<String, ReentrantReadWriteLock> locks = new ConcurrentHashMap<String, ReentrantReadWriteLock>();
    /**
     * Number of callers between getLock and releaseLock per path, guarded by the locks monitor.
     */
    private static ConcurrentMap<String, Integer> lockUsers = new ConcurrentHashMap<String, Integer>();

    /**
     * Returns "" when the file is null or missing, or on an IOException, since firmware is
     * assigned only after the whole stream has been read. An empty or null charset uses the
     * platform default.
     */
    public static String readText(File file, String charset) {
        String firmware = "";

        if (file != null && file.exists()) {
            StringWriter sw = new StringWriter();
            InputStreamReader in = null;
            FileInputStream fis = null;
            // Keyed by the absolute path, so a writer that passes a relative path to
            // writeTextWithAppend does not share this lock.
            ReentrantReadWriteLock readWriteLock = getLock(file.getAbsolutePath());
            if (readWriteLock != null) {
                readWriteLock.readLock().lock();
            }
            try {
                fis = new FileInputStream(file);
                if (TextUtils.isEmpty(charset)) {
                    in = new InputStreamReader(fis);
                } else {
                    in = new InputStreamReader(fis, charset);
                }

                char[] buf = new char[4096];
                int count;
                while (-1 != (count = in.read(buf))) {
                    sw.write(buf, 0, count);
                }
                firmware = sw.toString();
            } catch (IOException e) {
                ExceptionUtils.logException(e);
            } finally {
                FileUtils2.closeQuietly(in);
                FileUtils2.closeQuietly(sw);
                FileUtils2.closeQuietly(fis);
                if (readWriteLock != null) {
                    readWriteLock.readLock().unlock();
                    releaseLock(file.getAbsolutePath());
                } else {
                    releaseLock(file.getAbsolutePath());
                }
            }
        }

        return firmware;
    }

    /**
     * The existence check here and again in readText means a missing path returns "" without ever
     * taking a lock.
     */
    public static String readPathText(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        return readText(file, null);
    }

    /**
     * read file content text .
     *
     * @deprecated use {@link #readPathText(String)} instead
     */
    @Deprecated
    public static String readFileContent(String path) {
        return readPathText(path);
    }

    /**
     * Returns the text after the last dot of the file name, or an empty string.
     */
    public static String getFileExtension(String path) {
        // Example: "/a/b.txt" gives "txt"; "/a.b/c" gives "" because the last separator comes
        // after the dot; "name" gives "". Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int pos = path.lastIndexOf(".");
        int spos = path.lastIndexOf(File.separator);
        if (pos == -1) {
            return "";
        }
        if (spos < pos) {
            return path.substring(pos + 1);
        }
        return "";
    }

    /**
     * Drops the entry only when every caller of getLock for the path has released it, so the
     * map does not keep every path ever used.
     */
    private static void releaseLock(String path) {
        synchronized (locks) {
            Integer users = lockUsers.get(path);
            // Example: two readers of one path raise the count to 2; the first release lowers it
            // to 1 and keeps the lock, and the second removes both entries.
            if (users != null && users > 1) {
                lockUsers.put(path, users - 1);
                return;
            }
            lockUsers.remove(path);
            if (locks.containsKey(path)) {
                ReentrantReadWriteLock lock = locks.get(path);
                // The lock is kept if any thread is still queued on it or the calling thread still
                // holds it, so a waiting thread does not end up on a lock that was dropped from
                // the map.
                if (!lock.hasQueuedThreads() && lock.getReadHoldCount() == 0 && lock.getWriteHoldCount() == 0) {
                    locks.remove(path);
                }
            }
        }
    }

    /**
     * Returns false for null content without touching the file. Otherwise it creates missing
     * parent directories and the file, then writes under the write lock, replacing the contents or
     * appending as asked.
     */
    public static boolean writeTextWithAppend(String content, String to, boolean append) {
        if (content == null) {
            return false;
        }
        BufferedReader reader = null;
        BufferedWriter writer = null;
        FileWriter fos = null;
        boolean result = false;
        ReentrantReadWriteLock readWriteLock = getLock(to);
        try {
            readWriteLock.writeLock().lock();
            File fromFile = new File(to);
            if (!fromFile.getParentFile().exists()) {
                fromFile.getParentFile().mkdirs();
            }

            if (!fromFile.exists()) {
                fromFile.createNewFile();
            }

            fos = new FileWriter(fromFile, append);
            reader = new BufferedReader(new StringReader(content));
            writer = new BufferedWriter(fos);

            char[] buffer = new char[4096];
            int count = 0;
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            // The flush makes the BufferedWriter pass its buffer to the FileWriter before true is
            // returned.
            writer.flush();
            result = true;
        } catch (IOException e) {
            ExceptionUtils.logException(e);
            result = false;
        } finally {
            FileUtils2.closeQuietly(reader);
            FileUtils2.closeQuietly(writer);
            FileUtils2.closeQuietly(fos);
            readWriteLock.writeLock().unlock();
            releaseLock(to);
        }

        return result;
    }

    public static boolean writeText(String content, String to) {
        return writeTextWithAppend(content, to, false);
    }

    public static boolean moveFileByPath(String fromPath, String toPath, boolean isOverride) {
        if (StringCheck.isEmpty(fromPath) || StringCheck.isEmpty(toPath)) {
            return false;
        }

        File fromFile = new File(fromPath);
        File toFile = new File(toPath);
        return moveFile(fromFile, toFile, isOverride);
    }

    /**
     * res collects every step with &=. Example: mkdirs true, delete of an old target true,
     * renameTo false gives false. renameTo on its own decides the result when the parent exists
     * and isOverride is false.
     */
    public static boolean moveFile(File from, File to, boolean isOverride) {
        boolean res = true;
        // Only the destination path is locked; the source file is not.
        ReentrantReadWriteLock rwLock = getLock(to.getPath());
        rwLock.writeLock().lock();
        try {
            if (!to.getParentFile().exists()) {
                res = to.getParentFile().mkdirs();
            }
            if (isOverride && to.exists()) {
                res &= to.delete();
            }
            res &= from.renameTo(to);
        } catch (SecurityException e) {
            ExceptionUtils.logException(e);
        } finally {
            rwLock.writeLock().unlock();
            releaseLock(to.getPath());
        }
        return res;
    }

    /**
     * Returns true for null or a missing target and false for something that is neither file nor
     * directory. A child file that cannot be deleted stops the walk with false. A subdirectory's
     * own result is not checked, but the final delete of target returns false if that subdirectory
     * could not be emptied.
     */
    public static boolean deleteRecursively(File target) {
        if (null == target) {
            return true;
        }
        if (!target.exists()) {
            return true;
        }

        if (target.isFile()) {
            return target.delete();
        } else if (target.isDirectory()) {
        } else {
            return false;
        }

        File[] children = target.listFiles();
        if (children != null) {
            for (File cf : children) {
                if (null != cf) {
                    if (cf.isFile()) {
                        if (!cf.delete()) {
                            return false;
                        }
                    } else if (cf.isDirectory()) {
                        deleteRecursively(cf);
                    }
                }
            }
        }
        return target.delete();
    }

    public static boolean copyFile(File from, File to) {
        DebugLog.e(tag, "CopyToFile from ", from, " to ", to);
        // Returns false for a null argument or a missing source. An existing target is deleted
        // first, then recreated by the output stream.
        if (from == null || to == null || !from.exists()) {
            return false;
        }

        boolean res = true;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (to.exists()) {
                boolean deleted = to.delete();
                DebugLog.d(tag, to.getAbsolutePath(), " delete file:", deleted);
            }

            in = new FileInputStream(from);
            out = new FileOutputStream(to);

            byte[] bytes = new byte[4096];
            int count = 0;
            while (true) {
                count = in.read(bytes);
                if (count < 0) {
                    break;
                }
                out.write(bytes, 0, count);
            }
            out.flush();
            FileDescriptor fd = out.getFD();
            // Syncs the descriptor so the copied bytes reach the storage device before true is
            // returned.
            fd.sync();
        } catch (IOException e) {
            ExceptionUtils.logException(e);
            res = false;
        } finally {
            FileUtils2.closeQuietly(out);
            FileUtils2.closeQuietly(in);
        }
        return res;
    }

    /**
     * Raises the user count and creates the lock on first use, both under the same monitor as
     * releaseLock, so a path's entry cannot be removed between this call and its matching release.
     */
    private static ReentrantReadWriteLock getLock(String path) {
        synchronized (locks) {
            Integer users = lockUsers.get(path);
            lockUsers.put(path, users == null ? 1 : users + 1);
            if (locks.containsKey(path)) {
                return locks.get(path);
            }
            if (!locks.containsKey(path)) {
                locks.put(path, new ReentrantReadWriteLock());
            }
            return locks.get(path);
        }
    }

    /**
     * Ignores null; an IOException or IllegalStateException from close is logged, not thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ExceptionUtils.logException(ioe);
        } catch (IllegalStateException ising) {
            ExceptionUtils.logException(ising);
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File target) {
        // Returns false when target is null, missing or not deleted, and also when deletion throws
        // a SecurityException.
        boolean res = false;
        if (target != null) {
            String path = target.getPath();
            ReentrantReadWriteLock rwLock = getLock(path);
            rwLock.writeLock().lock();
            try {
                if (target.exists()) {
                    res = target.delete();
                }
            } catch (SecurityException e) {
                ExceptionUtils.logException(e);
            } finally {
                rwLock.writeLock().unlock();
                releaseLock(path);
            }
        }
        return res;
    }
}
