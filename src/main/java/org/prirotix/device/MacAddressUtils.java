/*
 * Reads the Wi-Fi MAC address in two tries, first from the network interfaces and then from
 * WifiManager. Any failure is caught and printed, so the caller always gets a string.
 */
package org.prirotix.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's Wi-Fi MAC address as "AA:BB:CC:DD:EE:FF": the wlan0 interface's hardware address,
 * else the one WifiManager reports, else "".
 */
public class MacAddressUtils {

    public static String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] mac = nif.getHardwareAddress();
                // A wlan0 without a hardware address stops the scan and falls through to
                // WifiManager; other interfaces are not tried.
                if (mac == null || mac.length == 0) break;
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) builder.append(":");
                    // %02X prints each signed byte as two uppercase hex digits, e.g. byte -1
                    // becomes FF and 10 becomes 0A.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // The WifiManager text is returned as the system gives it, without reformatting.
            if (info != null && info.getMacAddress() != null) return info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
