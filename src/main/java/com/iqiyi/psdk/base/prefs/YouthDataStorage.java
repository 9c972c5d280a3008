/*
 * Keeps a per-user youth-mode flag in a JSON object mapping user id to boolean. The object is
 * stored as one line in a file named psdk_model at the root of external storage. Each file access
 * first checks the WRITE_EXTERNAL_STORAGE permission. refreshYouthData skips empty user ids and
 * sandbox mode. Otherwise it schedules a background job that creates the file if needed and
 * rewrites the object with the user's entry. readYouthData returns the stored object: empty when
 * permission is denied, or null when the file is missing or holds invalid JSON.
 */
package com.iqiyi.psdk.base.prefs;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.job.JobUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.storage.SandboxHelper;

public class YouthDataStorage {
    /**
     * Returns true when the file already exists or was just created. Returns false on denied
     * permission, an empty path, or a failed createNewFile.
     */
    private static boolean ensureFileExists(String filePath) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(AppContext.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            if (StringUtils2.isEmpty(filePath)) {
                PassportLog.log("PsdkYouthUtils--->", "getExternalStorageDirectory file path is null");
                return false;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                try {
                    return file.createNewFile();
                } catch (IOException e) {
                    ErrorReporter.report(e);
                    PassportLog.log("PsdkYouthUtils--->", "create file failed");
                    return false;
                }
            }
            PassportLog.log("PsdkYouthUtils--->", "file already exit");
            return true;
        }
        PassportLog.log("PsdkYouthUtils--->", "WRITE_EXTERNAL_STORAGE is deny");
        return false;
    }

    public static JSONObject readYouthData() {
        return readJsonFile(getYouthFilePath());
    }

    /**
     * Reads only the first line, which is enough because writeFile stores the whole object as one
     * line with no newline. A blank first line gives an empty object.
     */
    private static JSONObject readJsonFile(String filePath) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(AppContext.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            PassportLog.log("PsdkYouthUtils--->", "permission is deny");
            return new JSONObject();
        }
        JSONObject jsonObject = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            // The inner try handles JSON and IO errors and leaves jsonObject null. The outer catch
            // closes both streams for any other Throwable before rethrowing it.
            try {
                try {
                    String readLine = bufferedReader.readLine();
                    jsonObject = StringUtils2.isEmpty(readLine) ? new JSONObject() : new JSONObject(readLine);
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                } catch (IOException e) {
                    ErrorReporter.report(e);
                }
            } catch (Throwable th) {
                closeQuietly(bufferedReader);
                closeQuietly(fileInputStream);
                throw th;
            }
            closeQuietly(bufferedReader);
            closeQuietly(fileInputStream);
        } catch (FileNotFoundException e) {
            ErrorReporter.report(e);
            PassportLog.log("PsdkYouthUtils--->", "FileNotFoundException");
        }
        // Null here means the file was missing or could not be parsed, unlike the empty object
        // returned when permission is denied.
        return jsonObject;
    }

    public static void refreshYouthData(final String userId, final boolean youthMode) {
        if (StringUtils2.isEmpty(userId)) {
            PassportLog.log("PsdkYouthUtils--->", "user is logout");
        } else if (SandboxHelper.isSandboxModel()) {
            PassportLog.log("PsdkYouthUtils--->", "isSandboxModel when refreshYouthData, so do nothing");
        } else {
            // File work runs on a JobUtils job, so this method returns before the file has been
            // updated.
            JobUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String filePath = YouthDataStorage.getYouthFilePath();
                    if (YouthDataStorage.ensureFileExists(filePath)) {
                        YouthDataStorage.updateYouthData(userId, youthMode, filePath);
                    }
                }
            });
        }
    }

    private static void writeFile(String content, String filePath) {
        FileOutputStream fileOutputStream = null;
        try {
            // FileOutputStream truncates the file, so each write replaces the whole stored object.
            fileOutputStream = new FileOutputStream(filePath);
            // getBytes() encodes with the platform default charset.
            fileOutputStream.write(content.getBytes());
        } catch (FileNotFoundException e) {
            ErrorReporter.report(e);
        } catch (IOException e) {
            ErrorReporter.report(e);
        } finally {
            closeQuietly(fileOutputStream);
        }
    }

    private static String getYouthFilePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory());
        sb.append(File.separator);
        sb.append("psdk_model");
        return sb.toString();
    }

    /**
     * Read-modify-write: loads the current object, sets userId to youthMode, and writes it back,
     * so other users' entries are kept. For example, {"a":true} with user "b" and false becomes
     * {"a":true,"b":false}.
     */
    private static void updateYouthData(String userId, boolean youthMode, String filePath) {
        JSONObject youthData = readJsonFile(filePath);
        // A null read, from a missing or unparsable file, starts from an empty object. The rewrite
        // then holds only this user's entry.
        if (youthData == null) {
            youthData = new JSONObject();
        }
        try {
            youthData.put(userId, youthMode);
            writeFile(String.valueOf(youthData), filePath);
        } catch (JSONException e) {
            ErrorReporter.report(e);
            PassportLog.log("PsdkYouthUtils--->", e.getMessage());
        }
    }

    /**
     * Reports close failures instead of throwing them, so cleanup can never hide the outcome of a
     * read or write.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ErrorReporter.report(e);
            }
        }
    }
}
