/*
 * Represents one array from the dump. An object array gets its element ids while the dump is read
 * and the matching HeapObjects once linking has run. A basic-type array keeps neither, so it
 * reports no references.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An array of the dump: of objects (its elements are HeapObjects or null) or of a basic type.
 */
public class ArrayObject extends HeapObject {
    final String className;
    final int elementType;
    final int length;
    /**
     * These are the raw ids from the dump; linking turns them into elements and then sets this to
     * null.
     */
    long[] elementIds;
    HeapObject[] elements;

    ArrayObject(long id, String className, int elementType, int length) {
        super(id);
        this.className = className;
        this.elementType = elementType;
        this.length = length;
    }

    @Override
    public String getClassName() {
        return className;
    }

    public int getLength() {
        return length;
    }

    @Override
    public Map<String, HeapObject> getReferences() {
        Map<String, HeapObject> refs = new LinkedHashMap<>();
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                if (elements[i] != null) {
                    // Null slots are left out, so keys can skip indices: elements {a, null, b}
                    // give "[0]" and "[2]".
                    refs.put("[" + i + "]", elements[i]);
                }
            }
        }
        return refs;
    }

    @Override
    public void accept(HeapVisitor visitor) {
        visitor.visitArray(this);
        visitReferences(visitor);
    }

    @Override
    public String toString() {
        return className + "[" + length + "]@" + Long.toHexString(id);
    }
}
