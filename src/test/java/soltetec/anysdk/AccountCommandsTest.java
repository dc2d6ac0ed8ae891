/*
 * Drives the account commands end to end under Robolectric, on SDK level 35. Each test first calls
 * start, which boots the program through GameHost for one device and keeps the host, the game
 * activity and the backend server. Commands go in through host.command or direct SDK calls, and
 * the server can be armed with failNext to fail a path once. Results are checked in the JSON
 * recorded by Cocos2dxLuaJavaBridge, read back with GameHost.lua, and in UserStore, AccountManager
 * and the server's account table. forget clears the recorded replies between steps, and
 * freshProcess resets the static instances after each test.
 */
package soltetec.anysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.soltetec.globalsdk.api.SoltetecAiHelp;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.ui.DpsLoginActivity;
import com.soltetec.globalsdk.ui.DpsLoginNewActivity;
import com.soltetec.globalsdk.ui.view.SwitchGuestDialog;
import com.soltetec.globalsdk.userinfo.DpsUserModel;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameHost;
import org.json.JSONObject;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import api.OssApi;
import api.RetrofitClient;
import app.account.ActivityStackManager;
import app.billing.PayManager;
import app.inner.core.track.EventTracker;
import app.inner.core.util.PrefsStore;
import app.inner.core.util.ResourceHelper;
import app.sdk.core.account.RequestManager;
import app.ui.account.AgreementDialog;
import backend.BackendServer;
import sdk.internal.core.user.UserStore;
import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.api.bridge.DPSPlatformBridge;
import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.common.base.cache.BaseCache;
import soltetec.anysdk.common.channel.ChannelManager;

