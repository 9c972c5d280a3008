/*
 * Stores video download records in one SQLite table reached through a content provider, and
 * converts each row to and from a DownloadObject. The constructor registers the instance with
 * QiyiContentProvider, which then calls back onCreate, onUpgrade and the update-selection methods.
 * Reads query with the full TABLE_COLUMNS projection, so cursor2DownloadObject can read every
 * field by position. Writes build ContentValues through downloadObject2HashMap and send them as
 * one applyBatch of delete, update or insert operations. Failures are logged and turned into null,
 * empty or zero results rather than thrown, and some lookups also check that the downloaded file
 * exists on disk.
 */
package org.velreren.android.video.download;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.download.provider.TaskProvider;

import com.iqiyi.cable.util.ThreadUtils;
import com.velreren.baselib.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.basecore.flag.ModeFlag;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.video.module.download.exbean.DownloadObject;
import org.velreren.video.module.download.exbean.DownloadStatus;

@Keep
public class DownloadRecordOperatorExt implements TaskProvider {
    /**
     * Quote-and-AND fragment for building string-concatenated selections.
     */
    private static final String AND = "' AND ";
    /**
     * The numeric suffix of each TABLE_COLUMN_n constant equals that column's index in
     * TABLE_COLUMNS, so TABLE_COLUMN_13 ("episode") is TABLE_COLUMNS[13].
     */
    private static final String TABLE_COLUMN_0 = "id";
    private static final String TABLE_COLUMN_1 = "albumId";
    private static final String TABLE_COLUMN_10 = "downloadFileDir";
    private static final String TABLE_COLUMN_11 = "promptCode";
    private static final String TABLE_COLUMN_12 = "fDownloadRequestUrl";
    private static final String TABLE_COLUMN_13 = "episode";
    private static final String TABLE_COLUMN_14 = "videoDuration";
    private static final String TABLE_COLUMN_15 = "clm";
    private static final String TABLE_COLUMN_16 = "cid";
    private static final String TABLE_COLUMN_17 = "res_type";
    private static final String TABLE_COLUMN_18 = "paused_reason";
    private static final String TABLE_COLUMN_19 = "display_type";
    private static final String TABLE_COLUMN_2 = "tvId";
    private static final String TABLE_COLUMN_20 = "_a_t";
    private static final String TABLE_COLUMN_21 = "year";
    private static final String TABLE_COLUMN_22 = "clicked";
    private static final String TABLE_COLUMN_23 = "isDownloadPlay";
    private static final String TABLE_COLUMN_24 = "errorCode";
    private static final String TABLE_COLUMN_25 = "f4vJsonUrl";
    private static final String TABLE_COLUMN_26 = "downloadWay";
    private static final String TABLE_COLUMN_27 = "downloadTime";
    private static final String TABLE_COLUMN_28 = "pps";
    private static final String TABLE_COLUMN_29 = "f4vSections";
    private static final String TABLE_COLUMN_3 = "imgUrl";
    private static final String TABLE_COLUMN_30 = "_pc";
    private static final String TABLE_COLUMN_31 = "vid";
    private static final String TABLE_COLUMN_32 = "needdel";
    private static final String TABLE_COLUMN_33 = "auto";
    private static final String TABLE_COLUMN_34 = "playrc";
    private static final String TABLE_COLUMN_35 = "ctype";
    private static final String TABLE_COLUMN_36 = "sourceId";
    private static final String TABLE_COLUMN_37 = "vipVideo";
    private static final String TABLE_COLUMN_38 = "t_pano";
    private static final String TABLE_COLUMN_39 = "t_3d";
    private static final String TABLE_COLUMN_4 = "fileName";
    private static final String TABLE_COLUMN_40 = "isDubi";
    private static final String TABLE_COLUMN_41 = "showDubi";
    private static final String TABLE_COLUMN_42 = "preImgUrl";
    private static final String TABLE_COLUMN_43 = "preImgRule";
    private static final String TABLE_COLUMN_44 = "preImgInterval";
    private static final String TABLE_COLUMN_45 = "plistId";
    private static final String TABLE_COLUMN_46 = "supportStar";
    private static final String TABLE_COLUMN_47 = "starInfo";
    private static final String TABLE_COLUMN_48 = "viptype";
    private static final String TABLE_COLUMN_49 = "payMark";
    private static final String TABLE_COLUMN_5 = "fileSize";
    private static final String TABLE_COLUMN_50 = "dl_cache_day";
    private static final String TABLE_COLUMN_51 = "dl_complete_time";
    private static final String TABLE_COLUMN_52 = "danmakuStateOnAdd";
    private static final String TABLE_COLUMN_53 = "logo_position";
    private static final String TABLE_COLUMN_54 = "logo_hidden";
    private static final String TABLE_COLUMN_55 = "cpt_r";
    private static final String TABLE_COLUMN_56 = "logo";
    private static final String TABLE_COLUMN_57 = "videoBizType";
    private static final String TABLE_COLUMN_58 = "rates";
    private static final String TABLE_COLUMN_59 = "unlock";
    private static final String TABLE_COLUMN_6 = "text";
    private static final String TABLE_COLUMN_60 = "play_mode";
    private static final String TABLE_COLUMN_61 = "imgUrlState";
    private static final String TABLE_COLUMN_62 = "lid";
    private static final String TABLE_COLUMN_63 = "cf";
    private static final String TABLE_COLUMN_64 = "ct";
    private static final String TABLE_COLUMN_65 = "exJson";
    private static final String TABLE_COLUMN_66 = "audioVid";
    private static final String TABLE_COLUMN_67 = "isDolbyVision";
    private static final String TABLE_COLUMN_68 = "tail_start_point";
    private static final String TABLE_COLUMN_69 = "bullet_num";
    private static final String TABLE_COLUMN_7 = "status";
    private static final String TABLE_COLUMN_70 = "drmType";
    private static final String TABLE_COLUMN_71 = "drmVersion";
    private static final String TABLE_COLUMN_72 = "isDrmqV31";
    private static final String TABLE_COLUMN_73 = "isHDR";
    private static final String TABLE_COLUMN_74 = "dr";
    private static final String TABLE_COLUMN_8 = "progress";
    private static final String TABLE_COLUMN_9 = "downloadRequestUrl";
    /**
     * Same table name that is passed as a literal to register, getTableUri and every upgrade
     * statement.
     */
    private static final String TABLE_NAME = "download_tbl";
    public static final String TAG = "DownloadRecordOperatorExt";
    /**
     * Type fragments appended after a column name in CREATE_TABLE_SQL; each ends with the comma
     * that separates columns.
     */
    private static final String TEXT = " text,";
    private static final String TEXT_NOT_NULL = " text not null,";
    /**
     * Column order is a contract. Every query passes this array as its projection, and
     * cursor2DownloadObject reads by index, so inserting or moving an entry shifts every later
     * field. New columns belong at the end, with a matching upgrade step and a matching read and
     * write.
     */
    private static final String[] TABLE_COLUMNS = {"id", "albumId", "tvId", "imgUrl", "fileName", "fileSize", "text", "status", "progress", "downloadRequestUrl", "downloadFileDir", "promptCode", "fDownloadRequestUrl", "episode", "videoDuration", "clm", "cid", "res_type", "paused_reason", "display_type", "_a_t", "year", "clicked", "isDownloadPlay", "errorCode", "f4vJsonUrl", "downloadWay", "downloadTime", "pps", "f4vSections", "_pc", "vid", "needdel", "auto", "playrc", "ctype", "sourceId", "vipVideo", "t_pano", "t_3d", "isDubi", "showDubi", "preImgUrl", "preImgRule", "preImgInterval", "plistId", "supportStar", "starInfo", "viptype", "payMark", "dl_cache_day", "dl_complete_time", "danmakuStateOnAdd", "logo_position", "logo_hidden", "cpt_r", "logo", "videoBizType", "rates", "unlock", "play_mode", "imgUrlState", "lid", "cf", "ct", "exJson", "audioVid", "isDolbyVision", "tail_start_point", "bullet_num", "drmType", "drmVersion", "isDrmqV31", "isHDR", "dr"};
    private static final String INTEGER = " integer,";
    private static final String INT_NOT_NULL = " integer not null,";
    private static final String LONG = " long,";
    private static final String LONG_NOT_NULL = " long not null,";
    /**
     * Builds the fresh-install schema from the same indexes as TABLE_COLUMNS, so a new database
     * ends up with the columns that the upgrade steps add one by one to older ones. The first
     * columns up to res_type are declared not null except clm, which is why downloadObject2HashMap
     * replaces null strings with "" for several of them. The last fragment closes with ");"
     * instead of a trailing comma.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists download_tbl(" + TABLE_COLUMNS[0] + " integer primary key autoincrement," + TABLE_COLUMNS[1] + TEXT_NOT_NULL + TABLE_COLUMNS[2] + TEXT_NOT_NULL + TABLE_COLUMNS[3] + TEXT_NOT_NULL + TABLE_COLUMNS[4] + TEXT_NOT_NULL + TABLE_COLUMNS[5] + LONG_NOT_NULL + TABLE_COLUMNS[6] + TEXT_NOT_NULL + TABLE_COLUMNS[7] + INT_NOT_NULL + TABLE_COLUMNS[8] + " float not null," + TABLE_COLUMNS[9] + TEXT_NOT_NULL + TABLE_COLUMNS[10] + TEXT_NOT_NULL + TABLE_COLUMNS[11] + INT_NOT_NULL + TABLE_COLUMNS[12] + TEXT_NOT_NULL + TABLE_COLUMNS[13] + INT_NOT_NULL + TABLE_COLUMNS[14] + LONG_NOT_NULL + TABLE_COLUMNS[15] + TEXT + TABLE_COLUMNS[16] + INT_NOT_NULL + TABLE_COLUMNS[17] + INT_NOT_NULL + TABLE_COLUMNS[18] + " integer," + TABLE_COLUMNS[19] + INTEGER + TABLE_COLUMNS[20] + TEXT + TABLE_COLUMNS[21] + TEXT + TABLE_COLUMNS[22] + " integer," + TABLE_COLUMNS[23] + INTEGER + TABLE_COLUMNS[24] + TEXT + TABLE_COLUMNS[25] + TEXT + TABLE_COLUMNS[26] + INTEGER + TABLE_COLUMNS[27] + LONG + TABLE_COLUMNS[28] + " integer," + TABLE_COLUMNS[29] + " blob," + TABLE_COLUMNS[30] + INTEGER + TABLE_COLUMNS[31] + TEXT + TABLE_COLUMNS[32] + INTEGER + TABLE_COLUMNS[33] + INTEGER + TABLE_COLUMNS[34] + INTEGER + TABLE_COLUMNS[35] + INTEGER + TABLE_COLUMNS[36] + TEXT + TABLE_COLUMNS[37] + INTEGER + TABLE_COLUMNS[38] + INTEGER + TABLE_COLUMNS[39] + INTEGER + TABLE_COLUMNS[40] + INTEGER + TABLE_COLUMNS[41] + INTEGER + TABLE_COLUMNS[42] + TEXT + TABLE_COLUMNS[43] + TEXT + TABLE_COLUMNS[44] + INTEGER + TABLE_COLUMNS[45] + TEXT + TABLE_COLUMNS[46] + INTEGER + TABLE_COLUMNS[47] + TEXT + TABLE_COLUMNS[48] + TEXT + TABLE_COLUMNS[49] + TEXT + TABLE_COLUMNS[50] + TEXT + TABLE_COLUMNS[51] + LONG + TABLE_COLUMNS[52] + INTEGER + TABLE_COLUMNS[53] + INTEGER + TABLE_COLUMNS[54] + TEXT + TABLE_COLUMNS[55] + INTEGER + TABLE_COLUMNS[56] + INTEGER + TABLE_COLUMNS[57] + INTEGER + TABLE_COLUMNS[58] + TEXT + TABLE_COLUMNS[59] + INTEGER + TABLE_COLUMNS[60] + INTEGER + TABLE_COLUMNS[61] + INTEGER + TABLE_COLUMNS[62] + TEXT + TABLE_COLUMNS[63] + TEXT + TABLE_COLUMNS[64] + TEXT + TABLE_COLUMNS[65] + TEXT + TABLE_COLUMNS[66] + TEXT + TABLE_COLUMNS[67] + INTEGER + TABLE_COLUMNS[68] + LONG + TABLE_COLUMNS[69] + INTEGER + TABLE_COLUMNS[70] + INTEGER + TABLE_COLUMNS[71] + INTEGER + TABLE_COLUMNS[72] + INTEGER + TABLE_COLUMNS[73] + INTEGER + TABLE_COLUMNS[74] + " integer);";
    /**
     * Used only to reach the ContentResolver for every query and batch.
     */
    private final Context mContext;
    /**
     * Concatenates five index statements, on cid, albumId, tvId, status and episode, into one
     * string that onCreate splits on ";". The indexed columns cover the selections used by the
     * lookups below.
     */
    private static String CREATE_INDEX_SQL = new StringBuffer().append(QiyiContentProvider.createIndexSql("download_tbl", TABLE_COLUMNS[16])).append(QiyiContentProvider.createIndexSql("download_tbl", TABLE_COLUMNS[1])).append(QiyiContentProvider.createIndexSql("download_tbl", TABLE_COLUMNS[2])).append(QiyiContentProvider.createIndexSql("download_tbl", TABLE_COLUMNS[7])).append(QiyiContentProvider.createIndexSql("download_tbl", TABLE_COLUMNS[13])).toString();
    /**
     * Root path constant.
     */
    public static final String ROOT_FILE_PATH = "/";

