/*
 * Packs DRM version numbers into an int bitmask where version v sets bit v-1, so versions 1 and 3
 * give 5; versions below 1 are skipped and null gives 0.
 */
package org.velreren.video.module.download.exbean;

public class DrmVersionFlags {
    /**
     * @param possibleVersions 每个版本号v（v >= 1）对应结果中的第v-1位，为1表示支持；
     *                         传递空版本号为不支持任何版本
     */
    public static int toBitMask(int... possibleVersions) {
        int drmVersion = 0;

        if (null != possibleVersions) {
            for (int eachVersion : possibleVersions) {
                if (eachVersion - 1 >= 0) {
                    drmVersion |= 1 << (eachVersion - 1);
                }
            }
        }

        return drmVersion;
    }
}
