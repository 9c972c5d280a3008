/*
 * Reports the CPU core count and the highest per-core maximum frequency read from sysfs, plus a
 * GPU maximum frequency parsed from a procfs dump. readMaxCpuFrequency walks cores 0 to count-1,
 * keeps the largest value in a static cache, and getMaxCpuFrequency turns it into a string. The
 * GPU value is parsed again on every call. It comes back as an empty string when the file is
 * missing, no line yields a number, or parsing throws.
 */
package com.velreren.baselib.utils.device;

import android.text.TextUtils;

import org.velreren.basecore.file.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * 获取CPU信息类
 */

public class CpuUtils {
    /**
     * Result of readMaxCpuFrequency, where -1 means not computed yet. Once it holds zero or more,
     * later calls return it without reading any file.
     */
    private static long cachedMaxFrequency = -1;

    public static String getMaxCpuFrequency() {
        // Gives "-1" when a core file could not be read or parsed, "0" when no core file had a
        // value, and otherwise the cached maximum.
        return String.valueOf(readMaxCpuFrequency());
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /*
     * *********************
     *  读取CPU最大频率
     *
     *  /sys/devices/system/cpu/cpuN/cpufreq/cpuinfo_max_freq
     *  读取每个核的最大频率，取其中的最大值
     * *********************
     */
    private static long readMaxCpuFrequency() {
        if (cachedMaxFrequency != -1) {
            return cachedMaxFrequency;
        }
        int cpuCount = getCpuCount();
        List<Long> frequencyList = new ArrayList<>();
        // Core indices come from availableProcessors, so only that many cpuN directories are
        // probed. A core whose file is missing is skipped.
        for (int i = 0; i < cpuCount; i++) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                File cpuInfoMaxFreqFile = new File(
                        String.format(Locale.getDefault(), "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", i));
                if (cpuInfoMaxFreqFile.exists()) {
                    fr = new FileReader(cpuInfoMaxFreqFile);
                    br = new BufferedReader(fr);
                    // Only the first line is used, trimmed and parsed as a decimal long.
                    String maxFreq = br.readLine();
                    if (!TextUtils.isEmpty(maxFreq)) {
                        frequencyList.add(Long.parseLong(maxFreq.trim()));
                    }
                }
            } catch (IOException | NumberFormatException e) {
                // A failure on any single core abandons the whole scan and returns -1 without
                // storing it, so the next call reads the files again.
                return -1;
            } finally {
                // Runs for every core, including the early return from the catch above.
                FileUtils2.closeQuietly(br);
                FileUtils2.closeQuietly(fr);
            }
        }
        // Example: files holding 1800000, 2400000 and 2400000 give 2400000. With no values read
        // the cache stays -1, and the next check turns it into 0, which is then kept.
        if (!frequencyList.isEmpty()) {
            cachedMaxFrequency = Collections.max(frequencyList);
        }
        if (cachedMaxFrequency < 0) {
            cachedMaxFrequency = 0;
        }
        return cachedMaxFrequency;
    }

    /*
     * *********************
     *  读取GPU最大频率
     *  /proc/gpufreq/gpufreq_opp_dump
     * *********************
     */
    public static String getGpuMaxFrequency() {
        File file = new File("/proc/gpufreq/gpufreq_opp_dump");
        if (!file.exists()) {
            return "";
        }
        FileReader fr = null;
        BufferedReader br = null;
        String maxFreq = "";
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line = br.readLine();
            List<Integer> freqList = new ArrayList<>();
            while (line != null) {
                String freqStartToken = "freq = ";
                // Takes the text between the last "freq = " and the first comma, so "... freq =
                // 598000, ..." yields 598000. A line lacking either token gives an empty string,
                // which fails to parse and is skipped. A comma before the token makes substring
                // throw, and the outer catch then returns "".
                int freqStartIndex = line.lastIndexOf(freqStartToken);
                int freqEndIndex = line.indexOf(",");
                String currentFreqString = "";
                if (freqStartIndex != -1 && freqEndIndex != -1) {
                    currentFreqString = line.substring(freqStartIndex + freqStartToken.length(), freqEndIndex);
                }
                try {
                    int currentFreq = Integer.parseInt(currentFreqString.trim());
                    freqList.add(currentFreq);
                } catch (NumberFormatException ignored) {
                }
                line = br.readLine();
            }
            // Collections.max throws NoSuchElementException on an empty list, which the outer
            // catch turns into "". The integer division drops the remainder, so 598500 becomes
            // 598.
            int maxFrequency = Collections.max(freqList);
            maxFrequency /= 1000;
            maxFreq = String.valueOf(maxFrequency);
        } catch (NoSuchElementException | IOException | NumberFormatException | StringIndexOutOfBoundsException ignored) {
        } finally {
            if (br != null) {
                FileUtils2.closeQuietly(br);
            }
            if (fr != null) {
                FileUtils2.closeQuietly(fr);
            }
        }
        return maxFreq;
    }

}
