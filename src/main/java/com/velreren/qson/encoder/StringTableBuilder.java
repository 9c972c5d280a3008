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

/**
 * Counts how often each string occurs in a value tree and gives indexes to the frequent ones.
 * Counts build up across build calls until clear.
 */
class StringTableBuilder {
    private final HashMap<String, StringCount> counts = new HashMap<>();
    private final HashMap<String, Integer> indexes = new HashMap<>();
    private final ArrayList<String> pool = new ArrayList<>();

    StringTableBuilder() {
    }

    private void countString(String val) {
        StringCount count = this.counts.get(val);
        if (count == null) {
            count = new StringCount(val);
            this.counts.put(val, count);
        }
        // Keys and values are counted alike, once per occurrence.
        count.count++;
    }

    private static class StringCount {
        private int count;
        private String text;

        StringCount(String text2) {
            this.text = text2;
        }
    }

    /**
     * -1 means the string is written inline.
     */
    int indexOf(String val) {
        Integer count = this.indexes.get(val);
        if (count != null) {
            return count.intValue();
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
        return Collections.unmodifiableList(this.pool);
    }

    private void collect(Object value) {
        // Numbers, booleans and characters hold no strings, so they are not walked.
        if (value != null && !(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof Character)) {
            if (value instanceof String) {
                countString((String) value);
            } else if (value instanceof Map) {
                Iterator it = ((Map) value).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    if (e.getKey() == null) {
                        continue;
                    }
                    countString(e.getKey().toString());
                    collect(e.getValue());
                }
            } else if (value instanceof Collection) {
                for (Object i : (Collection) value) {
                    collect(i);
                }
            } else if (value.getClass().isArray()) {
                for (int i2 = 0; i2 < Array.getLength(value); i2++) {
                    collect(Array.get(value, i2));
                }
            } else if (value instanceof QsonObject) {
                QsonObject obj = (QsonObject) value;
                Iterator<String> i3 = obj.keys();
                while (i3.hasNext()) {
                    String k = i3.next();
                    countString(k);
                    collect(obj.getObject(k));
                }
            } else if (value instanceof QsonArray) {
                QsonArray arr = (QsonArray) value;
                for (int i4 = 0; i4 < arr.size(); i4++) {
                    collect(arr.get(i4));
                }
            } else if (value instanceof JSONObject) {
                JSONObject obj2 = (JSONObject) value;
                Iterator<String> i5 = obj2.keys();
                while (i5.hasNext()) {
                    String k2 = i5.next();
                    countString(k2);
                    collect(obj2.opt(k2));
                }
            } else if (value instanceof JSONArray) {
                JSONArray arr2 = (JSONArray) value;
                for (int i6 = 0; i6 < arr2.length(); i6++) {
                    collect(arr2.opt(i6));
                }
            } else {
                try {
                    // Plain objects are walked through the same field list that writeObject uses,
                    // so their field names are counted too.
                    List<FieldEntry> fields = FieldEntry.collectFields(value);
                    for (FieldEntry field : fields) {
                        countString(field.name);
                        collect(field.value);
                    }
                } catch (IllegalAccessException e2) {
                    throw new CodecException(e2);
                }
            }
        }
    }

    // Strings that occur at least four times go into the pool, most frequent first.
    void build(Object obj) {
        collect(obj);
        List<StringCount> counts2 = new ArrayList<>(this.counts.values());
        // Counts are positive, so the subtraction cannot overflow. Strings with equal counts keep
        // HashMap iteration order, which is unspecified.
        Collections.sort(counts2, new Comparator<StringCount>() {
            public int compare(StringCount o1, StringCount o2) {
                return o2.count - o1.count;
            }
        });
        // An index is written as a single char in refs, so at most 55296 strings get an index.
        for (int i = 0; i < counts2.size() && i <= 55295; i++) {
            StringCount c = counts2.get(i);
            if (c.count >= 4) {
                if (c.text.length() <= 55295) {
                    this.indexes.put(c.text, Integer.valueOf(this.pool.size()));
                    this.pool.add(c.text);
                }
            } else {
                // The list is sorted by descending count, so the first string seen fewer than four
                // times ends the scan.
                return;
            }
        }
    }
}
