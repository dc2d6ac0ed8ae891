/*
 * Logs through XLog and copies each message into the Crashlytics log. Each logging method
 * initializes XLog on first use, so callers do not need to call init first.
 */
package app.log;

import com.elvishew.xlog.XLog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Logger {

    public static boolean initialized = false;


    public static void warn(String message) {
        if (!initialized) {
            Logger.init();
        }
        XLog.w(message);
        logToCrashlytics(message);
    }

    public static void init() {
        // log all levels
        XLog.init(Integer.MIN_VALUE);
        // The flag is set after XLog.init so that later calls skip reinitializing.
        initialized = true;
    }

    public static void debug(String message) {
        if (!initialized) {
            Logger.init();
        }
        XLog.d(message);
        logToCrashlytics(message);
    }

    public static void debugArgs(String message, Object... args) {
        if (!initialized) {
            Logger.init();
        }
        XLog.d(message, args);
        // Only the args reach Crashlytics here, without the message; args 1 and a give [1],[a],
        // with a trailing comma.
        StringBuilder stringBuilder = new StringBuilder();
        for (Object arg : args) {
            stringBuilder.append("[");
            stringBuilder.append("" + arg);
            stringBuilder.append("]");
            stringBuilder.append(",");
        }
        logToCrashlytics(stringBuilder.toString());
    }

    /**
     * Any Exception thrown while getting or using Crashlytics is caught and ignored, so it does
     * not reach the logging caller.
     */
    private static void logToCrashlytics(String message) {
        try {
            if (FirebaseCrashlytics.getInstance() != null) {
                FirebaseCrashlytics.getInstance().log(message);
            }
        } catch (Exception e) {

        }
    }

    public static void warnArgs(String message, Object... args) {
        if (!initialized) {
            Logger.init();
        }
        XLog.w(message, args);
        StringBuilder stringBuilder = new StringBuilder();
        for (Object arg : args) {
            stringBuilder.append("[");
            stringBuilder.append("" + arg);
            stringBuilder.append("]");
            stringBuilder.append(",");
        }
        // Unlike debugArgs, this puts the message before the bracketed args in the Crashlytics
        // text.
        logToCrashlytics(message + stringBuilder.toString());
    }

}
