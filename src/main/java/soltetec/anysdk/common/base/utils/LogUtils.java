/*
 * Wraps android.util.Log with a fixed tag for the short overloads and a switch that mutes debug_d.
 */
package soltetec.anysdk.common.base.utils;

import android.util.Log;

/**
 * Logging of the channel layer. debug_d logs only in the debug log mode that the application
 * sets; the other levels always log.
 */
public class LogUtils {

    private static final String TAG = "DPSAnySDK";

    /**
     * Starts false, so debug_d is silent until setDebugLogModel(true) is called.
     */
    private static boolean sDebugLogModel = false;

    public static void setDebugLogModel(boolean debugLogModel) {
        sDebugLogModel = debugLogModel;
    }

    public static void d(String msg) {
        // String.valueOf turns a null tag or message into the text "null", so Log always receives
        // a non-null string.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug_d(String tag, String msg) {
        if (sDebugLogModel) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
