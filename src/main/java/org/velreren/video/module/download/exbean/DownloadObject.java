/*
 * Holds the state of one video download task and moves it between Android components through a
 * Parcel, through Java serialization, or by a field-by-field merge. Identity rests on albumId and
 * tvId. DOWNLOAD_KEY is built as "albumId_tvId" by setDownloadKey, by the three-argument
 * constructor and by the Parcel constructor, and equals and hashCode compare the two ids when they
 * are present. The integer set through setStatus is mirrored into the DownloadStatus enum field.
 * Path helpers join downloadFileDir and fileName to find the finished file, its temporary
 * variants, and the star and preview images. The downloadWay values 4, 6 and 8 switch behaviour in
 * several of these helpers. writeToParcel and the Parcel constructor must keep exactly the same
 * field order.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velreren.baselib.utils.StringUtils2;

import org.velreren.android.corejar.debug.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * One download task; it implements the DownloadCube task contract, and compareTo orders tasks by
 * ascending _id.
 */
public class DownloadObject implements DownloadCube, Parcelable, Serializable, Comparable<DownloadObject> {
    /**
     * Log tag used by the play-file lookups below.
     */
    private static final String DOWNLOAD_PLAY = "downloadplay";
    /**
     * Fixed so that stored serialized instances still match this class; changing it makes existing
     * serialized data unreadable.
     */
    private static final long serialVersionUID = -7276732366418609011L;

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<DownloadObject> CREATOR = new Parcelable.Creator<DownloadObject>() {

        @Override
        public DownloadObject createFromParcel(Parcel source) {
            return new DownloadObject(source);
        }

        @Override
        public DownloadObject[] newArray(int size) {
            return new DownloadObject[size];
        }
    };

    /**
     * Chooses which title fields getName, getFullName and getAppendedTitle combine.
     */
    public enum DisplayType {
        SINGLE_EPISODE, VARIETY_TYPE, TV_TYPE, SPECIAL_TYPE
        // 单集,综艺,电视剧,特殊类型
    }

    public enum DownloadSource {
        DOWNLOAD_DEFAULT, DOWNLOAD_CLOUD_PUSH     //下载方式 (默认,改视频被云端推送)
    }

    /**
     * Starts at -1; the values 4, 6 and 8 are checked by getPlayFile, the title builders,
     * autoNextTaskWhenError and isPlayFileExist.
     */
    public int downloadWay = -1;

    public int adapterPosition;
    public boolean isDrmqV31;
    public String segidx;
    public String svrip;

    /**
     * Episode title; it is used as the name for single and special items and as a fallback in the
     * title builders.
     */
    public String text;
    public String subTitle;
    public String albumId;
    public String tvId;
    public String fileName;
    public String imgUrl;
    public String downloadRequestUrl;
    public String fDownloadRequestUrl;
    public String clm;
    public String sourceId;
    public String year;
    public String exJson;

    /**
     * Task id returned by getId and used as the JSON file name base; it stays null until
     * setDownloadKey, the keyed constructor or the Parcel constructor sets it.
     */
    public String DOWNLOAD_KEY;

    public long fileSize;
    /**
     * Percentage from 0 to 100 computed by setCompleteSize; getCompleteSize turns it back into
     * bytes using fileSize.
     */
    public float progress;

    /**
     * Enum mirror of taskStatus, kept in step by setStatus; update and the Parcel code copy both
     * fields.
     */
    public DownloadStatus status;
    public int episode;
    public long videoDuration;
    public int cid;
    public int res_type;

    public DownloadSource downloadSource = DownloadSource.DOWNLOAD_DEFAULT;
    public DisplayType displayType = DisplayType.SINGLE_EPISODE;

    public String plistId;
    public String downloadFileDir;
    public String _a_t;
    public long speed;
    public long downloadTime;
    public int _pc;
    public String vipType;
    public int logo;
    public int logo_position;
    public String logo_hidden;

    public int cpt_r;
    public boolean is3DSource;
    public int clicked;
    public String f4vJsonUrl;
    public boolean isDownloadPlay;    //当前任务是否支持边下边播
    public long playRc = -1;
    public int t_pano;
    public int t_3d = 1;
    public boolean isDubi;
    public boolean showDubi;
    public boolean isDolbyVision;
    public boolean isHDR;
    public int dr;

