/*
 * Adds string reading to HashMap so command handlers can take any parameter as text, whatever
 * JsonUtils parsed it into.
 */
package soltetec.anysdk.common.base.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameter map of a game command: a HashMap that also reads any value as a string.
 */
public class AnyHashMap<K, V> extends HashMap<K, V> {

    /**
     * The value as text: a string as it is, a nested map or list as its JSON text, anything else
     * by String.valueOf; "" when the key is absent or its value is null.
     */
    public String getString(Object key) {
        Object value = get(key);
        if (value == null) {
            return "";
        }
        if (value instanceof Map) {
            // A nested map or list is turned back into JSON text, so {"a":{"b":1}} read at "a"
            // gives {"b":1}, while true at another key gives "true".
            return new JSONObject((Map) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value).toString();
        }
        return String.valueOf(value);
    }
}
