/*
 * Builds field maps, either by reflection over an object or by reparsing JSON text.
 */
package soltetec.anysdk.common.base.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Turns a bean or a JSON object into a map of its fields.
 */
public class ObjectUtils {

    private static final String TAG = "ObjectUtils";

    /**
     * Each non-static field of the object's class, by its name; fields that are null are left out.
     */
    public static HashMap<String, Object> objectToMap(Object object) {
        HashMap<String, Object> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        // getDeclaredFields gives only the fields the object's own class declares, so inherited
        // fields never reach the map; static and synthetic fields are skipped.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                // A missing key therefore means the field was null or not declared by this class.
                if (value != null) {
                    map.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, "objectToMap: " + field.getName() + " not readable");
            }
        }
        return map;
    }

    public static HashMap<String, Object> jsonToHashMap(JSONObject jsonObject) {
        // Goes through the JSON text and JsonUtils, so the result is an AnyHashMap holding nested
        // AnyHashMaps and ArrayLists, not JSONObjects.
        return JsonUtils.jsonStrToMap(jsonObject.toString());
    }
}
