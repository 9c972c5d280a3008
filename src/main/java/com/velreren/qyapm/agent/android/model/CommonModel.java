package com.velreren.qyapm.agent.android.model;

import org.json.JSONObject;

/**
 * A free-form report: its fields (extJson), where it goes (url) and how often a failed send is
 * retried.
 */
public class CommonModel extends BaseModel2 {
    private final String url;
    private final int retry;
    private final JSONObject extJson;

    public CommonModel(String url, int retry, JSONObject extJson) {
        this.url = url;
        this.retry = retry;
        this.extJson = extJson;
    }

    public String getUrl() {
        return url;
    }

    public int getRetry() {
        return retry;
    }

    public JSONObject getExtJson() {
        return extJson;
    }
}
