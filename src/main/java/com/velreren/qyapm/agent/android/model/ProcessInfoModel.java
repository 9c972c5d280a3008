/*
 * Describes one process by name, version, status and a free-form details string, all fixed in the
 * constructor and read through getters.
 */
package com.velreren.qyapm.agent.android.model;

public class ProcessInfoModel extends BaseModel2{

    private String name = null;
    private String version = null;
    private String status = null;
    private String details = null;

    public ProcessInfoModel(String name, String version, String status, String details) {
        this.name = name;
        this.version = version;
        this.status = status;
        this.details = details;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }
}
