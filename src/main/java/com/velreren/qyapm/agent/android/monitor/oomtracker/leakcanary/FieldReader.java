package com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary;

import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.InstanceObject;

import java.util.Collections;
import java.util.List;

/**
 * Field values of a heap object by name.
 */
public final class FieldReader {

    /** An instance's field values; none for classes and arrays. */
    public static List<InstanceObject.FieldValue> fieldValues(HeapObject object) {
        return object instanceof InstanceObject ? ((InstanceObject) object).getValues()
                : Collections.<InstanceObject.FieldValue>emptyList();
    }

    /** The value of the first field so named (a HeapObject for a reference), null when none is. */
    public static Object fieldValue(List<InstanceObject.FieldValue> values, String name) {
        for (InstanceObject.FieldValue value : values) {
            if (name.equals(value.name)) {
                return value.value;
            }
        }
        return null;
    }
}
