/*
 * A background IntentService that takes a heap-dump path and chooses one of three ways to process
 * it. On a start_analysis_task intent it parses patch id, process and dump time from the dump's
 * file name. It then hands the dump to LeakReporter when the reflective LeakCanary bridge reports
 * a leak file for that process, to OomUploader when on Wi-Fi and a random sample passes, and
 * otherwise to the in-process HprofAnalyzer. IntentService handles intents one at a time on its
 * worker thread.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velreren.qyapm.agent.android.monitor.oomtracker.analyzer.LeakReporter;
import com.velreren.qyapm.agent.android.monitor.oomtracker.uploader.OomUploader;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logger.LogFacade;
import com.velreren.qyapm.agent.logging.ApmLog;

import java.io.File;
import java.util.Random;

public class AnalysisService extends IntentService {

    public AnalysisService() {
        super("AnalysisService");
    }

    private boolean isWifiNetwork(){
        // Only the active network is checked; with no connection netInfo is null and the result is
        // false.
        ConnectivityManager cm = (ConnectivityManager) AgentConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    private boolean isSampled(){
        Random random = new Random();

        final int out = 100;
        // nextInt(100) returns 0 to 99, so the values 0 through 20 pass, which is 21 of 100
        // outcomes.
        return random.nextInt(out) <= 20;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApmLog.logWarn("service 结束");
        // System.exit ends the whole process, not only the service, once the queued intents are
        // done and the service is destroyed.
        System.exit(0);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("start_analysis_task".equals(action)) {
                String hprofPath = intent.getStringExtra("hprof_path");
                File hprofFile = new File(hprofPath);
                // Dumps that no longer exist are skipped; HprofAnalyzer deletes each file it
                // analyzes.
                if (!hprofFile.exists()) {
                    return;
                }
                HprofFileInfo hprofFileInfo = HprofFileInfo.parseFileName(hprofFile.getName());
                // The leak check comes first, so a process with a leak file never reaches upload
                // or local analysis, whatever the network.
                if (LeakCanaryBridge.hasLeakFile(this, hprofFileInfo.processName)) {
                    LogFacade.logWarning("leak");
                    new LeakReporter(this, hprofFile, hprofFileInfo).reportLeaks();
                } else if (isWifiNetwork() && isSampled()) {
                    LogFacade.logWarning("upload");
                    new OomUploader(hprofFile.getParentFile(), hprofFileInfo).upload();
                } else {
                    LogFacade.logWarning("bigmem");
                    new HprofAnalyzer(hprofFile, hprofFileInfo).analyze();
                }
            }
        }
    }
}