    /**
     * Registration hands this object to QiyiContentProvider under the table name, so the provider
     * can invoke the schema and update-selection callbacks for this table.
     */
    public DownloadRecordOperatorExt(Context context) {
        this.mContext = context;
        QiyiContentProvider.register(context, "download_tbl", this);
    }

    /**
     * Converts the cursor's current row into a DownloadObject. It relies on the cursor having been
     * queried with TABLE_COLUMNS as projection, because each field is read by column index. Index
     * 28 (pps) is never read. Integer flags become booleans by comparing with 1, so a null read as
     * 0 gives false.
     */
    public static DownloadObject cursor2DownloadObject(Cursor cursor) {
        boolean isHdr = true;
        String albumId = cursor.getString(1);
        String tvId = cursor.getString(2);
        // The row's albumId and tvId go into the constructor; the third argument is passed as an
        // empty string.
        DownloadObject downloadObject = new DownloadObject(albumId, tvId, "");
        downloadObject._id = cursor.getInt(0);
        downloadObject.imgUrl = StringUtils.toStr((Object) cursor.getString(3), "");
        downloadObject.fileName = StringUtils.toStr((Object) cursor.getString(4), "");
        downloadObject.fileSize = cursor.getLong(5);
        // the text column holds "text~subTitle"
        String fullText = StringUtils.toStr((Object) cursor.getString(6), "");
        // 126 is the character code of '~'. The text is split at the first tilde: "Title~Part 2"
        // gives text "Title" and subTitle "Part 2", while "A~B~C" gives "A" and "B~C". Without a
        // tilde the whole value is the text and subTitle is "".
        if (fullText != null && fullText.indexOf(126) > -1) {
            downloadObject.text = fullText.substring(0, fullText.indexOf(126));
            downloadObject.subTitle = fullText.substring(fullText.indexOf(126) + 1);
        } else {
            downloadObject.text = fullText;
            downloadObject.subTitle = "";
        }
        // The stored value is the enum ordinal written by downloadObject2HashMap, used to index
        // DownloadStatus.values(). Reordering DownloadStatus constants would change how existing
        // rows are read.
        downloadObject.status = DownloadStatus.values()[StringUtils.toInt(Integer.valueOf(cursor.getInt(7)), DownloadStatus.WAITING.ordinal())];
        downloadObject.progress = cursor.getInt(8);
        downloadObject.downloadRequestUrl = StringUtils.toStr((Object) cursor.getString(9), "");
        downloadObject.downloadFileDir = StringUtils.toStr((Object) cursor.getString(10), "");
        downloadObject.video_type = cursor.getInt(11);
        downloadObject.fDownloadRequestUrl = StringUtils.toStr((Object) cursor.getString(12), "");
        downloadObject.episode = cursor.getInt(13);
        downloadObject.videoDuration = cursor.getLong(14);
        downloadObject.clm = cursor.getString(15);
        downloadObject.cid = cursor.getInt(16);
        downloadObject.res_type = cursor.getInt(17);
        // The is3DSource flag is stored in the paused_reason column and read back as 1 meaning
        // true.
        downloadObject.is3DSource = cursor.getInt(18) == 1;
        // Display type is likewise an ordinal into DownloadObject.DisplayType.values(), with
        // SINGLE_EPISODE's ordinal passed as the fallback to StringUtils.toInt.
        downloadObject.displayType = DownloadObject.DisplayType.values()[StringUtils.toInt(Integer.valueOf(cursor.getInt(19)), DownloadObject.DisplayType.SINGLE_EPISODE.ordinal())];
        downloadObject._a_t = cursor.getString(20);
        downloadObject.year = cursor.getString(21);
        downloadObject.clicked = cursor.getInt(22);
        downloadObject.isDownloadPlay = cursor.getInt(23) == 1;
        downloadObject.errorCode = cursor.getString(24);
        downloadObject.f4vJsonUrl = cursor.getString(25);
        downloadObject.downloadWay = cursor.getInt(26);
        downloadObject.downloadTime = cursor.getLong(27);
        // The f4vSections blob is decoded by the DownloadObject itself, the counterpart of
        // f4vSectionsObj2Bytes on the write side.
        downloadObject.f4vSections = downloadObject.bytes2F4vSectionsObj(cursor.getBlob(29));
        downloadObject._pc = cursor.getInt(30);
        downloadObject.vid = cursor.getString(31);
        downloadObject.mNeedDel = cursor.getInt(32);
        downloadObject.auto = cursor.getInt(33);
        downloadObject.playRc = cursor.getLong(34);
        downloadObject.ctype = cursor.getInt(35);
        downloadObject.sourceId = cursor.getString(36);
        downloadObject.vipVideo = cursor.getInt(37);
        downloadObject.t_pano = cursor.getInt(38);
        downloadObject.t_3d = cursor.getInt(39);
        downloadObject.isDubi = cursor.getInt(40) == 1;
        downloadObject.showDubi = cursor.getInt(41) == 1;
        downloadObject.preImgUrl = cursor.getString(42);
        downloadObject.preImgRule = cursor.getString(43);
        downloadObject.preImgInterval = cursor.getInt(44);
        downloadObject.plistId = cursor.getString(45);
        downloadObject.supportStar = cursor.getInt(46) == 1;
        downloadObject.starInfo = cursor.getString(47);
        downloadObject.vipType = cursor.getString(48);
        downloadObject.payMark = cursor.getString(49);
        downloadObject.dl_cache_day = cursor.getString(50);
        downloadObject.dl_complete_time = cursor.getLong(51);
        downloadObject.danmakuStateOnAdd = cursor.getInt(52) == 1;
        downloadObject.logo_position = cursor.getInt(53);
        downloadObject.logo_hidden = cursor.getString(54);
        downloadObject.cpt_r = cursor.getInt(55);
        downloadObject.logo = cursor.getInt(56);
        downloadObject.videoBizType = cursor.getInt(57);
        downloadObject.rates = cursor.getString(58);
        downloadObject.unlock = cursor.getInt(59);
        downloadObject.play_mode = cursor.getInt(60);
        downloadObject.imgUrlState = cursor.getInt(61);
        downloadObject.lid = cursor.getString(62);
        downloadObject.cf = cursor.getString(63);
        downloadObject.ct = cursor.getString(64);
        downloadObject.exJson = cursor.getString(65);
        downloadObject.audioVid = cursor.getString(66);
        downloadObject.isDolbyVision = cursor.getInt(67) == 1;
        downloadObject.video_tail_start_point = cursor.getLong(68);
        downloadObject.bullet_num = cursor.getInt(69);
        // drmType is added by an upgrade step without a default, so rows written before that step
        // hold null. getInt would read such a null as 0, so -999 is used to tell a missing value
        // apart from a stored 0.
        if (cursor.isNull(70)) {
            downloadObject.drmType = -999;
        } else {
            downloadObject.drmType = cursor.getInt(70);
        }
        downloadObject.drmVersion = cursor.getInt(71);
        downloadObject.isDrmqV31 = cursor.getInt(72) == 1;
        // isHDR is true only when the stored value is exactly 1; null reads as 0 and gives false.
        if (cursor.getInt(73) != 1) {
            isHdr = false;
        }
        downloadObject.isHDR = isHdr;
        downloadObject.dr = cursor.getInt(74);
        return downloadObject;
    }

