/*
 * Checks DpsUtil's stored password, its app-icon conversion and SoltetecApi.showMsg called off the
 * main thread, each test on its own against Robolectric's application context.
 */
package com.soltetec.globalsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;

import com.soltetec.globalsdk.api.SoltetecApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SDK's device and storage helpers, and its toast from any thread. */
@RunWith(RobolectricTestRunner.class)
public class DpsUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedPasswordIsKeptEncryptedAndReadBack() {
        DpsUtil.setPassword(app, "secret-1");
        // Reads the raw value that DpsUtil wrote to the dps_prefs file under the key password; it
        // must not contain the plain text, yet it must read back as the original.
        String stored = app.getSharedPreferences("dps_prefs", Context.MODE_PRIVATE).getString("password", "");
        assertFalse(stored.contains("secret-1"));
        assertEquals("secret-1", DpsUtil.getPassword(app));
    }

    @Test
    public void anIconThatIsNoBitmapIsDrawnIntoOne() {
        // A ShapeDrawable is not a bitmap, so getAppIconBitmap has to draw it, and the 48 x 32
        // intrinsic size must carry over to the result.
        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(48);
        icon.setIntrinsicHeight(32);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
        Bitmap bitmap = DpsUtil.getAppIconBitmap(app);
        assertEquals(48, bitmap.getWidth());
        assertEquals(32, bitmap.getHeight());
    }

    @Test
    public void aToastAskedForOnAWorkerThreadShowsAndLeavesTheThreadFree() throws Exception {
        SoltetecApi.getInstance().onCreate(app);
        // The join waits up to 5 s, and the worker must have ended by then; the toast shows only
        // once the main looper is idled.
        Thread worker = new Thread(() -> SoltetecApi.getInstance().showMsg("from a worker"));
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
    }
}
