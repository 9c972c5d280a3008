/*
 * Keeps resumable upload records in a static map keyed by upload key, and mirrors it in
 * preferences as one JSON string per key plus an "@"-joined key list. getUploadEntity and
 * putUploadEntity load the map on first use, and each put or remove rewrites the key list through
 * saveUploadKeys. createPieceEntity builds a new record. splitIntoPieces replaces the record's
 * piece list with the next round of byte ranges, continuing after the last piece it held. A record
 * older than seven days is dropped on lookup.
 */
package upload.piece;

import android.content.Context;
import android.text.TextUtils;

import app.upload.model.PieceInfo;
import app.upload.model.UploadRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Helper class for manipulating pieces of an uploading file.
 */
public class PieceUploadHelper {

    /**
     * Maps upload key to record. It is null until loadUploadEntities first runs, and
     * saveUploadKeys writes nothing while it is null.
     */
    private static HashMap<String, UploadRecord> pieceEntities;

    /**
     * Make new entities for pieces uploading.
     *
     * @param key        Identified uploading key.
     * @param filePath   The absolute path of the file.
     * @param totalRange Total size of the file.
     * @param fileId     The file id.
     * @param uploadUrl  The uploading url.
     * @return Created UploadRecord instance.
     */
    public static UploadRecord createPieceEntity(String key, String filePath, long totalRange, String fileId, String uploadUrl) {
        UploadRecord pieceEntity = new UploadRecord();
        pieceEntity.setKey(key);
        pieceEntity.setFilePath(filePath);
        pieceEntity.setFileId(fileId);
        pieceEntity.setUploadUrl(uploadUrl);
        pieceEntity.setFileSize(totalRange);
        pieceEntity.setTimeStamp(System.currentTimeMillis());
        pieceEntity.setResumeCount(0);

        // each piece is 307200 bytes
        int totalPiecesNum = (int) Math.ceil((double) (totalRange - 1 - 0) / 307200.0);
        // Piece count is ceil((size - 1) / 307200), with a minimum of 1: a 1,000,000-byte file
        // gives ceil(999999 / 307200) = 4, while sizes 0 and 1 give 0 and store 1. The log below
        // prints the unclamped count.
        pieceEntity.setTotalPieceNum(totalPiecesNum > 0 ? totalPiecesNum : 1);

        UploadLog.debug("PieceUploadHelper", "makePieceUploadEntity, total :0-" + (totalRange - 1) + " totalPiecesNum " + totalPiecesNum);

        return pieceEntity;
    }

    public static void saveUploadKeys(Context context) {
        if (pieceEntities != null) {
            // Writes "k1@k2@" with a trailing separator; split("@") on load drops the trailing
            // empty part, so k1 and k2 come back. A key that itself contains "@" would come back
            // as several keys.
            StringBuilder builder = new StringBuilder();
            Set<String> keySet = pieceEntities.keySet();
            for (String key : keySet) {
                builder.append(key).append("@");
            }
            UploadLog.debug("PieceUploadHelper", "saveUploadKey: " + builder.toString());
            UploadPrefs.getInstance().putString(context, "upload_key_set", builder.toString());
        }
    }

    /**
     * Empty keys are ignored. Otherwise the record leaves the map, its JSON leaves preferences,
     * and the key list is rewritten without it.
     */
    public synchronized static void removeUploadEntity(Context context, String key) {
        UploadLog.debug("PieceUploadHelper", "removeUploadEntity " + key);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        pieceEntities.remove(key);
        UploadPrefs.getInstance().remove(context, key);
        //update keySet
        saveUploadKeys(context);
    }

