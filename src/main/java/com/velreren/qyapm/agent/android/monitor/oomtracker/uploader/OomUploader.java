/*
 * Compresses a heap dump into oom.zip beside it and uploads the zip. It then reports as events
 * either the upload destination with the compression time, or a failure reason. upload blocks the
 * calling thread, polling every 3 seconds for up to 200 rounds, until the upload callback sets
 * finished. Exceptions are caught and printed, so upload does not throw them.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.uploader;

import com.velreren.qyapm.agent.android.monitor.oomtracker.HprofFileInfo;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.metrics.EventReporter;
import com.velreren.qyapm.agent.metrics.FileUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Hprof file uploader
 */

public class OomUploader {

	/**
	 * Volatile so that the callback's write is seen by the polling loop if the callback runs on
	 * another thread.
	 */
	public volatile boolean finished = false;
	private final File heapFile;
	private final HprofFileInfo config;

	public OomUploader(File heapFile, HprofFileInfo config) {
		this.heapFile = heapFile;
		this.config = config;

	}

	public void upload() {
		compressAndUpload(heapFile);
	}

	private void compressAndUpload(File heapFile) {

		String zName = heapFile.getParentFile().getAbsolutePath() + File.separator + "oom.zip";

		try {
			long startTime = System.nanoTime();
			boolean result = ZipCompressor.zipFile(heapFile, zName);
			// Only compression is timed; the upload time is not part of ttm.
			final long totalTimeInMills = (System.nanoTime() - startTime) / 1000000;

			final File zip = new File(zName);
			// Zips of 180 MiB (188,743,680 bytes) or more are not uploaded. The zip is deleted on
			// either path: here directly, or in the callback once the upload ends.
			if (!result || !zip.canRead() || zip.length() >= 180 * 1024 * 1024) {
				if (!result) {
					reportFailure("zip fail");
				} else if (zip.canRead() && zip.length() > 180 * 1024 * 1024) {
					reportFailure("the zip file is too big " + zip.length());
				}
				zip.delete();
			}else {
				FileUploader.uploadFile("",zName,AgentConfig.getAppVersion(), new FileUploader.UploadCallback() {
					@Override
					public void onUploadResult(boolean success, String traceId, String appId, String errMsg, String destUrl) {
						zip.delete();
						if (success) {
							reportUploadResult(destUrl,totalTimeInMills);
						}else {
							reportFailure("upload fail");
						}
						OomUploader.this.finished = true;
					}
				});

				// wait for the upload callback, at most 200 * 3 seconds
				int count = 0;
				while (!finished && count < 200) {
					Thread.sleep(3000);
					count++;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reportUploadResult(String destUrl, long totalTimeInMills) {
		Map<String, Object> params = new HashMap<>();
		params.put("patchId", config.patchId);
		params.put("hSize", 0L);
		params.put("pName", config.processName);
		params.put("terror", "");
		params.put("dtm", config.dumpTime);
		params.put("ttm", totalTimeInMills);
		params.put("maxMem",Runtime.getRuntime().maxMemory());
		params.put("alog","");
		EventReporter.getInstance().sendEvent(destUrl,params);
	}

	private void reportFailure(String error) {
		Map<String, Object> params = new HashMap<>();
		params.put("patchId", config.patchId);
		params.put("hSize", 0L);
		// Failure events carry an empty process name and zero times, not the config values.
		params.put("pName", "");
		params.put("terror", error);
		params.put("dtm", 0L);
		params.put("ttm", 0L);
		params.put("maxMem",Runtime.getRuntime().maxMemory());
		params.put("alog","");
		EventReporter.getInstance().sendGlobalEvent(params);
	}
}
