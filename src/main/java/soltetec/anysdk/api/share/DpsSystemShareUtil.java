/*
 * Builds an ACTION_SEND intent, wrapped in a chooser, for either plain text or an image. An image
 * is first copied into the external images table so the receiving app can read it by content URI.
 * Failures to start go to onShareFail. Nothing here calls onShareSuccess; that is left to whoever
 * handles the activity result.
 */
package soltetec.anysdk.api.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shares text or an image through the system share sheet, started for a result under request code
 * 9101 (text) or 9102 (image); the activity's result reports the outcome. A share that can't be
 * started is reported to the listener at once (-2001 text, -2004 image).
 */
public class DpsSystemShareUtil {

    public static final int SHARE_TEXT = 9101;

    public static final int SHARE_IMAGE = 9102;

    public interface OnShareListener {

        void onShareSuccess(int type);

        void onShareFail(int type, int errorCode, String errorMsg);
    }

    public void shareText(Activity activity, String title, String content, OnShareListener listener) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // The title serves both as the chooser's heading and as the subject extra.
            activity.startActivityForResult(Intent.createChooser(intent, title), SHARE_TEXT);
        } catch (Exception e) {
            listener.onShareFail(SHARE_TEXT, -2001, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The image file is copied into the media store (which needs the storage permission up to
     * Android 10) and shared by its content URI.
     */
    public void shareImage(Activity activity, String title, String imagePath, OnShareListener listener) {
        // try-with-resources closes the source file here, and the inner block closes the
        // media-store stream, before the chooser starts.
        try (InputStream in = new FileInputStream(imagePath)) {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(imagePath).getName());
            values.put(MediaStore.Images.Media.TITLE, title);
            // Any exception from here to the chooser ends in the catch as -2004, such as a missing
            // file at imagePath. A row already inserted stays in the media store.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(imageUri)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, and the > 0 test stops the loop there;
                // each pass copies at most 8192 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The read grant lets the chosen app open the content URI without its own storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(Intent.createChooser(intent, title), SHARE_IMAGE);
        } catch (Exception e) {
            listener.onShareFail(SHARE_IMAGE, -2004, String.valueOf(e.getMessage()));
        }
    }
}
