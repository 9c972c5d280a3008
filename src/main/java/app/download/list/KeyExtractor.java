/*
 * Maps an item to the string key that identifies it within a keyed list.
 */
package app.download.list;

public interface KeyExtractor<T> {
    String keyOf(T item);
}