    /**
     * Pre-handling of pieces splitting.
     *
     * @param uploadRecord Splitted UploadRecord instance.
     */
    public static void splitIntoPieces(UploadRecord uploadRecord) {
        if (uploadRecord == null) {
            return;
        }

        // If the record already holds pieces, the round starts one byte past the last piece's end
        // and the old list is cleared; otherwise it starts at byte 0.
        long startPoint = 0;
        if (uploadRecord.getPieces() != null && uploadRecord.getPieces().size() > 0) {
            List<PieceInfo> pieces = uploadRecord.getPieces();
            PieceInfo lastPiece = pieces.get(pieces.size() - 1);
            startPoint = lastPiece.getEndPoint() + 1;
            uploadRecord.getPieces().clear();
        }

        long totalRange = uploadRecord.getFileSize();
        long targetEndPoint = totalRange - 1;
        List<PieceInfo> curPieces = new ArrayList<>();

        long curStart = startPoint;
        // at most 10 pieces of 307200 bytes per round
        long maxEndPoint = curStart + 3072000L;
        // End points are inclusive. From start 0 the cap of 3072000 gives pieces ending at 307200,
        // 614401, ... 2764808, and a tenth piece clamped to end at 3072000.
        if (maxEndPoint < targetEndPoint) {
            targetEndPoint = maxEndPoint;
        }

        long curEnd = curStart + 307200L;
        if (curEnd > targetEndPoint) {
            curEnd = targetEndPoint;
        }

        UploadLog.debug("PieceUploadHelper", "init startPoint " + curStart + " endPoint " + curEnd);

        // Part numbers restart at 1 each round. A 1,000,000-byte file from byte 0 gives
        // 1:[0,307200], 2:[307201,614401], 3:[614402,921602] and 4:[921603,999999]; the next start
        // of 1000000 then ends the loop.
        int curPartNumber = 0;
        // A start past the last index adds no piece, so the round gets an empty list. This
        // happens, for example, for a 0-byte file.
        while (curStart <= targetEndPoint) {
            UploadLog.debug("PieceUploadHelper", "getUploadPieces curStart " + curStart + " curEnd " + curEnd);
            PieceInfo piece = new PieceInfo(curStart, curEnd, ++curPartNumber);
            curPieces.add(piece);
            curStart = curEnd + 1;
            curEnd = curStart + 307200L;
            if (curEnd > targetEndPoint) {
                curEnd = targetEndPoint;
            }
            // This check ends the loop after the piece that reaches the target.
            if (curStart > targetEndPoint) {
                break;
            }
        }

        uploadRecord.setPieces(curPieces);
    }

    /**
     * Null entities and empty keys are ignored. After put the key is always present, so the key
     * list is rewritten on every call before the record's JSON is stored.
     */
    public synchronized static void putUploadEntity(Context context, String key, UploadRecord entity) {
        if (entity == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (pieceEntities == null) {
            loadUploadEntities(context);
        }
        pieceEntities.put(key, entity);
        if (pieceEntities.containsKey(key)) {
            saveUploadKeys(context);
        }
        UploadPrefs.getInstance().putString(context, key, entity.toJson());
    }

    public static void loadUploadEntities(Context context) {
        UploadLog.debug("PieceUploadHelper", "initUploadMap");
        // A new empty map replaces the old one, so in-memory changes not yet stored, such as
        // raised resume counts, are lost.
        pieceEntities = new HashMap<>();
        String uploadKeySet = UploadPrefs.getInstance().getString(context, "upload_key_set", "");
        if (!TextUtils.isEmpty(uploadKeySet)) {
            String[] uploadKeys = uploadKeySet.split("@");
            if (uploadKeys.length > 0) {
                for (int i = 0; i < uploadKeys.length; i++) {
                    String oneKey = uploadKeys[i];
                    UploadLog.debug("PieceUploadHelper", "get one key: " + oneKey);
                    String pieceJsonStr = UploadPrefs.getInstance().getString(context, oneKey, "");
                    UploadLog.debug("PieceUploadHelper", "get the pieceJsonStr: " + pieceJsonStr);
                    // A key whose JSON yields a null record is left out of the map. It stays in
                    // the stored key list until that list is next rewritten.
                    UploadRecord uploadRecord = UploadRecord.fromJson(pieceJsonStr);
                    if (uploadRecord != null) {
                        UploadLog.debug("PieceUploadHelper", "get the entity, filePath is " + uploadRecord.getFilePath());
                        pieceEntities.put(oneKey, uploadRecord);
                    }
                }
            }
        }
    }

    public synchronized static UploadRecord getUploadEntity(Context context, String key) {
        UploadLog.debug("PieceUploadHelper", "getUploadEntity " + key);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (pieceEntities == null) {
            loadUploadEntities(context);
        }
        UploadRecord pieceEntity = pieceEntities.get(key);
        if (pieceEntity != null) {
            long currentTime = System.currentTimeMillis();
            long lastUploadTime = pieceEntity.getTimeStamp();
            UploadLog.debug("PieceUploadHelper", "getUploadEntity, currentTime " + currentTime + " lastUploadTime " + lastUploadTime);
            // The limit is 604,800,000 ms, which fits in an int. In this class only
            // createPieceEntity sets the timestamp, so age counts from when the record was
            // created.
            if (currentTime - lastUploadTime > 7 * 24 * 60 * 60 * 1000) {
                UploadLog.warn("PieceUploadHelper", "more than 7 days from last upload, fileId may be invalid, will upload from begining..");
                removeUploadEntity(context, key);
                return null;
            } else {
                //non-first upload
                pieceEntity.setResumeCount(pieceEntity.getResumeCount() + 1);
                return pieceEntity;
            }
        } else {
            //first upload
            return null;
        }
    }

}