    public boolean supportStar;
    public String starInfo;    //明星信息,格式如"明星id1##明星id2##明星id3"

    public String errorCode; //下载任务失败的错误码
    public String payMark;
    public String dl_cache_day;
    public long dl_complete_time; //下载完成时间戳
    public boolean danmakuStateOnAdd;
    public int videoBizType;
    public String rates;
    public int unlock;
    public int play_mode = -1;
    /*缩略图滚动预览字段*/
    public String preImgUrl;
    /**
     * Expected as two parts joined by "-"; getPreImgPath reads the second part as the number of
     * preview images per page.
     */
    public String preImgRule;
    /**
     * Span covered by one preview image, in the same unit as videoDuration; a value of zero or
     * less disables preview paths.
     */
    public int preImgInterval;
    public int imgUrlState = 0;

    /**
     * Starts at -999; neither writeToParcel nor update carries this field or drmVersion.
     */
    public int drmType = -999;
    public int drmVersion = 0;
    public String lid;
    public String cf;
    public String ct;

    public String audioVid;
    public long video_tail_start_point;
    public int bullet_num;

    /**
     * Returns DOWNLOAD_KEY, so the result is null for objects built with the no-argument
     * constructor until setDownloadKey runs.
     */
    public String getId() {
        return DOWNLOAD_KEY;
    }

    /**
     * Variety items are named by clm, TV and special items by _a_t, and everything else by text.
     */
    public String getName() {
        switch (displayType) {
            case VARIETY_TYPE:
                return clm;
            case TV_TYPE:
            case SPECIAL_TYPE:
                return _a_t;
            case SINGLE_EPISODE:
                return text;
            default:
                return text;

        }
    }

    public int getType() {
        return 1;
    }

    /**
     * Returns the raw integer code stored by setStatus, not the enum.
     */
    public int getStatus() {
        return taskStatus;
    }

    public String getDownloadPath() {
        return downloadFileDir + File.separator + fileName;
    }
    public String getSaveDir() {
        return downloadFileDir;
    }

    public String getDownloadingPath() {
        return downloadFileDir + File.separator + fileName;
    }

    public boolean canPlay() {
        return isDownloadPlay;
    }

    public void setErrorInfo(String msg) {

    }

    public int getPauseReason() {
        return 0;
    }

    public ScheduleBean getScheduleBean() {
        return null;
    }

    public void setPauseReason(int flag) {

    }

    /**
     * Only tasks with downloadWay 8 stop the queue from moving to the next task after an error.
     */
    public boolean autoNextTaskWhenError() {
        return downloadWay != 8;
    }

    public boolean isNeedForeground() {
        return true;
    }


    public boolean isAllowInMobile() {
        return false;
    }

    public boolean recoverToDoStatus() {
        return true;
    }

    /**
     * Adds the two id hashes when both ids are non-empty and otherwise falls back to identity,
     * which matches the two branches of equals.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(albumId) || TextUtils.isEmpty(tvId)) {
            return super.hashCode();
        }
        return (albumId.hashCode() + tvId.hashCode());
    }

    /**
     * mNeedDel is exposed through getNeeddel; auto is written to the Parcel but update does not
     * copy it.
     */
    public int mNeedDel = 0;
    public int auto = 0;