/**
 * The account commands (login, logout, switchAccount, Google/Facebook, the -108 and -55 dialogs,
 * getBindInfo) from the game's Lua command to the JSON that Lua receives, with
 * the program started through GameHost against the backend stand-in. Each test is a device of its
 * own (its ANDROID_ID), since the backend keeps its guests per device for the whole JVM; after
 * each test the program's singletons start over, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountCommandsTest {

    /**
     * Created in start. It carries commands into the program, and its top field and settle method
     * are how the tests observe screens and wait for work.
     */
    private GameHost host;
    /**
     * The activity that startOn returns. Google sign-in results are delivered to it.
     */
    private Activity game;
    /**
     * The backend from GameHost.server(). Its accounts, last request parameters and armed failures
     * are what the assertions compare against.
     */
    private BackendServer server;

    /**
     * Must run first in every test. The final forget drops whatever startup sent to Lua, so
     * lookups only see replies from the test's own commands.
     */
    private void start(String device) throws Exception {
        host = new GameHost();
        game = host.startOn(device);
        server = GameHost.server();
        forget();
    }

    /**
     * A new process for the next test: the singletons that a JVM keeps between tests (and that hold
     * this test's application, preferences and login state) start over with the next application.
     */
    @After
    public void freshProcess() throws Exception {
        // Every class here keeps its own instance in a static field, and those instances hold the
        // previous application's context, preferences and login state.
        Class<?>[] singletons = {SoltetecApi.class, RequestManager.class, UserStore.class, PrefsStore.class,
                AccountManager.class, DPSAPI.class, DPSPlatformBridge.class, DPSLuaHelper.class, ChannelManager.class,
                BaseCache.class, PayManager.class, EventTracker.class, RetrofitClient.class, SoltetecAiHelp.class,
                ActivityStackManager.class};
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is exactly the declaring class are nulled, which
                // targets the instance holders. Other static state in these classes is left as it
                // is.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Forgets what Lua received so far. */
    private static void forget() {
        synchronized (Cocos2dxLuaJavaBridge.received) {
            Cocos2dxLuaJavaBridge.received.clear();
        }
    }

    /** Logs in as a new guest of the device and returns the reply Lua received. */
    private JSONObject loginGuest() throws Exception {
        // Used by tests that need an existing session. It asserts eventType 1000 and then clears
        // the replies, so later GameHost.lua calls only see what came after the login.
        host.command("login", "");
        JSONObject login = GameHost.lua("login");
        assertEquals(1000, login.getInt("eventType"));
        forget();
        return login;
    }

    private static DpsUserModel stored() {
        return UserStore.getInstance().getCurrentUser();
    }

    private static void click(Dialog dialog, String viewName) {
        // View ids are resolved by resource name through ResourceHelper, so the names must match
        // the layout ids the dialogs use.
        dialog.findViewById(ResourceHelper.getViewId(dialog.getContext(), viewName)).performClick();
    }

    @Test
    public void loginRegistersGuestThenLogsInStoredAccount() throws Exception {
        start("dev-login");
        // The account count is taken before the first login, so the test can show that exactly one
        // guest is registered and none on the second run.
        int before = server.getAccounts().size();

        // a release build (sdkIsDebug false) writes none of its requests and answers out
        PrintStream out = System.out;
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Autoflush is on so everything printed during the command lands in the buffer. The
        // finally block restores System.out even if the command throws.
        System.setOut(new PrintStream(written, true));
        try {
            host.command("login", "");
        } finally {
            System.setOut(out);
        }
        // The registration path must never appear in what was printed.
        assertFalse(written.toString().contains(OssApi.registPath));
        JSONObject first = GameHost.lua("login");
        assertEquals(1000, first.getInt("eventType"));
        // a guest was registered and stored, and its SDK token exchanged at anySdkUrl + "/login/"
        assertEquals(before + 1, server.getAccounts().size());
        DpsUserModel guest = stored();
        assertEquals("0", guest.getLoginType());
        // The token kept locally is the same one the server recorded for that aid.
        assertEquals(server.getAccount(guest.getAid()).token, guest.getToken());
        Map<String, String> exchange = server.lastParams("/login/");
        assertEquals(guest.getAid(), exchange.get("uid"));
        assertEquals(guest.getToken(), exchange.get("token"));
        // Lua gets the channel backend's uid and token, not the SDK's
        JSONObject player = first.getJSONObject("playerInfo");
        // The test only checks that the uid Lua receives differs from the SDK aid, starts with "8"
        // and comes with a non-empty token.
        assertNotEquals(guest.getAid(), player.getString("uid"));
        assertTrue(player.getString("uid").startsWith("8"));
        assertFalse(player.getString("token").isEmpty());
        assertTrue(player.getBoolean("loginState"));

        // second run: the stored account logs in, no new guest
        forget();
        host.command("login", "");
        JSONObject second = GameHost.lua("login");
        assertEquals(1000, second.getInt("eventType"));
        // On the second run the stored aid is sent to the login path. The account count stays at
        // before + 1, and Lua gets the same channel uid as the first time.
        assertEquals(guest.getAid(), server.lastParams(OssApi.loginPath).get("aid"));
        assertEquals(before + 1, server.getAccounts().size());
        assertEquals(player.getString("uid"), second.getJSONObject("playerInfo").getString("uid"));

    }

    @Test
    public void loginBeforeInitFirstInitialisesWithTheChannelsSdkInfo() throws Exception {
        start("dev-login-early");
        // mInitState is private, so it is set to false by reflection. initAnyInfo with empty
        // values then blanks the SDK URL. The URL assertion can pass only if login reinitialises
        // from the channel config before logging in.
        Field initState = DPSAPI.class.getDeclaredField("mInitState");
        initState.setAccessible(true);
        initState.set(DPSAPI.getInstance(), false);
        AnyConfig.initAnyInfo("", "", "", null, null);
        host.command("login", "");
        assertEquals("http://127.0.0.1:18080", AnyConfig.getAnySdkUrl());
        assertEquals(1000, GameHost.lua("login").getInt("eventType"));
    }

    @Test
    public void loginFindsTheDevicesAccountOnTheServer() throws Exception {
        start("dev-login-server");
        // the device had a guest before (another install): the backend holds it, nothing is stored
        String aid = postToServer(OssApi.registPath, "devId=dev-login-server&isConfirm=1").getJSONObject("data").getString("aid");
        int before = server.getAccounts().size();

        host.command("login", "");
        assertEquals(1000, GameHost.lua("login").getInt("eventType"));
        // An unchanged account count means login found the device's existing guest instead of
        // registering another one.
        assertEquals(before, server.getAccounts().size());
        assertEquals(aid, server.lastParams(OssApi.loginPath).get("aid"));
        assertEquals(aid, stored().getAid());
    }

    @Test
    public void backendRefusalReachesLuaAs1001() throws Exception {
        start("dev-login-refused");
        // The next registration fails with code -50. Lua receives 1001 as both eventType and
        // statusCode, with the server's message passed through.
        server.failNext(OssApi.registPath, -50, "refused");
        host.command("login", "");
        JSONObject login = GameHost.lua("login");
        assertEquals(1001, login.getInt("eventType"));
        assertEquals(1001, login.getInt("statusCode"));
        assertEquals("refused", login.getString("msg"));
        // A failed registration stores no user and leaves the login state false.
        assertEquals(0, UserStore.getInstance().size());
        assertFalse(AccountManager.getInstance().getLoginState());

        // the channel's token exchange refused: the game hears of it as well
        forget();
        // This time the guest is registered, but the next exchange on the channel path "/login/"
        // is refused. Lua still receives 1001 and the message, and the login state stays false.
        server.failNext("/login/", -4, "token refused");
        host.command("login", "");
        login = GameHost.lua("login");
        assertEquals(1001, login.getInt("eventType"));
        assertEquals("token refused", login.getString("msg"));
        assertFalse(AccountManager.getInstance().getLoginState());
    }

    @Test
    public void logoutClearsLoginAndNextLoginOpensScreens() throws Exception {
        start("dev-logout");
        // not logged in yet: the code's 1005 path
        host.command("logout", "");
        assertEquals(1005, GameHost.lua("logout").getInt("statusCode"));
        assertEquals(1007, GameHost.lua("logout").getInt("eventType"));
        loginGuest();

        host.command("logout", "");
        assertEquals(1006, GameHost.lua("logout").getInt("eventType"));
        assertFalse(AccountManager.getInstance().getLoginState());

        host.command("login", "");
        // After an explicit logout, login does not reuse the stored account. It opens
        // DpsLoginActivity and sends Lua no login reply.
        assertTrue(host.top instanceof DpsLoginActivity);
        assertNull(GameHost.lua("login"));
    }

    @Test
    public void switchAccountOpensScreensAndNewGuestReachesLuaAs1003() throws Exception {
        start("dev-switch");
        // A switch before any login is refused with statusCode 1005 and eventType 1004.
        host.command("switchAccount", "");
        JSONObject refused = GameHost.lua("switchAccount");
        assertEquals(1005, refused.getInt("statusCode"));
        assertEquals(1004, refused.getInt("eventType"));

        String oldAid = loginGuest().getJSONObject("playerInfo").getString("uid");
        host.command("switchAccount", "");
        // A switch while logged in first reports a logout, 1006 under the logout key, and then
        // shows the login screen.
        assertEquals(1006, GameHost.lua("logout").getInt("eventType"));
        assertTrue(host.top instanceof DpsLoginActivity);

        // the user center's new guest: a registration with the switch flag
        forget();
        // accountRegiest(1) is called as the user center would call it. settle(1500) comes before
        // Lua's replies are read.
        SoltetecApi.getInstance().accountRegiest(1);
        host.settle(1500);
        JSONObject switched = GameHost.lua("switchAccount");
        assertEquals(1003, switched.getInt("eventType"));
        assertNotEquals(oldAid, switched.getJSONObject("playerInfo").getString("uid"));
        // The new guest reaches Lua only as a 1003 switchAccount reply with a different uid, never
        // as a login reply, and the login state ends true.
        assertNull(GameHost.lua("login"));
        assertTrue(AccountManager.getInstance().getLoginState());
    }

    /** The Intent that Google's sign-in activity returns. */
    private static Intent googleResult(GoogleSignInAccount account, Status status) {
        Intent data = new Intent();
        data.putExtra("googleSignInAccount", account);
        data.putExtra("googleSignInStatus", status);
        return data;
    }

    /** Starts Google sign-in as the third-login screen does, and answers it with data. */
    private void googleSignIn(Intent data) {
        SoltetecApi.getInstance().loginGoogle();
        // Takes the request that loginGoogle started for a result on the game activity and the
        // next activity started on the application. It then answers the request with RESULT_OK and
        // the given data. Success or cancellation is carried only by the status inside the data.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, data);
        host.settle(1500);
    }

    @Test
    public void googleSignInResultLogsInOrReopensThirdLogin() throws Exception {
        start("dev-google");
        loginGuest();
        // The account is built from JSON that holds the id, a token id, a display name and an
        // expiry in epoch seconds one hour ahead, so the account is not already expired.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject()
                .put("id", "g-1001").put("tokenId", "google-id-token").put("displayName", "Gina")
                .put("photoUrl", "https://example.org/gina.png").put("expirationTime", "" + (System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "g-1001").put("grantedScopes", new org.json.JSONArray()).toString());

        googleSignIn(googleResult(account, Status.RESULT_SUCCESS));
        JSONObject login = GameHost.lua("login");
        assertEquals(1000, login.getInt("eventType"));
        // The Google account id is sent as thirdUid. The stored user gets loginType "3", the
        // display name, the third uid and the server's token for its aid.
        assertEquals("g-1001", server.lastParams(OssApi.thirdLoginPath).get("thirdUid"));
        DpsUserModel user = stored();
        assertEquals("3", user.getLoginType());
        assertEquals("Gina", user.getUserName());
        assertEquals("g-1001", user.getThirdUid());
        assertEquals(server.getAccount(user.getAid()).token, user.getToken());

        // a cancelled sign-in reopens the third-login screen
        forget();
        // With no account and a non-success status, the third-login screen comes back and Lua gets
        // no login reply.
        googleSignIn(googleResult(null, new Status(12501)));
        assertTrue(host.top instanceof DpsLoginNewActivity);
        assertNull(GameHost.lua("login"));

        // the backend's -107 shows the token dialog instead of a result
        server.failNext(OssApi.thirdLoginPath, -107, "third check failed");
        googleSignIn(googleResult(account, Status.RESULT_SUCCESS));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SwitchGuestDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(GameHost.lua("login"));
    }

    @SuppressWarnings("unchecked")
    private static FacebookCallback<LoginResult> registeredFacebookCallback() throws Exception {
        // The callback registered with the callback manager is reached by reflection: the first
        // value of its private callbacks map, then the FacebookCallback held in that wrapper's
        // val$callback field. This assumes exactly one registration, because only the first value
        // is taken.
        Field callbacks = SoltetecApi.getInstance().callbackManager.getClass().getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        Object loginCallback = ((Map<Integer, Object>) callbacks.get(SoltetecApi.getInstance().callbackManager)).values().iterator().next();
        Field inner = loginCallback.getClass().getDeclaredField("val$callback");
        inner.setAccessible(true);
        return (FacebookCallback<LoginResult>) inner.get(loginCallback);
    }

    @Test
    public void facebookLoginResultLogsInOrReopensThirdLogin() throws Exception {
        start("dev-facebook");
        loginGuest();
        FacebookCallback<LoginResult> callback = registeredFacebookCallback();
        // The access token belongs to user id "fb-2002" and expires an hour from now (3_600_000
        // ms), so it is accepted as current.
        AccessToken token = new AccessToken("fb-access-token", "1234567890", "fb-2002",
                Collections.singleton("public_profile"), null, null, null,
                new Date(System.currentTimeMillis() + 3600_000), new Date(), null);

        // A successful result sends thirdUid "fb-2002" and stores the user with loginType "1".
        callback.onSuccess(new LoginResult(token, Collections.singleton("public_profile"), Collections.<String>emptySet()));
        host.settle(1500);
        assertEquals(1000, GameHost.lua("login").getInt("eventType"));
        assertEquals("fb-2002", server.lastParams(OssApi.thirdLoginPath).get("thirdUid"));
        assertEquals("1", stored().getLoginType());
        assertEquals("fb-2002", stored().getThirdUid());

        forget();
        // Cancelling leaves the user on DpsLoginNewActivity with no reply to Lua.
        callback.onCancel();
        host.settle(500);
        assertTrue(host.top instanceof DpsLoginNewActivity);
        assertNull(GameHost.lua("login"));
    }

    @Test
    public void tokenExpiredDialogOpensThirdLoginOrSavedAccountLogin() throws Exception {
        start("dev-dialog-108");
        loginGuest();
        // A -108 answer on the login path sends Lua 1001 and shows a SwitchGuestDialog. Its ensure
        // button closes the dialog and opens DpsLoginNewActivity, and its cancel button, tried on
        // a second -108 below, opens DpsLoginActivity.
        server.failNext(OssApi.loginPath, -108, "token expired");
        host.command("login", "");
        assertEquals(1001, GameHost.lua("login").getInt("eventType"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SwitchGuestDialog);
        click(dialog, "btn_create_hint_ensure");
        host.settle(300);
        assertTrue(host.top instanceof DpsLoginNewActivity);
        assertFalse(dialog.isShowing());

        server.failNext(OssApi.loginPath, -108, "token expired");
        host.command("login", "");
        dialog = ShadowDialog.getLatestDialog();
        click(dialog, "btn_create_hint_cancel");
        host.settle(300);
        assertTrue(host.top instanceof DpsLoginActivity);
    }

    @Test
    public void publicDialogAgreeLogsOut() throws Exception {
        start("dev-dialog-55");
        loginGuest();
        server.failNext(OssApi.loginPath, -55, "banned");
        host.command("login", "");
        // A -55 answer sends Lua nothing until the user acts. Only the agreement button, through
        // the AgreementDialog, produces the 1006 logout and clears the login state.
        assertNull(GameHost.lua("login"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        click(dialog, "global_notification_agreed");
        host.settle(300);
        assertEquals(1006, GameHost.lua("logout").getInt("eventType"));
        assertFalse(AccountManager.getInstance().getLoginState());
        assertFalse(dialog.isShowing());
    }

    /** Sets up what the backend holds, as another client of it would (a form POST). */
    private JSONObject postToServer(String path, String form) throws Exception {
        // A plain HttpURLConnection is used rather than the SDK's client, so the setup changes
        // only the server and not the app's state.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Code 1 is required, so a failed setup stops the test here instead of surfacing later
            // as a confusing assertion.
            assertEquals(1, answer.getInt("code"));
            return answer;
        }
    }

    @Test
    public void getBindInfoAnswersTheBackendsBindFlags() throws Exception {
        start("dev-bind");
        loginGuest();
        host.command("getBindInfo", "");
        JSONObject none = GameHost.lua("queryUserBindingInfo");
        assertEquals(1000, none.getInt("eventType"));
        assertFalse(none.getBoolean("isBindFacebook"));
        assertFalse(none.getBoolean("isBindGoogle"));

        // A bind with bindType=1 for the stored aid makes getBindInfo report isBindFacebook true
        // and the other flags false. It also updates the locally stored user's flag.
        postToServer(OssApi.bindPath, "aid=" + stored().getAid() + "&bindType=1&thirdUid=fb-3003&thirdToken=t");
        host.command("getBindInfo", "");
        JSONObject bound = GameHost.lua("queryUserBindingInfo");
        assertTrue(bound.getBoolean("isBindFacebook"));
        assertFalse(bound.getBoolean("isBindGoogle"));
        assertFalse(bound.getBoolean("isBindAppale"));
        assertTrue(stored().isBindFacebook());
    }
}
