/*
 * Compares the CRC of each classesN.dex entry in the installed APK against an expected list, which
 * is read from an app asset and decoded with ResourceHelper.decryptBase64. compareDexCrc collects
 * the names of mismatched dex entries and their computed values. checkDex closes the zip in
 * finally whenever it was opened, and hands both lists to SampledCksDeliver only when at least one
 * mismatch was found.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.config.context.ContextHolder;
import com.velreren.qyapm.agent.deliver.SampledCksDeliver;
import com.velreren.qyapm.agent.network.ResourceHelper;

import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DexChecksumCollector {

    public static void checkDex(ContextHolder holder) {

        ArrayList<String> dexList = new ArrayList<String>();
        ArrayList<String> sampledList = new ArrayList<String>();

        ZipFile zipFile = null;

        // Any failure, from reading the asset to opening the zip, is printed and swallowed;
        // mismatches gathered before the failure are still delivered.
        try {
            String crcList = ResourceHelper.readAsset(holder.getContext(), "");
            String path = ResourceHelper.getApkPath(holder.getContext());
            zipFile = new ZipFile(path);
            String[] lines = crcList.split("", -1);
            // At least four split parts are required, yet only the first is used, as the encoded
            // checksum list.
            if (lines != null && lines.length > 3) {
                String codes = lines[0];
                String dexCrcList = ResourceHelper.decryptBase64(codes, "");
                compareDexCrc(zipFile, dexCrcList, dexList, sampledList);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The two lists grow in step, so sampledList.get(i) is the computed value for
        // dexList.get(i).
        if (dexList.size() > 0) {
            SampledCksDeliver.deliverSampled(dexList, sampledList);
        }
    }


    // compares each classesN.dex CRC, mixed with its index, against the expected value
    private static void compareDexCrc(ZipFile zipFile, String dexCrcList,
                                      ArrayList<String> dexList, ArrayList<String> sampledList) {

        if (dexCrcList == null) {
            return;
        }
        String[] arrays = dexCrcList.split("");
        int index = 1;
        for (String normalValue : arrays) {
            // Index 1 maps to classes.dex, index 2 to classes2.dex, index 3 to classes3.dex, and
            // so on.
            String dexName = "classes" + (index > 1 ? index + "" : "") + ".dex";
            ZipEntry entry = zipFile.getEntry(dexName);
            // An expected value with no matching entry is skipped, but index still advances so
            // later names stay aligned with their values.
            if (entry != null) {
                // getCrc returns the unsigned 32-bit CRC in a long; the cast keeps its low 32
                // bits, which are XORed with the index and a fixed constant before formatting.
                int shortCRC = (int) entry.getCrc();
                int newShort = shortCRC ^ index ^ 0xdeadbeef;
                String sampledValue = String.format("", newShort);
                if (!normalValue.equals(sampledValue)) {
                    dexList.add(dexName);
                    sampledList.add(sampledValue);
                }
            }
            index++;
        }
    }
}