    /**
     * Makes a shallow copy through Object.clone; if that throws, this same instance is returned,
     * so callers may get the original and not a copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException exception) {
            object = this;
        }
        return object;
    }

    /**
     * Only the argument's ids are checked for emptiness; if both are set, the ids are compared by
     * value, and otherwise identity decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadObject) {
            DownloadObject obj = (DownloadObject) o;

            if (TextUtils.isEmpty(obj.albumId) || TextUtils.isEmpty(obj.tvId)) {
                return super.equals(o);
            }
            return obj.albumId.equals(albumId) && obj.tvId.equals(tvId);
        }
        return super.equals(o);
    }

    public String getDownloadUrl() {
        return downloadRequestUrl;
    }

    public void setDownloadUrl(String url) {
        downloadRequestUrl = url;
    }

    /**
     * For downloadWay 8, when the plain file is missing it probes ".tqs", then ".temp", then
     * ".tqc", and the first one that exists is used. For example, if the plain file and ".tqs" are
     * missing but ".temp" exists, the result is true. Other download ways check only the plain
     * file.
     */
    public boolean isPlayFileExist() {
        File file = new File(downloadFileDir, fileName);
        if (downloadWay == 8) {
            if (!file.exists()) {
                File tempFile = new File(file.getAbsolutePath() + ".tqs");
                if (tempFile.exists()) {
                    DebugLog.log(DOWNLOAD_PLAY, ".tqs文件存在");
                    file = tempFile;
                } else {// tqs不存在，检测是否存在.temp
                    DebugLog.log(DOWNLOAD_PLAY, ".tqs文件不存在，检测.temp");
                    tempFile = new File(file.getAbsolutePath() + ".temp");
                    if (tempFile.exists()) {
                        DebugLog.log(DOWNLOAD_PLAY, ".temp文件存在");
                        file = tempFile;
                    } else { // .temp不存在才检测tqc
                        DebugLog.log(DOWNLOAD_PLAY, ".temp文件不存在,检测tqc");
                        tempFile = new File(file.getAbsolutePath() + ".tqc");
                        if (tempFile.exists()) {
                            DebugLog.log(DOWNLOAD_PLAY, ".tqc文件存在");
                            file = tempFile;
                        } else {
                            DebugLog.log(DOWNLOAD_PLAY, ".tqc文件不存在");
                        }
                    }
                }
            }
            // The plain file name takes priority whenever it exists, even over a suffixed file
            // found above.
            File f = new File(downloadFileDir, fileName);
            if (f.exists()) { //原文件名的文件存在时，作为播放文件
                file = f;
            }
        }
        // Skips building the path string when debug logging is off.
        if (DebugLog.isDebug()) {
            DebugLog.log(DOWNLOAD_PLAY, "downloadplay路径 = " + file.getAbsolutePath());
        }
        return file.exists();
    }

    /**
     * 判断当前文件是否为空
     * return true 表示文件存在,但是内容为空
     */
    public boolean isPlayFileEmpty() {
        // Looks only at the plain file name; a missing file gives false, and only an existing file
        // of zero length gives true.
        File f = new File(downloadFileDir, fileName);
        boolean isEmpty = f.exists() && f.length() <= 0;
        if (!isEmpty) {
            DebugLog.log(DOWNLOAD_PLAY, "文件存在，但内容为空");
        }

        return isEmpty;
    }


    /**
     * 获取正确的文件的播放路径，边下边播路径
     */
    public File getPlayFile() {
        // downloadWay 4 plays from the directory itself; all other ways use dir/fileName, with no
        // existence check and no suffix probing.
        DebugLog.log(DOWNLOAD_PLAY, "播放视频，获取播放路径");
        if (downloadWay == 4) {
            return new File(downloadFileDir);
        } else {
            return new File(downloadFileDir, fileName);
        }
    }

    @Override
    public String toString() {
        // Lists a subset of fields, including the raw taskStatus next to the enum status.
        return "DownloadObject{" +
                "albumId='" + albumId + '\'' +
                ", tvId='" + tvId + '\'' +
                ", res_type=" + res_type +
                ", danmakuStateOnAdd=" + danmakuStateOnAdd +
                ", unlock=" + unlock +
                ", play_mode=" + play_mode +
                ", _id=" + _id +
                ", vid='" + vid + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadFileDir='" + downloadFileDir + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", text='" + text + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", DOWNLOAD_KEY='" + DOWNLOAD_KEY + '\'' +
                ", downloadWay=" + downloadWay +
                ", downloadRequestUrl='" + downloadRequestUrl + '\'' +
                ", displayType=" + displayType +
                ", fileSize=" + fileSize +
                ", progress=" + progress +
                ", status=" + status +
                ", clicked=" + clicked +
                ", videoDuration=" + videoDuration +
                ", clm='" + clm + '\'' +
                ", _a_t='" + _a_t + '\'' +
                ", episode=" + episode +
                ", year='" + year + '\'' +
                ", playRc=" + playRc +
                ", taskStatus=" + taskStatus +
                ", speed=" + speed +
                ", errorCode='" + errorCode + '\'' +
                ", _pc=" + _pc +
                ", vipType=" + vipType +
                ", payMark=" + payMark +
                ", dl_cache_day=" + dl_cache_day +
                ", dl_complete_time=" + dl_complete_time +
                ", logo=" + logo +
                ", logo_position=" + logo_position +
                ", logo_hidden=" + logo_hidden +
                ", cpt_r=" + cpt_r +
                ", videoBizType=" + videoBizType +
                "}";
    }

