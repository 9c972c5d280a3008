/*
 * Maps a file type code to a Chinese display name: image and video get their own names, and every
 * other value, including all, gets the generic one.
 */
package app.upload.util;

public class FileTypeNames {
    /**
     *
     * @param fileType image, video, all
     * @return name, 图片，视频，其他
     */
    public static String getFileTypeName(String fileType) {
        String fileTypeName;
        // A null fileType throws NullPointerException, because a switch on a String calls hashCode
        // on it.
        switch (fileType) {
            case "image":
                fileTypeName = "图片";
                break;
            case "video":
                fileTypeName = "视频";
                break;
            case "all":
            default:
                fileTypeName = "其他";
                break;
        }

        return fileTypeName;
    }
}
