/*
 * Both methods add a prefix to the text and write it as one debug line through Logger; nothing is
 * kept between calls.
 */
package app.inner.core.util;

import app.log.Logger;

/**
 * The session's trace: notes of what the SDK did and the payloads it sends to the analytics,
 * written to the log (and, through Logger, to the crash report's log).
 */
public class SessionTracker {

    public static void log(String message) {
        Logger.debug("session: " + message);
    }

    public static void report(String payload) {
        Logger.debug("session report: " + payload);
    }
}
