/*
 * Runs the language commands from a command string to Lua's reply, the request the backend
 * recorded, the saved language and the help session. setUp starts a host with a fixed ANDROID_ID.
 * The setLanguage command sets the SDK language that later translate, help and SDK screens use,
 * and the saved value must survive an application restart. The help session is read back from the
 * last matching log line.
 */
package org.pelnolin.anysdk;

import static org.cocos2dx.lua.GameHost.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.LocaleList;
import android.provider.Settings;

import com.soltetec.globalsdk.api.SoltetecAiHelp;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.ui.base.DpsLanguageActivity;
import com.soltetec.globalsdk.utils.DpsUtil;

import org.cocos2dx.lua.GameHost;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Locale;

import soltetec.anysdk.api.account.AccountManager;

/**
 * The game's language commands (translate, languages, the customer-service help) from
 * DPSLuaHelper.commandFunction to what Lua receives, the backend answers and the help is given.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageCommandsTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        // Fixes the device id before the host starts, so each test begins from the same device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "lang0001");
        host = new GameHost();
        host.start();
    }

    @Test
    public void translateAnswersTheBackendsTranslationIntoTheSdkLanguageOr10001() throws Exception {
        host.command("setLanguage", "{\"language\":\"ja\"}");
        host.command("translate", "{\"sourceStr\":\"hello\"}");
        JSONObject reply = lua("translate");
        assertEquals(1000, reply.getInt("eventType"));
        // The backend's translation is the text prefixed with the target language in brackets. It
        // follows the language just set (ja), and the reply carries event type 1000.
        assertEquals("[ja] hello", reply.getString("eventValues"));
        // The source text is sent as the text parameter of the detectTranslate request.
        assertEquals("hello", GameHost.server().lastParams("ossdk/common/detectTranslate").get("text"));

        GameHost.server().failNext("ossdk/common/detectTranslate", -50, "busy");
        host.command("translate", "{\"sourceStr\":\"hello\"}");
        reply = lua("translate");
        // When that request fails (here code -50 with message busy), Lua gets event type 10001 and
        // the backend's message as eventValues.
        assertEquals(10001, reply.getInt("eventType"));
        assertEquals("busy", reply.getString("eventValues"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void osLanguageAndLocalLanguagesAnswerChineseAsZh() throws Exception {
        host.command("getCurrentOSLanguage", "");
        // A zh-CN system locale is reported simply as zh.
        assertEquals("zh", lua("getCurrentOSLanguage").getString("language"));
        host.command("getLocalLanguages", "");
        JSONObject reply = lua("getLocalLanguages");
        assertEquals(1000, reply.getInt("eventType"));
        // The local languages come as a JSON array string in this fixed order, with zh first.
        assertEquals("[\"zh\",\"zh-TW\",\"en\",\"ja\"]", reply.getString("localeList"));
    }

    @Test
    public void setLanguageIsSavedAsZhCnAndSurvivesARestartIntoTheSdkScreens() throws Exception {
        host.command("setLanguage", "{\"language\":\"zh\"}");
        Application app = RuntimeEnvironment.getApplication();
        // Setting zh is stored in the expanded form zh-CN, both in the saved app language and in
        // the SDK's language.
        assertEquals("zh-CN", DpsUtil.loadAppLanguage(app));
        assertEquals("zh-CN", SoltetecApi.getInstance().getSdkLanguage());

        // a new process starts in the system's language; the application reads the saved one
        LocaleList.setDefault(new LocaleList(Locale.US));
        // The application's onCreate runs again with the default locale now US English. The SDK
        // language must still come from the saved zh-CN, not from the system.
        app.onCreate();
        assertEquals("zh-CN", SoltetecApi.getInstance().getSdkLanguage());
        SoltetecApi.getInstance().uiLoginNew();
        host.settle(500);
        assertTrue(host.top instanceof DpsLanguageActivity);
        // The SDK's login flow opens its language activity with resources configured for
        // simplified Chinese.
        assertEquals(Locale.SIMPLIFIED_CHINESE, host.top.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void aiHelpGetsRoleTagsAndDataInTheSdkLanguageAndLogoutForgetsThem() throws Exception {
        host.command("setLanguage", "{\"language\":\"zh\"}");
        // userTags arrives as a bracketed list and customData as a JSON string. The session holds
        // the tags without brackets and customData as a parsed object with level 7.
        host.command("openAIHelpElva", "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s9\","
                + "\"userTags\":\"[vip,pay]\",\"customData\":\"{\\\"level\\\":7}\"}");
        JSONObject session = lastHelpSession();
        assertEquals("r1", session.getString("roleId"));
        assertEquals("Ann", session.getString("roleName"));
        assertEquals("s9", session.getString("serverId"));
        assertEquals("vip,pay", session.getString("userTags"));
        assertEquals(7, session.getJSONObject("customData").getInt("level"));
        // The help session gets the SDK language in underscore form, zh_CN, not zh-CN.
        assertEquals("zh_CN", session.getString("language"));

        // logged in at the channel layer (the channel's own login is the account jobs' test)
        HashMap<String, Object> account = new HashMap<>();
        account.put("uid", "u1");
        account.put("token", "t1");
        AccountManager.getInstance().login(host.top, account);
        // Logging out after a channel-layer login answers 1006. Reopening the help afterwards must
        // start a session with no roleId, so the earlier role is gone.
        host.command("logout", "");
        assertEquals(1006, lua("logout").getInt("eventType"));
        SoltetecAiHelp.getInstance().openAIHelpElva();
        assertFalse(lastHelpSession().has("roleId"));
    }

    /** The help stand-in logs the conversation that the service would open. */
    private static JSONObject lastHelpSession() throws Exception {
        // Scans the whole shadow log and keeps the last line with the conversation prefix, parsing
        // the rest as JSON. It fails the test if no such line exists.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("AIHelp conversation: ")) {
                last = item.msg.substring("AIHelp conversation: ".length());
            }
        }
        assertNotNull(last);
        return new JSONObject(last);
    }
}
