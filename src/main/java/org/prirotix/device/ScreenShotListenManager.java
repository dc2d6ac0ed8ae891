/*
 * Two content observers, one on the internal and one on the external images table, call back on
 * the main thread whenever MediaStore changes. Each change queries that table for its newest image
 * and checks the image's path and age. startListen must run before anything is reported, and
 * stopListen unregisters both observers. The listener is read on every change, so it can be set or
 * replaced at any time. mLastPath is shared by both observers, so one image seen through both
 * tables is reported once.
 */
package org.prirotix.device;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches MediaStore's images and hands the path of each new screenshot to the listener. The newest
 * image counts as a screenshot when it was added in the last 10 seconds and its path names a
 * screenshot; the same path is reported once.
 */
public class ScreenShotListenManager {
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED
    };
    /**
     * Compared with DATE_ADDED, which MediaStore stores in seconds since the epoch.
     */
    private static final long MAX_AGE_SECONDS = 10;

    private final Context mContext;
    /**
     * Observers post onChange to this handler, so the queries and the listener run on the main
     * thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    private MediaObserver mInternalObserver;
    private MediaObserver mExternalObserver;
    /**
     * Only the last reported path is kept: a path repeated in a row is dropped, but the sequence
     * A, B, A reports A twice.
     */
    private String mLastPath;

    private ScreenShotListenManager(Context context) {
        mContext = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Passing true for descendants makes changes under any row of the table trigger onChange,
        // not just changes to the table URI itself.
        mContext.getContentResolver().registerContentObserver(mInternalObserver.mUri, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(mExternalObserver.mUri, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
        if (mExternalObserver != null) mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
        mInternalObserver = null;
        mExternalObserver = null;
    }

    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            // Sorting by DATE_ADDED descending puts the newest image first. A null cursor or an
            // empty table simply returns.
            if (cursor == null || !cursor.moveToFirst()) return;
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
            // Example: a path containing "Screenshots" added 3 seconds ago is reported. The next
            // change that still finds it newest is ignored because it equals mLastPath.
            if (isScreenShot(path, dateAdded) && !path.equals(mLastPath)) {
                mLastPath = path;
                if (mListener != null) mListener.onShot(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return above.
            if (cursor != null) cursor.close();
        }
    }

    private static boolean isScreenShot(String path, long dateAdded) {
        // abs also rejects dates in the future. E.g. now 1000 and dateAdded 985 give 15 > 10, so
        // the image is too old.
        if (path == null || Math.abs(System.currentTimeMillis() / 1000 - dateAdded) > MAX_AGE_SECONDS) return false;
        // The keyword list is all lowercase, so lowercasing lets "Screenshot_1.png" match.
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) return true;
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        private final Uri mUri;

        MediaObserver(Uri uri) {
            super(mUiHandler);
            mUri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            // selfChange is ignored; each observer always re-queries its own table.
            handleMediaContentChange(mUri);
        }
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