    /**
     * Varargs form for plain selections without arguments; it passes null arguments to the array
     * form.
     */
    private void deleteDownloadRecordByWhereCondition(String... selections) {
        deleteDownloadRecordByWhereCondition(selections, null);
    }

    /**
     * Builds one delete operation per selection, pairing selections[i] with selectionArgs[i] when
     * such an entry exists and null otherwise, and applies them all in one applyBatch call. A null
     * selections array yields an empty batch. A failed batch is logged and leaves the result array
     * null, which the debug count reports as 0 deletions.
     */
    private void deleteDownloadRecordByWhereCondition(String[] selections, String[][] selectionArgs) {
        long currentTimeMillis = System.currentTimeMillis();
        ArrayList arrayList = new ArrayList();
        ContentProviderResult[] contentProviderResultArr = null;
        for (int i = 0; selections != null && i < selections.length; i++) {
            String[] args = (selectionArgs != null && i < selectionArgs.length) ? selectionArgs[i] : null;
            arrayList.add(ContentProviderOperation.newDelete(QiyiContentProvider.getTableUri("download_tbl")).withSelection(selections[i], args).build());
        }
        try {
            contentProviderResultArr = this.mContext.getContentResolver().applyBatch(QiyiContentProvider.AUTHORITY, arrayList);
        } catch (OperationApplicationException e) {
            ExceptionUtils.logException(e);
        } catch (RemoteException e) {
            ExceptionUtils.logException(e);
        }
        // The deleted-row total is summed from each result's count only when debug logging is on,
        // so the loop costs nothing in release builds.
        if (DebugLog.isDebug()) {
            int deletedNum = 0;
            if (contentProviderResultArr != null) {
                deletedNum = 0;
                for (ContentProviderResult contentProviderResult : contentProviderResultArr) {
                    deletedNum += contentProviderResult.count.intValue();
                }
            }
            DebugLog.log(TAG, "delete task>>deletedNum:", Integer.valueOf(deletedNum));
        }
        DebugLog.log(TAG, "deleteDownloadRecordByWhereCondition cost time:", Long.valueOf(System.currentTimeMillis() - currentTimeMillis));
    }

