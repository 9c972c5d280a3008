/*
 * Serializes a value tree into a compact char stream of one-char type tags, each followed by its
 * payload, with numbers written as variable-length char chunks. encodeTo first has
 * StringTableBuilder count strings across the whole tree. writeValue then walks the tree into
 * buffer: pooled strings become a reference tag there plus an index char in refs, and other
 * strings are written inline. The output is assembled from the header, the string pool, the refs
 * section, the body and an end tag. The three working buffers are instance state shared by every
 * call, so one encoder cannot run two encodings at once; they are reset after each call.
 */
package com.velreren.qson.encoder;

import com.velreren.qson.assist.QSONException;
import com.velreren.qson.assist.QsonArray;
import com.velreren.qson.assist.QsonObject;
import com.velreren.qson.codec.exception.CodecException;
import com.velreren.qson.reflect.FieldEntry;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QsonEncoder {
    /**
     * Body of the encoding: type tags and their payloads in tree order.
     */
    private final CharArrayWriter buffer;
    /**
     * Holds one char per pooled-string occurrence, giving its pool index, in the same order as the
     * STRING_REF tags in buffer.
     */
    private final CharArrayWriter refs;
    /**
     * Per-call string frequency table, built before writing and cleared afterwards.
     */
    private final StringTableBuilder table;

    private QsonEncoder() {
        this.buffer = new CharArrayWriter();
        this.table = new StringTableBuilder();
        this.refs = new CharArrayWriter();
    }

    public static QsonEncoder create() {
        return new QsonEncoder();
    }

    public char[] encode(Object value) {
        // encodeTo declares IOException because it accepts any Writer, and here it is rethrown as
        // the unchecked CodecException.
        CharArrayWriter out = new CharArrayWriter();
        try {
            encodeTo(value, out);
            return out.toCharArray();
        } catch (IOException e) {
            throw new CodecException(e);
        }
    }

    public void encodeTo(Object value, Writer out) throws IOException {
        try {
            // The table must be built before writeValue, because writeString asks it whether each
            // string is a pool reference or goes inline.
            this.table.build(value);
            writeValue(value);
            // Output layout is the header chars, the char 2, and the STRING_POOL section. Then
            // come the STRING_REF_INDEX_TABLE tag, the ref count as a variable-length int, the
            // refs, the body and the END tag.
            out.write(TypeNames.header);
            out.write(2);
            writeStringPool(out);
            out.write(75);
            out.write(intBits(this.refs.size()));
            this.refs.writeTo(out);
            this.buffer.writeTo(out);
            out.write(81);
            out.flush();
        } finally {
            // Resetting in finally keeps the encoder reusable even when a CodecException from an
            // unsupported value stops encoding partway through.
            this.buffer.reset();
            this.refs.reset();
            this.table.clear();
        }
    }

    /**
     * Writes the STRING_POOL tag and the pool size as one char; build caps the pool at 55296
     * entries, so the size fits. Each pooled string follows with a char 0 terminator.
     */
    private void writeStringPool(Writer out) throws IOException {
        out.write(79);
        out.write(this.table.size());
        for (String t : this.table.getPool()) {
            out.write(t);
            out.write(0);
        }
    }

    /**
     * Dispatches on runtime type. Null anywhere in the tree throws, though the map-like writers
     * drop null keys and values before they reach here. Any type not matched below is written by
     * writeObject as a MAP of its fields.
     */
    private void writeValue(Object value) {
        if (value == null) {
            throw new CodecException("null is not support");
        }
        if (value instanceof String) {
            writeString((String) value);
        } else if (value instanceof Map) {
            writeMap((Map<String, Object>) (Map) value);
        } else if (value instanceof Collection) {
            writeCollection((Collection) value);
        } else if (value.getClass().isArray()) {
            writeArray(value);
        } else if (value instanceof Number) {
            if (value instanceof Integer) {
                writeInt(((Integer) value).intValue());
            } else if (value instanceof Long) {
                writeLong(((Long) value).longValue());
            } else if (value instanceof Float) {
                writeFloat(((Float) value).floatValue());
            } else if (value instanceof Double) {
                writeDouble(((Double) value).doubleValue());
            } else if (value instanceof Short || value instanceof Byte) {
                // Short and Byte are widened and tagged as INT, so they come back out as ints.
                writeInt(((Number) value).intValue());
            } else {
                throw new CodecException("unsupported number type " + value.getClass().getName());
            }
        } else if (value instanceof Boolean) {
            writeBoolean(((Boolean) value).booleanValue());
        } else if (value instanceof QsonObject) {
            writeQsonObject((QsonObject) value);
        } else if (value instanceof QsonArray) {
            writeQsonArray((QsonArray) value);
        } else if (value instanceof JSONObject) {
            writeJsonObject((JSONObject) value);
        } else if (value instanceof JSONArray) {
            writeJsonArray((JSONArray) value);
        } else {
            writeObject(value);
        }
    }

    private void writeBoolean(boolean value) {
        // Booleans are a bare tag with no payload.
        this.buffer.write(value ? 66 : 67);
    }

    private void writeInt(int value) {
        // Every number is a type tag followed by the chunked chars from longBits; float and double
        // use their IEEE bit patterns.
        this.buffer.write(70);
        writeChars(intBits(value));
    }

    private void writeLong(long value) {
        this.buffer.write(72);
        writeChars(longBits(value));
    }

    private void writeFloat(float value) {
        this.buffer.write(71);
        writeChars(floatBits(value));
    }

    private void writeDouble(double value) {
        this.buffer.write(73);
        writeChars(doubleBits(value));
    }

    private void writeString(String str) {
        // A pooled string costs one STRING_REF tag in the body and one index char in refs. Any
        // other string is written inline as a STRING tag, its chars and a char 0 terminator.
        int index = this.table.indexOf(str);
        if (index >= 0) {
            this.buffer.write(76);
            this.refs.write(index);
            return;
        }
        this.buffer.write(74);
        this.buffer.write(str, 0, str.length());
        this.buffer.write(0);
    }

    private void writeArray(Object value) {
        // Arrays, collections, QsonArray and JSONArray all use the LIST tag, then the element
        // count, then each element in order.
        this.buffer.write(77);
        int len = Array.getLength(value);
        writeChars(intBits(len));
        for (int i = 0; i < len; i++) {
            writeValue(Array.get(value, i));
        }
    }

    private void writeObject(Object value) {
        List<FieldEntry> fields;
        try {
            // The one field list supplies both the count and the entries, so they always agree;
            // StringTableBuilder counts the same field names, which lets them be pooled.
            fields = FieldEntry.collectFields(value);
        } catch (IllegalAccessException e) {
            throw new CodecException(e);
        }
        this.buffer.write(78);
        writeChars(intBits(fields.size()));
        for (FieldEntry field : fields) {
            writeString(field.name);
            writeValue(field.value);
        }
    }

    private void writeMap(Map<String, Object> value) {
        // Entries with a null key or value are filtered into the parallel arrays first, because
        // the count is written before the entries and must equal what follows. For example, {a=1,
        // b=null, c=2} writes count 2 followed by a, 1, c, 2.
        this.buffer.write(78);
        int count = value.size();
        String[] keys = new String[count];
        Object[] values = new Object[count];
        int kept = 0;
        for (Map.Entry<String, Object> e : value.entrySet()) {
            String key = e.getKey();
            Object val = e.getValue();
            if (!(key == null || val == null)) {
                keys[kept] = key;
                values[kept] = val;
                kept++;
            }
        }
        writeChars(intBits(kept));
        for (int i = 0; i < kept; i++) {
            String key = keys[i];
            Object val = values[i];
            if (!(key == null || val == null)) {
                writeString(key);
                writeValue(val);
            }
        }
    }

    private void writeQsonObject(QsonObject obj) {
        this.buffer.write(78);
        // The count is obj.size() without filtering; this holds because QsonObject never stores a
        // null value, so every entry is written.
        writeChars(intBits(obj.size()));
        for (String key : obj.names()) {
            Object val = obj.getObject(key);
            if (key != null && val != null) {
                writeString(key);
                writeValue(val);
            }
        }
    }

    private void writeJsonObject(JSONObject obj) {
        this.buffer.write(78);
        int count = obj.length();
        String[] keys = new String[count];
        Object[] values = new Object[count];
        Iterator<String> it = obj.keys();
        int kept = 0;
        while (it.hasNext()) {
            String key = it.next();
            Object val = obj.opt(key);
            // Drops JSONObject.NULL as well as Java null, and counts only the kept entries before
            // writing the count, as writeMap does.
            if (!(key == null || val == null || val == JSONObject.NULL)) {
                keys[kept] = key;
                values[kept] = val;
                kept++;
            }
        }
        writeChars(intBits(kept));
        for (int i = 0; i < kept; i++) {
            writeString(keys[i]);
            writeValue(values[i]);
        }
    }

    private void writeQsonArray(QsonArray value) {
        this.buffer.write(77);
        writeChars(intBits(value.size()));
        for (int i = 0; i < value.size(); i++) {
            Object v = null;
            try {
                v = value.getChecked(i);
            } catch (QSONException e) {
                throw new CodecException(e);
            }
            writeValue(v);
        }
    }

    private void writeJsonArray(JSONArray value) {
        this.buffer.write(77);
        writeChars(intBits(value.length()));
        for (int i = 0; i < value.length(); i++) {
            Object v = null;
            try {
                // JSONArray.get throws JSONException when there is no value at the index, and that
                // exception is rethrown as CodecException.
                v = value.get(i);
            } catch (JSONException e) {
                throw new CodecException(e);
            }
            writeValue(v);
        }
    }

    private void writeCollection(Collection<Object> value) {
        this.buffer.write(77);
        writeChars(intBits(value.size()));
        for (Object v : value) {
            writeValue(v);
        }
    }

    private void writeChars(char[] chars) {
        this.buffer.write(chars, 0, chars.length);
    }

    static char[] intBits(int i) {
        // Ints use the long encoding after sign extension, so an int and a long with the same
        // value produce the same chars.
        return longBits(i);
    }

    // Splits the magnitude into 14-bit chunks; the last chunk carries a sign flag (0x8000 negative, 0x4000 positive).
    static char[] longBits(long l) {
        boolean negative;
        if (l < 0) {
            negative = true;
        } else {
            negative = false;
        }
        if (negative) {
            // Long.MIN_VALUE stays negative after negation; its bits are then read as the
            // unsigned magnitude 2^63.
            l = -l;
        }
        // The chunk count is ceil(bitLength / 14), with at least 1 chunk. Only the last chunk
        // carries the 0x4000 or 0x8000 flag, which marks where the number ends. For example, 20000
        // has 15 bits and gives 2 chunks: {1, 3616 | 0x4000}. The value -5 gives {5 | 0x8000}, and
        // 0 gives {0x4000}.
        int chunks = 1;
        if (l != 0) {
            chunks = ((bitLength(l) + -1) / 14) + 1;
        }
        char[] ret = new char[chunks];
        int last = chunks - 1;
        for (int i = last; i >= 0; i--) {
            ret[i] = (char) (16383 & l);
            l >>>= 14;
        }
        ret[last] = (char) (ret[last] | (negative ? 32768 : 16384));
        return ret;
    }

    private static int bitLength(long l) {
        if (l != 0) {
            // Returns the position of the highest set bit plus one; Long.MIN_VALUE, which stays
            // negative after negation, gives 64.
            return Long.numberOfTrailingZeros(Long.highestOneBit(l)) + 1;
        }
        throw new CodecException(String.format("invalid input %s, only nonzero input is valid.", new Object[]{Long.valueOf(l)}));
    }

    static char[] floatBits(float value) {
        // Floats and doubles are encoded from their raw bits, and floatToIntBits and
        // doubleToLongBits collapse every NaN to one canonical pattern.
        return intBits(Float.floatToIntBits(value));
    }

    static char[] doubleBits(double value) {
        return longBits(Double.doubleToLongBits(value));
    }
}
