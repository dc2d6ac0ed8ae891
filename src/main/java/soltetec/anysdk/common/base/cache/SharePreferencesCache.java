/*
 * Keeps one SharedPreferences file for the channel layer in a static field, so code without a
 * Context can clear it or write strings once some instance's init has opened it.
 */
package soltetec.anysdk.common.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The channel's own SharedPreferences file (the backend uid of the logged-in account). init opens
 * the file for the static calls; the application does it when it attaches.
 */
public class SharePreferencesCache {

    private static final String PREFS_NAME = "dps_any_channel_cache";

    /**
     * Null until init runs, so clear and putString need init first; every instance's init reopens
     * the same file by PREFS_NAME.
     */
    private static SharedPreferences sPreferences;

    private final Context mContext;

    public SharePreferencesCache(Context context) {
        mContext = context;
    }

    public void init() {
        sPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void clear() {
        sPreferences.edit().clear().apply();
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }
}
