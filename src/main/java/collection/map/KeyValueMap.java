package collection.map;

import java.util.HashMap;

/**
 * The key-value map that carries a ModuleBean's extras.
 */
public class KeyValueMap<K, V> extends HashMap<K, V> {
}
