/*
 * Decides which strings are written once in a shared pool and referenced by index elsewhere. build
 * walks the same tree the encoder will write, counting string values, map and JSON keys, and
 * reflected field names. It then gives pool indexes, by descending count, to strings seen at least
 * four times. The encoder calls indexOf for each string it writes and getPool for the pool
 * section, and clear empties all three collections between encodings.
 */
package com.velreren.qson.encoder;

import com.velreren.qson.assist.QsonArray;
import com.velreren.qson.assist.QsonObject;
import com.velreren.qson.codec.exception.CodecException;
import com.velreren.qson.reflect.FieldEntry;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class StringTableBuilder {
    /**
     * Occurrence count for each distinct string in the current tree.
     */
    private final HashMap<String, StringCount> counts = new HashMap<>();
    /**
     * Maps strings to pool indexes; only pooled strings appear here, so indexOf returns -1 for
     * every other string.
     */
    private final HashMap<String, Integer> indexes = new HashMap<>();
    /**
     * Pooled strings in index order, so pool.get(indexes.get(s)) is s.
     */
    private final ArrayList<String> pool = new ArrayList<>();

    StringTableBuilder() {
    }

    private void countString(String val) {
        StringCount count = this.counts.get(val);
        if (count == null) {
            count = new StringCount(val);
            this.counts.put(val, count);
        }
        count.count++;
    }

    private static class StringCount {
        private int count;
        private String text;

        StringCount(String text) {
            this.text = text;
        }
    }

    int indexOf(String val) {
        Integer index = this.indexes.get(val);
        if (index != null) {
            return index.intValue();
        }
        return -1;
    }

    int size() {
        return this.pool.size();
    }

    void clear() {
        this.pool.clear();
        this.indexes.clear();
        this.counts.clear();
    }

    List<String> getPool() {
        // Read-only view over the live pool, so it also reflects a later clear.
        return Collections.unmodifiableList(this.pool);
    }

    private void collect(Object value) {
        // Null, numbers, booleans and characters hold no strings and are skipped; the other
        // branches cover the same container kinds as the encoder's writeValue.
        if (value != null && !(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof Character)) {
            if (value instanceof String) {
                countString((String) value);
            } else if (value instanceof Map) {
                Iterator it = ((Map) value).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    // Null keys are skipped, as writeMap drops them; other keys are counted
                    // through toString.
                    if (e.getKey() == null) {
                        continue;
                    }
                    countString(e.getKey().toString());
                    collect(e.getValue());
                }
            } else if (value instanceof Collection) {
                for (Object item : (Collection) value) {
                    collect(item);
                }
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    collect(Array.get(value, i));
                }
            } else if (value instanceof QsonObject) {
                QsonObject obj = (QsonObject) value;
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    countString(k);
                    collect(obj.getObject(k));
                }
            } else if (value instanceof QsonArray) {
                QsonArray arr = (QsonArray) value;
                for (int i = 0; i < arr.size(); i++) {
                    collect(arr.get(i));
                }
            } else if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    countString(k);
                    collect(json.opt(k));
                }
            } else if (value instanceof JSONArray) {
                JSONArray jsonArr = (JSONArray) value;
                for (int i = 0; i < jsonArr.length(); i++) {
                    // opt gives null for an empty slot, and the null check on entry ignores it.
                    collect(jsonArr.opt(i));
                }
            } else {
                // Any other object is read as a set of fields: each field name is counted and its
                // value is walked, and a reflection failure becomes a CodecException.
                try {
                    List<FieldEntry> fields = FieldEntry.collectFields(value);
                    for (FieldEntry field : fields) {
                        countString(field.name);
                        collect(field.value);
                    }
                } catch (IllegalAccessException e) {
                    throw new CodecException(e);
                }
            }
        }
    }

    // Strings that occur at least four times go into the pool, most frequent first.
    void build(Object obj) {
        // Counts add to whatever is already stored, so build relies on clear having run after the
        // previous encoding.
        collect(obj);
        List<StringCount> sorted = new ArrayList<>(this.counts.values());
        // Sorts by count, highest first; counts are positive, so the subtraction cannot overflow.
        // The sort is stable, so equal counts keep HashMap iteration order.
        Collections.sort(sorted, new Comparator<StringCount>() {
            public int compare(StringCount o1, StringCount o2) {
                return o2.count - o1.count;
            }
        });
        // Caps the pool at 55296 strings so every index fits one char below 0xD800, and leaves
        // strings longer than 55295 chars inline. Because the list is sorted, the first count
        // under 4 ends the loop. For example, counts a=9, b=4, c=3 give the pool [a, b].
        for (int i = 0; i < sorted.size() && i <= 55295; i++) {
            StringCount c = sorted.get(i);
            if (c.count >= 4) {
                if (c.text.length() <= 55295) {
                    this.indexes.put(c.text, Integer.valueOf(this.pool.size()));
                    this.pool.add(c.text);
                }
            } else {
                return;
            }
        }
    }
}
