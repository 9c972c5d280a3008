/*
 * Resumable state of a chunked upload, converted to and from a JSON string. toJson writes the
 * scalar fields and the piece list, and fromJson reads them back with defaults for missing fields.
 * fromJson returns null on empty or unparseable input. The piece count is stored under
 * totalPiecesNum in both directions, so any rename must change both methods together to keep
 * stored records readable.
 */
package app.upload.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRecord {
    /**
     * Shared by both conversions, so the array key cannot drift between writing and reading.
     */
    private static String PIECE_LIST_KEY = "piece_list";

    private String key;
    private String filePath;
    private String fileId;
    private String uploadUrl;
    private int totalPieceNum;
    private int uploadedPieceNum;
    private long fileSize;

    private long timeStamp;
    private int resumeCount;

    private List<PieceInfo> pieces;

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setUploadedPieceNum(int uploadedPieceNum) {
        this.uploadedPieceNum = uploadedPieceNum;
    }

    public UploadRecord() {
    }

    public String getKey() {
        return key;
    }

    public List<PieceInfo> getPieces() {
        return pieces;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getTotalPieceNum() {
        return totalPieceNum;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public int getUploadedPieceNum() {
        return uploadedPieceNum;
    }

    /**
     * pieces must be set first: a null list makes the loop throw NullPointerException, which is
     * not caught here, because only JSONException is. A JSONException returns null.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("filePath", filePath);
            jsonObject.put("fileId", fileId);
            jsonObject.put("uploadUrl", uploadUrl);
            jsonObject.put("totalPiecesNum", totalPieceNum);
            jsonObject.put("uploadedPieceNum", uploadedPieceNum);
            jsonObject.put("fileSize", fileSize);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("resumeCount", resumeCount);

            JSONArray jsonArray = new JSONArray();
            for (PieceInfo pieceInfo : pieces) {
                JSONObject pieceJsonObject = new JSONObject();
                pieceJsonObject.put("startPoint", pieceInfo.getStartPoint());
                pieceJsonObject.put("endPoint", pieceInfo.getEndPoint());
                pieceJsonObject.put("partNumber", pieceInfo.getPartNumber());
                jsonArray.put(pieceJsonObject);
            }

            jsonObject.put(PIECE_LIST_KEY, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    public static UploadRecord fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            UploadRecord uploadRecord = new UploadRecord();
            uploadRecord.key = jsonObject.optString("key");
            uploadRecord.filePath = jsonObject.optString("filePath");
            uploadRecord.fileId = jsonObject.optString("fileId");
            uploadRecord.uploadUrl = jsonObject.optString("uploadUrl");
            // A missing total reads as 1; counts, size, timestamp and resume count read as 0; and
            // missing strings read as empty strings via optString.
            uploadRecord.totalPieceNum = jsonObject.optInt("totalPiecesNum", 1);
            uploadRecord.uploadedPieceNum = jsonObject.optInt("uploadedPieceNum", 0);
            uploadRecord.fileSize = jsonObject.optLong("fileSize", 0);
            uploadRecord.timeStamp = jsonObject.optLong("timeStamp", 0);
            uploadRecord.resumeCount = jsonObject.optInt("resumeCount", 0);

            // The result always has a non-null, possibly empty piece list, so a parsed record can
            // go straight back through toJson.
            List<PieceInfo> pieceInfos = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray(PIECE_LIST_KEY);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, and the catch below
                    // turns that into null for the whole record.
                    JSONObject pieceJsonObject = jsonArray.getJSONObject(i);
                    PieceInfo pieceInfo = new PieceInfo();
                    // A missing offset or part number reads as 0.
                    pieceInfo.setStartPoint(pieceJsonObject.optLong("startPoint"));
                    pieceInfo.setEndPoint(pieceJsonObject.optLong("endPoint"));
                    pieceInfo.setPartNumber(pieceJsonObject.optInt("partNumber"));
                    pieceInfos.add(pieceInfo);
                }
            }

            uploadRecord.pieces = pieceInfos;

            return uploadRecord;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getFileId() {
        return fileId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setTotalPieceNum(int totalPieceNum) {
        this.totalPieceNum = totalPieceNum;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setPieces(List<PieceInfo> pieces) {
        this.pieces = pieces;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setResumeCount(int resumeCount) {
        this.resumeCount = resumeCount;
    }

    @Override
    public String toString() {
        return "";
    }
}
