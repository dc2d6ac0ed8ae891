/*
 * Runs each small utility in its own test under Robolectric. The main looper is driven by hand
 * through its shadow, so posted and delayed work runs only when a test idles it or moves its
 * clock.
 */
package app.startup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.ResultCode;
import api.SslHelper;
import dps.any.sdk.DPSAnySdkPlatformBridge;

/** MultiValueMap, MainHandler, SslHelper, ResultCode, DPSAnySdkPlatformBridge. */
@RunWith(RobolectricTestRunner.class)
public class SupportPartsTest {
    /**
     * A PEM certificate that the socket factory must accept; it is only passed in as ASCII bytes.
     */
    private static final String CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBfzCCASWgAwIBAgIUQmP0E55NBLIurga9iiORuufJ0J4wCgYIKoZIzj0EAwIw\n"
            + "FDESMBAGA1UEAwwJbG9jYWxob3N0MCAXDTI2MTIxNjAzMTAwOFoYDzIxMjYxMTIy\n"
            + "MDMxMDA4WjAUMRIwEAYDVQQDDAlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjO\n"
            + "PQMBBwNCAAQ+qS+nps2PihNQ6lfdJhLhgUkwRMqXQZS1CFJBjrTFlKd0AWhGsxGG\n"
            + "63RAcyCinkGgtIULX1dbdTp9BxHaxrbgo1MwUTAdBgNVHQ4EFgQU3Pa6AJusKN1b\n"
            + "v7Pg+s17I1mAGtIwHwYDVR0jBBgwFoAU3Pa6AJusKN1bv7Pg+s17I1mAGtIwDwYD\n"
            + "VR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiEA5DMF3AGiilUBuJOIS5TM\n"
            + "7wAdDUM+rsizuU34wsIlq9kCIAX6OXFJkPR37jQLOZwoqKtnhXTF6hZuLziyobxi\n"
            + "F86i\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void multiValueMapCountsValuesAcrossKeys() {
        // put adds a value under a key, and size counts values across all keys: here 3, not 2.
        MultiValueMap<String, Integer> map = new MultiValueMap<>();
        map.put("a", 1);
        map.put("a", 2);
        map.put("b", 1);
        assertEquals(3, map.size());
        assertTrue(map.containsEntry("a", 2));
        assertFalse(map.containsEntry("b", 2));

        // removeValue(1) removes 1 under every key, so size goes from 3 to 1 and leaves a with
        // [2]. Key b stays with no values, which is why containsKey("b") still holds after isEmpty
        // reports true.
        assertEquals(Integer.valueOf(1), map.removeValue(1));
        assertEquals(1, map.size());
        assertEquals(Arrays.asList(2), map.removeKey("a"));
        assertTrue(map.isEmpty());
        assertTrue(map.containsKey("b"));
    }

    @Test
    public void mainHandlerRunsOnTheMainLooperAndDropsRepeatsOfANamedMessage() {
        List<String> ran = new ArrayList<>();
        // post runs on the next idle. The 100 ms postDelayed survives idle() because idle does not
        // advance the clock; idleFor(100) then runs it.
        MainHandler.post(() -> ran.add("now"));
        MainHandler.postDelayed(() -> ran.add("later"), 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("now"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("now", "later"), ran);

        // A delivered "refresh" removes the "refresh" still queued; removeMessages cancels one.
        MainHandler.sendMessageDelayed("refresh", 100);
        MainHandler.sendMessageDelayed("refresh", 500);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // Duration.ZERO means nothing is queued, so the 500 ms "refresh" was removed, not merely
        // still pending.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        MainHandler.sendMessageDelayed("close", 100);
        // The message is removed before the clock moves, so "close" never runs.
        MainHandler.removeMessages("close");
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // a name never sent has nothing to remove
        MainHandler.removeMessages("never-sent");
    }

    @Test
    public void socketFactoryTrustsTheGivenCertificatesAndFailsToNull() {
        // Input that is not a certificate yields null rather than an exception.
        assertNotNull(SslHelper.createSocketFactory(new ByteArrayInputStream(CERT.getBytes(StandardCharsets.US_ASCII))));
        assertNull(SslHelper.createSocketFactory(new ByteArrayInputStream("not a certificate".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void resultCodesMapToTheirMessages() {
        // A known code maps to its constant's message. The unknown 12345 gives null and fails
        // isValidCode.
        assertEquals(ResultCode.TOKEN_INVALID.getMessage(), ResultCode.getMessageByCode(-108));
        assertTrue(ResultCode.isValidCode(-104));
        assertNull(ResultCode.getMessageByCode(12345));
        assertFalse(ResultCode.isValidCode(12345));
    }

    @Test
    public void anySdkBridgeTakesTheActivityLifecycle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // There are no assertions; the test passes when no lifecycle callback throws. The calls
        // follow the activity lifecycle order, and null is passed as the last argument of
        // onCreate.
        DPSAnySdkPlatformBridge.onCreate(new Bundle(), activity, activity.getIntent(), null);
        DPSAnySdkPlatformBridge.onStart();
        DPSAnySdkPlatformBridge.onResume();
        DPSAnySdkPlatformBridge.onActivityResult(1, Activity.RESULT_OK, new Intent());
        DPSAnySdkPlatformBridge.onRequestPermissionsResult(1, new String[0], new int[0]);
        DPSAnySdkPlatformBridge.onNewIntent(new Intent());
        DPSAnySdkPlatformBridge.onClickBack();
        DPSAnySdkPlatformBridge.onPause();
        DPSAnySdkPlatformBridge.onStop();
        DPSAnySdkPlatformBridge.onRestart();
        DPSAnySdkPlatformBridge.onDestroy();
    }
}
