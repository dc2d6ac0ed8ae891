/*
 * Static bridge between the Android activity and the game's native code. The game uses it to query
 * device facts such as battery, brightness, identifiers, network type, memory, notch and safe-area
 * insets, to drive the motion sensor and clipboard, and to save images. Screenshot and motion
 * events reach native code through runnables queued on the GL view. Most helpers that take no
 * Context read the activity stored by onCreate, so onCreate must run first, and release clears it
 * again. Three helpers block the calling thread on the shared mLock until a runnable on the UI
 * thread fills a one-element array and notifies. The OBB section unpacks an expansion file on a
 * single background thread, tracking progress in a volatile state and in a SharedPreferences entry
 * keyed by the file path.
 */
package org.prirotix.device;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ZipUtils;

public class Device {
    /**
     * Activity captured by the first onCreate call and cleared by release; the helpers that take
     * no Context read it, so they assume onCreate has run.
     */
    private static Activity mActivity;
    /**
     * Monitor shared by the three blocking helpers: each holds it while posting its runnable and
     * then waits on it, so concurrent callers run one at a time, and a notifyAll from any runnable
     * wakes every thread waiting on it.
     */
    public static Object mLock = new Object();
    public static final int VIVO_FILLET = 0x00000008; // 是否有圆角
    public static final int VIVO_NOTCH = 0x00000020; // 是否有刘海

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Divisor that maps the stored system brightness to a fraction, e.g. a stored 128 gives about
     * 0.502.
     */
    private static float SCREEN_BRIGHTNESS_MAX = 255.0f;

    /**
     * Codes returned by getNetworkStatus: 0 for no active network or an unrecognised type, 1 for
     * Wi-Fi, 2 for mobile data.
     */
    private static int NET_NO = 0;
    private static int NET_WIFI = 1;
    private static int NET_WWAN = 2;
    private static String mosName = "android";

    // 陀螺仪
    private static Motion mMotion;

    // 截屏监听
    private static ScreenShotListenManager mScreenShotListenManager;
    /**
     * True between a successful startScreenShotListen and the next stopScreenShotListen, so
     * repeated onResume or onPause calls neither register nor stop twice.
     */
    private static boolean isHasScreenShotListener = false;

