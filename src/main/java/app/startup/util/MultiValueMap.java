package app.startup.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A convenient map implementation to hold key-value pairs where a key can have multiple values
 * associated with it.
 *
 * @param <K> The type of key for the map.
 * @param <V> The type of value held for each key.
 */
public class MultiValueMap<K, V> {

    /**
     * Each key maps to its values in insertion order. A key stays present with an empty list after
     * its last value is removed, so containsKey still returns true.
     */
    private HashMap<K, List<V>> map = new HashMap<>();

    /**
     * Counts values, not keys: put("a",1), put("a",2), put("b",1) gives size 3 with two keys.
     */
    private int size = 0;

    /**
     * Duplicates are kept. Putting the same key and value twice stores it twice and adds 2 to
     * size.
     */
    public void put(K key, V value) {
        if (map.containsKey(key)) {
            map.get(key).add(value);
        } else {
            List<V> l = new ArrayList<>();
            l.add(value);
            /*1.可以看到同一key的分类到一起了*/
            map.put(key, l);
        }
        size++;/*2.进行size叠加*/
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size <= 0;
    }

    /**
     * Check if the value exists in the values of all keys.
     *
     * @param value The value to check for existence
     * @return Boolean indicating existence of the value.
     */
    public boolean containsValue(V value) {
        boolean found = false;

        for (Map.Entry<K, List<V>> entry : map.entrySet()) {
            List<V> values = entry.getValue();
            if (values != null && values.contains(value)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Check if the key & value pair exist in the map.
     *
     * @param key   The key to search for in the keys of the map.
     * @param value The value to search for in the collection of the key.
     * @return Boolean indicating whether the key & value pair exist.
     */
    public boolean containsEntry(K key, V value) {
        if (!containsKey(key)) {
            return false;
        }

        List<V> values = getValues(key);
        if (values == null || values.isEmpty()) {
            return false;
        }

        return values.contains(value);
    }

    /**
     * Checks for the existence of the key in the keys of the map.
     *
     * @param key The key to check for in the keys of the map.
     * @return Boolean indicating whether the key exists.
     */
    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /**
     * Get all the values of a key.
     *
     * @param key For which the values are searched. Expected to be non-null.
     * @return Collection of the values for the key. Can be null.
     */
    public List<V> getValues(K key) {
        // Returns the stored list itself, not a copy. Adding or removing through it leaves size
        // out of step, so values should change only through this class.
        return map.get(key);
    }

    /**
     * Remove all the entries of this map.
     */
    public void clear() {
        map.clear();
        size = 0;
    }

    /**
     * Remove the values for a key from the map.
     *
     * @param key The key to remove.
     */
    public List<V> removeKey(K key) {
        /*2.先通过key拿到对应的list*/
        List<V> v = map.remove(key);
        /*3.将这个列表长度移除出总长度*/
        if (v != null && !v.isEmpty()) {
           //为什么不是size--呢，因为每个key对应的list中是可以存在多个值的
            size -= v.size();
        }
        return v;
    }

    /**
     * Removes the entry from a key with the specified key & value from the map.
     *
     * @param key   The key to search for.
     * @param value The value to search for in the key's collection.
     * @return Returns the item that was removed or null if it wasn't found.
     */
    public V removeValueForKey(K key, V value) {
        List<V> values = map.get(key);
        V toReturn = null;

        if (values != null && !values.isEmpty()) {
            // List.remove drops only the first equal element, so one duplicate can remain and size
            // falls by exactly 1.
            if (values.remove(value)) {
                toReturn = value;
                size--;
            }
        }
        return toReturn;
    }

    /**
     * Removes the value from the collections of all keys that contain it.
     *
     * @param value The value to search for in the collections of the map.
     * @return The value if it was removed, otherwise null.
     */
    public V removeValue(V value) {
        boolean removed = false;

        // Removes one occurrence per key. A value held under both "a" and "b" lowers size by 2,
        // yet the value is returned once.
        for (Map.Entry<K, List<V>> entry : map.entrySet()) {
            List<V> values = entry.getValue();
            if (values != null && values.contains(value)) {
                values.remove(value);
                removed = true;
                size--;
            }
        }
        return removed ? value : null;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
