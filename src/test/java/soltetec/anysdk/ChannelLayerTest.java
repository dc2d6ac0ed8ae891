/*
 * Checks the channel layer under Robolectric from application start to the game's Lua. setUp
 * prepares Firebase and a package signature, then builds AppActivity, which loads the channel.
 * Each test then calls ChannelManager, DPSAPI, DPSLuaHelper or AccountManager and reads the JSON
 * that Cocos2dxLuaJavaBridge recorded. Main-looper work is drained with idle before replies are
 * read. received is cleared between steps so every lookup sees only the newest reply.
 */
package soltetec.anysdk;

import static org.cocos2dx.lua.GameHost.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.soltetec.globalsdk.api.SoltetecApi;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.channel.DpsGlobalSDK;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.channel.ChannelManager;

/**
 * The channel layer's rules, from the application's start (AnyApplication) and the game activity
 * to what the game's Lua receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelLayerTest {

    private AppActivity activity;

    @Before
    public void setUp() {
        // the host's part: an installed app is signed and has its Firebase provider started
        Application app = RuntimeEnvironment.getApplication();
        // Firebase and the signature must both be in place before buildActivity, because setup()
        // runs the activity's creation, start and resume at once.
        FirebaseApp.initializeApp(app);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("00")};
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Registers callback handle 1 with the helper. idle then lets startup's posted work
        // finish, and the clear drops anything startup sent to Lua.
        DPSLuaHelper.setLuaCallBack(1);
        idle();
        Cocos2dxLuaJavaBridge.received.clear();
    }

    @Test
    public void channelConfigIsLoadedIntoTheConfiguredChannelWithItsSdkInfo() throws Exception {
        Channel channel = ChannelManager.getInstance().getChannel();
        assertTrue(channel instanceof DpsGlobalSDK);
        assertEquals("dpsGlobal_android", DPSAPI.getInstance().getChannelID());
        assertEquals("10001", channel.getChannelBean().getAny_app_id());
        assertEquals("20001", channel.getChannelBean().getAny_merchant_id());
        Field url = DpsGlobalSDK.class.getDeclaredField("anySdkUrl");
        url.setAccessible(true);
        // anySdkUrl is private, so reflection is the only way shown to confirm that the configured
        // URL reached the channel instance.
        assertEquals("http://127.0.0.1:18080", url.get(channel));
        // sdkIsDebug "false" reached the SDK through initChannel (the channel's default is true)
        assertFalse(SoltetecApi.getInstance().isDebug());
        // No strawberry_cloud channel is loaded by default. The routing test relies on this when
        // it adds and later removes one.
        assertNull(ChannelManager.getInstance().getChannel("strawberry_cloud"));
    }

    @Test
    public void commandApiHandsTheParametersAsAMapAndRoutesUnlistedCommandsToTheChannel() throws Exception {
        DPSLuaHelper.commandFunction("sendLog", "{\"tag\":\"ChannelLayerTest\",\"msg\":\"hello\"}");
        // sendLog is a listed command: its JSON parameters arrive as a map, and the message is
        // logged under the given tag.
        assertEquals("hello", ShadowLog.getLogsForTag("ChannelLayerTest").get(0).msg);

        // unlisted: DpsGlobalSDK.translate by name, with an empty map (no sourceStr)
        DPSLuaHelper.commandFunction("translate", "");
        idle();
        JSONObject reply = lua("translate");
        assertNotNull(reply);
        assertEquals(10001, reply.getInt("eventType"));

        // a strawberry_cloud channel without the command leaves it to the channel in use
        Field channels = ChannelManager.class.getDeclaredField("mChannels");
        channels.setAccessible(true);
        @SuppressWarnings("unchecked")
        HashMap<String, Channel> loaded = (HashMap<String, Channel>) channels.get(ChannelManager.getInstance());
        loaded.put("strawberry_cloud", new DpsGlobalSDK());
        try {
            Cocos2dxLuaJavaBridge.received.clear();
            DPSLuaHelper.commandFunction("translate", "");
            idle();
            // The command still reaches the channel in use, with the same 10001 reply.
            assertEquals(10001, lua("translate").getInt("eventType"));
        } finally {
            loaded.remove("strawberry_cloud");
        }
    }


    @Test
    public void accountResultsBecomeTheGamesEvents() throws Exception {
        HashMap<String, Object> login = new HashMap<>();
        login.put("uid", "u1");
        login.put("token", "t1");
        login.put("loginType", "2");
        // loginType "2" goes through AccountManager directly. The reply is 1000 as both eventType
        // and statusCode, and uid and token are copied into playerInfo.
        AccountManager.getInstance().login(activity, login);
        idle();
        JSONObject reply = lua("login");
        assertEquals(1000, reply.getInt("eventType"));
        assertEquals(1000, reply.getInt("statusCode"));
        assertEquals("u1", reply.getJSONObject("playerInfo").getString("uid"));
        assertEquals("t1", reply.getJSONObject("playerInfo").getString("token"));

        HashMap<String, Object> other = new HashMap<>();
        other.put("uid", "u2");
        other.put("channel", "gp");
        other.put("packageChannel", "gp_pkg");
        other.put("isNewUser", 1);
        // channel, packageChannel and isNewUser given to switchAccount all appear in playerInfo,
        // under eventType 1003.
        AccountManager.getInstance().switchAccount(activity, other);
        idle();
        reply = lua("switchAccount");
        assertEquals(1003, reply.getInt("eventType"));
        JSONObject player = reply.getJSONObject("playerInfo");
        assertEquals("u2", player.getString("uid"));
        // the switched account carries the same fields as a login
        assertEquals("gp", player.getString("channel"));
        assertEquals("gp_pkg", player.getString("packageChannel"));
        assertEquals(1, player.getInt("isNewUser"));

        AccountManager.getInstance().logout(activity);
        idle();
        assertEquals(1006, lua("logout").getInt("eventType"));

        // logged out: the game's switch is refused with 1005
        Cocos2dxLuaJavaBridge.received.clear();
        // After the logout, a switch from Lua is refused with eventType 1004 and statusCode 1005.
        DPSLuaHelper.commandFunction("switchAccount", "");
        idle();
        reply = lua("switchAccount");
        assertEquals(1004, reply.getInt("eventType"));
        assertEquals(1005, reply.getInt("statusCode"));
    }

    /**
     * Runs every task queued on the main looper. Without this, replies posted there would not yet
     * be in received when they are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
