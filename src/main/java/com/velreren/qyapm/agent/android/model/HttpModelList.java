/*
 * Holds a list of HTTP models that is exposed only through a getter.
 */
package com.velreren.qyapm.agent.android.model;

import java.util.List;

public class HttpModelList {
    private List<HttpModel> httpModels;

    public List<HttpModel> getHttpModels() {
        return httpModels;
    }
}
