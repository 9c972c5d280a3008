/*
 * Pairs a name with a long value; both are set only in the constructor and read back through
 * getters.
 */
package com.velreren.qyapm.agent.android.model;

public class NamedValueModel extends BaseModel2 {
    private String name = null;
    private long value = 0;

    public NamedValueModel(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }
}
