/*
 * Connects Lua script calls to the DPS platform SDK through one lazily created shared instance.
 * Lua registers a callback handle with setLuaCallBack. init stores the activity and installs a
 * listener on DPSPlatformBridge, whose results are sent to that handle as JSON strings on the GL
 * thread. commandFunction passes Lua commands on to the bridge, and the static getters read values
 * directly from DPSAPI. Bridge results reach Lua only after init has run, and isInstallApp returns
 * true only after init.
 */
package org.pelnolin.anysdk;

import android.app.Activity;
import android.content.pm.PackageManager;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.bridge.DPSBridgeListener;
import soltetec.anysdk.api.bridge.DPSPlatformBridge;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class DPSLuaHelper {

    private final String TAG = getClass().getSimpleName();
    private Activity mActivity;
    /**
     * Retained Lua function handle; 0 means none is registered, and only positive values are
     * called or released.
     */
    private int mLuaCallBack = 0;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DPSLuaHelper INSTANCE = null;

    private DPSLuaHelper() {
    }

    public static DPSLuaHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (DPSLuaHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DPSLuaHelper();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Activity activity) {
        mActivity = activity;

        DPSPlatformBridge.getInstance().setBridgeListener(mBridgeListener);
    }

    /**
     * Field initializers run in the constructor, so the listener exists before init hands it to
     * the bridge.
     */
    private DPSBridgeListener mBridgeListener = new DPSBridgeListener() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The handle is read when the result arrives, so a handle registered after the request
            // still receives the result.
            final int luaid = DPSLuaHelper.getInstance().mLuaCallBack;
            final String params = jsonObject != null ? jsonObject.toString() : "";
            if (luaid > 0) {
                // The Lua function is invoked on the GL thread, so the call is posted there
                // instead of running on the listener's thread.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaid, params);
                    }
                });
            }
        }
    };

    /**
     * Releases the previously retained handle before retaining the new one, so only one is held at
     * a time; registering 5 after 3 releases 3 and then retains 5.
     */
    public static void setLuaCallBack(int nhandle) {
        if (DPSLuaHelper.getInstance().mLuaCallBack > 0)
            Cocos2dxLuaJavaBridge.releaseLuaFunction(DPSLuaHelper.getInstance().mLuaCallBack);

        Cocos2dxLuaJavaBridge.retainLuaFunction(nhandle);
        DPSLuaHelper.getInstance().mLuaCallBack = nhandle;
    }

    public static void commandFunction(String function, String param) {
        // A null or empty function name is dropped without reaching the bridge.
        if (null != function && !"".equals(function)) {
            DPSPlatformBridge.getInstance().commandAPI(function, param);
        }
    }

    public static boolean isInstallApp(String param){
        if(param == null || "".equals(param)){
            return false;
        }
        if(DPSLuaHelper.getInstance().mActivity == null) return false;
        try {
            // An unknown package throws NameNotFoundException, which becomes false;
            // GET_UNINSTALLED_PACKAGES also matches packages whose data was kept after uninstall.
            DPSLuaHelper.getInstance().mActivity.getPackageManager().getApplicationInfo(param,PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static int getGameId(){
        return DPSAPI.getInstance().getGameId();
    }

    public static int getPlayerId(){
        return DPSAPI.getInstance().getPlayerId();
    }

    public static String getDeviceID(){
        return DPSAPI.getInstance().getDeviceID();
    }

    public static String getChannelID(){
        return  DPSAPI.getInstance().getChannelID();
    }

    public static String getSdkSource(){
        return DPSAPI.getInstance().getSdkSource();
    }
}
