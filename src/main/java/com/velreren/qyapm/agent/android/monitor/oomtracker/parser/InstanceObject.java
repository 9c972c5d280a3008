/*
 * An object in the heap dump, holding its class and parsed field values; getReferences turns the
 * object-valued fields into outgoing edges keyed by field name.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of a class, with its field values (an object value is the HeapObject it points to).
 */
public class InstanceObject extends HeapObject {
    /** One field's value. */
    public static class FieldValue {
        public final String name;
        public final int type;
        public final Object value;

        FieldValue(String name, int type, Object value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }
    }

    /**
     * May be null; the class name then reads "?" and the object never counts as a Reference.
     */
    ClassObject classObject;
    byte[] rawValues;
    final List<FieldValue> values = new ArrayList<>();

    InstanceObject(long id, ClassObject classObject) {
        super(id);
        this.classObject = classObject;
    }

    public ClassObject getClassObject() {
        return classObject;
    }

    @Override
    public String getClassName() {
        return classObject == null ? "?" : classObject.name;
    }

    public List<FieldValue> getValues() {
        return values;
    }

    @Override
    public boolean isSoftReference() {
        // True for any subclass of java.lang.ref.Reference, not only soft ones.
        return classObject != null && classObject.isSubclassOf("java.lang.ref.Reference");
    }

    /** The field values that point at objects; a Reference's referent is not counted. */
    @Override
    public Map<String, HeapObject> getReferences() {
        // LinkedHashMap keeps the fields in their order.
        Map<String, HeapObject> refs = new LinkedHashMap<>();
        boolean soft = isSoftReference();
        for (FieldValue v : values) {
            if (v.value instanceof HeapObject && !(soft && "referent".equals(v.name))) {
                String key = v.name;
                // Repeated field names get suffixes, so no edge overwrites another: a second
                // "next" becomes "next#2" and a third becomes "next#3".
                for (int i = 2; refs.containsKey(key); i++) {
                    key = v.name + "#" + i;
                }
                refs.put(key, (HeapObject) v.value);
            }
        }
        return refs;
    }

    @Override
    public void accept(HeapVisitor visitor) {
        // The visitor sees this object before visitReferences runs.
        visitor.visitInstance(this);
        visitReferences(visitor);
    }

    @Override
    public String toString() {
        // Shows the id in hex: id 255 of class Foo gives "Foo@ff".
        return getClassName() + "@" + Long.toHexString(id);
    }
}
