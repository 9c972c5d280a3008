/*
 * Parses an HPROF dump in two stages. parse reads the records in file order, collecting strings,
 * class names by id, roots, classes, instances and arrays, with every reference still held as a
 * raw id. link then resolves those ids once every object exists. Strings must be read before the
 * class-name and class records that look them up, and super classes must be resolved before
 * instance values are decoded. All state builds up in the parser's own fields and is never
 * cleared.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.parser;

import com.velreren.qyapm.agent.android.monitor.oomtracker.reader.MappedFileReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an HPROF heap dump (JAVA PROFILE 1.0.2/1.0.3, with Android's heap records): its strings,
 * class names, GC roots, classes, instances and arrays, and links them into an HprofSnapshot.
 */
public class HprofParser {
    /**
     * Names of the hprof basic types, indexed by type code; codes 0 to 3, including 2 for object
     * ids, have no basic-type name.
     */
    private static final String[] PRIMITIVE_NAMES = {null, null, null, null, "boolean", "char", "float",
            "double", "byte", "short", "int", "long"};

    private final MappedFileReader in;
    /**
     * This default is overwritten from the header before any id is read.
     */
    private int idSize = 4;
    /**
     * String records by id; class names, static field names and instance field names are all
     * looked up here.
     */
    private final Map<Long, String> strings = new HashMap<>();
    private final Map<Long, String> classNames = new HashMap<>();
    private final Map<Long, HeapObject> objects = new HashMap<>();
    private final List<ClassObject> classes = new ArrayList<>();
    private final List<GcRoot> roots = new ArrayList<>();
    /**
     * Each instance's class id is held here until link, so its class is found after every record
     * is read, whatever order the records came in.
     */
    private final Map<InstanceObject, Long> instanceClassIds = new HashMap<>();
    /**
     * Static object references by field name, kept as ids until link resolves them.
     */
    private final Map<ClassObject, Map<String, Long>> staticRefs = new HashMap<>();

    /** An object id read where a value is, to be linked once every object is known. */
    private static final class Ref {
        /**
         * Wrapping an id in Ref lets readClass tell a static reference (type 2) from a long value
         * (type 11), since both would otherwise be numbers.
         */
        final long id;

        Ref(long id) {
            this.id = id;
        }
    }

    public HprofParser(MappedFileReader in) {
        this.in = in;
    }

    public HprofSnapshot parse() throws IOException {
        StringBuilder format = new StringBuilder();
        // The header opens with a zero-terminated format string, read one byte at a time.
        for (byte b = in.readByte(); b != 0; b = in.readByte()) {
            format.append((char) b);
        }
        if (!format.toString().startsWith("JAVA PROFILE")) {
            throw new IOException("not an hprof file: " + format);
        }
        // The id size in bytes, which decides how readId reads every id after this point.
        idSize = in.readInt();
        // Skips the header's 64-bit timestamp.
        in.readLong();
        while (in.hasRemaining()) {
            // Each record has a one-byte tag, a four-byte time offset (skipped) and a four-byte
            // length. The length is read unsigned through the mask, so a value above 2^31 does not
            // turn negative.
            int tag = in.readByte() & 0xff;
            in.readInt();
            long length = in.readInt() & 0xffffffffL;
            // end lets the seek below skip the whole record, whether a case read all of it, part
            // of it or none.
            long end = in.position() + length;
            switch (tag) {
                case 0x01:
                    long id = readId();
                    // A string record is an id followed by UTF-8 bytes filling the rest of the
                    // length: with idSize 4 and length 12, that leaves 8 bytes of text.
                    byte[] utf8 = new byte[(int) (length - idSize)];
                    in.read(utf8);
                    strings.put(id, new String(utf8, StandardCharsets.UTF_8));
                    break;
                // Load-class record: serial number, class id, stack serial, then the id of the
                // name string.
                case 0x02:
                    in.readInt();
                    long classId = readId();
                    in.readInt();
                    String name = strings.get(readId());
                    // Names are stored with dots in place of slashes, so java/lang/String becomes
                    // java.lang.String; a name id with no string gives "?".
                    classNames.put(classId, name == null ? "?" : name.replace('/', '.'));
                    break;
                // Both tags hold heap sub-records, read the same way up to the record's end.
                case 0x0C:
                case 0x1C:
                    readHeap(end);
                    break;
                default:
                    break;
            }
            // Seeking to end after every record keeps the next tag aligned, even for tags that
            // were not read at all.
            in.seek(end);
        }
        // Linking has to wait until the loop ends, because a reference can name an object whose
        // record comes later.
        link();
        return new HprofSnapshot(objects, classes, roots);
    }

    private long readId() {
        // A 4-byte id is masked so it stays positive as a long: 0xFFFFFFFF gives 4294967295, not
        // -1.
        return idSize == 4 ? in.readInt() & 0xffffffffL : in.readLong();
    }

