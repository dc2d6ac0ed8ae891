/*
 * Builds display texts for the account screens from stored data; both methods are static and keep
 * no state.
 */
package app.inner.core.util;

import android.text.TextUtils;

import com.soltetec.globalsdk.userinfo.DpsUserModel;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sdk.internal.core.user.UserStore;

/**
 * Texts of the stored accounts for the SDK screens: login times and the last account.
 */
public class AccountTexts {

    /**
     * Formats a Unix time in seconds, given as a decimal string, as local "yyyy-MM-dd HH:mm".
     * The update time of a stored user comes back from its JSON as a number such as
     * "1.7E9", which reads as the same seconds. A text that is no number is returned as it is.
     */
    public static String formatTime(String seconds) {
        long millis;
        try {
            // Example: "1.7E9" becomes 1700000000 seconds, then 1700000000000 ms. longValue drops
            // any fraction. A null text throws NullPointerException at trim; that is caught, so
            // null comes back as null.
            millis = new BigDecimal(seconds.trim()).longValue() * 1000L;
        } catch (RuntimeException e) {
            return seconds;
        }
        // A new SimpleDateFormat is made on each call, using the device's default locale and time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The most recently logged-in stored account as the screens show it: its name, else its aid;
     * "" when no account is stored.
     */
    public static String getLastAccount() {
        DpsUserModel user = UserStore.getInstance().getUser(0);
        if (user == null) {
            return "";
        }
        // A name that is empty or null falls back to the aid.
        return TextUtils.isEmpty(user.getUserName()) ? user.getAid() : user.getUserName();
    }
}
