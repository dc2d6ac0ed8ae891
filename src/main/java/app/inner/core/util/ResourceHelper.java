/*
 * Every lookup goes through getId, which asks the app's Resources for a name and type in the app's
 * own package. The typed helpers only fix the type. getColor and getDrawable also resolve the id
 * to its value in the same call.
 */
package app.inner.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Looks up the SDK's resources by name in the app package, so the SDK code needs no R class.
 * An unknown name gives the id 0, as Resources.getIdentifier does.
 */
public class ResourceHelper {

    private static int getId(Context context, String name, String type) {
        // Uses the app's package name, so the SDK's resources must be merged into the app under
        // these names.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableRes(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /**
     * The id of a raw resource. The callers hand it to ContextCompat.getDrawable, so what they
     * name there is an image file.
     */
    public static int getRawId(Context context, String name) {
        return getId(context, name, "raw");
    }

    /**
     * The string in the context's own locale: the SDK screens pass a context that already carries
     * the SDK language.
     */
    public static String getLocalizedString(Context context, String name) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }

    public static int getColor(Context context, String name) {
        // The same holds for colors: id 0 makes ContextCompat.getColor throw
        // Resources.NotFoundException.
        return ContextCompat.getColor(context, getId(context, name, "color"));
    }

    public static Drawable getDrawable(Context context, String name) {
        return ContextCompat.getDrawable(context, getDrawableRes(context, name));
    }

    public static boolean isPortrait(Activity activity) {
        // A square or undefined orientation also returns false, the same as landscape.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