    /**
     * Bytes per hprof basic type: 2 (object id) takes idSize, 4 and 8 take 1, 5 and 9 take 2, 6
     * and 10 take 4, and 7 and 11 take 8.
     */
    private int sizeOf(int type) {
        switch (type) {
            case 2:
                return idSize;
            case 4:
            case 8:
                return 1;
            case 5:
            case 9:
                return 2;
            case 6:
            case 10:
                return 4;
            case 7:
            case 11:
                return 8;
            default:
                throw new IllegalArgumentException("hprof type " + type);
        }
    }

    private Object readValue(int type) {
        switch (type) {
            case 2:
                // Object references come back as a Ref rather than the object, which may not have
                // been read yet.
                return new Ref(readId());
            case 4:
                return in.readByte() != 0;
            case 5:
                return in.readChar();
            case 6:
                return in.readFloat();
            case 7:
                return in.readDouble();
            case 8:
                return in.readByte();
            case 9:
                return in.readShort();
            case 10:
                return in.readInt();
            case 11:
                return in.readLong();
            default:
                throw new IllegalArgumentException("hprof type " + type);
        }
    }

    private void root(int type, long id) {
        roots.add(new GcRoot(type, id));
    }

    private void readHeap(long end) throws IOException {
        while (in.position() < end) {
            int sub = in.readByte() & 0xff;
            switch (sub) {
                // These root sub-records hold only the held object's id.
                case 0xFF: case 0x05: case 0x07: case 0x89: case 0x8A: case 0x8B: case 0x8C: case 0x8D:
                    root(sub, readId());
                    break;
                // This root also carries a second id, which is read and dropped.
                case 0x01:
                    root(sub, readId());
                    readId();
                    break;
                // These roots carry two ints after the object id, both skipped.
                case 0x02: case 0x03: case 0x08: case 0x8E:
                    root(sub, readId());
                    in.readInt();
                    in.readInt();
                    break;
                // These roots carry one int after the object id, which is skipped.
                case 0x04: case 0x06:
                    root(sub, readId());
                    in.readInt();
                    break;
                // Read past without recording a root.
                case 0x90:
                    readId();
                    break;
                // An int and an id, both skipped.
                case 0xFE:
                    in.readInt();
                    readId();
                    break;
                case 0x20:
                    readClass();
                    break;
                // Instance dump: id, stack serial, class id, a byte count and then the raw field
                // bytes.
                case 0x21: {
                    long id = readId();
                    in.readInt();
                    long classId = readId();
                    InstanceObject instance = new InstanceObject(id, null);
                    // The values stay raw here, because decoding needs the class's field layout,
                    // including its super classes, which may not be read yet.
                    instance.rawValues = new byte[in.readInt()];
                    in.read(instance.rawValues);
                    instanceClassIds.put(instance, classId);
                    objects.put(id, instance);
                    break;
                }
                // Object array: id, stack serial, element count, array class id, then one id per
                // element.
                case 0x22: {
                    long id = readId();
                    in.readInt();
                    int count = in.readInt();
                    String name = classNames.get(readId());
                    // Element type 2 marks an object array; an unknown class id falls back to
                    // java.lang.Object[].
                    ArrayObject array = new ArrayObject(id, name == null ? "java.lang.Object[]" : name, 2, count);
                    array.elementIds = new long[count];
                    for (int i = 0; i < count; i++) {
                        array.elementIds[i] = readId();
                    }
                    // The size counts only the id slots: 10 elements with idSize 4 give 40 bytes.
                    array.size = (long) count * idSize;
                    objects.put(id, array);
                    break;
                }
                // Basic-type array: id, stack serial, count, a type byte, then the values
                // themselves.
                case 0x23: {
                    long id = readId();
                    in.readInt();
                    int count = in.readInt();
                    int type = in.readByte();
                    ArrayObject array = new ArrayObject(id, PRIMITIVE_NAMES[type] + "[]", type, count);
                    // The values are skipped with a seek and only their size is kept: 100 ints
                    // give 400 bytes.
                    array.size = (long) count * sizeOf(type);
                    in.seek(in.position() + array.size);
                    objects.put(id, array);
                    break;
                }
                // An id, two ints and a byte, all skipped.
                case 0xC3:
                    readId();
                    in.readInt();
                    in.readInt();
                    in.readByte();
                    break;
                default:
                    // An unknown sub-record has no length to skip by, so the rest of the record
                    // could not be read in step; parsing stops here.
                    throw new IOException("unknown heap dump record " + Integer.toHexString(sub));
            }
        }
    }

