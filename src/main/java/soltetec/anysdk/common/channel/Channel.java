/*
 * Defines the abstract channel adapter, which a concrete subclass fills in with its own init,
 * login, pay, logout, account switching, real-name check and exit, reporting results through
 * DPSCallBackListener. Optional features and every Activity and Application lifecycle hook default
 * to doing nothing, so a subclass overrides only what its channel uses. Subclasses inherit
 * handleOnSuccess and handleOnFailure, which skip null listeners. The one shared state is the
 * public channelBean, which is read back by getChannelBean and toString.
 */
package soltetec.anysdk.common.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import soltetec.anysdk.common.base.utils.AnyHashMap;
import com.soltetec.globalsdk.utils.DpsUtil;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;

/**
 * 渠道母类
 */
public abstract class Channel extends ChannelListenerImpl {

    /**
     * Nothing in this class assigns it, so it stays null until a subclass or caller sets it.
     */
    public ChannelBeanList.ChannelBean channelBean;

    public static final String PARAMS_OAUTH_URL = "PARAMS_OAUTH_URL";
    public static final String PARAMS_OAUTH_TYPE = "PARAMS_OAUTH_TYPE";

    /**
     * The default is an empty string rather than null.
     */
    public String unUsualInfo() {
        return "";
    }

    public abstract String getChannelID();

    public String getSdkSource() {
        return "any_sdk_android";
    }

    /**
     * Protected, so outside this package only subclasses can call it, unlike the public init
     * overload.
     */
    protected abstract void initChannel(HashMap<String, String> sdkInfo);

    public abstract void init(Activity activity, HashMap<String, Object> mapParams, DPSCallBackListener globalListener, DPSCallBackListener initListener);

    public abstract void initEnter(Activity activity, HashMap<String, Object> mapParams);

    public void reportData(Activity activity, AnyHashMap<String, Object> mapParams) {
    }

    public void exturnFunction(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener callBackListener) {
    }

    public abstract boolean isSupport(int function);

    public abstract void switchAccount(Activity activity, DPSCallBackListener listener);

    public abstract void logout(Activity activity, DPSCallBackListener listener);

    public abstract void login(Activity activity, HashMap<String, Object> mapParams, DPSCallBackListener listener);

    public abstract void showBindPhone(Activity activity);

    public abstract void pay(Activity activity, HashMap<String, Object> mapParams, DPSCallBackListener listener);

    public void payIncomplete(Activity activity, HashMap<String, Object> mapParams) {
    }

    public void payInit(Activity activity, HashMap<String, Object> mapParams) {
    }

    public void showFloatView(Activity activity) {
    }

    public void hideFloatView(Activity activity) {
    }

    public abstract void checkRealNameAuth(Activity activity, DPSCallBackListener listener);

    public void enterPlatform(Activity activity, DPSCallBackListener listener) {
    }

    /**
     * Empty lifecycle forwards that a subclass overrides only when its channel needs that
     * callback.
     */
    public void onResume(Activity activity) {
    }

    public void onCreate(Activity activity, Bundle bundle) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {

    }


    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public abstract void exit(Activity activity, DPSCallBackListener listener);

    public void onDestroy(Activity activity) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Application-level hooks take the Application or no argument, so they can run without any
     * Activity.
     */
    public void onAppCreate(Application application) {
    }

    public void onAppAttachBaseContext(Application application, Context base) {
    }

    public void onAppConfigurationChanged(Configuration newConfig) {
    }

    public void onAppTerminate() {
    }

    /**
     * The defaults are 0 for ids, an empty string for the sub id and null for the version, so
     * callers must handle both empty and null.
     */
    public int getPlayerId() {
        return 0;
    }

    public int getGameId() {
        return 0;
    }

    public String getSDKSubID() {
        return "";
    }

    public String getChannelVersion() {
        return null;
    }

    /**
     * True only when the current orientation is landscape; portrait and undefined both give false.
     */
    public boolean getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Delegates to DpsUtil instead of reading a channel-specific id.
     */
    public String getDeviceID() {
        return DpsUtil.getUniquePsuedoID();
    }

    public ChannelBeanList.ChannelBean getChannelBean() {
        return channelBean;
    }

    @Override
    public String toString() {
        // Prints only channelBean, giving "Channel{channelBean=null}" when it is unset.
        return "Channel{" +
                "channelBean=" + channelBean +
                '}';
    }

}