    /**
     * Implemented in native code and called only from runnables queued on the GL view, so the
     * native side receives these events on its render thread.
     */
    private static native void nativeOnMotion(float[] eulerFloatArray, float[] rotationRate, float[] gravity, float[] userAcceleration);
    private static native void nativeOnScreenShot(String imagePath);

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest by adding 0.5 before the int cast truncates, e.g. 27 dp at density
        // 2.625 gives 70.875 + 0.5 = 71.375, returned as 71.
        return (int) (dpValue * scale + 0.5f);
    }

    private static int getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering with a null receiver registers nothing and just returns the last sticky
        // battery broadcast; the level is read raw, defaulting to 0 when the extra is absent, and
        // is not divided by the scale extra.
        Intent batteryStatus = mActivity.registerReceiver(null, ifilter);
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    private static float getBrightness() {
        float brightness;
        try {
            brightness = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            brightness /= SCREEN_BRIGHTNESS_MAX;
        } catch (Exception e) {
            // Any failure, such as the setting being unavailable, reports 0 instead of throwing.
            Log.d(e.toString(), "getBrightness Exception: ");
            brightness = 0.0f;
        }

        return brightness;
    }

    // 获取当前手机的设备ID
    private static String getDeviceId() {
        String deviceId = null;
        try {
            // Reads the per-device ANDROID_ID string; returns null when the lookup throws.
            deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.d(e.toString(), "getDeviceId Exception:");
        }
        return deviceId;
    }

    // 获取当前手机的设备名
    private static String getDeviceName() {
        String deviceName = null;
        try {
            deviceName = Build.MODEL;
        } catch (Exception e) {
            Log.d(e.toString(), "getDeviceName Exception:");
        }
        return deviceName;
    }

    // 获取IMEI码
    private static String getIMEI() {
        String imei_str = "";
        try {
            TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // On any failure the exception is printed and the empty string is returned rather than
            // null.
            imei_str = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei_str;
    }

    // 陀螺仪是否有效
    private static boolean getIsMotionAvailable() {
        boolean ret = false;
        try {
            // False when onCreate has not created the Motion object or when its check throws.
            if(null != mMotion) ret = mMotion.isAvailable();
        } catch (Exception e) {
            Log.d(e.toString(), "getIsMotionAvailable Exception: ");
        }
        return ret;
    }

    private static String getMacAddress(){
        try {
            // Any exception from the helper collapses to an empty string.
            return MacAddressUtils.getMac(mActivity);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    // 获取陀螺仪刷新频率
    private static double getMotionInterval() {
        double interval = 0;
        // Returns 0 when no Motion object exists yet.
        if (null != mMotion) {
            interval = mMotion.getInterval();
        }
        return interval;
    }

    private static int getNetworkStatus() {
        try {
            int status = NET_NO;
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo currentNetWork = cm.getActiveNetworkInfo();

            // No active network leaves the status at NET_NO.
            if(null == currentNetWork) return status;

            int type = currentNetWork.getType();
            // Types other than mobile and Wi-Fi, such as Ethernet, also leave the status at
            // NET_NO.
            if(type == ConnectivityManager.TYPE_MOBILE){
                status = NET_WWAN;
            }
            else if(type == ConnectivityManager.TYPE_WIFI){
                status = NET_WIFI;
            }

            return status;
        } catch (Exception e) {
            Log.d(e.toString(), "getNetworkStatus Exception: ");
            return NET_NO;
        }
    }

    public final static int[] getNotchAtHw(Context context) {
        // The {0, 0} default comes back whenever the class or method is absent or the call fails;
        // the return in finally makes the method return ret on every path.
        int[] ret = new int[] { 0, 0 };
        try {
            ClassLoader cl = context.getClassLoader();
            // Loaded reflectively so the code still runs where the class does not exist; invoke
            // ignores its receiver argument for a static method, so passing the Class object is
            // harmless.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        }
        catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSize\u00a0ClassNotFoundException");
        }
        catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSize\u00a0NoSuchMethodException");
        }
        catch (Exception e) {
            Log.e("Notch", "getNotchSize\u00a0Exception");
        }
        finally {
            return ret;
        }
    }

    public static int getNotchAtXmHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when no framework dimension of that name exists, so the result
        // stays 0 on devices without it.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    public static int getNotchAtXmWidth(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
        if (resourceId > 0) result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    // 获取系统通知栏高度
    public static int getStatusBarHeight(){
        int result = 0;
        // Same name-based lookup as the notch dimensions, returning 0 when the framework has no
        // status_bar_height resource.
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) result = mActivity.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Returns pixel insets as the string "left,right,top,bottom". From Android 9 on, it asks the
     * window's display cutout; earlier, the Rom checks are tried in order and the first match
     * picks a height for makeSafeInsets. Two branches read vendor values, one converts 27 dp and
     * the rest pass a fixed 80. The pre-9 path reports that height whether or not hasNotchScreen
     * finds a notch.
     */
    public static String getSafeInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 9.0以上的版本
            return notchParamsAtAndroidP(mActivity);

        } else {
            if (Rom.isEmui()) {
                // Only the first element of the reflected size array is used.
                return makeSafeInsets(getNotchAtHw(mActivity)[0]);

            } else if (Rom.isMiui()) {
                return makeSafeInsets(getNotchAtXmHeight(mActivity));

            } else if (Rom.isVivo()) {
                return makeSafeInsets(dip2px(mActivity, 27));

            } else if (Rom.isOppo()) {
                return makeSafeInsets(80);

            } else if (Rom.is360()) {
                return makeSafeInsets(80);

            } else if (Rom.isFlyme()) {
                return makeSafeInsets(80);

            } else if (Rom.isSmartisan()) {
                return makeSafeInsets(80);

            } else {
                // 其它手机默认80
                return makeSafeInsets(80);
            }
        }
    }

    // 获取序列号
    private static String getSerial() {
        try{
            // Any exception here yields the literal "unknown".
            return Build.SERIAL;
        } catch (Exception e) {
            Log.d(e.toString(), "getNetworkStatus Exception: ");
            return "unknown";
        }
    }

    // 获取系统名称
    private static String getSystemName() {
        String systemName = null;
        try {
            systemName = mosName;
        } catch (Exception e) {
            Log.d(e.toString(), "getSystemName Exception:");
        }
        return systemName;
    }

    // 获取系统版本
    private static String getSystemVersion() {
        String systemVersion = null;
        try {
            systemVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
            Log.d(e.toString(), "getSystemVersion Exception:");
        }
        return systemVersion;
    }

    public static int getTotalMemorySize() {
        String dir = "/proc/meminfo";
        String total = null;
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 8192);
            // Relies on the first line of /proc/meminfo being the total in the kernel's format,
            // e.g. "MemTotal:   3882456 kB"; splitting on whitespace makes token 1 the number
            // 3882456, a count of kilobytes.
            String line = br.readLine();
            total = line.split("\\s+")[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed read leaves total null, and the method then returns 0.
        return total != null ? Integer.parseInt(total) : 0;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * Hands sensor data to native code on the GL thread; the arrays are captured by reference, so
     * their contents must not be reused by the caller before the queued runnable runs.
     */
    public static void handleNativeOnMotion(final float[] eulerFloatArray, final float[] rotationRate, final float[] gravity, final float[] userAcceleration) {
        try {

            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnMotion(eulerFloatArray, rotationRate, gravity, userAcceleration);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same hand-off for a screenshot path; it is reached from the listener that
     * startScreenShotListen installs.
     */
    public static void handleNativeOnScreenShot(final String imagePath) {
        try {

            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.i("cocos2dx debug", "java 调用handleNativeOnScreenShot->nativeOnScreenShot");
                    nativeOnScreenShot(imagePath);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 9.0以上判断刘海是否存在
    public static boolean hasNotchAtAndroidP(Activity activity) {
        // A one-element array, because the anonymous runnable can only capture effectively final
        // locals yet must write the answer back.
        final boolean[] ret = {false};
        // The lock is held while posting, and the runnable must take the same lock before
        // notifying, so its notify cannot happen until this thread is inside wait and has released
        // the monitor. The caller must not be the UI thread, which is where the posted runnable
        // runs.
        synchronized (mLock) {
            try {
                final View decorView = activity.getWindow().getDecorView(); // 注：一定要用View.getRootWindowInsets()
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        // getRootWindowInsets returns null while the view is detached; the answer
                        // then stays false, but the waiter is still notified so it does not hang.
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets == null) {
                            Log.e("Notch", "rootWindowInsets为空了");
                            synchronized (mLock) {
                                mLock.notifyAll();
                            }
                            return;
                        }
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        // Any non-null cutout counts as a notch, regardless of its size.
                        if (null != displayCutout) {
                            ret[0] = true;
                        }

                        synchronized (mLock) {
                            mLock.notifyAll();
                        }
                    }
                });
                // 等待run()执行完
                try {
                    // wait releases mLock until a notify arrives; an interrupt just ends the wait,
                    // and the current value of ret[0] is returned.
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return ret[0];
            } catch (Exception e) {
                e.printStackTrace();
                return ret[0];
            }
        }
    }

    //判断华为是否有刘海
    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The Boolean result is unboxed; a null result would throw here, fall into the generic
            // catch and leave false.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        }
        catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchInScreen ClassNotFoundException");
        }
        catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchInScreen NoSuchMethodException");
        }
        catch (Exception e) {
            Log.e("Notch", "hasNotchInScreen Exception");
        }
        finally {
            return ret;
        }
    }

    // 判断OPPO是否有刘海
    public static boolean hasNotchAtOPPO(Context context) {
        // Answers from a declared system feature flag, without reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //判断VIVO是否有刘海
    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Passes the VIVO_NOTCH flag defined above as the feature id.
            ret = (Boolean) get.invoke(FtFeature, VIVO_NOTCH);
        }
        catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        }
        catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        }
        catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        }
        finally {
            return ret;
        }
    }

    //判断小米是否有刘海屏
    public static boolean hasNotchAtXiaomi(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class spClass = classLoader.loadClass("android.os.SystemProperties");
            Method getMthod = spClass.getMethod("getInt", String.class, int.class);
            // Reads an integer system property through the hidden SystemProperties class with
            // default 0; only the value 1 counts as a notch.
            int has = (int) getMthod.invoke(spClass, "ro.miui.notch", 0);
            if (has == 1) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return ret;
        }
    }

    /**
     * Mirrors getSafeInsets. Android 9 and later consult the display cutout, and earlier versions
     * try the Rom checks in the same order; the ROMs without a dedicated check, and unknown ones,
     * report no notch.
     */
    public static boolean hasNotchScreen() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 9.0以上的版本
            return hasNotchAtAndroidP(mActivity);

        } else {
            if (Rom.isEmui()) {
                return hasNotchAtHuawei(mActivity);

            } else if (Rom.isMiui()) {
                return hasNotchAtXiaomi(mActivity);

            } else if (Rom.isVivo()) {
                return hasNotchAtVivo(mActivity);

            } else if (Rom.isOppo()) {
                return hasNotchAtOPPO(mActivity);

            } else if (Rom.is360()) {
                return false;

            } else if (Rom.isFlyme()) {
                return false;

            } else if (Rom.isSmartisan()) {
                return false;

            } else {
                // 其它默认false
                return false;
            }
        }
    }

    // 将IP(整形) 转换为 IP(字符串)
    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    public static void onCreate(Activity activity) {
        // Only the first activity is kept, and an existing Motion or screenshot manager is reused.
        // After release, a new onCreate stores the new activity and builds a new Motion but keeps
        // the previous screenshot manager.
        if (null == mActivity) mActivity = activity;

        // init motion
        if (null == mMotion) {
            mMotion = new Motion(mActivity);
        }

        // init screen shot listener
        if (null == mScreenShotListenManager) {
            mScreenShotListenManager = ScreenShotListenManager.newInstance(mActivity);
        }
    }

    /**
     * Paired with onResume, so screenshot listening runs only while the activity is in the
     * foreground.
     */
    public static void onPause() {
        stopScreenShotListen();
    }

    public static void onResume() {
        startScreenShotListen();
    }

    // 从剪贴板读取数据
    public static String pasteStringFromClipboard() {
        // Blocks like hasNotchAtAndroidP while the clipboard is read on the UI thread. The result
        // is the first clip item's text, or the empty string when there is no clip or the item has
        // no text.
        final String[] pasteString = {""};
        synchronized (mLock) {
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = clipboard.getPrimaryClip();
                        if (clipData != null) {
                            //获取剪贴板第一项的内容
                            ClipData.Item firstItem = clipData.getItemAt(0);
                            if (null != firstItem) {
                                CharSequence str = firstItem.getText();
                                if (null != str) {
                                    pasteString[0] = str.toString();
                                }
                            }
                        }

                        synchronized (mLock) {
                            mLock.notifyAll();
                        }
                    }
                });

            } catch (Exception e) {
                // If posting fails, the method returns without waiting, since no runnable would
                // ever notify.
                e.printStackTrace();
                return "";
            }
            // 等待run()执行完
            try {
                mLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return pasteString[0];
        }
    }

    public static String notchParamsAtAndroidP(Activity activity) {
        // Builds "left,right,top,bottom" from the cutout's safe insets, e.g. a 96-pixel top cutout
        // gives "0,0,96,0". The result stays empty when the insets are unavailable or there is no
        // cutout, and each early return still notifies so the waiting thread resumes.
        final String[] safeInsets = {""};
        synchronized (mLock) {
            try {
                final View decorView = activity.getWindow().getDecorView();
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets == null) {
                            Log.e("Notch", "rootWindowInsets为空了");
                            synchronized (mLock) {
                                mLock.notifyAll();
                            }
                            return;
                        }
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout == null) {
                            synchronized (mLock) {
                                mLock.notifyAll();
                            }
                            return;
                        }
                        int left = displayCutout.getSafeInsetLeft();
                        int right = displayCutout.getSafeInsetRight();
                        int top = displayCutout.getSafeInsetTop();
                        int bottom = displayCutout.getSafeInsetBottom();

                        StringBuilder builder = new StringBuilder(32);
                        builder.append(left).append(",");
                        builder.append(right).append(",");
                        builder.append(top).append(",");
                        builder.append(bottom);
                        safeInsets[0] = builder.toString();

                        synchronized (mLock) {
                            mLock.notifyAll();
                        }
                    }
                });
                // 等待run()执行完
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return safeInsets[0];
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Clears the activity and the Motion object, but leaves the screenshot manager and its
     * listening flag as they are.
     */
    public static void release() {
        mActivity = null;
        mMotion = null;
    }

    /**
     * Uses the same left,right,top,bottom order as notchParamsAtAndroidP. With a height of 80,
     * landscape gives "80,0,0,0" and portrait gives "0,0,80,0"; any other orientation returns an
     * empty string.
     */
    public static String makeSafeInsets(int height) {
        StringBuilder builder = new StringBuilder(32);
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            builder.append(height).append(",");
            builder.append("0").append(",");
            builder.append("0").append(",");
            builder.append("0");
        } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            builder.append("0").append(",");
            builder.append("0").append(",");
            builder.append(height).append(",");
            builder.append("0");
        }
        return builder.toString();
    }

    private static boolean saveImageToPhotoAlbum(String filePath) {
        // Without write permission nothing is saved and false is returned; the permission is not
        // requested here.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 获取原图
            Bitmap bmp = BitmapFactory.decodeFile(filePath);

            // 截取文件名
            String originFileName = new File(filePath.trim()).getName();

            Log.i("cocos2dx debug", "保存相册的文件名字为" + originFileName);

            // The copy goes to DCIM/Camera on external storage under the source file's name, so an
            // existing file of that name there is overwritten.
            String DCIM = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            FileOutputStream fos = null;
            String savePath = null;
            File file = null;
            try {
                file = new File(DCIM, originFileName);
                savePath = file.toString();
                fos = new FileOutputStream(savePath);
                // PNG is lossless, so the quality argument 90 has no effect; a null bitmap from
                // decodeFile makes this call throw, which the catch turns into false.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } catch (Exception e) {
                // An image that can't be read or a copy that can't be written is no save.
                e.printStackTrace();
                return false;
            } finally {
                // A failed close also makes the method return false, even though compress may
                // already have finished.
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            // Besides the file copy, the bitmap is inserted into the media store with the saved
            // path as its title, and the broadcast then asks the media scanner to index the
            // written file.
            MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bmp, savePath, null);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            mActivity.sendBroadcast(intent);

            return true;
        }

        return false;
    }

    // 设置陀螺仪刷新频率
    private static void setMotionInterval(double interval) {
        try {
            if (null != mMotion) {
                mMotion.setInterval(interval);
            }
        } catch (Exception e) {
            Log.d(e.toString(), "setMotionInterval Exception: ");
        }
    }

    // 开始陀螺仪
    private static void startMotion() {
        // Start and stop reach Motion only if onCreate created it; exceptions are printed and
        // swallowed.
        try {
            if(null != mMotion) mMotion.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while already listening or before onCreate has created the manager; the
     * listener forwards each screenshot path to native code through handleNativeOnScreenShot.
     */
    private static void startScreenShotListen() {
        if (false == isHasScreenShotListener) {
            if (null != mScreenShotListenManager) {
                mScreenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                    @Override
                    public void onShot(String imagePath) {
                        Log.i("msg", "Device -> onShot: 获得截图路径：" + imagePath);

                        Device.handleNativeOnScreenShot(imagePath);
                    }
                });

                mScreenShotListenManager.startListen();
                isHasScreenShotListener = true;
            }
        }
    }

    // 停止陀螺仪
    private static void stopMotion() {
        try {
            if (null != mMotion) mMotion.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void stopScreenShotListen() {
        if (true == isHasScreenShotListener && null != mScreenShotListenManager) {
            mScreenShotListenManager.stopListen();
            isHasScreenShotListener = false;
        }
    }

    // OBB

    private static final int SUCCESS = 0;
    private static final int ERROR = -1;
    private static final int OBB_PATCH_FILE_NOTFOUND = 1; // obb文件未找到
    private static final int OBB_PATCH_UNZIPPING_FAILED = 2; // 生成文件失败
    private static final int OBB_UNZIP_FIRSTTIME = 3; // 执行到这里就代表解压obb文件
    private static final int OBB_UNZIP_NOT_FIRSTTIME = 4; // 解压过了
    private static final int OBB_UNZIPPING = 5; // 正在解压

    /**
     * Written by the unzip thread and read by callers of checkObbFile; volatile makes each read
     * see the latest write.
     */
    private static volatile int obb_state = OBB_UNZIPPING;
    /**
     * Runs queued unzip jobs one after another in submission order on a single worker thread,
     * which is shut down once the unzip is recorded as done.
     */
    private static ExecutorService unzipObbThread = Executors.newSingleThreadExecutor();

    /**
     * 检查OBB文件
     * @return 检查状态
     */
    public static int checkObbFile() {
        // The preference entry is keyed by this exact path, and the path includes the version
        // code, so a new version starts from the default again. Its values are absent or "false"
        // before the first run, "unzipping" during work, "true" when done, and "fileNotFound" or
        // "error" after a failed attempt.
        String filePath = getObbFilename();
        SharedPreferences SP = mActivity.getSharedPreferences("obb_patch_file", Context.MODE_PRIVATE);
        // "true" means the archive is already unpacked, so the state becomes SUCCESS and the
        // worker is stopped.
        if (SP.getString(filePath, "false").equals("true")) {
            // 已经解压过了
            obb_state = SUCCESS;
            unzipObbThread.shutdown();
        } else if (SP.getString(filePath, "false").equals("false")) {
            // 第一次执行
            obb_state = OBB_UNZIP_FIRSTTIME;
            unzipObbThread.execute(obbFileUnzip);
            // The unzip may already have moved obb_state on.
            return OBB_UNZIP_FIRSTTIME;
        } else {
            // 解压obb，通过异步线程绑定的unzipObbThread来解压obb压缩包
            unzipObbThread.execute(obbFileUnzip);
        }
        // Any value besides "true" or "false" queues another unzip and returns whatever state is
        // current. That may still be the initial OBB_UNZIPPING or a value left by this process's
        // earlier job.
        return obb_state;
    }

    /**
     * 解压OBB
     */
    private static Runnable obbFileUnzip = new Runnable() {
        @Override
        public void run() {
            String obbFile = getObbFilename();
            SharedPreferences SP = mActivity.getSharedPreferences("obb_patch_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = SP.edit();
            try {
                // 获取目录的绝对路径
                String path = mActivity.getFilesDir().getAbsolutePath();
                // Skips the work when an earlier job in the queue has already finished.
                if (obb_state == SUCCESS) return;
                obb_state = OBB_UNZIPPING;
                // Persisting "unzipping" before extracting means a process killed mid-unzip is
                // seen by the next checkObbFile as neither done nor fresh, and it retries.
                editor.putString(obbFile, "unzipping");
                editor.apply();
                // Extracts the OBB archive into the app's internal files directory.
                ZipUtils.unzipFile(obbFile, path);
                editor.putString(obbFile, "true");
                obb_state = SUCCESS;
                unzipObbThread.shutdown();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing OBB is stored as "fileNotFound" but reported as SUCCESS, so callers go
                // on without the patch.
                obb_state = SUCCESS;
                editor.putString(obbFile, "fileNotFound");
            } catch (IOException e) {
                e.printStackTrace();
                obb_state = OBB_PATCH_UNZIPPING_FAILED;
                editor.putString(obbFile, "error");
            }
            // This single apply persists the outcome put above, including the "true" written on
            // success.
            editor.apply();
        }
    };

    /**
     * 复制内容到剪贴板
     * @param str
     * @return 数据载入剪贴板是否成功
     */
    public static boolean copyStringToClipboard(final String str) {
        // Returns true as soon as the clipboard write is posted to the UI thread; the write
        // happens later, and its failures are not reported.
        try {
            //调用该方法不会等待run()执行完才继续执行后面逻辑
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //获取剪贴板管理器
                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    //创建普通字符型ClipData
                    ClipData clip = ClipData.newPlainText("Label", str);
                    //将ClipData内容放到系统剪贴板里
                    cm.setPrimaryClip(clip);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取obb包名
     *
     * @return obb包所在路径
     */
    private static String getObbFilename() {
        // Falls back to version 1 if the package lookup fails.
        int version = 1;
        try {
            version = mActivity.getPackageManager().getPackageInfo(mActivity.getApplicationInfo().packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        File dir = Environment.getExternalStorageDirectory();
        // Builds the path <external
        // storage>/Android/obb/<package>/patch.<versionCode>.<package>.obb; for example, version
        // 12 of com.example.game gives
        // .../Android/obb/com.example.game/patch.12.com.example.game.obb.
        return dir.getAbsolutePath() + "/Android/obb/" + mActivity.getApplicationInfo().packageName + "/patch." + version + "." + mActivity.getApplicationInfo().packageName + ".obb";
    }
}
