/*
 * Prepares the Robolectric application before AnyApplication's own attachBaseContext runs:
 * BackendServer is started first and ANDROID_ID is set next, so code that runs during app startup
 * finds both.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.provider.Settings;

import soltetec.anysdk.api.AnyApplication;

/**
 * AnyApplication on a device that has what Robolectric leaves out: an ANDROID_ID before any app
 * starts, and the stand-in backend already listening (robolectric.properties names this class).
 */
public class DeviceApplication extends AnyApplication {
    @Override
    public void attachBaseContext(Context base) {
        try {
            // If the backend cannot start, the app aborts with IllegalStateException instead of
            // letting tests run without a server.
            GameHost.server();
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in backend did not start", e);
        }
        Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e9b7d2468");
        super.attachBaseContext(base);
    }
}
