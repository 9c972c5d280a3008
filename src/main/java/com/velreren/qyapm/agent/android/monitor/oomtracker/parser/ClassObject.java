package com.velreren.qyapm.agent.android.monitor.oomtracker.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A class of the dump: its name, super class, instance field layout, static values and instances.
 */
public class ClassObject extends HeapObject {
    /** An instance field: its name and hprof basic type. */
    public static class Field {
        public final String name;
        public final int type;

        Field(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    final String name;
    long superClassId;
    ClassObject superClass;
    /** The size of one instance in bytes. */
    int instanceSize;
    final List<Field> fields = new ArrayList<>();
    final Map<String, Object> staticValues = new LinkedHashMap<>();
    final List<HeapObject> instances = new ArrayList<>();

    ClassObject(long id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getClassName() {
        return name;
    }

    public ClassObject getSuperClass() {
        return superClass;
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<HeapObject> getInstances() {
        return instances;
    }

    /** This class or one of its super classes is named name. */
    public boolean isSubclassOf(String name) {
        for (ClassObject c = this; c != null; c = c.superClass) {
            if (name.equals(c.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Map<String, HeapObject> getReferences() {
        Map<String, HeapObject> refs = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : staticValues.entrySet()) {
            if (e.getValue() instanceof HeapObject) {
                refs.put("static " + e.getKey(), (HeapObject) e.getValue());
            }
        }
        return refs;
    }

    @Override
    public void accept(HeapVisitor visitor) {
        visitor.visitClass(this);
        visitReferences(visitor);
    }

    @Override
    public String toString() {
        return "class " + name;
    }
}
