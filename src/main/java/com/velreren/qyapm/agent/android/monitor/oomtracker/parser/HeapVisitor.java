package com.velreren.qyapm.agent.android.monitor.oomtracker.parser;

/**
 * Walks the heap graph: each object's accept calls the visit method of its kind, then visitLater for
 * every object it refers to strongly (from is null for the object a GC root holds).
 */
public interface HeapVisitor {
    void visitRoot(GcRoot root);

    void visitArray(ArrayObject array);

    void visitInstance(InstanceObject instance);

    void visitClass(ClassObject clazz);

    default void visitLater(HeapObject from, HeapObject to) {
    }
}
