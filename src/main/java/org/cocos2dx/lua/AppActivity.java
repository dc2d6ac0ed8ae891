/*
 * Forwards every lifecycle callback of the game's activity to the SDK entry points, each time
 * after the super call so the framework's own handling runs first. DPSAPI receives every callback.
 * The platform bridge receives the lifecycle, intent, result and permission callbacks plus back
 * presses. Device receives only create, resume and pause. State saving, restoring and
 * configuration changes go to DPSAPI alone.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.prirotix.device.Device;
import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.bridge.DPSPlatformBridge;

/**
 * The game activity that GameInitActivity opens. It hands itself to the SDK, the Lua bridge and
 * the device helper, and forwards its lifecycle, results and permissions to them.
 */
public class AppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers are set up in this order, and DPSAPI sees the activity and saved state
        // first. Moving a call changes which helpers already hold the activity when another one is
        // initialised.
        DPSAPI.getInstance().onCreate(this, savedInstanceState);
        DPSLuaHelper.getInstance().init(this);
        DPSPlatformBridge.getInstance().init(this);
        Device.onCreate(this);
        // getIntent() is the intent that started this activity; intents that arrive later come
        // through onNewIntent. The last argument is passed as null.
        DPSAnySdkPlatformBridge.onCreate(savedInstanceState, this, getIntent(), null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DPSAPI.getInstance().onStart();
        DPSAnySdkPlatformBridge.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DPSAPI.getInstance().onRestart();
        DPSAnySdkPlatformBridge.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DPSAPI.getInstance().onResume();
        // Device hears only resume and pause after onCreate; it is never told about start, stop or
        // destroy.
        Device.onResume();
        DPSAnySdkPlatformBridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DPSAPI.getInstance().onPause();
        Device.onPause();
        DPSAnySdkPlatformBridge.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DPSAPI.getInstance().onStop();
        DPSAnySdkPlatformBridge.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPSAPI.getInstance().onDestroy();
        DPSAnySdkPlatformBridge.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the starting intent afterwards, because setIntent is not
        // called here.
        DPSAPI.getInstance().onNewIntent(intent);
        DPSAnySdkPlatformBridge.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both receivers get every result unfiltered, so each must ignore request codes it did not
        // issue.
        DPSAPI.getInstance().onActivityResult(requestCode, resultCode, data);
        DPSAnySdkPlatformBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DPSAPI.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        DPSAnySdkPlatformBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only DPSAPI writes into and reads back the saved bundle; the bridge sees saved state
        // once, in onCreate.
        DPSAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DPSAPI.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DPSAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super runs first, so by default the activity is already finishing when the bridge hears
        // of the back click.
        super.onBackPressed();
        DPSAnySdkPlatformBridge.onClickBack();
    }
}
