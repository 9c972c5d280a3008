package com.velreren.qyapm.agent.android.model;

import com.velreren.qyapm.agent.config.AgentConfig;

/**
 * A report that names where in the app it happened: the current page ("crpo") and the plugin and
 * plugin version it ran in (empty for the host app).
 */
public class ReportModel extends BaseModel {
    private final String crpo = AgentConfig.getPageName();
    private final String plg = "";
    private final String plgv = "";

    public String getCrpo() { return crpo; }
    public String getPlg() { return plg; }
    public String getPlgv() { return plgv; }
}
