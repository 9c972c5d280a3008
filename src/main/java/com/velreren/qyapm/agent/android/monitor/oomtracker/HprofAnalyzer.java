/*
 * Analyzes one heap-dump file in process and reports the outcome as an event. analyze maps the
 * file, parses it into a snapshot, asks for up to ten leak candidates and keeps those whose root
 * and trace can be built, each with its retained size. Whatever happens, the finally block
 * releases the snapshot, deletes the dump and queues one event. That event is type one with a
 * sorted text report when any leak was collected, otherwise type zero, or type two if an exception
 * was thrown.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker;

import com.velreren.qyapm.agent.android.monitor.oomtracker.reader.MappedFileReader;
import com.velreren.qyapm.agent.android.monitor.oomtracker.leakfinder.LeakFinder;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HprofParser;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HprofSnapshot;
import com.velreren.qyapm.agent.logging.ApmLog;
import com.velreren.qyapm.agent.metrics.EventReporter;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HprofAnalyzer {

    /**
     * Orders entries by descending size, so Collections.sort puts the largest leak first.
     */
    private static class LeakEntry implements Comparable<LeakEntry> {
        LeakEntry(String text, long size) {
            this.text = text;
            this.size = size;
        }

        String text;
        long size;

        @Override
        public int compareTo(LeakEntry o) {
            return (int) (o.size - this.size);
        }
    }

    /**
     * Starts as an empty list and is replaced by the candidates found in analyze.
     */
    private List<LeakFinder> leakRecords;
    private final File hprofFile;
    private final HprofFileInfo fileInfo;
    /**
     * Kept in a field so the finally block can release it even when parsing or the leak search
     * throws partway through.
     */
    private HprofSnapshot hprofParser;

    public HprofAnalyzer(File hprofFile, HprofFileInfo fileInfo) {
        this.hprofFile = hprofFile;
        leakRecords = new ArrayList<>();
        this.fileInfo = fileInfo;
    }

    void analyze() {
        final long analyzeStartTime = System.currentTimeMillis();
        // Used when analysis finishes without finding leaks; the catch block replaces it with
        // TYPE_TWO.
        String typeStr = EventReporter.TYPE_ZERO;
        String errStr = "";
        long totalSize = 0;
        List<LeakEntry> leaks = new ArrayList<>();
        try {
            MappedFileReader dataIn = new MappedFileReader(hprofFile);
            hprofParser = (new HprofParser(dataIn)).parse();
            // Passed to findLeakCandidates as the limit on how many candidates come back.
            int maxCount = 10;
            hprofParser.init();
            leakRecords = hprofParser.findLeakCandidates(maxCount);
            for (LeakFinder leak : leakRecords) {
                boolean isLeak = leak.findLeakRoot();
                // A candidate counts only if findLeakRoot succeeds and buildTrace then succeeds;
                // buildTrace is not called when no root was found.
                if (isLeak && leak.buildTrace()) {
                    String chain = leak.trace.toString();
                    long leakSize = leak.getRetainedSize();
                    leaks.add(new LeakEntry(chain, leakSize));
                }
            }
        } catch (Exception e) {
            // Leaks collected before the exception are kept, so a partial result still goes
            // through reportLeaks below.
            typeStr = EventReporter.TYPE_TWO;
            errStr = stackTraceToString(e);
        } finally {
            // Always release the snapshot, delete the dump and report what was found
            if (hprofParser != null) {
                // totalSize is read before release; when no snapshot was parsed it stays 0.
                totalSize = hprofParser.totalSize;
                hprofParser.release();
                hprofParser = null;
            }
            // The length must be read before delete, because File.length returns 0 for a file that
            // no longer exists.
            long hprofSize = hprofFile.length();
            boolean deleteRes = hprofFile.delete();
            ApmLog.logWarn("delete" + deleteRes + ": " + hprofFile.getPath());
            // OomReportModel reads these keys back by name; totalSize is an extra key used by
            // reportLeaks for its header, and maxMem is this analyzing process's own Runtime
            // limit.
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("patchId", fileInfo.patchId);
            eventData.put("hSize", hprofSize);
            eventData.put("pName", fileInfo.processName);
            eventData.put("terror", errStr);
            eventData.put("dtm", fileInfo.dumpTime);
            // Elapsed milliseconds since analyze began, which includes parsing, the leak search
            // and the file deletion.
            eventData.put("ttm", System.currentTimeMillis() - analyzeStartTime);
            eventData.put("maxMem", Runtime.getRuntime().maxMemory());
            eventData.put("alog", "");
            eventData.put("totalSize", totalSize);
            if (leaks.size() > 0) {
                reportLeaks(leaks, eventData);
            } else {
                EventReporter.getInstance().queueEvent("", 0L, typeStr, 0, eventData);
            }
        }
    }

    /**
     * Builds one text report, largest leak first, and queues it with the summed leak size and the
     * leak count. The header shows the snapshot's totalSize in kilobytes, and later entries are
     * separated by dashes. Example: leaks of 4096 and 2048 bytes with a totalSize of 10240 give a
     * 10kb header, sections of 4kb and 2kb, and a totalLeakSize of 6144; sizes under 1024 bytes
     * show as 0kb because of integer division.
     */
    private void reportLeaks(List<LeakEntry> leaks, Map<String, Object> eventData) {
        StringBuilder text = new StringBuilder();
        long totalLeakSize = 0;
        Collections.sort(leaks);
        for (LeakEntry leak : leaks) {
            totalLeakSize += leak.size;
            if (text.length() == 0) {
                // The cast unboxes the Long that analyze always stores under totalSize before it
                // calls this method.
                text.append("Total Retain Size: ")
                        .append((long)eventData.get("totalSize") / 1024)
                        .append("kb\n");
            } else {
                text.append("------\n");
            }
            text.append("Leak Size:")
                    .append(leak.size / 1024)
                    .append("kb\n")
                    .append(leak.text)
                    .append("\n");
        }
        EventReporter.getInstance()
                .queueEvent(text.toString(), totalLeakSize, EventReporter.TYPE_ONE, leaks.size(), eventData);
    }


    /**
     * Captures the full printed stack trace, including any causes, as a string for the terror
     * field.
     */
    private static String stackTraceToString(Throwable e) {
        StringWriter errStr = new StringWriter();
        e.printStackTrace(new PrintWriter(errStr, true));
        return errStr.getBuffer().toString();
    }
}
