/*
 * Turns a small map into text and back. encode sorts the entries, URL-encodes each one, joins them
 * and Base64-encodes the result, then checks the length cap. parseProfile undoes these steps in
 * reverse order.
 */
package app.inner.core.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Packs a small string map into the billing flow's obfuscated profile id and back.
 *
 * Format: the entries in key order as "k1=v1&k2=v2", keys and values URL-encoded (UTF-8), a null
 * value written as the bare key; that text in URL-safe Base64 without padding or line breaks. Google
 * Play takes at most 64 characters, so a map whose id would be longer is refused.
 */
public class Codec {

    private static final int MAX_LENGTH = 64;
    /**
     * Both directions share these flags, so the URL-safe alphabet that encode writes is the one
     * parseProfile reads.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String encode(Map<String, String> map) {
        StringBuilder text = new StringBuilder();
        // The TreeMap sorts the keys, so equal maps give the same id. A null key makes it throw
        // NullPointerException.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(escape(entry.getKey()));
            if (entry.getValue() != null) {
                text.append('=').append(escape(entry.getValue()));
            }
        }
        String id = Base64.encodeToString(text.toString().getBytes(StandardCharsets.UTF_8), FLAGS);
        // Example: "a=1&b" is 5 bytes and gives 7 characters. 48 bytes of text give exactly 64
        // characters, so 49 bytes or more are refused.
        if (id.length() > MAX_LENGTH) {
            throw new IllegalArgumentException("Profile id of " + id.length() + " characters, more than " + MAX_LENGTH);
        }
        return id;
    }

    /**
     * The map that encode packed; an empty map when the id is null or empty or does not decode.
     */
    public static Map<String, String> parseProfile(String profileId) {
        Map<String, String> map = new HashMap<>();
        if (profileId == null || profileId.isEmpty()) {
            return map;
        }
        try {
            String text = new String(Base64.decode(profileId, FLAGS), StandardCharsets.UTF_8);
            // URL-encoding writes '&' and '=' inside keys and values as %26 and %3D. So this split
            // and the first '=' recover each pair, and '+' reads back as a space.
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    map.put(unescape(pair), null);
                } else {
                    map.put(unescape(pair.substring(0, eq)), unescape(pair.substring(eq + 1)));
                }
            }
        } catch (IllegalArgumentException e) {
            // A malformed percent escape makes unescape throw IllegalArgumentException too, so one
            // bad pair empties the whole result.
            return new HashMap<>();
        }
        return map;
    }

    private static String escape(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String unescape(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
