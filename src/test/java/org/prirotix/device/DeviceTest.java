/*
 * Exercises the static Device helper through the same name-based calls Lua makes, plus the Motion
 * sensor handler. Each test builds a fresh activity with five motion sensors, and Device is paused
 * and released around every test because its state is static. Calls that wait for the UI thread
 * run on a worker while the test drives the main looper. Native engine calls have no library here,
 * so the tests count them through the UnsatisfiedLinkError each one raises.
 */
package org.prirotix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The device helper that the game's Lua calls (by name, private or not) and Motion. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * These sensor types are added to the shadow sensor manager before Device.onCreate, so Motion
     * can find them when startMotion registers.
     */
    private static final int[] MOTION_SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION};
    private Activity activity;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        // Pausing and releasing first clears any static Device state a previous test left behind,
        // even when its tearDown did not run.
        Device.onPause();
        Device.release();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE));
        for (int type : MOTION_SENSORS) sensors.addSensor(ShadowSensor.newInstance(type));
        Device.onCreate(activity);
        // Runs whatever Device.onCreate posted to the main looper before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Device.onPause();
        Device.release();
    }

    /** Lua reaches Device's statics by name through the engine's bridge, whatever their access. */
    private static Object lua(String name, Object... args) throws Exception {
        for (Method m : Device.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The calls that wait for the UI thread must come from another thread, as Lua's do. */
    private static <T> T offUiThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        long end = System.currentTimeMillis() + 5000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void readsBatteryBrightnessAndTheDevicesIdAndName() throws Exception {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setModel("Pixel Test");

        assertEquals(42, lua("getBatteryLevel"));
        // Brightness is the 0-255 setting scaled to 0-1: 51 / 255 = 0.2.
        assertEquals(0.2f, (float) lua("getBrightness"), 1e-6f);
        assertEquals("a1b2c3", lua("getDeviceId"));
        assertEquals("Pixel Test", lua("getDeviceName"));
    }

    @Test
    public void safeInsetsComeFromTheCutoutAndAFixedHeightGoesOnTheTopOrLeftEdge() throws Exception {
        // Android 9+: a screen without a cutout has no notch and empty insets, and the wait ends.
        assertFalse(offUiThread(Device::hasNotchScreen));
        // Both calls must return, not hang, when there is no cutout: false for the notch and an
        // empty string for the insets.
        assertEquals("", offUiThread(Device::getSafeInsets));

        // A fixed height of 80 fills the third field in portrait ("0,0,80,0") and the first field
        // in landscape ("80,0,0,0"). The orientation is switched by writing the live configuration
        // directly.
        assertEquals("0,0,80,0", Device.makeSafeInsets(80));
        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        assertEquals("80,0,0,0", Device.makeSafeInsets(80));
    }

    @Test
    public void textCopiedToTheClipboardIsPastedBack() throws Exception {
        assertTrue(Device.copyStringToClipboard("invite 7"));
        // The paste waits on the UI thread, so it goes through offUiThread, while the copy does
        // not need to.
        assertEquals("invite 7", offUiThread(Device::pasteStringFromClipboard));
    }

    @Test
    public void theObbPatchIsUnzippedIntoFilesOnceAndThenReportedDone() throws Exception {
        // Device names the OBB path; the test writes a one-entry zip there whose entry must be
        // extracted under the app's files directory.
        String obb = (String) lua("getObbFilename");
        File obbFile = new File(obb);
        obbFile.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obbFile))) {
            zip.putNextEntry(new ZipEntry("src/main.lua"));
            zip.write("print(1)".getBytes(StandardCharsets.UTF_8));
        }
        SharedPreferences state = activity.getSharedPreferences("obb_patch_file", Activity.MODE_PRIVATE);

        // The first check starts the unzip in the background and returns 3. The loop then waits up
        // to 5 s for the obb_patch_file preference keyed by the OBB path to turn "true".
        assertEquals(3, Device.checkObbFile());
        long end = System.currentTimeMillis() + 5000;
        while (!"true".equals(state.getString(obb, null)) && System.currentTimeMillis() < end) Thread.sleep(10);

        assertEquals("true", state.getString(obb, null));
        assertEquals("print(1)", new String(Files.readAllBytes(new File(activity.getFilesDir(), "src/main.lua").toPath()), StandardCharsets.UTF_8));
        // Once that flag is set, the same check returns 0 and does not unzip again.
        assertEquals(0, Device.checkObbFile());
    }

    @Test
    public void motionReadingsAreThrottledOntoTheGlQueueWhereTheyCallTheEngine() throws Exception {
        lua("startMotion");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)).setValues(new float[]{0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)).setValues(new float[]{1, 2, 3}).build());

        // One event reached the GL queue; the second reading came within the 0.1 s interval.
        assertEquals(1, engineMotionCalls());

        Thread.sleep(150);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)).setValues(new float[]{1, 2, 3}).build());
        // After 150 ms, longer than the interval, the next reading is posted again.
        assertEquals(1, engineMotionCalls());
    }

    /** Runs the main looper's due tasks (other tests' network answers may land there too), counting the engine's motion calls. */
    private static int engineMotionCalls() {
        int calls = 0;
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            try {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } catch (UnsatisfiedLinkError e) {
                assertTrue(e.getMessage(), e.getMessage().contains("nativeOnMotion"));
                calls++;
            }
        }
        return calls;
    }

    @Test
    public void aYawReadBeforeAnyCompassReadingIsPassedOnAsZero() throws Exception {
        Field initYaw = Motion.class.getDeclaredField("mInitYaw");
        initYaw.setAccessible(true);
        // mInitYaw is static, so it is set before building the Motion. Float.MAX_VALUE marks no
        // compass reading yet.
        initYaw.set(null, Float.MAX_VALUE);
        Motion motion = new Motion(activity);
        motion.setInterval(Double.MAX_VALUE);
        motion.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
        Field euler = Motion.class.getDeclaredField("eulorValues");
        euler.setAccessible(true);
        // After one accelerometer reading, the yaw at index 0 must be exactly 0.
        assertEquals(0f, ((float[]) euler.get(motion))[0], 0f);
    }

    @Test
    public void aPhotoIsSavedIntoTheCameraFolderAndAFailedCopyIsNoSave() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        // The DCIM/Camera folder starts absent, and a save into the missing folder must return
        // false.
        assertFalse(camera.exists());
        assertFalse((Boolean) lua("saveImageToPhotoAlbum", png.getPath()));

        assertTrue(camera.mkdirs());
        // With the folder present, the same save returns true and leaves a non-empty copy under
        // the original file name.
        assertTrue((Boolean) lua("saveImageToPhotoAlbum", png.getPath()));
        assertTrue(new File(camera, "shot.png").length() > 0);
    }

    @Test
    public void aNewScreenshotReachesTheEngineWhileListeningOnly() {
        // Registers a provider under the MediaStore authority so Device's query for the newest
        // image reads the row given here.
        Robolectric.setupContentProvider(NewestImage.class, MediaStore.AUTHORITY);
        Device.onResume();

        NewestImage.path = "/storage/emulated/0/DCIM/Camera/IMG_0001.jpg";
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // A camera path is not a screenshot, so idling after the change runs without reaching the
        // engine.
        shadowOf(Looper.getMainLooper()).idle();

        NewestImage.path = "/storage/emulated/0/Pictures/Screenshots/Screenshot_0001.png";
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // A path under Screenshots reaches the engine, and the missing native method surfaces as
        // an UnsatisfiedLinkError naming nativeOnScreenShot.
        UnsatisfiedLinkError e = assertThrows(UnsatisfiedLinkError.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(e.getMessage(), e.getMessage().contains("nativeOnScreenShot"));

        Device.onPause();
        NewestImage.path = "/storage/emulated/0/Pictures/Screenshots/Screenshot_0002.png";
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // After onPause, a new screenshot must cause no engine call, so this idle completes
        // without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MediaStore's images, newest first: one row added now. */
    public static class NewestImage extends ContentProvider {
        /**
         * Static, so the test sets the newest image's path between changes without a handle on the
         * provider instance.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED});
            // Returns one row whatever the query asks: the current path, with DATE_ADDED set to
            // the current time in seconds so it counts as just added.
            cursor.addRow(new Object[]{path, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
