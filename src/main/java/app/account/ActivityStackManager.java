/*
 * Keeps one list of open screens: each screen registers with pushActivity, and finishActivity or
 * finishAll closes screens and drops them from the list. The single instance is created lazily
 * under a lock, but the list itself is a plain ArrayList.
 */
package app.account;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open screens, so that a finished login or account change can close them all at once.
 */
public class ActivityStackManager {

    private static ActivityStackManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        // Duplicates are kept, and finishActivity removes only the first occurrence.
        activities.add(activity);
    }

    /**
     * Finishes the activity and forgets it.
     */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        // An activity that is already finishing is only dropped, not finished a second time.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every registered activity that is still open and empties the stack.
     */
    public void finishAll() {
        // Iterates a copy, so the list can change during the loop without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
