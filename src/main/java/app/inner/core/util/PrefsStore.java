/*
 * Wraps one SharedPreferences file in a single instance per application. getInstance resolves the
 * application context and builds a new instance when that context changes. The put methods write
 * synchronously with commit.
 */
package app.inner.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store, the "dps_prefs" SharedPreferences of the application. Writes are
 * committed at once, so a value is on disk before the caller goes on. A missing string reads as
 * "" and a missing int as 0.
 */
public class PrefsStore {

    private static PrefsStore instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private PrefsStore(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE);
    }

    /**
     * One store per application; a new application (a restart) gets a new one.
     */
    public static synchronized PrefsStore getInstance(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity, so the same Application object reuses the instance.
        if (instance == null || instance.appContext != app) {
            instance = new PrefsStore(app);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // commit blocks the caller until the write finishes, so a call on the main thread waits
        // for the disk.
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        // A key that was never written and one written as an empty string read back the same.
        return prefs.getString(key, "");
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
