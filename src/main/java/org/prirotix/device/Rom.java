/*
 * Answers yes/no questions about the vendor ROM. Most checks read a system property and count it
 * present when its value is non-empty. Flyme and 360 are matched by substrings of Build fields
 * instead. The checks are independent, so more than one can be true.
 */
package org.prirotix.device;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the phone maker's ROM apart by its system properties and Build fields.
 */
public class Rom {

    public static boolean isEmui() {
        return hasProp("ro.build.version.emui");
    }

    public static boolean isMiui() {
        return hasProp("ro.miui.ui.version.name");
    }

    public static boolean isVivo() {
        return hasProp("ro.vivo.os.version");
    }

    public static boolean isOppo() {
        return hasProp("ro.build.version.opporom");
    }

    public static boolean isSmartisan() {
        return hasProp("ro.smartisan.version");
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("FLYME");
    }

    public static boolean is360() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
        // The manufacturer is upper-cased first, so "qiku" or "Qiku" match too.
        return manufacturer.contains("QIKU") || manufacturer.contains("360");
    }

    private static boolean hasProp(String name) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Any
            // failure there reads as false, the same as a missing property.
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method get = spClass.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, name));
        } catch (Exception e) {
            return false;
        }
    }
}
