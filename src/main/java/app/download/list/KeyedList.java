/*
 * Keeps an ordered list in which the subclass's keyOf decides identity, so adding an item whose
 * key is already present overwrites it in place instead of appending a duplicate. Key lookups scan
 * the list linearly and compare keys with equals. Removal by key first resolves each key to its
 * stored item and then removes those items. The bulk mutators are synchronized on this object,
 * while reads, setItem and getItems are not.
 */
package app.download.list;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyedList<T> implements KeyExtractor<T> {
    protected ArrayList<T> items = new ArrayList<>();

    protected KeyedList() {
    }

    /**
     * Example: with stored keys a and b, adding items keyed b and c replaces the item at index 1
     * and appends c. A null or empty argument changes nothing.
     */
    public synchronized void addOrReplace(List<T> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            //如果已经存在，则进行更新，否者添加
            int index = this.indexOf(keyOf(item));
            if (index == -1) {
                this.items.add(item);
            } else {
                this.setItem(index, item);
            }
        }
    }

    public synchronized void removeItems(List<T> items) {
        // ArrayList.removeAll matches by the items' equals, not by key; removeByKeys passes the
        // stored objects themselves.
        this.items.removeAll(items);
    }

    public synchronized void removeByKeys(List<String> keys) {
        if (keys == null || keys.size() == 0) {
            return;
        }
        List<T> removeItems = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            T result = findByKey(keys.get(i));
            if (result != null) {
                removeItems.add(result);
            }
        }
        removeItems(removeItems);
    }

    public int size() {
        return items.size();
    }

    public List<T> toList() {
        return new ArrayList<>(items);
    }

    public boolean contains(T item) {
        if (item == null) {
            return false;
        }
        String key = keyOf(item);
        for (int i = 0; i < size(); i++) {
            // keyOf must not return null for a stored item, since equals is called on its result.
            if (keyOf(getItem(i)).equals(key)) {
                return true;
            }
        }
        return false;
    }

    public int indexOf(String key) {
        for (int i = 0; i < size(); i++) {
            if (keyOf(getItem(i)).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void clear() {
        items.clear();
    }

    public List<T> getItems() {
        // Returns the live backing list, unlike toList, which copies it.
        return items;
    }

    public void setItem(int index, T item) {
        items.set(index, item);
    }

    public T getItem(int index) {
        if (items != null && !items.isEmpty() && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public T findByKey(String key) {
        int index = indexOf(key);
        if (index != -1) {
            return getItem(index);
        }
        return null;
    }
}
