/*
 * Parses JSON object text with org.json and rebuilds it as plain Java containers: jsonStrToMap
 * wraps the parse, toMap walks an object's keys and toValue converts each value, recursing through
 * toMap and itself for nested objects and arrays, so AnyHashMap.getString can read the result at
 * any depth.
 */
package soltetec.anysdk.common.base.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns the JSON text of a game command or a backend answer into the maps the handlers read.
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * A JSON object string becomes an AnyHashMap: nested objects become AnyHashMaps, arrays
     * ArrayLists, JSON null null. Text that is not a JSON object gives an empty map.
     */
    public static AnyHashMap<String, Object> jsonStrToMap(String jsonStr) {
        try {
            return toMap(new JSONObject(jsonStr));
        } catch (JSONException | NullPointerException e) {
            LogUtils.e(TAG, "jsonStrToMap: not a JSON object: " + jsonStr);
            return new AnyHashMap<>();
        }
    }

    private static AnyHashMap<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        AnyHashMap<String, Object> map = new AnyHashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(jsonObject.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null becomes a Java null that toMap still stores, so {"a":null} gives a map whose
        // containsKey("a") is true but whose getString("a") is "".
        return value == JSONObject.NULL ? null : value;
    }
}
