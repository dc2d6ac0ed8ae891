/*
 * Serves store rating from one shared ScoreHelper. getScoreHelper updates the toast setting on
 * every call. submitScore checks that the Play Store package is installed before it answers the
 * callback. The static openScore chooses between the store app and the web page.
 */
package app.inner.core.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.soltetec.globalsdk.callback.DpsGlobalScoreCallback;

import app.inner.core.util.ResourceHelper;
import me.drakeet.support.toast.ToastCompat;

/**
 * Store rating: the in-app review, and the game's page in the store.
 *
 * Google Play's in-app review service is not part of this build; the review flow here is a plain
 * stand-in. Where the Play Store app is installed it completes at once without showing anything
 * (as Play's own test review manager does); elsewhere it fails, as the real service does.
 */
public class ScoreHelper {

    private static final String PLAY_STORE = "com.android.vending";
    private static ScoreHelper instance;
    private boolean showToast;

    private ScoreHelper() {
    }

    public static synchronized ScoreHelper getScoreHelper(Activity activity, boolean showToast) {
        if (instance == null) {
            instance = new ScoreHelper();
        }
        // The setting belongs to the shared instance, so the latest getScoreHelper call decides
        // toasts for every later submitScore.
        instance.showToast = showToast;
        return instance;
    }

    /**
     * Runs the review flow; the callback gets "complete", or the failure message (also shown as a
     * toast when asked for).
     */
    public void submitScore(Activity activity, DpsGlobalScoreCallback callback) {
        if (!isStoreInstalled(activity)) {
            // The text is the "connect_google_error" string resource. An unknown name gives id 0,
            // and getString throws Resources.NotFoundException for that id.
            String message = activity.getString(ResourceHelper.getStringId(activity, "connect_google_error"));
            if (showToast) {
                ToastCompat.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
            callback.onFail(message);
            return;
        }
        callback.onSuccess("complete");
    }

    /**
     * Opens the game's page in the Play Store app, else on the Play web site.
     */
    public static void openScore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setPackage(PLAY_STORE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    private static boolean isStoreInstalled(Activity activity) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup succeeds matters.
            activity.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
