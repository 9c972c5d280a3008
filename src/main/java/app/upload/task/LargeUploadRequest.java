/*
 * Uploads one large local file or content URI to a server in pieces and reports progress, success
 * or failure to a listener, a completion listener and a shared observable. start() checks the
 * file. It then either restores a saved piece record (when resume is on) or asks the server for a
 * file id and upload URL and splits the file into a new record. uploadPiece and uploadChunks send
 * the current batch of pieces as asynchronous OkHttp calls; counters kept under pieceLock decide
 * when to load the next batch and when every piece is done. A failed piece is resent once
 * synchronously; if that also fails, every call tagged with requestTag is cancelled. After the
 * last piece, notifyUploadFinish tells the server, and onUploadSuccess or onUploadFailed deliver
 * the outcome.
 */
package app.upload.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.upload.callback.UploadListener;
import app.upload.callback2.Cancellable;
import app.upload.callback2.UploadCallback;
import app.upload.callback2.UploadResultListener;
import app.upload.http.UploadHttpClient;
import app.upload.model.PieceInfo;
import app.upload.model.UploadRecord;
import app.upload.observer.UploadStateObservable;
import app.upload.task.thread.MainThreadExecutor;
import app.upload.task.thread.ValueRunnable;
import app.upload.util.FileUtils;
import app.upload.util.PieceLogger;
import upload.piece.PieceUploadHelper;
import upload.piece.UploadKeyCache;
import upload.piece.UploadUtils;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadData;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;
import com.iqiyi.sdk.cloud.upload.http.entity.RequestParams;
import com.iqiyi.sdk.cloud.upload.http.entity.ResponseEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds the counters and state for a single upload; start() fills them from a saved
 * record or a fresh split, and the piece callbacks update them from OkHttp worker threads.
 */
public class LargeUploadRequest implements Cancellable {
    private Context context;
    /**
     * Pieces the server has confirmed, including any restored from a saved record. It is only
     * incremented while pieceLock is held, and it is compared with totalPieces to detect
     * completion.
     */
    private volatile int uploadedPieces = 0;
    /**
     * Starts at 1 so the progress division cannot divide by zero before start() reads the real
     * count from the piece record.
     */
    private int totalPieces = 1;
    private UploadData uploadData;
    private UploadListener uploadListener;
    /**
     * Piece record holding the file id, upload URL, file path, piece counts and the current batch
     * of pieces; null until start() loads or creates it.
     */
    private UploadRecord pieceEntity;
    /**
     * Serialises the counter update, the completion check and the batch switch in each piece
     * callback, and also guards uploadFailed.
     */
    private Lock pieceLock;
    /**
     * Percentage shown to listeners. Piece progress stays within 1..99, and only a successful
     * finish notice sets it to 100.
     */
    private volatile int progress;
    private UploadResult uploadResult;
    private long startTime;
    private long endTime;
    /**
     * Set at most once, under pieceLock, so that when several pieces fail the upload listener's
     * onFail is reached only for the first one.
     */
    private boolean uploadFailed;
    /**
     * A fresh Object per instance, set as the tag of every request this upload sends.
     * cancelRequest finds exactly these calls by equals, which for a plain Object is identity.
     */
    private Object requestTag;
    /**
     * When true, the piece record is loaded at start, saved after each finished batch and removed
     * once all pieces are uploaded.
     */
    private boolean resumeFromBreak;
    //排查问题用
    private StringBuilder logBuilder;
    /**
     * Optional second listener that gets the result together with the collected log text; it is
     * called on the thread that finishes the upload, not posted to the main thread.
     */
    private UploadResultListener completionListener;

    /**
     * Keeps the application context rather than the one passed in, so a short-lived context is not
     * held for the whole upload.
     */
    public LargeUploadRequest(Context context, UploadData uploadData, StringBuilder logBuilder, UploadListener uploadListener, UploadResultListener completionListener) {
        this.pieceLock = new ReentrantLock();
        this.uploadFailed = false;
        this.requestTag = new Object();
        this.resumeFromBreak = false;
        this.context = context.getApplicationContext();
        this.uploadData = uploadData;
        this.uploadListener = uploadListener;
        this.uploadResult = new UploadResult();
        this.logBuilder = logBuilder;
        this.completionListener = completionListener;
        // Bit 15 (value 32768) of the upload strategy switches on resuming. For example, a
        // strategy of 32769 has the bit set and 1 does not.
        if((this.uploadData.getUploadStrategy() & 32768) > 0) {
            this.resumeFromBreak = true;
        }

        PieceLogger.i("LargeRequest:", "init LargeRequest, resumeUploadFromLastBreak = " + this.resumeFromBreak);
        this.logMessage("LargeRequest:", " init LargeRequest, resumeUploadFromLastBreak =  " + this.resumeFromBreak);
    }

