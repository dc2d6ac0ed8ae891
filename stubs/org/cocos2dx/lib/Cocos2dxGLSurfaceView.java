/*
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxGLSurfaceView, the view whose GL
 * thread runs the engine's events. There is no GL thread here: queued events run in order on the
 * main looper. The engine's native library is not here, so an event that calls a native method
 * fails there with UnsatisfiedLinkError, as it would without the library.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
    /**
     * One instance exists from class load, so getInstance never gives null, unlike the engine,
     * where it gives the view the activity created.
     */
    private static final Cocos2dxGLSurfaceView sInstance = new Cocos2dxGLSurfaceView();

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
