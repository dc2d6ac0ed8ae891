/*
 * Runs the game's remaining commands end to end, from a command string to what Lua receives, what
 * the backend recorded or which intent, dialog or toast the device showed. Every test gets a fixed
 * ANDROID_ID and a host started freshly in setUp. The recorded server events and the bridge's
 * received list are shared. Because of that, tests count events or compare before and after a
 * command rather than expect exact totals. Helpers at the end search those events and the shadow
 * log, and the last match is the one that counts.
 */
package org.pelnolin.anysdk;

import static org.cocos2dx.lua.GameHost.lua;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.callback.DpsGlobalBaseCallback;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameHost;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.OssApi;
import app.inner.core.util.PrefsStore;
import app.sdk.core.account.RequestManager;
import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

/**
 * The game's other commands (tracking, share, rating, push token, getters, channel commands) from
 * DPSLuaHelper to what Lua receives, the backend records or the device shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {

    /**
     * Started anew in setUp. host.top is the activity that receives results and permission answers
     * and that gets passed as the login context.
     */
    private GameHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID lets the logout event's devId be checked as dev0001 further down.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev0001");
        host = new GameHost();
        host.start();
    }

    @Test
    public void trackCommandsReachTheBackendsAnalyticsAndAnEmptyNameIsDropped() throws Exception {
        // eventValue is itself a JSON string inside the JSON argument, hence the doubled escapes.
        // The backend gets it back as msg, which parses to level 3.
        host.command("appsflyerTrackEvent", "{\"eventName\":\"level_up\",\"eventValue\":\"{\\\"level\\\":\\\"3\\\"}\"}");
        // An empty eventValue reaches the backend as the empty object "{}", as asserted below.
        host.command("firebaseTrackEvent", "{\"eventName\":\"tutorial_done\",\"eventValue\":\"\"}");
        // An empty eventName must not produce an event. The loop below proves it by requiring a
        // non-empty action on every sdk_to_af event.
        host.command("facebookTrackEvent", "{\"eventName\":\"\",\"eventValue\":\"{\\\"a\\\":1}\"}");
        JSONObject appsflyer = gameEvent("level_up");
        assertEquals("appsflyer", appsflyer.getString("status"));
        assertEquals("3", new JSONObject(appsflyer.getString("msg")).getString("level"));
        JSONObject firebase = gameEvent("tutorial_done");
        assertEquals("firebase", firebase.getString("status"));
        assertEquals("{}", firebase.getString("msg"));
        for (Map<String, String> event : GameHost.server().getEvents()) {
            if ("sdk_to_af".equals(event.get("type"))) {
                assertFalse(new JSONObject(event.get("extensionInfo")).getString("action").isEmpty());
            }
        }
    }

    @Test
    public void sdkEventsAndActionsReachTheBackendAndTheInstallIsReportedOnce() throws Exception {
        // setUp's start alone must already have produced init-success and open events.
        assertTrue(count("type", "sdk_initSDKSuccess") > 0);
        assertTrue(count("type", "sdk_open") > 0);

        // a fresh install, then two launches
        PrefsStore.getInstance(app).putInt("isInstall", 0);
        // Resetting isInstall to 0 simulates a fresh install. Two onCreate calls must then add
        // exactly one sdk_install, so a repeated launch reports nothing more.
        int installs = count("type", "sdk_install");
        app.onCreate();
        app.onCreate();
        host.settle(1500);
        assertEquals(installs + 1, count("type", "sdk_install"));

        HashMap<String, Object> account = new HashMap<>();
        account.put("uid", "u1");
        // Logging in at the channel layer first gives the logout command an account to end, so it
        // produces a logout event.
        AccountManager.getInstance().login(host.top, account);
        host.command("logout", "");
        assertTrue(count("type", "sdk_loginLogout") > 0);
        // The most recent actionLogout event is used, because earlier tests may have left others
        // in the shared record.
        Map<String, String> logout = last("sdkActionType", "actionLogout");
        assertEquals("10019", logout.get("sdkActionId"));
        assertEquals("dev0001", logout.get("devId"));
    }

    @Test
    public void textAndUrlShareStartsTheSystemShareAndItsResultReachesLua() throws Exception {
        // With both content and shareUrl given, EXTRA_TEXT is the content, a blank line, then the
        // URL, wrapped in a chooser intent.
        DPSLuaHelper.commandFunction("systemShare", "{\"title\":\"Invite\",\"content\":\"Join me\",\"shareUrl\":\"https://g.example/i\"}");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me\n\nhttps://g.example/i", send.getStringExtra(Intent.EXTRA_TEXT));
        // The chooser's RESULT_OK is delivered to the activity on top. After settling, Lua's
        // shareWithTitle reply carries event type 1000.
        shadowOf(host.top).receiveResult(chooser, Activity.RESULT_OK, null);
        host.settle(300);
        assertEquals(1000, lua("shareWithTitle").getInt("eventType"));

    }

    @Test
    public void imageShareCopiesTheImageIntoTheMediaStoreAndStartsTheSystemShare() throws Exception {
        File image = new File(app.getFilesDir(), "shot.png");
        // The three bytes are arbitrary. The check at the end only needs them to come back
        // unchanged from the media store stream.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Robolectric's media store keeps no files: the test hands it the stream the insert opens
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        Uri inserted = Uri.parse("content://media/external/images/media/1");
        // Any write the share makes to this URI lands in the stored buffer. The asserts then show
        // both that the EXTRA_STREAM is that URI and that the file's bytes were copied.
        shadowOf(app.getContentResolver()).registerOutputStream(inserted, stored);
        DPSLuaHelper.commandFunction("systemShare", "{\"title\":\"Shot\",\"imagePath\":\"" + image.getPath() + "\"}");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(inserted, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new byte[]{1, 2, 3}, stored.toByteArray());
    }

    @Test
    public void shareWithoutContentFailsWith2002AndStartsNothing() throws Exception {
        // A title with no content, URL or image is rejected before any intent is started.
        DPSLuaHelper.commandFunction("shareWithTitle", "{\"title\":\"Invite\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Lua's failure reply is read only after the main looper has run pending tasks. Event type
        // 1001 comes with status code -2002.
        assertEquals(1001, lua("shareWithTitle").getInt("eventType"));
        assertEquals(-2002, lua("shareWithTitle").getInt("statusCode"));
        // A one-element array lets the anonymous listener hand the code back. The assert directly
        // after the call only passes if onFailure ran before exturnFunction returned; otherwise
        // the value would still be 0.
        final int[] failure = new int[1];
        AnyHashMap<String, Object> params = new AnyHashMap<>();
        params.put("title", "Invite");
        DPSAPI.getInstance().exturnFunction("systemShare", params, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> mapParams) {
            }

            @Override
            public void onFailure(int code, String msg) {
                failure[0] = code;
            }
        });
        assertEquals(-2002, failure[0]);
    }

    @Test
    public void storagePermissionGrantRetriesTheShareAndDenialLeadsToTheAppSettings() throws Exception {
        DPSLuaHelper.commandFunction("systemShare", "{\"content\":\"Join me\"}");
        // A share with content only starts the chooser at once. This drains that intent so the
        // next one read comes from the permission retry.
        shadowOf(app).getNextStartedActivity();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // an interrupted request delivers no results
        host.top.onRequestPermissionsResult(1002, storage, new int[0]);
        host.top.onRequestPermissionsResult(1001, storage, new int[0]);
        host.top.onRequestPermissionsResult(1002, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals("Join me", again.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // A denial on the same request code shows an alert with the write-permission text instead
        // of sharing.
        host.top.onRequestPermissionsResult(1002, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(org.cocos2dx.lua.R.string.dpsanysdk_permission_write), shadowOf(dialog).getMessage().toString());
        // The positive button leads to this app's details page in the system settings, addressed
        // as package: plus the package name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void gpScoreAnswersThroughItsCallbackAndReviewOpensTheStorePage() throws Exception {
        // Without the Play Store package installed, onGpScore answers 1001 through its callback.
        // Once com.android.vending is installed, the answer's status is complete.
        host.command("onGpScore", "");
        assertEquals(1001, lua("onGpScore").getInt("eventType"));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        host.command("onGpScore", "");
        assertEquals("complete", lua("onGpScore").getString("status"));

        // With no activity for market: URIs, the review request falls back to opening the store's
        // web page for this package.
        DPSLuaHelper.commandFunction("requestReviewInApp", "");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), web.getDataString());

        ComponentName storeActivity = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(storeActivity);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // Registering an activity that handles VIEW on the market scheme makes the next request
        // use the market: details URI instead.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(storeActivity, market);
        DPSLuaHelper.commandFunction("requestReviewInApp", "");
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void pushTokenReachesLuaWhenTheClientHasOneAndAFailureIsLogged() throws Exception {
        host.command("getPushNotificationDeviceToken", "");
        host.settle(1500);
        // With no token available, the first request ends in a logged failure after the wait
        // rather than a Lua reply.
        assertTrue(logged("DpsGlobalSDK", "Fetching FCM registration token failed"));

        // the client's own store holds a token registered earlier (the FCM service is not reachable)
        Field field = FirebaseMessaging.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // The version code must match the installed package's, as read just above, for the saved
        // token to be the one handed back.
        save.invoke(store, "", app.getString(org.cocos2dx.lua.R.string.gcm_defaultSenderId), "fcm-token-1", version);
        host.command("getPushNotificationDeviceToken", "");
        host.settle(1000);
        assertEquals("fcm-token-1", lua("getPushNotificationDeviceToken").getString("deviceToken"));
    }

    @Test
    public void roleInfosGettersAndInstalledAppsAnswerFromTheChannelAndThePackageManager() throws Exception {
        host.command("getRoleInfos", "{\"playerUrl\":\"https://game.example/roles\"}");
        // getRoleInfos keeps the given playerUrl as the SDK's role-info URL.
        assertEquals("https://game.example/roles", SoltetecApi.getInstance().getRoleInfoUrl());
        // an answer without a role list fails as one
        GameHost.server().failNext(OssApi.roleInfosPath, 1, "success");
        final String[] failed = new String[1];
        RequestManager.getInstance().loadRoleInfos(new DpsGlobalBaseCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String msg) {
                failed[0] = msg;
            }
        }, "1");
        host.settle(1000);
        assertEquals("RoleInfo is null", failed[0]);

        // The getters answer fixed channel values. Game and player id stay 0 because nothing set
        // them in this test.
        assertEquals("dpsGlobal_android", DPSLuaHelper.getChannelID());
        assertEquals("any_sdk_android", DPSLuaHelper.getSdkSource());
        assertEquals(0, DPSLuaHelper.getGameId());
        assertEquals(0, DPSLuaHelper.getPlayerId());
        // the advertising id: Play services can't give one here
        assertEquals("", DPSLuaHelper.getDeviceID());
        host.command("getDeviceID", "");
        assertEquals("", lua("getDeviceID").getString("deviceId"));

        // isInstallApp asks the package manager. Our own package is found, while an unknown name
        // and the empty string are not.
        assertTrue(DPSLuaHelper.isInstallApp(app.getPackageName()));
        assertFalse(DPSLuaHelper.isInstallApp("com.example.absent"));
        assertFalse(DPSLuaHelper.isInstallApp(""));
    }

    @Test
    public void channelCommandsAnswerAsTheChannelDoes() throws Exception {
        // Comparing the bridge's received count before and after shows these four commands send
        // Lua nothing and show no toast.
        int before = Cocos2dxLuaJavaBridge.received.size();
        for (String cmd : new String[]{"exit", "showFloatView", "hideFloatView"}) {
            host.command(cmd, "");
        }
        host.command("reportData", "{\"reportType\":\"enterServer\"}");
        assertEquals(before, Cocos2dxLuaJavaBridge.received.size());
        assertNull(ShadowToast.getLatestToast());

        host.command("checkRealNameAuth", "");
        // checkRealNameAuth answers only with this toast text from the channel.
        assertEquals("没有实现该方法", ShadowToast.getTextOfLatestToast());

        host.command("showBindPhone", "");
        // showBindPhone's answer is the one the bridge holds under logout, with event type 1007
        // and status code 1005.
        JSONObject reply = lua("logout");
        assertEquals(1007, reply.getInt("eventType"));
        assertEquals(1005, reply.getInt("statusCode"));
    }

    /**
     * Returns the extensionInfo of the first sdk_to_af event whose action matches. It throws an
     * AssertionError when none does, so a missing event fails the calling test.
     */
    private static JSONObject gameEvent(String action) throws Exception {
        for (Map<String, String> event : GameHost.server().getEvents()) {
            if ("sdk_to_af".equals(event.get("type"))) {
                JSONObject info = new JSONObject(event.get("extensionInfo"));
                if (action.equals(info.getString("action"))) {
                    return info;
                }
            }
        }
        throw new AssertionError("no event " + action);
    }

    /**
     * Counts recorded events whose value under key equals value. An event lacking the key is not
     * counted, since equals(null) is false.
     */
    private static int count(String key, String value) throws Exception {
        int n = 0;
        for (Map<String, String> event : GameHost.server().getEvents()) {
            if (value.equals(event.get(key))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Collects matches in recorded order and returns the latest. It asserts first, so an absent
     * event fails the test instead of throwing an index error.
     */
    private static Map<String, String> last(String key, String value) throws Exception {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> event : GameHost.server().getEvents()) {
            if (value.equals(event.get(key))) {
                found.add(event);
            }
        }
        assertFalse(found.isEmpty());
        return found.get(found.size() - 1);
    }

    /**
     * Matches a substring of any message under the tag, so a message with extra detail around the
     * text still counts.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
