/*
 * Checks the app start in two tests, reading singletons and records that the whole run shares. The
 * first reads what the application set up before any test code: the configured channel, the SDK
 * base address and language, and the install report, which a second launch must not repeat. The
 * second starts a host, times the splash until AppActivity is on top, then checks Lua's init event
 * and that the init command reaches the channel. Both tests read the host's recorded server events
 * or the shadow log.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltetec.globalsdk.api.SoltetecApi;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.channel.DpsGlobalSDK;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.channel.ChannelManager;

/** The app start, the splash to AppActivity and the SDK init from the game. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Counts the backend's recorded events whose type is sdk_install. Events of other types, or
     * with no type, are skipped because the constant's equals is false for them.
     */
    private static int installEvents() throws Exception {
        int n = 0;
        for (Map<String, String> e : GameHost.server().getEvents()) {
            if ("sdk_install".equals(e.get("type"))) n++;
        }
        return n;
    }

    @Test
    public void appStartLoadsTheChannelAndStartsTheSdkOnce() throws Exception {
        // AnyApplication has run: the configured channel with its SDK info
        Channel channel = ChannelManager.getInstance().getChannel();
        assertTrue(channel instanceof DpsGlobalSDK);
        assertEquals("10001", channel.channelBean.getAny_app_id());
        // anySdkUrl is private, so reflection reads it from the channel instance the manager
        // returned.
        Field url = DpsGlobalSDK.class.getDeclaredField("anySdkUrl");
        url.setAccessible(true);
        assertEquals("http://127.0.0.1:18080", url.get(channel));
        // No channel is configured under this name, and the manager answers null for it rather
        // than falling back to the default channel.
        assertNull(ChannelManager.getInstance().getChannel("strawberry_cloud"));
        assertEquals("http://127.0.0.1:18080/", SoltetecApi.getInstance().getBaseUrl());
        assertEquals("en", SoltetecApi.getInstance().getSdkLanguage());

        // The count is taken only after a fresh host has settled, and at least one report is
        // accepted, not exactly one. The number found becomes the baseline for the second launch.
        new GameHost().settle(1500);
        int reported = installEvents();
        assertTrue(reported >= 1);
        // a later launch finds the install reported
        SoltetecApi.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        new GameHost().settle(1500);
        // An equal count shows that the repeated onAppCreate found the install already recorded
        // and sent no new sdk_install.
        assertEquals(reported, installEvents());
    }

    @Test
    public void splashOpensTheGameWhichInitialisesTheSdk() throws Exception {
        GameHost host = new GameHost();
        // the splash, then AppActivity after 3 s
        long t0 = System.currentTimeMillis();
        host.start();
        // start() returns only after the splash delay, so the elapsed time must be at least 3000
        // ms before AppActivity can be on top.
        assertTrue(System.currentTimeMillis() - t0 >= 3000);
        assertTrue(host.top instanceof AppActivity);
        assertTrue(host.splash.isFinishing());
        // The splash's first content child carries the dps_splash colour as a plain ColorDrawable,
        // which is why the cast holds.
        ViewGroup content = host.splash.findViewById(android.R.id.content);
        // the splash shows dps_splash_view
        assertEquals(host.splash.getColor(R.color.dps_splash),
                ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        // Lua, its handle set, hears init 999; the init command reaches the channel
        assertEquals(999, GameHost.lua("init").getInt("eventType"));
        host.command("init", "{}");
        // The flag is combined with |= so one initEnter message anywhere in the DpsGlobalSDK log
        // is enough, whatever else was logged before or after it.
        boolean entered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DpsGlobalSDK")) {
            entered |= "initEnter".equals(item.msg);
        }
        assertTrue(entered);
        assertNotNull(DPSAPI.getInstance());
    }
}
