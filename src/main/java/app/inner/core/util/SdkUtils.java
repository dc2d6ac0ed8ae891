/*
 * Two static helpers. buildSignature signs a request map with the app key string for the backend.
 * isVpnActive scans the device's network interfaces by name.
 */
package app.inner.core.util;

import android.content.Context;

import com.soltetec.globalsdk.utils.DpsUtil;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

public class SdkUtils {

    /**
     * The request sign: MD5 (lower-case hex) of "k1=v1&k2=v2&...&key=APPKEY", the keys in
     * ascending order, a null value written as "", and APPKEY the "appKey" string setting that the
     * backend shares. A "sign" key already in the map is left out, so the backend can check a
     * request by signing the other keys again.
     */
    public static String buildSignature(Context context, Map<String, Object> params) {
        StringBuilder content = new StringBuilder();
        // Example: {b=2, a=1, sign=x} gives "a=1&b=2&key=APPKEY" before hashing. Values are
        // written with toString, and keys must be non-null Strings for the TreeMap.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            content.append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        // The app key resource is read on each call; if it is missing, id 0 makes getString throw
        // Resources.NotFoundException.
        content.append("key=").append(context.getString(ResourceHelper.getStringId(context, "appKey")));
        return DpsUtil.Md5(content.toString());
    }

    /**
     * True when a network interface of a VPN (tun, ppp, pptp, ipsec) is up.
     */
    public static boolean isVpnActive() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return false;
            }
            // Collections.list copies the enumeration into a list for the loop.
            for (NetworkInterface ni : Collections.list(interfaces)) {
                String name = ni.getName();
                // Only interfaces that are up count. An up "tun0" returns true, while "wlan0" or a
                // down "ppp0" is skipped.
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp")
                        || name.startsWith("pptp") || name.startsWith("ipsec"))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }
}