    /**
     * Stops this upload's HTTP traffic only; other uploads that share the same client keep
     * running.
     */
    @Override
    public void cancelRequest() {
        Dispatcher dispatcher = UploadHttpClient.getClient().dispatcher();
        if(dispatcher == null) {
            return;
        }

        // Holds the dispatcher's monitor while walking its queued list and then its running list,
        // cancelling each call whose request tag equals this instance's requestTag.
        synchronized(dispatcher) {
            Iterator iterator = dispatcher.queuedCalls().iterator();

            Call call;
            while(iterator.hasNext()) {
                call = (Call)iterator.next();
                if(call == null || call.request() == null) {
                    return;
                }

                if(this.requestTag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

            iterator = dispatcher.runningCalls().iterator();

            while(iterator.hasNext()) {
                call = (Call)iterator.next();
                if(call == null || call.request() == null) {
                    return;
                }

                if(this.requestTag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

        }
    }

    /**
     * Asks the server for a file id and upload URL and returns them as {fileId, uploadUrl}. Every
     * null return has already reported the failure through onUploadFailed, so the caller only has
     * to stop.
     */
    private String[] fetchFileIdAndUrl() {
        RequestParams params = UploadUtils.buildUploadParams(this.uploadData, this.context);

        try {
            this.logMessage("LargeRequest:", "getUploadFileIDAndUploadURL, params " + params.toString());
            // Blocks the calling thread until the response arrives. A null response or a non-2xx
            // status becomes error 208.
            Response response = UploadHttpClient.sendSync(this.requestTag, params);
            if(response == null) {
                this.onUploadFailed(208, "getUploadFileID error, response is null");
                return null;
            } else if(!response.isSuccessful()) {
                this.onUploadFailed(208, "getUploadFileID error:" + response.toString());
                response.close();
                return null;
            } else {
                // An empty body is reported as 202; otherwise the body is parsed as JSON and its
                // "code" field picks the outcome.
                String resData = response.body().string();
                if(TextUtils.isEmpty(resData)) {
                    this.onUploadFailed(202, "getUploadFileID body empty, response " + response.toString() + " body " + resData);
                    return null;
                } else {
                    try {
                        JSONObject resJson = new JSONObject(resData);
                        String resCode = resJson.optString("code");
                        resJson.optString("msg");
                        // Any code other than "A00000" fails. "A00018" or "A00001" gives 205,
                        // "A21332" or "Q00001" gives 207, "A21327" gives 206, "A00010" or "A00012"
                        // gives 102, "Q10002" gives 214, "Q10001" gives 215, and anything else
                        // gives 203.
                        if(!"A00000".equals(resCode)) {
                            if(!"A00018".equals(resCode) && !"A00001".equals(resCode)) {
                                if(!"A21332".equals(resCode) && !"Q00001".equals(resCode)) {
                                    if("A21327".equals(resCode)) {
                                        this.onUploadFailed(206, "getUploadFileID token expired,resData " + resData);
                                    } else if(!"A00010".equals(resCode) && !"A00012".equals(resCode)) {
                                        if("Q10002".equals(resCode)) {
                                            this.onUploadFailed(214, "high risk error" + resData);
                                        } else if("Q10001".equals(resCode)) {
                                            this.onUploadFailed(215, "no permission error" + resData);
                                        } else {
                                            this.onUploadFailed(203, "getUploadFileID error, resData " + resData);
                                        }
                                    } else {
                                        this.onUploadFailed(102, "getUploadFileID params error, resData " + resData);
                                    }
                                } else {
                                    this.onUploadFailed(207, "getUploadFileID token invalid, resData " + resData);
                                }
                            } else {
                                this.onUploadFailed(205, "getUploadFileID limit error, resData: " + resData);
                            }

                            return null;
                        } else {
                            // Even with a success code, a missing "data" object or an empty
                            // file_id or upload_url is reported as 203.
                            JSONObject dataObj = resJson.optJSONObject("data");
                            if(dataObj == null) {
                                this.onUploadFailed(203, "getUploadFileID dataObj null:" + resData);
                                return null;
                            } else {
                                String fileID = dataObj.optString("file_id");
                                String uploadURL = dataObj.optString("upload_url");
                                String[] result = new String[2];
                                if(!TextUtils.isEmpty(fileID) && !TextUtils.isEmpty(uploadURL)) {
                                    result[0] = fileID;
                                    result[1] = uploadURL;
                                    return result;
                                } else {
                                    this.onUploadFailed(203, "getUploadFileID, data not correct, " + resData);
                                    return null;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed JSON body is reported as 203 and does not reach the outer
                        // handler below.
                        e.printStackTrace();
                        this.onUploadFailed(203, "getUploadFileIDAndUploadURL exception " + e.toString() + " trace:\n" + UploadUtils.stackTraceToString(e));
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            // Network and I/O exceptions from the request or from reading the body end up here as
            // 208, with the stack trace added to the message.
            this.onUploadFailed(208, "getUploadFileID exception error " + e.toString() + " trace:\n" + UploadUtils.stackTraceToString(e));
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pushes the current progress to the observable right away and to the upload listener on the
     * main thread.
     */
    private void notifyProgress() {
        UploadStateObservable.getInstance().notifyProgress(this.uploadData.getObserverKey(), this.uploadResult, this.progress);
        // The value is captured when the runnable is built, so the main-thread callback reports
        // the progress as it was at this moment, even if piece callbacks change the field before
        // it runs.
        MainThreadExecutor.getInstance().post(new ValueRunnable<Integer>(Integer.valueOf(this.progress)) {
            public void run() {
                LargeUploadRequest.this.uploadListener.onProgress(this.getValue().intValue());
            }
        });
    }

    /**
     * Final success path, reached only after the server has accepted the finish notice. It stamps
     * the end time and speed, informs the observable, the metadata sender, the main-thread
     * listener and the completion listener, and drops this file's entry from UploadKeyCache.
     */
    private void onUploadSuccess() {
        this.endTime = System.currentTimeMillis();
        this.uploadResult.setUploadEndTime(this.endTime);
        this.uploadResult.setUploadSpeed(this.calculateSpeed(this.uploadData.getFileSize()));
        this.logMessage("LargeRequest:", " postOnMainSuccess, " + this.uploadResult.toString());
        UploadStateObservable.getInstance().notifyFinish(this.uploadData.getObserverKey(), this.uploadResult);
        UploadUtils.sendUserMetaInfo(this.context, this.uploadData, this.uploadResult);
        MainThreadExecutor.getInstance().post(new Runnable() {
            public void run() {
                LargeUploadRequest.this.uploadListener.onSuccess(LargeUploadRequest.this.uploadData, LargeUploadRequest.this.uploadResult);
            }
        });
        UploadKeyCache.removeKey(this.uploadData.getLocalfilePath());
        if(this.completionListener != null) {
            // Passes the record's resume count to the completion listener through the upload
            // data's extra info.
            this.uploadData.setExtraInfo(String.valueOf(this.pieceEntity.getResumeCount()));
            this.completionListener.notifyResult(this.uploadData, this.uploadResult, this.getLogString());
        }

    }

    private void logPieceResponse(String requestInfo, String resInfo) {
        this.logMessage("LargeRequest:", "pieceUpload onResponse, requestInfo\n " + requestInfo + "\n " + resInfo);
    }

    /**
     * Returns the collected log text, or an empty string when no builder was given.
     */
    public String getLogString() {
        return this.logBuilder != null?this.logBuilder.toString():"";
    }

    /**
     * Runs the whole upload. It checks the inputs and the file, obtains the file id and URL, then
     * chains three stages: all pieces, then the finish notice, then onUploadSuccess. Any stage can
     * end in onUploadFailed instead.
     */
    @Override
    public void start() {

        this.logMessage("LargeRequest:", " doRequest, " + this.uploadData.toString());
        // The observable is told before any check runs, so its observers hear from this upload
        // even when it then fails with 102, 104 or 101.
        UploadStateObservable.getInstance().notifySuccess(this.uploadData.getObserverKey(), this.uploadResult);
        this.startTime = System.currentTimeMillis();
        this.uploadResult.setUploadStartTime(this.startTime);
        // A missing context, listener, file path or file type fails at once with 102 ("wrong
        // param").
        if(this.context != null && this.uploadListener != null && !TextUtils.isEmpty(this.uploadData.getLocalfilePath()) && !TextUtils.isEmpty(this.uploadData.getFileType())) {
            this.uploadResult.setFilePath(this.uploadData.getLocalfilePath());
            this.uploadResult.setObserverKey(this.uploadData.getObserverKey());
            this.progress = 0;
            this.notifyProgress();
            PieceLogger.i("LargeRequest:", "upload progress " + this.progress);
            // Checking the file on the device before any network call means that a missing file
            // (104) or an empty one (101) costs no server request.
            if(!FileUtils.exists(this.context, this.uploadData.getLocalfilePath())) {
                this.onUploadFailed(104, "file NOT exist");
                return;
            }

            if(FileUtils.getFileSize(this.context, this.uploadData.getLocalfilePath()) <= 0L) {
                this.onUploadFailed(101, "file exist but size <=0");
                return;
            }
            String fileId=null;
            String uploadUrl=null;
            // A record is keyed by the observer key when one is set, else by the local path. For
            // example, an empty observer key with path "/sdcard/a.mp4" uses the path as the key.
            String entityKey = !TextUtils.isEmpty(this.uploadData.getObserverKey())?this.uploadData.getObserverKey():this.uploadData.getLocalfilePath();
            // Without resume, pieceEntity stays null here, so the branch below always asks the
            // server for a new file id.
            if(this.resumeFromBreak) {
                this.pieceEntity = PieceUploadHelper.getUploadEntity(this.context, entityKey);
            }

            if(this.pieceEntity != null) {
                fileId = this.pieceEntity.getFileId();
                uploadUrl = this.pieceEntity.getUploadUrl();
                this.uploadResult.setFileID(fileId);
                PieceLogger.i("LargeRequest:", "already have fileId " + fileId + " and uploadUrl " + uploadUrl);
                this.uploadedPieces = this.pieceEntity.getUploadedPieceNum();
                this.totalPieces = this.pieceEntity.getTotalPieceNum();
                // Restored progress uses the same formula as the piece callbacks. For example, 4
                // of 10 pieces gives (int)(4*98/10)+1 = 40.
                this.progress = (int)(this.uploadedPieces * 98 * 1.0F / this.totalPieces) + 1;
                PieceLogger.i("LargeRequest:", "already upload piece " + this.uploadedPieces + ", now progress is " + this.progress);
            } else {
                // On failure the error has already been reported by fetchFileIdAndUrl, so
                // returning is enough.
                String[] fileIDAndUploadUrl = this.fetchFileIdAndUrl();
                if(fileIDAndUploadUrl == null || fileIDAndUploadUrl.length < 2) {
                    PieceLogger.e("LargeRequest:", "get fileID and uploadUrl failed");
                    return;
                }

                fileId = fileIDAndUploadUrl[0];
                uploadUrl = fileIDAndUploadUrl[1];
                this.uploadResult.setFileID(fileId);
                // A new record is created and split right away, so totalPieces and the first batch
                // are ready before any piece is sent.
                this.pieceEntity = PieceUploadHelper.createPieceEntity(entityKey, this.uploadData.getLocalfilePath(), this.uploadData.getFileSize(), fileId, uploadUrl);
                PieceUploadHelper.splitIntoPieces(this.pieceEntity);
                this.totalPieces = this.pieceEntity.getTotalPieceNum();
                this.progress = 1;
                this.uploadedPieces = 0;
                PieceLogger.i("LargeRequest:", "init PieceUploadEntity, fileId " + fileId + " uploadUrl " + uploadUrl + " totalPiecesNum " + this.totalPieces);
            }

            this.notifyProgress();
            PieceLogger.i("LargeRequest:", "upload progress " + this.progress);
            // The first listener receives piece progress and the outcome of all pieces. Its
            // onSuccess starts the finish notice, whose own listener turns the result into
            // onUploadSuccess or onUploadFailed.
            this.uploadPiece(uploadUrl, new UploadListener() {
                public void onSuccess(UploadData uploadData, UploadResult uploadResult) {
                    LargeUploadRequest.this.logMessage("LargeRequest:", "upload file block success");
                    LargeUploadRequest.this.notifyUploadFinish(new UploadListener() {
                        public void onSuccess(UploadData uploadData, UploadResult uploadResult) {
                            LargeUploadRequest.this.logMessage("LargeRequest:", "notityUploadFinish success");
                            LargeUploadRequest.this.onUploadSuccess();
                        }

                        public void onFail(int errorCode, String errorMsg) {
                            PieceLogger.e("LargeRequest:", "notityUploadFinish failed");
                            LargeUploadRequest.this.logMessage("LargeRequest:", "notityUploadFinish failed");
                            LargeUploadRequest.this.onUploadFailed(errorCode, errorMsg);
                        }

                        public void onProgress(int progress) {
                            LargeUploadRequest.this.notifyProgress();
                        }
                    });
                }

                public void onFail(int errorCode, String errorMsg) {
                    LargeUploadRequest.this.logMessage("LargeRequest:", "upload file piece failed");
                    LargeUploadRequest.this.onUploadFailed(errorCode, errorMsg);
                }

                // Piece callbacks hand over the freshly computed percentage. It is stored here
                // before notifying because notifyProgress reads the field, not the argument.
                public void onProgress(int progress) {
                    LargeUploadRequest.this.progress = progress;
                    PieceLogger.i("LargeRequest:", "upload progress " + LargeUploadRequest.this.progress);
                    LargeUploadRequest.this.notifyProgress();
                }
            });
        } else {
            this.onUploadFailed(102, "wrong param");
        }
    }

    /**
     * Builds the base request: the upload URL plus keep-alive and encoding headers. uploadChunks
     * copies it for each piece and adds that piece's body and tag.
     */
    private void uploadPiece(String uploadUrl, UploadListener listener) {
        this.logMessage("LargeRequest:", "file piece upload, total :" + this.pieceEntity.getTotalPieceNum() + " uploaded " + this.pieceEntity.getUploadedPieceNum());
        Request.Builder mBuilder = new Request.Builder();
        mBuilder.url(uploadUrl);
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("Connection", "Keep-Alive");
        headersBuilder.add("Accept-Encoding", "gzip,deflate");
        mBuilder.headers(headersBuilder.build());
        this.uploadChunks(mBuilder, listener);
    }

    /**
     * Tells the server the file is complete, using the auth token, the file id and the server
     * path. A reply whose entity is not a success becomes 202; a transport failure keeps the
     * callback's own code.
     */
    private void notifyUploadFinish(final UploadListener listener) {
        RequestParams params = UploadUtils.buildFileInfoParams(this.uploadData.getAuthToken(), this.uploadResult.getFileID(), this.uploadData.getUploadServerPath(), this.context);
        UploadHttpClient.sendAsync(this.requestTag, params, new UploadCallback<String>() {
            public void onProgress(int progress) {
            }

            public void onSuccess(String data) {
                ResponseEntity resultEntity = new ResponseEntity(data);
                if(resultEntity.isSuccess()) {
                    PieceLogger.i("LargeRequest:", "notify finish success ");
                    // Progress reaches 100 only here, after every piece and the finish notice have
                    // succeeded, and it is reported before onSuccess.
                    LargeUploadRequest.this.progress = 100;
                    listener.onProgress(LargeUploadRequest.this.progress);
                    PieceLogger.i("LargeRequest:", "upload progress " + LargeUploadRequest.this.progress);
                    listener.onSuccess(LargeUploadRequest.this.uploadData, LargeUploadRequest.this.uploadResult);
                } else {
                    PieceLogger.e("LargeRequest:", "notify finish onSuccess but result is not success " + resultEntity.getCode());
                    LargeUploadRequest.this.logMessage("LargeRequest:", "notify finish onSuccess but result is not success " + resultEntity.getCode());
                    listener.onFail(202, "notityUploadFinish error:" + data);
                }

            }

            public void onFail(int errorCode, String msg) {
                PieceLogger.e("LargeRequest:", "notify finish onFail " + msg);
                listener.onFail(errorCode, "notityUploadFinish error:" + msg);
            }
        });
    }

    /**
     * Sends every piece of the current batch at once as asynchronous calls. The callbacks count
     * confirmed pieces, load and send the next batch each time the count reaches a multiple of the
     * batch size, and report success when the count equals totalPieces.
     */
    private void uploadChunks(final Request.Builder mBuilder, final UploadListener listener) {
        List<PieceInfo> pieceList = this.pieceEntity.getPieces();
        if(pieceList == null || pieceList.size() == 0) {
            PieceLogger.e("LargeRequest:", "pieceList is empty");
        } else {
            // Iterating over a copy means that when a callback re-splits the record and recurses,
            // changes to the record's list cannot disturb this loop.
            List templist = new ArrayList(pieceList);
            // The batch size is captured by every callback in this batch. For example, with 12
            // pieces in batches of 5, counts 5 and 10 load the next batch and count 12 completes
            // the upload.
            final int chunkSize = templist.size();
            Iterator iterator = templist.iterator();

            while(iterator.hasNext()) {
                PieceInfo piece = (PieceInfo)iterator.next();
                final long start = piece.getStartPoint();
                final long end = piece.getEndPoint();
                final int partNumber = piece.getPartNumber();
                final String filePath = this.pieceEntity.getFilePath();
                final String fileId = this.pieceEntity.getFileId();
                PieceLogger.i("LargeRequest:", "chunkUpload, chunkSize " + chunkSize + "chunkUpload, prepare for " + start + "-" + end);
                this.sendPieceRequest(mBuilder, start, end, filePath, fileId, partNumber, new PieceCallback() {
                    public void onSuccess() {
                        PieceLogger.i("LargeRequest:", "file piece upload success :" + start + "-" + end);
                        // Callbacks for different pieces run on different OkHttp threads, so the
                        // increment, the progress update and the completion or batch check happen
                        // under one lock.
                        LargeUploadRequest.this.pieceLock.lock();
                        LargeUploadRequest.this.uploadedPieces = LargeUploadRequest.this.uploadedPieces + 1;
                        // Maps pieces done to 1..99. For example, 3 of 10 gives (int)(3*98/10)+1 =
                        // 30, and all 10 give 99.
                        LargeUploadRequest.this.progress = (int)(LargeUploadRequest.this.uploadedPieces * 98 * 1.0F / LargeUploadRequest.this.totalPieces) + 1;
                        listener.onProgress(LargeUploadRequest.this.progress);
                        // A count above the total is only logged and sent as a pingback with 108;
                        // the upload goes on.
                        if(LargeUploadRequest.this.uploadedPieces > LargeUploadRequest.this.totalPieces) {
                            LargeUploadRequest.this.logMessage("LargeRequest:", "chaos in chunkUpload, total :" + LargeUploadRequest.this.pieceEntity.getTotalPieceNum() + " uploaded " + LargeUploadRequest.this.uploadedPieces);
                            UploadUtils.sendPingback(LargeUploadRequest.this.uploadData, LargeUploadRequest.this.uploadResult, true, true, 108, LargeUploadRequest.this.context);
                        }

                        // The lock is released before the saved record is removed and success is
                        // signalled, so the finish notice does not run while the lock is held.
                        if(LargeUploadRequest.this.uploadedPieces == LargeUploadRequest.this.totalPieces) {
                            LargeUploadRequest.this.pieceLock.unlock();
                            PieceLogger.d("LargeRequest:", "finish all pieces upload..");
                            if(LargeUploadRequest.this.resumeFromBreak) {
                                PieceUploadHelper.removeUploadEntity(LargeUploadRequest.this.context, LargeUploadRequest.this.pieceEntity.getKey());
                            }

                            listener.onSuccess(LargeUploadRequest.this.uploadData, LargeUploadRequest.this.uploadResult);
                        } else if(LargeUploadRequest.this.uploadedPieces % chunkSize == 0) {
                            PieceLogger.i("LargeRequest:", "finish one chunk upload, now alreay upload pieces: " + LargeUploadRequest.this.uploadedPieces);
                            LargeUploadRequest.this.pieceEntity.setUploadedPieceNum(LargeUploadRequest.this.uploadedPieces);
                            PieceUploadHelper.splitIntoPieces(LargeUploadRequest.this.pieceEntity);
                            if(LargeUploadRequest.this.resumeFromBreak) {
                                PieceUploadHelper.putUploadEntity(LargeUploadRequest.this.context, LargeUploadRequest.this.pieceEntity.getKey(), LargeUploadRequest.this.pieceEntity);
                            }

                            LargeUploadRequest.this.pieceLock.unlock();
                            LargeUploadRequest.this.uploadChunks(mBuilder, listener);
                        } else {
                            LargeUploadRequest.this.pieceLock.unlock();
                        }

                    }

                    // Waits one second and resends the same piece synchronously through
                    // checkPieceUploaded. If the server accepts it, the piece counts as a normal
                    // success; otherwise all of this upload's calls are cancelled and the first
                    // failure is reported.
                    public void onPieceFailed(final long start, final long end, int partNumber, final int errorCode) {
                        LargeUploadRequest.this.logMessage("LargeRequest:", "file piece upload failed: " + start + "-" + end + " errorCode " + errorCode);

                        try {
                            // Blocks this OkHttp callback thread; an interrupt only cuts the wait
                            // short and the retry still runs.
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if(LargeUploadRequest.this.checkPieceUploaded(mBuilder, filePath, fileId, start, end, partNumber)) {
                            this.onSuccess();
                        } else {
                            // Cancelling the tagged calls can make other pieces of this batch fail
                            // too. They then reach this path, where uploadFailed keeps
                            // listener.onFail to the first report.
                            LargeUploadRequest.this.cancelRequest();
                            LargeUploadRequest.this.logMessage("LargeRequest:", "retry file piece failed: " + start + "-" + end);
                            LargeUploadRequest.this.pieceLock.lock();
                            if(!LargeUploadRequest.this.uploadFailed) {
                                LargeUploadRequest.this.uploadFailed = true;
                                listener.onFail(errorCode, "piece upload fail");
                            }

                            LargeUploadRequest.this.pieceLock.unlock();
                        }
                    }
                });
            }

        }
    }

    /**
     * Sends one piece asynchronously and converts the reply into exactly one callback: onSuccess,
     * or onPieceFailed with an error code. Local problems (file gone, size 0, body not built) fail
     * with 107 before anything is sent.
     */
    private void sendPieceRequest(Request.Builder mBuilder, long start, long end, String efilePath, final String fileId, int partNumber, PieceCallback callback) {
        if(!FileUtils.exists(this.context, efilePath)) {
            this.logMessage("LargeRequest:", "pieceUpload, file not exist or is a directory, efilePath " + efilePath);
            callback.onPieceFailed(start, end, partNumber, 107);
        } else if(FileUtils.getFileSize(this.context, efilePath) <= 0L) {
            this.logMessage("LargeRequest:", "pieceUpload getFileSize <= 0");
            callback.onPieceFailed(start, end, partNumber, 107);
        } else {
            // The range is inclusive. For example, start 0 and end 1048575 gives 1048576 bytes.
            final int chunkSize = (int)(end - start + 1L);
            // A copy of the shared builder, so concurrent pieces do not overwrite each other's
            // body and tag.
            mBuilder = mBuilder.build().newBuilder();
            StringBuilder chunkMD5Builder = new StringBuilder();
            if(this.buildPieceBody(mBuilder, efilePath, start, end, chunkSize, partNumber, fileId, chunkMD5Builder) == null) {
                this.logMessage("LargeRequest:", "pieceUpload updatePieceBuilder fail");
                callback.onPieceFailed(start, end, partNumber, 107);
            } else {
                mBuilder.tag(this.requestTag);
                final Request request = mBuilder.build();
                final String requestInfo = " finalRequest:" + request.toString() + " fileId:" + fileId;
                UploadHttpClient.getClient().newCall(request).enqueue(new Callback() {
                    public void onFailure(Call call, IOException exception) {
                        LargeUploadRequest.this.logPieceResponse(requestInfo, " onFailure, exception is: " + exception.toString());
                        // Only an exact SocketTimeoutException counts as a timeout (209); any
                        // other I/O failure is 208.
                        if(SocketTimeoutException.class.equals(exception.getClass())) {
                            callback.onPieceFailed(start, end, partNumber, 209);
                        } else {
                            callback.onPieceFailed(start, end, partNumber, 208);
                        }

                    }

                    public void onResponse(Call call, Response res) {
                        final String code;
                        if(res != null && res.body() != null) {
                            if(!res.isSuccessful()) {
                                LargeUploadRequest.this.logPieceResponse(requestInfo, " meet http error " + res.toString());
                                res.close();
                                // HTTP 408 is treated like a socket timeout (209); other non-2xx
                                // statuses give 208.
                                if(res.code() == 408) {
                                    callback.onPieceFailed(start, end, partNumber, 209);
                                } else {
                                    callback.onPieceFailed(start, end, partNumber, 208);
                                }

                            } else {
                                try {
                                    code = res.body().string();
                                } catch (Exception e) {
                                    LargeUploadRequest.this.logPieceResponse(requestInfo, " body().string() meet exception " + e.toString() + " response " + res.toString());
                                    callback.onPieceFailed(start, end, partNumber, 202);
                                    return;
                                }

                                if(TextUtils.isEmpty(code)) {
                                    LargeUploadRequest.this.logPieceResponse(requestInfo, "response.body() is empty  response " + res.toString());
                                    callback.onPieceFailed(start, end, partNumber, 203);
                                } else {
                                    try {
                                        JSONObject resJson = new JSONObject(code);
                                        String resCode = resJson.optString("code");
                                        String resFileId = resJson.optString("file_id");
                                        String resRangeMD5 = resJson.optString("range_md5");
                                        int accepted = resJson.optInt("file_range_accepted");
                                        // Server code "A00010" maps to 216, "A00020" to 217, and
                                        // any other non-"A00000" code to 203.
                                        if(!"A00000".equals(resCode)) {
                                            LargeUploadRequest.this.logPieceResponse(requestInfo, "result code:" + resCode + ", body: " + code + ", response " + res.toString());
                                            if("A00010".equals(resCode)) {
                                                callback.onPieceFailed(start, end, partNumber, 216);
                                            } else if("A00020".equals(resCode)) {
                                                callback.onPieceFailed(start, end, partNumber, 217);
                                            } else {
                                                callback.onPieceFailed(start, end, partNumber, 203);
                                            }
                                        } else if(fileId.equals(resFileId) && chunkSize == accepted && TextUtils.equals(chunkMD5Builder.toString(), resRangeMD5)) {
                                            callback.onSuccess();
                                        } else {
                                            LargeUploadRequest.this.logPieceResponse(requestInfo, " fileId " + fileId + " chunkSize " + chunkSize + " chunkMD5 " + String.valueOf(chunkMD5Builder) + " response " + res.toString() + " body: " + code);
                                            callback.onPieceFailed(start, end, partNumber, 203);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LargeUploadRequest.this.logPieceResponse(requestInfo, " exception: \n" + UploadUtils.stackTraceToString(e) + " response " + res.toString() + " body: " + code);
                                        callback.onPieceFailed(start, end, partNumber, 203);
                                    }

                                }
                            }
                        } else {
                            LargeUploadRequest.this.logPieceResponse(requestInfo, " response or  body is null! ");
                            callback.onPieceFailed(start, end, partNumber, 202);
                        }
                    }
                });
            }
        }
    }

    /**
     * Resends one piece synchronously and returns true only when the server confirms the file id,
     * byte count and MD5, just as sendPieceRequest does. Every problem, including exceptions,
     * returns false.
     */
    private boolean checkPieceUploaded(Request.Builder mBuilder, String efilePath, String fileId, long start, long end, int partNumber) {
        if(!FileUtils.exists(this.context, efilePath)) {
            return false;
        } else if(FileUtils.getFileSize(this.context, efilePath) <= 0L) {
            return false;
        } else {
            int chunkSize = (int)(end - start + 1L);
            mBuilder = mBuilder.build().newBuilder();
            StringBuilder chunkMD5Builder = new StringBuilder();
            if(this.buildPieceBody(mBuilder, efilePath, start, end, chunkSize, partNumber, fileId, chunkMD5Builder) == null) {
                return false;
            } else {
                mBuilder.tag(this.requestTag);

                try {
                    // execute() blocks the current thread, which here is the OkHttp callback
                    // thread of the failed piece.
                    Response response = UploadHttpClient.getClient().newCall(mBuilder.build()).execute();
                    if(response.body() == null) {
                        return false;
                    } else {
                        String resultStr = response.body().string();
                        if(TextUtils.isEmpty(resultStr)) {
                            return false;
                        } else {
                            ResponseEntity resultEntity = new ResponseEntity(resultStr);
                            // A reply is rejected only when it is both unsuccessful and has no
                            // data. Otherwise its data field, not the whole body, is parsed for
                            // file_id, range_md5 and file_range_accepted.
                            if(!resultEntity.isSuccess() && TextUtils.isEmpty(resultEntity.getData())) {
                                return false;
                            } else {
                                resultStr = resultEntity.getData();

                                JSONObject resultJson;
                                try {
                                    resultJson = new JSONObject(resultStr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return false;
                                }

                                String resFileId = resultJson.optString("file_id");
                                String resRangeMD5 = resultJson.optString("range_md5");
                                int accepted = resultJson.optInt("file_range_accepted");
                                return fileId.equals(resFileId) && chunkSize == accepted && TextUtils.equals(chunkMD5Builder.toString(), resRangeMD5);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }

    /**
     * Reads bytes start..end, puts the multipart POST body on the piece's own builder, and returns that
     * builder, or null on any failure. The chunk's MD5 is written into chunkMD5Builder so the
     * caller can compare it with the server's range_md5.
     */
    private Request.Builder buildPieceBody(Request.Builder mBuilder, String efilePath, long start, long end, int chunkSize, int partNumber, String fileId, StringBuilder chunkMD5Builder) {

            InputStream inputStream = null;
            byte[] chunk = null;

            try {
                // Paths starting with "content" are opened as content URIs through the resolver;
                // everything else is opened as a plain file.
                if(efilePath.startsWith("content")) {
                    inputStream = this.context.getContentResolver().openInputStream(Uri.parse(efilePath));
                } else {
                    inputStream = new FileInputStream(efilePath);
                }

                long skipped = 0L;
                // skip() may move less than asked or return 0. In that case a single byte is read
                // to make progress, and end of stream stops the loop with skipped below start, so
                // no chunk is read.
                while(skipped < start) {
                    long n = inputStream.skip(start - skipped);
                    if(n <= 0L) {
                        if(inputStream.read() < 0) {
                            break;
                        }
                        n = 1L;
                    }
                    skipped += n;
                }
                byte[] buffer = new byte[chunkSize];
                // Reads repeat until the buffer is full or the stream ends. The chunk is used only
                // if the whole buffer is filled; otherwise null is returned and the piece fails with 107.
                int total = 0;
                while(skipped == start && total < chunkSize) {
                    int n = inputStream.read(buffer, total, chunkSize - total);
                    if(n < 0) {
                        break;
                    }
                    total += n;
                }
                if(total == chunkSize) {
                    chunk = buffer;
                }
            } catch (FileNotFoundException e) {
                PieceLogger.e("LargeRequest:", "error = " + e);
                this.logMessage("LargeRequest:", "updatePieceBuilder meet exception: " + e.toString());
            } catch (IOException e) {
                this.logMessage("LargeRequest:", "updatePieceBuilder meet IOException: " + e.toString());
            } finally {
                try {
                    if(inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    PieceLogger.e("LargeRequest:", "error = " + e);
                    this.logMessage("LargeRequest:", "updatePieceBuilder, close file but meet IOException: " + e.toString());
                }
            }

            // The MD5 goes both into the form (range_md5) and into chunkMD5Builder, so the caller
            // can compare the server's echo with the same value.
            if(chunk != null) {
                String range = start + "-" + end;

                try {
                    String md5 = FileUtils.md5(chunk);
                    if(!TextUtils.isEmpty(md5)) {
                        chunkMD5Builder.append(md5);
                    }

                    RequestBody piece = RequestBody.create(MediaType.parse("video/mp4"), chunk);
                    // The multipart form carries the bytes as "file" with type video/mp4, plus
                    // file_id, range_md5, the inclusive range such as "0-1048575", and
                    // part_number.
                    MultipartBody body = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("file", "file", piece).addFormDataPart("file_id", fileId).addFormDataPart("range_md5", md5).addFormDataPart("range", range).addFormDataPart("part_number", String.valueOf(partNumber)).build();
                    mBuilder.post(body);
                    this.logMessage("LargeRequest:", "updatePieceBuilder, file_id " + fileId + " range_md5 " + md5 + " range " + range);
                    return mBuilder;
                } catch (Exception e) {
                    this.logMessage("LargeRequest:", "updatePieceBuilder, add body but meet exception: " + e.toString());
                }
            }

            // Reached when the chunk could not be fully read or the body could not be built;
            // callers treat null as error 107 or as a failed check.
            return null;

    }

    /**
     * File size divided by elapsed milliseconds. For example, 10,000,000 over 5,000 ms gives
     * 2,000; an elapsed time of 0 or less gives 0.
     */
    private long calculateSpeed(long fileSize) {
        long time = this.endTime - this.startTime;
        return time > 0L?fileSize / time:0L;
    }

    /**
     * Final failure path: it logs, stamps the end time, informs the observable, posts onFail to
     * the main thread and calls the completion listener on the current thread.
     */
    private void onUploadFailed(final int errorCode, final String errorMsg) {
        this.logMessage("LargeRequest:", "postOnMainFailed, errorCode = " + errorCode + ",errorMsg = " + errorMsg);
        PieceLogger.e("LargeRequest:", "postOnMainFailed, errorCode = " + errorCode + ",errorMsg = " + errorMsg);
        this.endTime = System.currentTimeMillis();
        this.uploadResult.setUploadEndTime(this.endTime);
        UploadStateObservable.getInstance().notifyError(this.uploadData.getObserverKey(), this.uploadResult, errorCode);
        if(this.uploadListener != null) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                public void run() {
                    // For the file types UploadUtils accepts, the collected log text is added to
                    // the error message given to the listener.
                    if(UploadUtils.isTargetFileType(LargeUploadRequest.this.uploadData.getFromType())) {
                        LargeUploadRequest.this.uploadListener.onFail(errorCode, "error msg is: " + errorMsg + ", detail message is: " + LargeUploadRequest.this.getLogString());
                    } else {
                        LargeUploadRequest.this.uploadListener.onFail(errorCode, errorMsg);
                    }

                }
            });
        }
        if(this.completionListener != null) {
            this.completionListener.notifyFailure(this.uploadData, this.uploadResult, this.getLogString(), errorCode);
        }

    }

    /**
     * Writes to the debug log and, when a builder was given, appends a line with timestamp, user
     * id, tag and message; that text is what getLogString returns.
     */
    private void logMessage(String TAG, String message) {
        PieceLogger.d(TAG, message);
        if(this.logBuilder != null) {
            this.logBuilder.append("[").append(UploadUtils.currentTimestamp()).append("-").append(this.uploadData.getUid()).append("] ").append(TAG + message).append("\n");
        }

    }
    /**
     * Per-piece outcome from sendPieceRequest. onPieceFailed carries the range and part number so
     * the retry can resend the same bytes.
     */
    private interface PieceCallback {
        void onSuccess();

        void onPieceFailed(long start, long end, int partNumber, int errorCode);
    }
}
