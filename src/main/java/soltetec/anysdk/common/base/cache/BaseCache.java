/*
 * Keeps a single SharedPreferences file behind a static instance. init replaces the instance each
 * time it is called, and getInstance returns whatever was set last, or null before the first init.
 * put writes one key per call.
 */
package soltetec.anysdk.common.base.cache;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The channel layer's key-value cache (game ids, the logged-in player), kept in the application's
 * SharedPreferences. init must run first; the application does it when it attaches.
 */
public class BaseCache {

    private static final String PREFS_NAME = "dps_any_base_cache";

    private static volatile BaseCache INSTANCE = null;

    private final SharedPreferences mPreferences;

    private BaseCache(Application application) {
        mPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Application application) {
        synchronized (BaseCache.class) {
            INSTANCE = new BaseCache(application);
        }
    }

    public static BaseCache getInstance() {
        return INSTANCE;
    }

    /**
     * Booleans, ints and longs keep their type; any other value is kept as its string.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value stores a null string, which SharedPreferences treats as removing the
            // key. A Float or Double such as 1.5 is stored as the string "1.5".
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }
}
