/*
 * Offers static hooks named after Activity lifecycle, permission-result, activity-result,
 * new-intent and back-press callbacks. Every method body is empty, so any of them may be called in
 * any order, with any arguments including null, and nothing happens.
 */
package dps.any.sdk;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class DPSAnySdkPlatformBridge {
    public static void onCreate(Bundle savedInstanceState, Activity activity, Intent intent, GLSurfaceView glSurfaceView) {
    }

    public static void onStart() {
    }

    public static void onRestart() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }

    public static void onStop() {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onClickBack() {
    }
}