    /**
     * Maps every field of a DownloadObject to its column for inserts and updates; it mirrors
     * cursor2DownloadObject index by index. The autoincrement id is left out so the database
     * assigns it on insert.
     */
    private ContentValues downloadObject2HashMap(DownloadObject downloadObject) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLE_COLUMNS[1], downloadObject.getAlbumId());
        contentValues.put(TABLE_COLUMNS[2], downloadObject.getTVId());
        // Several columns declared not null in CREATE_TABLE_SQL receive "" in place of a null
        // field, because a null value there would make the insert or update fail.
        if (downloadObject.imgUrl != null) {
            contentValues.put(TABLE_COLUMNS[3], downloadObject.imgUrl);
        } else {
            contentValues.put(TABLE_COLUMNS[3], "");
        }
        // Colons are removed and slashes turned into tildes so the name can serve as a single path
        // segment in getDownloadFilePath; for example "Ep:1/2" is stored as "Ep1~2". An empty or
        // null name becomes "".
        contentValues.put(TABLE_COLUMNS[4], !TextUtils.isEmpty(downloadObject.fileName) ? downloadObject.fileName.replace(":", "").replaceAll("/", "~") : "");
        contentValues.put(TABLE_COLUMNS[5], Long.valueOf(downloadObject.fileSize));
        String packedText = downloadObject.text;
        // Text and subtitle are packed as "text~subTitle" only when both are non-empty, differ
        // from each other and the tilde index in text is -1 or 0. Example: text "Title" and
        // subTitle "Part 2" are stored as "Title~Part 2", which cursor2DownloadObject splits back
        // at the first tilde.
        if (!StringUtils.isEmpty(packedText) && !StringUtils.isEmpty(downloadObject.subTitle) && downloadObject.text.indexOf(126) <= 0 && !downloadObject.subTitle.equals(downloadObject.text)) {
            packedText = downloadObject.text + '~' + downloadObject.subTitle;
        }
        if (packedText == null) {
            packedText = "";
        }
        contentValues.put(TABLE_COLUMNS[6], packedText);
        // The enum ordinal is stored, which cursor2DownloadObject uses to index
        // DownloadStatus.values().
        contentValues.put(TABLE_COLUMNS[7], Integer.valueOf(downloadObject.status.ordinal()));
        contentValues.put(TABLE_COLUMNS[8], Float.valueOf(downloadObject.progress));
        if (downloadObject.downloadRequestUrl != null) {
            contentValues.put(TABLE_COLUMNS[9], downloadObject.downloadRequestUrl);
        } else {
            contentValues.put(TABLE_COLUMNS[9], "");
        }
        if (downloadObject.downloadFileDir != null) {
            contentValues.put(TABLE_COLUMNS[10], downloadObject.downloadFileDir);
        } else {
            contentValues.put(TABLE_COLUMNS[10], "");
        }
        contentValues.put(TABLE_COLUMNS[11], Integer.valueOf(downloadObject.video_type));
        if (downloadObject.fDownloadRequestUrl != null) {
            contentValues.put(TABLE_COLUMNS[12], downloadObject.fDownloadRequestUrl);
        } else {
            contentValues.put(TABLE_COLUMNS[12], "");
        }
        contentValues.put(TABLE_COLUMNS[13], Integer.valueOf(downloadObject.episode));
        contentValues.put(TABLE_COLUMNS[14], Long.valueOf(downloadObject.videoDuration));
        contentValues.put(TABLE_COLUMNS[15], downloadObject.clm);
        contentValues.put(TABLE_COLUMNS[16], Integer.valueOf(downloadObject.cid));
        contentValues.put(TABLE_COLUMNS[17], Integer.valueOf(downloadObject.res_type));
        // Boolean values put into ContentValues are stored by SQLite as 1 or 0, which matches the
        // == 1 checks on read. This flag goes into the paused_reason column.
        contentValues.put(TABLE_COLUMNS[18], Boolean.valueOf(downloadObject.is3DSource));
        contentValues.put(TABLE_COLUMNS[19], Integer.valueOf(downloadObject.displayType.ordinal()));
        contentValues.put(TABLE_COLUMNS[20], downloadObject._a_t);
        contentValues.put(TABLE_COLUMNS[21], downloadObject.year);
        contentValues.put(TABLE_COLUMNS[22], Integer.valueOf(downloadObject.clicked));
        contentValues.put(TABLE_COLUMNS[23], Integer.valueOf(downloadObject.isDownloadPlay ? 1 : 0));
        contentValues.put(TABLE_COLUMNS[24], downloadObject.errorCode);
        contentValues.put(TABLE_COLUMNS[25], downloadObject.f4vJsonUrl);
        contentValues.put(TABLE_COLUMNS[26], Integer.valueOf(downloadObject.downloadWay));
        contentValues.put(TABLE_COLUMNS[27], Long.valueOf(downloadObject.downloadTime));
        // The pps column is always written as 0 and is skipped when rows are read.
        contentValues.put(TABLE_COLUMNS[28], 0);
        // Serialized by the DownloadObject; cursor2DownloadObject decodes the same bytes with
        // bytes2F4vSectionsObj.
        contentValues.put(TABLE_COLUMNS[29], downloadObject.f4vSectionsObj2Bytes());
        contentValues.put(TABLE_COLUMNS[30], Integer.valueOf(downloadObject._pc));
        contentValues.put(TABLE_COLUMNS[31], downloadObject.vid);
        contentValues.put(TABLE_COLUMNS[32], Integer.valueOf(downloadObject.mNeedDel));
        contentValues.put(TABLE_COLUMNS[33], Integer.valueOf(downloadObject.auto));
        contentValues.put(TABLE_COLUMNS[34], Long.valueOf(downloadObject.playRc));
        contentValues.put(TABLE_COLUMNS[35], Integer.valueOf(downloadObject.ctype));
        contentValues.put(TABLE_COLUMNS[36], downloadObject.sourceId);
        contentValues.put(TABLE_COLUMNS[37], Integer.valueOf(downloadObject.vipVideo));
        contentValues.put(TABLE_COLUMNS[38], Integer.valueOf(downloadObject.t_pano));
        contentValues.put(TABLE_COLUMNS[39], Integer.valueOf(downloadObject.t_3d));
        contentValues.put(TABLE_COLUMNS[40], Integer.valueOf(downloadObject.isDubi ? 1 : 0));
        contentValues.put(TABLE_COLUMNS[41], Integer.valueOf(downloadObject.showDubi ? 1 : 0));
        contentValues.put(TABLE_COLUMNS[42], downloadObject.preImgUrl);
        contentValues.put(TABLE_COLUMNS[43], downloadObject.preImgRule);
        contentValues.put(TABLE_COLUMNS[44], Integer.valueOf(downloadObject.preImgInterval));
        contentValues.put(TABLE_COLUMNS[45], downloadObject.plistId);
        contentValues.put(TABLE_COLUMNS[46], Integer.valueOf(downloadObject.supportStar ? 1 : 0));
        contentValues.put(TABLE_COLUMNS[47], downloadObject.starInfo);
        contentValues.put(TABLE_COLUMNS[48], downloadObject.vipType);
        contentValues.put(TABLE_COLUMNS[49], downloadObject.payMark);
        contentValues.put(TABLE_COLUMNS[50], downloadObject.dl_cache_day);
        contentValues.put(TABLE_COLUMNS[51], Long.valueOf(downloadObject.dl_complete_time));
        contentValues.put(TABLE_COLUMNS[52], Integer.valueOf(downloadObject.danmakuStateOnAdd ? 1 : 0));
        contentValues.put(TABLE_COLUMNS[53], Integer.valueOf(downloadObject.logo_position));
        contentValues.put(TABLE_COLUMNS[54], downloadObject.logo_hidden);
        contentValues.put(TABLE_COLUMNS[55], Integer.valueOf(downloadObject.cpt_r));
        contentValues.put(TABLE_COLUMNS[56], Integer.valueOf(downloadObject.logo));
        contentValues.put(TABLE_COLUMNS[57], Integer.valueOf(downloadObject.videoBizType));
        contentValues.put(TABLE_COLUMNS[58], downloadObject.rates);
        contentValues.put(TABLE_COLUMNS[59], Integer.valueOf(downloadObject.unlock));
        contentValues.put(TABLE_COLUMNS[60], Integer.valueOf(downloadObject.play_mode));
        contentValues.put(TABLE_COLUMNS[61], Integer.valueOf(downloadObject.imgUrlState));
        contentValues.put(TABLE_COLUMNS[62], downloadObject.lid);
        contentValues.put(TABLE_COLUMNS[63], downloadObject.cf);
        contentValues.put(TABLE_COLUMNS[64], downloadObject.ct);
        contentValues.put(TABLE_COLUMNS[65], downloadObject.exJson);
        contentValues.put(TABLE_COLUMNS[66], downloadObject.audioVid);
        contentValues.put(TABLE_COLUMNS[67], Integer.valueOf(downloadObject.isDolbyVision ? 1 : 0));
        contentValues.put(TABLE_COLUMNS[68], Long.valueOf(downloadObject.video_tail_start_point));
        contentValues.put(TABLE_COLUMNS[69], Integer.valueOf(downloadObject.bullet_num));
        // A drmType of -999, produced on read for a null column, is written back as the number
        // -999, not as null.
        contentValues.put(TABLE_COLUMNS[70], Integer.valueOf(downloadObject.drmType));
        contentValues.put(TABLE_COLUMNS[71], Integer.valueOf(downloadObject.drmVersion));
        contentValues.put(TABLE_COLUMNS[72], Boolean.valueOf(downloadObject.isDrmqV31));
        contentValues.put(TABLE_COLUMNS[73], Boolean.valueOf(downloadObject.isHDR));
        contentValues.put(TABLE_COLUMNS[74], Integer.valueOf(downloadObject.dr));
        return contentValues;
    }

    /**
     * Joins directory and file name with a slash: "/sdcard/dl" and "a.mp4" give
     * "/sdcard/dl/a.mp4". Neither argument is checked, so a null part appears as the text "null"
     * in the path.
     */
    public static String getDownloadFilePath(String dir, String fileName) {
        return dir + "/" + fileName;
    }

    /**
     * get download object from db
     */
    private DownloadObject getDownloadObjectByWhereCondition(String selection) {
        // Single-row lookup whose selection carries no placeholders.
        return getDownloadObjectByWhereCondition(selection, null);
    }

    /**
     * Queries with the full projection and maps only the first matching row, so with duplicate
     * rows the result depends on the provider's row order. A thrown SQLException is logged and
     * yields null, as does an empty result. The cursor is closed in finally even if mapping
     * throws.
     */
    private DownloadObject getDownloadObjectByWhereCondition(String selection, String[] selectionArgs) {
        Cursor cursor;
        DownloadObject downloadObject = null;
        Cursor cursor2 = null;
        try {
            cursor2 = this.mContext.getContentResolver().query(QiyiContentProvider.getTableUri("download_tbl"), TABLE_COLUMNS, selection, selectionArgs, null);
            cursor = cursor2;
        } catch (SQLException e) {
            cursor = cursor2;
            ExceptionUtils.logException(e);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    downloadObject = cursor2DownloadObject(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return downloadObject;
    }

    /**
     * Argument-free form of the finished-file lookup.
     */
    private DownloadObject isFinishDownloadByWhereCondition(String selection) {
        return isFinishDownloadByWhereCondition(selection, null);
    }

    /**
     * Returns the first matching row, with one extra rule: a row marked FINISHED whose file is
     * absent at downloadFileDir/fileName yields null. Rows in any other status are returned
     * without checking the disk. Only existence is checked here, not file length. The early return
     * still closes the cursor through finally.
     */
    private DownloadObject isFinishDownloadByWhereCondition(String selection, String[] selectionArgs) {
        Cursor cursor;
        DownloadObject downloadObject = null;
        Cursor cursor2 = null;
        try {
            cursor2 = this.mContext.getContentResolver().query(QiyiContentProvider.getTableUri("download_tbl"), TABLE_COLUMNS, selection, selectionArgs, null);
            cursor = cursor2;
        } catch (SQLException e) {
            cursor = cursor2;
            ExceptionUtils.logException(e);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    downloadObject = cursor2DownloadObject(cursor);
                    if (downloadObject.status == DownloadStatus.FINISHED && !new File(getDownloadFilePath(downloadObject.downloadFileDir, downloadObject.fileName)).exists()) {
                        return null;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return downloadObject;
    }

    /**
     * Adds the columns introduced up to schema 78. Each threshold block has its own try, so an
     * SQLException there, such as a column that already exists, skips only the rest of that block
     * and later blocks still run. Example: oldVersion 70 runs the blocks for 72, 73, 74 and 78 and
     * skips the earlier ones.
     */
    private void onUpgradeBelow80(SQLiteDatabase rWDatabase, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.SqlExecutor executor) {
        if (oldVersion < 57) {
            try {
                DebugLog.print(TAG, "add column ctype sourceId");
                // Existing rows get -1 for ctype and vipVideo through the DEFAULT clause; the
                // other added columns start as null.
                executor.execSQL(rWDatabase, "alter table download_tbl add column ctype integer DEFAULT -1");
                executor.execSQL(rWDatabase, "alter table download_tbl add column sourceId text");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 65) {
            try {
                DebugLog.print(TAG, "add column vipVideo");
                executor.execSQL(rWDatabase, "alter table download_tbl add column vipVideo integer DEFAULT -1");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 66) {
            try {
                DebugLog.print(TAG, "add column isDubi");
                executor.execSQL(rWDatabase, "alter table download_tbl add column t_pano integer");
                executor.execSQL(rWDatabase, "alter table download_tbl add column t_3d integer");
                executor.execSQL(rWDatabase, "alter table download_tbl add column isDubi integer");
                executor.execSQL(rWDatabase, "alter table download_tbl add column showDubi integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        try {
            // In legacy mode, version 67 itself also gets the preview-image columns, so for such
            // databases the step runs for 67 as well as for older versions.
            if (oldVersion < 67 || (ModeFlag.isLegacyMode() && oldVersion <= 67)) {
                DebugLog.print(TAG, "add column preImgUrl");
                executor.execSQL(rWDatabase, "alter table download_tbl add column preImgUrl text");
                executor.execSQL(rWDatabase, "alter table download_tbl add column preImgRule text");
                executor.execSQL(rWDatabase, "alter table download_tbl add column preImgInterval integer");
            }
        } catch (SQLException e) {
            ExceptionUtils.logException(e);
        }
        if (oldVersion < 69) {
            try {
                DebugLog.print(TAG, "add column plistId");
                executor.execSQL(rWDatabase, "alter table download_tbl add column plistId text");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 72) {
            try {
                DebugLog.print(TAG, "add column supportStar");
                executor.execSQL(rWDatabase, "alter table download_tbl add column supportStar integer");
                executor.execSQL(rWDatabase, "alter table download_tbl add column starInfo text");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 73) {
            try {
                DebugLog.print(TAG, "add column viptype");
                executor.execSQL(rWDatabase, "alter table download_tbl add column viptype text");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 74) {
            try {
                DebugLog.print(TAG, "add column payMark");
                executor.execSQL(rWDatabase, "alter table download_tbl add column payMark text");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 78) {
            try {
                DebugLog.print(TAG, "add column dl_cache_day");
                executor.execSQL(rWDatabase, "alter table download_tbl add column dl_cache_day text");
                executor.execSQL(rWDatabase, "alter table download_tbl add column dl_complete_time long");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    /**
     * Adds the columns introduced between schemas 81 and 89, using the same pattern of one guarded
     * try per threshold.
     */
    private void onUpgradeBelow90(SQLiteDatabase rWDatabase, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.SqlExecutor executor) {
        if (oldVersion < 81) {
            try {
                DebugLog.print(TAG, "add column danmakuStateOnAdd");
                executor.execSQL(rWDatabase, "alter table download_tbl add column danmakuStateOnAdd integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 82) {
            try {
                DebugLog.print(TAG, "add column logo_position");
                executor.execSQL(rWDatabase, "alter table download_tbl add column logo_position integer");
                executor.execSQL(rWDatabase, "alter table download_tbl add column logo_hidden text");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 84) {
            try {
                DebugLog.print(TAG, "add column cpt_r");
                executor.execSQL(rWDatabase, "alter table download_tbl add column cpt_r integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 85) {
            try {
                DebugLog.print(TAG, "add column logo");
                executor.execSQL(rWDatabase, "alter table download_tbl add column logo integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 89) {
            try {
                DebugLog.print(TAG, "add column videoBizType");
                executor.execSQL(rWDatabase, "alter table download_tbl add column videoBizType integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    /**
     * Adds the columns introduced between schemas 91 and 106. The block for 102 adds five text
     * columns in a single try, so a failure on the first one skips the other four.
     */
    private void onUpgradeBelow110(SQLiteDatabase rWDatabase, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.SqlExecutor executor) {
        if (oldVersion < 91) {
            try {
                DebugLog.print(TAG, "add column rates");
                executor.execSQL(rWDatabase, "alter table download_tbl add column rates text");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 92) {
            try {
                DebugLog.print(TAG, "add column unlock");
                executor.execSQL(rWDatabase, "alter table download_tbl add column unlock integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 96) {
            try {
                DebugLog.print(TAG, "add column play_mode");
                executor.execSQL(rWDatabase, "alter table download_tbl add column play_mode integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 99) {
            try {
                DebugLog.print(TAG, "add column imgUrlState");
                executor.execSQL(rWDatabase, "alter table download_tbl add column imgUrlState integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 102) {
            try {
                DebugLog.print(TAG, "add column audioVid");
                executor.execSQL(rWDatabase, "alter table download_tbl add column lid text");
                executor.execSQL(rWDatabase, "alter table download_tbl add column cf text");
                executor.execSQL(rWDatabase, "alter table download_tbl add column ct text");
                executor.execSQL(rWDatabase, "alter table download_tbl add column exJson text");
                executor.execSQL(rWDatabase, "alter table download_tbl add column audioVid text");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 105) {
            try {
                DebugLog.print(TAG, "add column isDolbyVision");
                executor.execSQL(rWDatabase, "alter table download_tbl add column isDolbyVision integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
        if (oldVersion < 106) {
            try {
                DebugLog.print(TAG, "add column tail_start_point");
                executor.execSQL(rWDatabase, "alter table download_tbl add column tail_start_point long");
                executor.execSQL(rWDatabase, "alter table download_tbl add column bullet_num integer");
            } catch (SQLException e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    /**
     * A single try wraps both thresholds here, so an SQLException in the DRM step for versions
     * below 116 also skips the HDR and dr columns for 117.
     */
    private void onUpgradeBelow140(SQLiteDatabase rWDatabase, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.SqlExecutor executor) {
        try {
            if (oldVersion < 116) {
                DebugLog.print(TAG, "add drm related columns");
                executor.execSQL(rWDatabase, "alter table download_tbl add column drmType integer");
                executor.execSQL(rWDatabase, "alter table download_tbl add column drmVersion integer");
                executor.execSQL(rWDatabase, "alter table download_tbl add column isDrmqV31 integer");
            }
            if (oldVersion < 117) {
                DebugLog.print(TAG, "add HDR related columns");
                DebugLog.print(TAG, "add dr related columns");
                executor.execSQL(rWDatabase, "alter table download_tbl add column isHDR integer");
                executor.execSQL(rWDatabase, "alter table download_tbl add column dr integer");
            }
        } catch (SQLException e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * Fetches every row with the full projection and no selection. SQLException and
     * NullPointerException from the resolver or provider are logged and reported as a null cursor,
     * which the caller then retries.
     */
    private Cursor queryAll() {
        Cursor cursor;
        try {
            cursor = this.mContext.getContentResolver().query(QiyiContentProvider.getTableUri("download_tbl"), TABLE_COLUMNS, null, null, null);
        } catch (SQLException e) {
            ExceptionUtils.logException(e);
            cursor = null;
        } catch (NullPointerException e) {
            ExceptionUtils.logException(e);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Second attempt for getDownloadRecordByAll. Off the main thread it waits 100 ms first; on the
     * main thread it retries at once so the UI thread is not blocked.
     */
    private Cursor queryAllTryAgain() {
        if (!ThreadUtils.isMainThread()) {
            SystemClock.sleep(100);
        }
        return queryAll();
    }

    /**
     * delete download video
     */
    public void deleteDownloadRecordByAlbumIdAndTvId(List<DownloadObject> list) {
        // Deletes one row per non-null object, matched on its albumId and tvId pair. The 500-item
        // figures are computed only for the log: 1203 objects give remainder 203 and batchCount 3.
        // All deletes still go in one applyBatch.
        System.currentTimeMillis();
        if (list != null) {
            int size = list.size();
            int remainder = size % 500;
            int batchCount = (size / 500) + (remainder == 0 ? 0 : 1);
            DebugLog.log(TAG, "size:", Integer.valueOf(remainder), " count:", Integer.valueOf(batchCount));
            // A single parameterized selection is reused for every object; only the argument pair
            // differs.
            String selection = TABLE_COLUMNS[1] + "=? AND " + TABLE_COLUMNS[2] + "=?";
            List<String[]> argsList = new ArrayList<>();
            for (DownloadObject downloadObject : list) {
                // Null entries are skipped, and selections is sized from argsList afterwards, so
                // selections and arguments stay aligned index by index.
                if (downloadObject != null) {
                    argsList.add(new String[]{String.valueOf(downloadObject.getAlbumId()), String.valueOf(downloadObject.getTVId())});
                }
            }
            String[] selections = new String[argsList.size()];
            for (int i = 0; i < selections.length; i++) {
                selections[i] = selection;
            }
            deleteDownloadRecordByWhereCondition(selections, argsList.toArray(new String[0][]));
        }
    }

    /**
     * get download video list
     */
    public List<DownloadObject> getDownloadRecordByAll() {
        // Returns all rows as DownloadObjects in cursor order. If both the first query and the
        // retry give a null cursor, the result is an empty list, not null.
        long currentTimeMillis = System.currentTimeMillis();
        ArrayList arrayList = new ArrayList();
        Cursor queryAll = queryAll();
        if (queryAll == null) {
            queryAll = queryAllTryAgain();
        }
        if (queryAll != null) {
            try {
                while (queryAll.moveToNext()) {
                    arrayList.add(cursor2DownloadObject(queryAll));
                }
            } finally {
                queryAll.close();
            }
        }
        DebugLog.log(TAG, "getDownloadRecordByAll cost time:", Long.valueOf(System.currentTimeMillis() - currentTimeMillis));
        return arrayList;
    }

    /**
     * Looks up by tvId alone, takes the first match in any status and returns it only when its
     * file exists with a length above 0. Otherwise, or when nothing matches, it returns null.
     */
    public DownloadObject getDownloadVideoByTvid(String tvId) {
        DownloadObject downloadObjectByWhereCondition = getDownloadObjectByWhereCondition(TABLE_COLUMNS[2] + "=?", new String[]{String.valueOf(tvId)});
        if (downloadObjectByWhereCondition == null) {
            return null;
        }
        File file = new File(getDownloadFilePath(downloadObjectByWhereCondition.downloadFileDir, downloadObjectByWhereCondition.fileName));
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        return downloadObjectByWhereCondition;
    }

    /**
     * Matches albumId and episode as strings; the episode column is an integer, so the comparison
     * relies on SQLite's type affinity. The result follows isFinishDownloadByWhereCondition's
     * rules, so an unfinished row is returned as-is.
     */
    public DownloadObject getFinishedVideoByAidEpisode(String albumId, String episode) {
        return isFinishDownloadByWhereCondition(TABLE_COLUMNS[1] + "=? AND " + TABLE_COLUMNS[13] + "=?", new String[]{String.valueOf(albumId), String.valueOf(episode)});
    }

    /**
     * Same finished-file rule as above, keyed on the albumId and tvId pair used throughout the
     * class.
     */
    public DownloadObject getFinishedVideoByAidTvid(String albumId, String tvId) {
        return isFinishDownloadByWhereCondition(TABLE_COLUMNS[1] + "=? AND " + TABLE_COLUMNS[2] + "=?", new String[]{String.valueOf(albumId), String.valueOf(tvId)});
    }

    /**
     * Stricter than getDownloadVideoByTvid: the first row for the tvId must be FINISHED and its
     * file must exist and be non-empty, otherwise null.
     */
    public DownloadObject getFinishedVideoByTvid(String tvId) {
        DownloadObject downloadObjectByWhereCondition = getDownloadObjectByWhereCondition(TABLE_COLUMNS[2] + "=?", new String[]{String.valueOf(tvId)});
        if (downloadObjectByWhereCondition == null || downloadObjectByWhereCondition.status != DownloadStatus.FINISHED) {
            return null;
        }
        File file = new File(getDownloadFilePath(downloadObjectByWhereCondition.downloadFileDir, downloadObjectByWhereCondition.fileName));
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        return downloadObjectByWhereCondition;
    }

    @Override
    public String getSelectionForUpdate(ContentValues contentValues) {
        return TABLE_COLUMNS[1] + "=? AND " + TABLE_COLUMNS[2] + "=?";
    }

    @Override
    public String[] getSelectionArgsForUpdate(ContentValues contentValues) {
        return new String[]{String.valueOf(contentValues.get(TABLE_COLUMNS[1])), String.valueOf(contentValues.get(TABLE_COLUMNS[2]))};
    }

    @Override
    public void onCreate(SQLiteDatabase rWDatabase, QiyiContentProvider.DatabaseHelper.SqlExecutor executor) {
        // The table and its indexes are created together, and CREATE_INDEX_SQL may name only
        // columns present in CREATE_TABLE_SQL. It holds one statement per index, run one by one.
        executor.execSQL(rWDatabase, CREATE_TABLE_SQL);
        // Runs the create statement first, since the indexes need the table. Splitting on ";"
        // leaves no empty piece at the end, because Java's split drops trailing empty strings.
        for (String indexSql : CREATE_INDEX_SQL.split(";")) executor.execSQL(rWDatabase, indexSql);
    }

    /**
     * database update
     */
    @Override
    public void onUpgrade(SQLiteDatabase rWDatabase, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.SqlExecutor executor) {
        // Runs the four steps in ascending version order. Every threshold tests only oldVersion,
        // so one call brings any older schema up to the latest columns, and a database already
        // past a threshold skips that step.
        DebugLog.log(TAG, "onUpgrade:", Integer.valueOf(oldVersion), " to ", Integer.valueOf(newVersion));
        onUpgradeBelow80(rWDatabase, oldVersion, newVersion, executor);
        onUpgradeBelow90(rWDatabase, oldVersion, newVersion, executor);
        onUpgradeBelow110(rWDatabase, oldVersion, newVersion, executor);
        onUpgradeBelow140(rWDatabase, oldVersion, newVersion, executor);
    }

    @Override
    public boolean endRegister() {
        return false;
    }

    /**
     * update download video
     */
    public int updateDownloadRecord(List<DownloadObject> list) {
        // Updates each object's row, matched on albumId and tvId, with every column from
        // downloadObject2HashMap, all in one applyBatch. The return value is the sum of affected
        // rows: 0 for a null or empty list, for a failed batch, or when no keys match. Objects
        // with duplicate keys are counted once per operation.
        int updatedNum = 0;
        long currentTimeMillis = System.currentTimeMillis();
        int result = 0;
        if (list != null && list.size() != 0) {
            ArrayList arrayList = new ArrayList();
            for (DownloadObject downloadObject : list) {
                arrayList.add(ContentProviderOperation.newUpdate(QiyiContentProvider.getTableUri("download_tbl")).withSelection(TABLE_COLUMNS[1] + "=? AND " + TABLE_COLUMNS[2] + "=?", new String[]{String.valueOf(downloadObject.getAlbumId()), String.valueOf(downloadObject.getTVId())}).withValues(downloadObject2HashMap(downloadObject)).build());
            }
            ContentProviderResult[] contentProviderResultArr = null;
            try {
                // OperationApplicationException and RemoteException are logged and leave the
                // results null, which is reported as 0 updated rows.
                contentProviderResultArr = this.mContext.getContentResolver().applyBatch(QiyiContentProvider.AUTHORITY, arrayList);
            } catch (OperationApplicationException e) {
                ExceptionUtils.logException(e);
            } catch (RemoteException e) {
                ExceptionUtils.logException(e);
            }
            if (contentProviderResultArr != null) {
                for (ContentProviderResult contentProviderResult : contentProviderResultArr) {
                    updatedNum += contentProviderResult.count.intValue();
                }
            }
            result = updatedNum;
            DebugLog.log(TAG, "update task>>insertNum:", Integer.valueOf(result));
            DebugLog.log(TAG, "updateDownloadRecord cost time:", Long.valueOf(System.currentTimeMillis() - currentTimeMillis));
        }
        return result;
    }

    /**
     * Despite the update in its name, only builds insert operations, one per object, and applies
     * them in one batch. The list must not be null, since the for-each loop dereferences it. The
     * return value counts results whose URI ends in a row id other than -1. A failed batch is
     * logged and returns 0.
     */
    public int updateOrAddDownloadRecord(List<DownloadObject> list) {
        int insertedNum;
        long currentTimeMillis = System.currentTimeMillis();
        ArrayList arrayList = new ArrayList();
        for (DownloadObject downloadObject : list) {
            arrayList.add(ContentProviderOperation.newInsert(QiyiContentProvider.getTableUri("download_tbl")).withValues(downloadObject2HashMap(downloadObject)).build());
        }
        ContentProviderResult[] contentProviderResultArr = null;
        try {
            contentProviderResultArr = this.mContext.getContentResolver().applyBatch(QiyiContentProvider.AUTHORITY, arrayList);
        } catch (OperationApplicationException e) {
            ExceptionUtils.logException(e);
        } catch (RemoteException e) {
            ExceptionUtils.logException(e);
        }
        int count = 0;
        if (contentProviderResultArr != null) {
            for (ContentProviderResult contentProviderResult : contentProviderResultArr) {
                // ContentUris.parseId reads the last path segment of the returned URI as the new
                // row id and gives -1 when there is no such segment, so only inserts that report
                // an id are counted.
                if (ContentUris.parseId(contentProviderResult.uri) != -1) {
                    count++;
                }
            }
            insertedNum = count;
        } else {
            insertedNum = 0;
        }
        DebugLog.log(TAG, "add task>>insertNum:", Integer.valueOf(insertedNum));
        DebugLog.log(TAG, "updateOrAddDownloadRecord cost time:", Long.valueOf(System.currentTimeMillis() - currentTimeMillis));
        return insertedNum;
    }
}
