/*
 * Pairs a label with a list of strings; the list reference is stored and returned as is, so later
 * changes are shared.
 */
package com.velreren.qyapm.agent.android.model;

import java.util.ArrayList;

public class StringListModel extends BaseModel2 {
    private String label;
    private ArrayList<String> items;

    public StringListModel(ArrayList<String> items, String label) {
        this.items = items;
        this.label = label;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }
}