    /**
     * Ordering key for compareTo; it is carried by update and the Parcel.
     */
    public int _id;
    public String vid;
    public int video_type;

    public long accelerate_speed;
    public long continuous_size;
    public int ctype;
    public int vipVideo;

    /**
     * Returns "" for any missing input: no interval, no rule, no duration, a rule without exactly
     * two parts, a time outside 0 to videoDuration, or a preImgUrl without a dot. Otherwise it
     * appends the page index and preImgUrl's extension to the save dir with no separator. For
     * example, index 2, dir "/a/b" and url "x.jpg" give "/a/b2.jpg".
     */
    public String getPreImgPath(long time) {
        if (preImgInterval <= 0) {
            return "";
        }

        if (TextUtils.isEmpty(preImgRule)) {
            return "";
        }

        if (videoDuration <= 0) {
            return "";
        }

        String[] rules = preImgRule.split("-");
        if (rules == null || rules.length != 2) {
            return "";
        }

        if (time < 0 || time > videoDuration) {
            DebugLog.d("DownloadObject", "preimgpath = ", "");

            return "";
        }

        // Falls back to 30 per page when the second rule part is not a number.
        int rowCount = 30;
        try {
            rowCount = Integer.parseInt(rules[1]);//每行个数
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int pageCount;//落点页号
        // Worked example: videoDuration 600 and preImgInterval 10 give img_count 60; with rules[1]
        // = "30", pageCount is 2. For time 450, 450 * 2 / 600 = 1, and since 900 % 600 is not 0
        // the index becomes 2.
        int img_count = videoDuration % preImgInterval == 0 ? (int) videoDuration / preImgInterval
                : (int) videoDuration / preImgInterval + 1;//预览图总数
        // Rounds up, so 61 images at 30 per page give 3 pages.
        pageCount = img_count % rowCount == 0 ? img_count / rowCount : img_count / rowCount + 1;

        int index;//第几张图
        // A ceiling of time * pageCount / videoDuration: time 0 gives index 0, and any later time
        // gives 1 to pageCount.
        index = (int) ((time * pageCount) % videoDuration == 0 ? (time * pageCount / videoDuration)
                : (time * pageCount / videoDuration) + 1);

        int point = preImgUrl.lastIndexOf(".");
        if (point == -1) {
            return "";
        }

        // Keeps the dot, so the extension comes through as ".jpg" and not "jpg".
        String start_end = preImgUrl.substring(point);
        String path = getSaveDir() + index + start_end;

        return path;
    }


    /**
     * Any positive _pc counts as VIP.
     */
    public boolean isVip() {
        return _pc > 0;
    }

    /**
     * Sets both ids and the key together so that getId, equals and hashCode agree.
     */
    public void setDownloadKey(String aid, String tvid) {
        this.albumId = aid;
        this.tvId = tvid;
        DOWNLOAD_KEY = aid + "_" + tvid;
    }

    private int taskStatus;

    /**
     * Codes map as 2 finished, 1 downloading, 0 default, 4 starting, -1 waiting, 5 pausing and 3
     * failed. Any other code updates taskStatus but leaves the enum as it was.
     */
    public void setStatus(int status) {
        this.taskStatus = status;
        switch (taskStatus) {
            case 2:
                this.status = DownloadStatus.FINISHED;
                break;
            case 1:
                this.status = DownloadStatus.DOWNLOADING;
                break;
            case 0:
                this.status = DownloadStatus.DEFAULT;
                break;
            case 4:
                this.status = DownloadStatus.STARTING;
                break;
            case -1:
                this.status = DownloadStatus.WAITING;
                break;
            case 5:
                this.status = DownloadStatus.PAUSING;
                break;
            case 3:
                this.status = DownloadStatus.FAILED;
                break;
        }
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }


    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getSpeed() {
        return speed;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getTVId() {
        return tvId;
    }

    public long getFileSzie() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDownWay() {
        return downloadWay;
    }

    public long getCompleteSize() {
        // Truncates toward zero: fileSize 1000 at progress 25.5 gives 255.
        return (long) (this.fileSize * this.progress / 100);
    }

    /**
     * Stores the size as a percentage; 250 of 1000 gives 25.0. A fileSize of zero or less sets 0
     * and avoids dividing by zero.
     */
    public void setCompleteSize(long download_size) {
        if (this.fileSize <= 0) {
            this.progress = 0;
        } else {
            this.progress = (float) ((download_size) / (double) (this.fileSize)) * 100;
        }
    }

    public int getNeeddel() {
        return mNeedDel;
    }

    public String getJsonFileName() {
        // Named after DOWNLOAD_KEY, for example "aid_tvid.json".
        return getId() + ".json";
    }

    public String getStarSliceFilePath() {
        // A sibling of the video file with ".star" appended.
        return getDownloadPath() + ".star";
    }

    /**
     * 获取明星图片文件夹路径
     */
    public String getStarImgDir() {
        // Goes one level above downloadFileDir, then into starImg/albumId, so all episodes of one
        // album share the folder.
        String starImgDir = new File(downloadFileDir).getParentFile().getAbsolutePath() + File.separator + "starImg" + File.separator + albumId;
        DebugLog.d("DownloadObject", "getStarImgDir:", starImgDir);
        return starImgDir;
    }

    /**
     * Builds the title from the item argument's fields, not from this. Forward, a TV episode 3
     * with _a_t "S" gives "S 第3集", and a variety item gives clm + " " + year. Reversed, the
     * subtitle is appended after two spaces. TV items with an empty subtitle get "  " + text
     * instead, and variety items fall back to text as the subtitle.
     */
    public String getAppendedTitle(DownloadObject item, boolean reverse) {
        String sub_title = item.subTitle;
        String result = "";
        switch (item.displayType) {
            case SINGLE_EPISODE:
                result = item.text;
                // Drops a subtitle that only repeats the title.
                if (sub_title != null && sub_title.equals(result)) {
                    sub_title = null;
                }
                break;
            case TV_TYPE:
                // For downloadWay 6 the TV title is the episode text and not an episode number.
                if (item.downloadWay == 6) {
                    result = item.text;
                } else {
                    result = "第" + item.episode + "集";
                    if (reverse && TextUtils.isEmpty(sub_title)) {
                        result += "  " + item.text;
                    }
                }
                break;
            case SPECIAL_TYPE:
                result = item.text;
                break;
            case VARIETY_TYPE:
                result = item.year;
                if (StringUtils2.isEmpty(sub_title)) {
                    sub_title = item.text;
                }
                break;
        }
        //正向取名
        if (!reverse) {
            if (item.displayType == DisplayType.TV_TYPE) {
                result = item._a_t + " " + result;
            } else if (item.displayType == DisplayType.VARIETY_TYPE) {
                result = item.clm + " " + result;
            }
        } else {
            if (!StringUtils2.isEmpty(sub_title)) {
                // Guards a null year in the variety case, so that the string "null" is not
                // produced.
                result = (result != null ? result : "") + "  " + sub_title;
            }
        }
        return result;
    }

    /**
     * Same as the forward form of getAppendedTitle, without the subtitle, applied to this object.
     */
    public String getFullName() {
        String text = "";
        switch (displayType) {
            case VARIETY_TYPE:
                text = clm + " " + year;
                break;
            case TV_TYPE:
                if (downloadWay == 6) {
                    text = this.text;
                } else {
                    text = _a_t + " " + "第" + episode + "集";
                }
                break;
            case SPECIAL_TYPE:
                text = this.text;
                break;
            case SINGLE_EPISODE:
                text = this.text;
                break;
            default:
                text = this.text;
                break;
        }
        return text;
    }

    /**
     * Maps each absolute image path to a star name. Image files in getStarImgDir are named
     * "ID##name.png" and are matched by the id prefix listed in starInfo. Any failed stage returns
     * the empty map built so far.
     */
    public HashMap<String, String> getStarNameAndImg() {
        HashMap<String, String> result = new HashMap<String, String>();

        if (TextUtils.isEmpty(starInfo)) {
            DebugLog.log("DownloadObject", "starInfo is null");
            return result;
        }

        String[] starIds = starInfo.split("##");
        if (starIds == null || starIds.length == 0) {
            DebugLog.log("DownloadObject", "starIds is null");
            return result;
        }

        String starImgDir = getStarImgDir();
        if (TextUtils.isEmpty(starImgDir)) {
            DebugLog.log("DownloadObject", "star img dir is null");
            return result;
        }

        // list() gives null when the directory is missing, which is handled as no images.
        String[] starImgPaths = new File(starImgDir).list();
        if (starImgPaths == null || starImgPaths.length == 0) {
            DebugLog.log("DownloadObject", "img paths is null");
            return result;
        }

        for (String starId : starIds) {
            for (String starImgPath : starImgPaths) {
                //明星图片文件名格式如 ID##明星名.png
                if (starImgPath.startsWith(starId)) {
                    String[] item = starImgPath.split("##");
                    // Skips file names that do not split into exactly an id and a name.
                    if (item == null || item.length != 2) {
                        continue;
                    }

                    String imgAbsolutePath = starImgDir + File.separator + starImgPath;
                    // The map keeps the name as stored in the file name; it is URL-decoded only
                    // for the log line.
                    String name = item[1].replace(".png", "");
                    result.put(imgAbsolutePath, name);
                    DebugLog.d("DownloadObject", URLDecoder.decode(name), "--", imgAbsolutePath);
                }
            }
        }
        return result;
    }

    private static final String TAG = "DownloadObject";

    /**
     * Merges only when item equals this by album and tv id, so those ids and DOWNLOAD_KEY are left
     * alone. Fields not listed here, such as auto, vid and the drm fields, keep their current
     * values.
     */
    public void update(DownloadObject item) {
        if (item.equals(this)) {
            this.downloadRequestUrl = item.downloadRequestUrl;
            this.downloadFileDir = item.downloadFileDir;
            this._id = item._id;
            this.text = item.text;
            this.subTitle = item.subTitle;
            this.fDownloadRequestUrl = item.fDownloadRequestUrl;
            this.fileName = item.fileName;
            this.fileSize = item.fileSize;
            this.status = item.status;
            this.progress = item.progress;
            this.imgUrl = item.imgUrl;
            this.episode = item.episode;
            this.videoDuration = item.videoDuration;
            this.cid = item.cid;
            this.clm = item.clm;
            this.res_type = item.res_type;
            this.downloadSource = item.downloadSource;
            this.displayType = item.displayType;
            this._a_t = item._a_t;
            this.year = item.year;
            this.clicked = item.clicked;
            this.downloadWay = item.downloadWay;
            this.playRc = item.playRc;
            this.accelerate_speed = item.accelerate_speed;
            this.continuous_size = item.continuous_size;
            this.isDownloadPlay = item.isDownloadPlay;
            this.speed = item.speed;
            this.errorCode = item.errorCode;
            this.f4vJsonUrl = item.f4vJsonUrl;
            this.f4vSections = item.f4vSections;
            this.taskStatus = item.taskStatus;
            this._pc = item._pc;
            this.ctype = item.ctype;
            this.sourceId = item.sourceId;
            this.vipVideo = item.vipVideo;
            this.vipType = item.vipType;
            this.t_pano = item.t_pano;
            this.t_3d = item.t_3d;
            this.isDubi = item.isDubi;
            this.showDubi = item.showDubi;
            this.isDolbyVision = item.isDolbyVision;
            this.isHDR = item.isHDR;
            this.dr = item.dr;
            this.preImgUrl = item.preImgUrl;
            this.preImgRule = item.preImgRule;
            this.preImgInterval = item.preImgInterval;
            this.plistId = item.plistId;
            this.supportStar = item.supportStar;
            this.starInfo = item.starInfo;
            this.payMark = item.payMark;
            this.dl_cache_day = item.dl_cache_day;
            this.dl_complete_time = item.dl_complete_time;
            this.danmakuStateOnAdd = item.danmakuStateOnAdd;
            this.logo = item.logo;
            this.logo_position = item.logo_position;
            this.logo_hidden = item.logo_hidden;
            this.cpt_r = item.cpt_r;
            this.videoBizType = item.videoBizType;
            this.rates = item.rates;
            this.unlock = item.unlock;
            this.play_mode = item.play_mode;
            this.imgUrlState = item.imgUrlState;

            this.lid = item.lid;
            this.cf = item.cf;
            this.ct = item.ct;
            this.exJson = item.exJson;
            this.audioVid = item.audioVid;
            this.video_tail_start_point = item.video_tail_start_point;
            this.bullet_num = item.bullet_num;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order must match the Parcel constructor field for field. Enums and f4vSections go
     * through writeSerializable, and booleans are written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeString(tvId);
        dest.writeString(downloadRequestUrl);
        dest.writeString(downloadFileDir);
        dest.writeInt(_id);
        dest.writeString(text);
        dest.writeString(subTitle);
        dest.writeString(fDownloadRequestUrl);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeSerializable(status);
        dest.writeFloat(progress);
        dest.writeString(imgUrl);
        dest.writeInt(episode);
        dest.writeLong(videoDuration);
        dest.writeInt(cid);
        dest.writeString(clm);
        dest.writeInt(res_type);
        dest.writeSerializable(downloadSource);
        dest.writeSerializable(displayType);
        dest.writeString(_a_t);
        dest.writeString(year);
        dest.writeInt(clicked);
        dest.writeInt(isDownloadPlay ? 1 : 0);
        dest.writeLong(speed);
        dest.writeString(errorCode);
        dest.writeString(f4vJsonUrl);
        dest.writeSerializable(f4vSections);
        dest.writeInt(taskStatus);
        dest.writeInt(_pc);
        dest.writeInt(downloadWay);
        dest.writeInt(auto);
        dest.writeString(vid);
        dest.writeLong(playRc);
        dest.writeInt(video_type);
        dest.writeInt(is3DSource ? 1 : 0);
        dest.writeLong(accelerate_speed);
        dest.writeLong(continuous_size);
        dest.writeInt(ctype);
        dest.writeString(sourceId);
        dest.writeInt(vipVideo);
        dest.writeString(vipType);
        dest.writeInt(t_pano);
        dest.writeInt(t_3d);
        dest.writeInt(isDubi ? 1 : 0);
        dest.writeInt(showDubi ? 1 : 0);
        dest.writeInt(isDolbyVision ? 1 : 0);
        dest.writeInt(isHDR ? 1 : 0);
        dest.writeInt(dr);
        dest.writeString(preImgUrl);
        dest.writeString(preImgRule);
        dest.writeInt(preImgInterval);
        dest.writeString(plistId);
        dest.writeInt(supportStar ? 1 : 0);
        dest.writeString(starInfo);
        dest.writeString(payMark);
        dest.writeString(dl_cache_day);
        dest.writeLong(dl_complete_time);
        dest.writeInt(danmakuStateOnAdd ? 1 : 0);
        dest.writeInt(logo);
        dest.writeInt(logo_position);
        dest.writeString(logo_hidden);
        dest.writeInt(cpt_r);
        dest.writeInt(videoBizType);
        dest.writeString(rates);
        dest.writeInt(unlock);
        dest.writeInt(play_mode);
        dest.writeInt(imgUrlState);
        dest.writeString(lid);
        dest.writeString(cf);
        dest.writeString(ct);
        dest.writeString(exJson);
        dest.writeString(audioVid);
        dest.writeLong(video_tail_start_point);
        dest.writeInt(bullet_num);
    }

    /**
     * Leaves both ids and DOWNLOAD_KEY null; callers set them through setDownloadKey.
     */
    public DownloadObject() {

    }

    /**
     * Builds the same "aid_tvid" key as setDownloadKey.
     */
    public DownloadObject(String aid, String tid, String vid) {
        this.albumId = aid;
        this.tvId = tid;
        this.vid = vid;
        this.DOWNLOAD_KEY = aid + "_" + tid;
    }

    /**
     * Reads in exactly the order writeToParcel writes; inserting or reordering on one side shifts
     * every later field.
     */
    public DownloadObject(Parcel source) {
        albumId = source.readString();
        tvId = source.readString();
        downloadRequestUrl = source.readString();
        downloadFileDir = source.readString();
        _id = source.readInt();
        text = source.readString();
        subTitle = source.readString();
        fDownloadRequestUrl = source.readString();
        fileName = source.readString();
        fileSize = source.readLong();
        status = (DownloadStatus) source.readSerializable();
        progress = source.readFloat();
        imgUrl = source.readString();
        episode = source.readInt();
        videoDuration = source.readLong();
        cid = source.readInt();
        clm = source.readString();
        res_type = source.readInt();
        downloadSource = (DownloadSource) source.readSerializable();
        displayType = (DisplayType) source.readSerializable();
        _a_t = source.readString();
        year = source.readString();
        clicked = source.readInt();
        isDownloadPlay = source.readInt() == 1;
        speed = source.readLong();
        errorCode = source.readString();
        f4vJsonUrl = source.readString();
        f4vSections = source.readSerializable();
        taskStatus = source.readInt();
        _pc = source.readInt();
        downloadWay = source.readInt();
        auto = source.readInt();
        vid = source.readString();
        playRc = source.readLong();
        video_type = source.readInt();
        is3DSource = source.readInt() == 0 ? false : true;
        // The key is not in the Parcel; it is rebuilt from the ids, and because this line reads
        // nothing, its place does not affect the stream.
        DOWNLOAD_KEY = albumId + "_" + tvId;
        accelerate_speed = source.readLong();
        continuous_size = source.readLong();
        ctype = source.readInt();
        sourceId = source.readString();
        vipVideo = source.readInt();
        vipType = source.readString();
        t_pano = source.readInt();
        t_3d = source.readInt();
        isDubi = source.readInt() != 0;
        showDubi = source.readInt() != 0;
        isDolbyVision = source.readInt() != 0;
        isHDR = source.readInt() != 0;
        dr = source.readInt();
        preImgUrl = source.readString();
        preImgRule = source.readString();
        preImgInterval = source.readInt();
        plistId = source.readString();
        supportStar = source.readInt() != 0;
        starInfo = source.readString();
        payMark = source.readString();
        dl_cache_day = source.readString();
        dl_complete_time = source.readLong();
        danmakuStateOnAdd = source.readInt() != 0;
        logo = source.readInt();
        logo_position = source.readInt();
        logo_hidden = source.readString();
        cpt_r = source.readInt();
        videoBizType = source.readInt();
        rates = source.readString();
        unlock = source.readInt();
        play_mode = source.readInt();
        imgUrlState = source.readInt();
        lid = source.readString();
        cf = source.readString();
        ct = source.readString();
        exJson = source.readString();
        audioVid = source.readString();
        video_tail_start_point = source.readLong();
        bullet_num = source.readInt();
    }

    /**
     * convert obj into byte array
     */
    public byte[] f4vSectionsObj2Bytes() {
        if (f4vSections != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(f4vSections);
                oos.close();
                return bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * convert bytes to serializable object
     */
    public Serializable bytes2F4vSectionsObj(byte[] objectArrayBytes) {
        if (objectArrayBytes != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(objectArrayBytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                Serializable result = (Serializable) ois.readObject();
                ois.close();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int compareTo(DownloadObject another) {
        return (this._id - another._id);
    }

    /**
     * Section data kept as an opaque Serializable; the Parcel, update and the byte helpers carry
     * it as a whole.
     */
    public Serializable f4vSections;
}
