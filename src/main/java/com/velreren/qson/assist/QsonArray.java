/*
 * Ordered list of values with two getters: a lenient one that returns null and a checked one that
 * throws QSONException. toString encodes the list through QsonEncoder.
 */
package com.velreren.qson.assist;

import com.velreren.qson.encoder.QsonEncoder;

import java.util.ArrayList;
import java.util.List;

public class QsonArray {
    private final List<Object> values;

    /**
     * Throws for a stored null as well as for an index outside [0, size), so a returned value is
     * never null; the encoder reads elements through this method.
     */
    public Object getChecked(int index) throws QSONException {
        try {
            Object value = this.values.get(index);
            if (value != null) {
                return value;
            }
            throw new QSONException("Value at " + index + " is null.");
        } catch (IndexOutOfBoundsException e) {
            throw new QSONException("Index " + index + " out of range [0.." + this.values.size() + ")", e);
        }
    }

    public QsonArray() {
        this.values = new ArrayList();
    }

    public int size() {
        return this.values.size();
    }

    /**
     * Gives null both for an out-of-range index and for a stored null, so the two cases look the
     * same to the caller.
     */
    public Object get(int index) {
        if (index < 0 || index >= this.values.size()) {
            return null;
        }
        return this.values.get(index);
    }

    public boolean equals(Object o) {
        return (o instanceof QsonArray) && ((QsonArray) o).values.equals(this.values);
    }

    public int hashCode() {
        return this.values.hashCode();
    }

    public String toString() {
        return new String(QsonEncoder.create().encode(this.values));
    }
}