    /**
     * Class dump: id, stack serial, super class id, five more ids (dropped), instance size,
     * constant pool, static fields, then instance fields.
     */
    private void readClass() {
        long id = readId();
        in.readInt();
        long superId = readId();
        for (int i = 0; i < 5; i++) {
            readId();
        }
        String name = classNames.get(id);
        ClassObject clazz = new ClassObject(id, name == null ? "?" : name);
        clazz.superClassId = superId;
        clazz.instanceSize = in.readInt();
        int constants = in.readShort() & 0xffff;
        for (int i = 0; i < constants; i++) {
            // Constant pool entries are read only to move past them.
            in.readShort();
            readValue(in.readByte());
        }
        int statics = in.readShort() & 0xffff;
        Map<String, Long> refs = new HashMap<>();
        for (int i = 0; i < statics; i++) {
            // The name comes from the string records; a missing string gives a null key.
            String field = strings.get(readId());
            Object value = readValue(in.readByte());
            if (value instanceof Ref) {
                refs.put(field, ((Ref) value).id);
            } else {
                clazz.staticValues.put(field, value);
            }
        }
        staticRefs.put(clazz, refs);
        // A class's own size counts one id per static field: 3 statics with idSize 4 give 12
        // bytes.
        clazz.size = (long) statics * idSize;
        int fields = in.readShort() & 0xffff;
        for (int i = 0; i < fields; i++) {
            String field = strings.get(readId());
            clazz.fields.add(new ClassObject.Field(field, in.readByte()));
        }
        classes.add(clazz);
        objects.put(id, clazz);
    }

    /** Resolves ids to objects, decodes field values, and records who refers to whom. */
    private void link() {
        // Super classes and static references are resolved first, so decode can walk the super
        // chain.
        for (ClassObject clazz : classes) {
            HeapObject superClass = objects.get(clazz.superClassId);
            clazz.superClass = superClass instanceof ClassObject ? (ClassObject) superClass : null;
            for (Map.Entry<String, Long> e : staticRefs.get(clazz).entrySet()) {
                // An id that matches no object stores null, which getReferences then skips as not
                // a HeapObject.
                clazz.staticValues.put(e.getKey(), objects.get(e.getValue()));
            }
        }
        for (Map.Entry<InstanceObject, Long> e : instanceClassIds.entrySet()) {
            InstanceObject instance = e.getKey();
            HeapObject clazz = objects.get(e.getValue());
            // An instance whose class id matches no class is left undecoded, with size 0.
            if (clazz instanceof ClassObject) {
                instance.classObject = (ClassObject) clazz;
                instance.size = instance.classObject.instanceSize;
                instance.classObject.instances.add(instance);
                decode(instance);
            }
            // The raw bytes are dropped in both cases, once they are decoded or can no longer be.
            instance.rawValues = null;
        }
        // elementIds is null for basic-type arrays, so they never get elements.
        for (HeapObject object : objects.values()) {
            if (object instanceof ArrayObject && ((ArrayObject) object).elementIds != null) {
                ArrayObject array = (ArrayObject) object;
                array.elements = new HeapObject[array.length];
                for (int i = 0; i < array.length; i++) {
                    // An id that no object has becomes a null slot.
                    array.elements[i] = objects.get(array.elementIds[i]);
                }
                array.elementIds = null;
            }
        }
        // Referrer lists are built only now, once every reference resolves; each strong reference
        // adds its source to its target's referrers.
        for (HeapObject from : objects.values()) {
            for (HeapObject to : from.getReferences().values()) {
                to.addReferrer(from, false);
            }
            // A Reference also records itself as a soft referrer of the object in its "referent"
            // field.
            if (from instanceof InstanceObject && from.isSoftReference()) {
                Object referent = com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary.FieldReader
                        .fieldValue(((InstanceObject) from).values, "referent");
                if (referent instanceof HeapObject) {
                    ((HeapObject) referent).addReferrer(from, true);
                }
            }
        }
        // Root ids resolve last; an id with no object leaves referred null.
        for (GcRoot root : roots) {
            root.referred = objects.get(root.referredId);
        }
    }

    /** The instance's values are its class's fields first, then its super classes'. */
    private void decode(InstanceObject instance) {
        // ByteBuffer.wrap reads big-endian by default, matching the byte order of the dump.
        ByteBuffer raw = ByteBuffer.wrap(instance.rawValues);
        for (ClassObject c = instance.classObject; c != null; c = c.superClass) {
            for (ClassObject.Field field : c.fields) {
                // Stops when the bytes run short rather than reading past them, which leaves the
                // remaining fields out.
                if (raw.remaining() < sizeOf(field.type)) {
                    return;
                }
                Object value;
                switch (field.type) {
                    case 2:
                        // Reference fields resolve straight to objects, and an id that matches
                        // none gives null.
                        value = objects.get(idSize == 4 ? raw.getInt() & 0xffffffffL : raw.getLong());
                        break;
                    case 4:
                        value = raw.get() != 0;
                        break;
                    case 5:
                        value = raw.getChar();
                        break;
                    case 6:
                        value = raw.getFloat();
                        break;
                    case 7:
                        value = raw.getDouble();
                        break;
                    case 8:
                        value = raw.get();
                        break;
                    case 9:
                        value = raw.getShort();
                        break;
                    case 10:
                        value = raw.getInt();
                        break;
                    // Reached only for type 11, because sizeOf above throws on any type it does
                    // not know.
                    default:
                        value = raw.getLong();
                        break;
                }
                instance.values.add(new InstanceObject.FieldValue(field.name, field.type, value));
            }
        }
    }
}
