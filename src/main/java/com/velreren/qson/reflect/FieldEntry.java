/*
 * Turns an object's instance fields into name/value entries, walking from its own class up to but
 * not including Object. Static, transient and synthetic fields are skipped, as are null values and
 * fields that hold the object itself.
 */
package com.velreren.qson.reflect;

import com.velreren.qson.annotation.FieldName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FieldEntry {
    public final String name;
    public final Object value;

    /**
     * The entry name is the FieldName annotation's value when present, else the declared field
     * name; entries are not de-duplicated, so a shadowed field with the same name appears twice.
     */
    private FieldEntry(Field field, Object value) {
        FieldName nameAnnotation = field.getAnnotation(FieldName.class);
        if (nameAnnotation != null) {
            name = nameAnnotation.value();
        } else {
            name = field.getName();
        }

        this.value = value;
    }

    public static List<FieldEntry> collectFields(Object obj) throws IllegalAccessException {
        Class clazz = obj.getClass();
        List<FieldEntry> result = new ArrayList<FieldEntry>();

        // Subclass fields are added before superclass fields, so the result runs from the object's
        // own class upward.
        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                if (isExcluded(field)) {
                    continue;
                }

                field.setAccessible(true);
                Object value = field.get(obj);
                // The identity check drops only a field that holds obj directly; a cycle through
                // another object is still collected.
                if (value != obj && value != null) {
                    result.add(new FieldEntry(field, value));
                }
            }

            clazz = clazz.getSuperclass();
        }

        return result;
    }

    private static boolean isExcluded(Field field) {
        return ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
            || field.isSynthetic();
    }
}
