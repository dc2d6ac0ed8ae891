/*
 * Drives the SDK's login screens through SoltetecApi calls and clicks on their public views. It
 * then checks what each screen shows, the parameters BackendServer last received and the replies
 * Lua got. Each test calls start with its own device id, so the backend's per-device guests do not
 * carry over between tests, and the @After hook empties UserStore and resets the SDK flags.
 * host.settle runs the main looper and launches every activity the code starts, so host.top is the
 * activity launched last. A test must settle after each action that opens a screen or reaches the
 * backend, before it asserts.
 */
package com.soltetec.globalsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.SslErrorHandler;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.soltetec.globalsdk.api.SoltetecApi;

import org.cocos2dx.lua.GameHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import api.OssApi;
import app.inner.core.util.ResourceHelper;
import backend.BackendServer;
import sdk.internal.core.user.UserStore;

/**
 * The login screens (saved-account login, third login, terms/privacy web screen), opened
 * as SoltetecApi opens them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Set by start; host.top tracks the activity GameHost built last, which the tests cast to the
     * screen they expect.
     */
    private GameHost host;
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Boots the game on a fresh ANDROID_ID and keeps the JVM-wide BackendServer for reading
     * request parameters; every test calls it before any other step.
     */
    private void start(String device) throws Exception {
        host = new GameHost();
        host.startOn(device);
        server = GameHost.server();
    }

    /**
     * Reads a public static String field of OssApi by reflection, so a test names an endpoint by
     * its field, for example path("loginPath"), and looks up what BackendServer recorded under it;
     * an unknown field throws NoSuchFieldException.
     */
    private String path(String field) throws Exception {
        return (String) OssApi.class.getField(field).get(null);
    }

    /**
     * Resolves a drawable id by name so it can be compared with the id a view's background was
     * created from.
     */
    private int drawable(String name) {
        return ResourceHelper.getDrawableRes(app, name);
    }

    /**
     * Compares backgrounds by the resource id Robolectric's shadow records for the drawable, since
     * the drawable objects themselves cannot be compared directly.
     */
    private static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @After
    public void leaveNoAccount() {
        // Runs after every test, pass or fail, because UserStore and SoltetecApi are singletons
        // that outlive the test method.
        GameHost.leaveNoAccount();
    }

    @Test
    public void savedAccountScreenShowsTheNewestListsAllAndLogsTheChosenOneIn() throws Exception {
        start("dev-saved");
        // The login command leaves a guest of this device logged in; its aid is kept as the older
        // of two accounts.
        host.command("login", "{}");
        String first = UserStore.getInstance().getCurrentUser().getAid();
        // Registering a second account makes it current, so UserStore now holds two accounts and
        // the newest is the current one.
        SoltetecApi.getInstance().accountRegiest(1);
        host.settle(1500);
        String newest = UserStore.getInstance().getCurrentUser().getAid();

        // The saved-account screen opens on the newest account, with a time in yyyy-MM-dd HH:mm
        // form and the guest type icon.
        SoltetecApi.getInstance().uiLogin();
        host.settle(300);
        DpsLoginActivity login = (DpsLoginActivity) host.top;
        assertEquals(newest, login.nameText.getText().toString());
        assertTrue(login.roleText.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(drawable("dpsglobal_icon_guest"), backgroundRes(login.userTypeIcon));

        // the drop-down lists every stored account; choosing one shows it
        login.showMoreIcon.performClick();
        host.settle(300);
        // getTokenPopup is a static accessor for the drop-down; item 1 of its 2 rows is the older
        // account, and clicking it fills nameText and closes the popup.
        assertTrue(DpsLoginActivity.getTokenPopup(login).isShowing());
        assertEquals(2, login.tokenRecyclerView.getAdapter().getItemCount());
        login.tokenRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(first, login.nameText.getText().toString());
        assertTrue(!DpsLoginActivity.getTokenPopup(login).isShowing());

        // "other ways" opens the third-login screen
        login.otherWaysText.performClick();
        host.settle(300);
        // DpsLoginNewActivity is launched on top, but the saved-account screen is not finished, so
        // its login button is still clicked below.
        assertTrue(host.top instanceof DpsLoginNewActivity);

        // login logs the chosen account in and closes the screen
        login.loginButton.performClick();
        // The screen finishes at once, before the login request completes; the settle that follows
        // lets the request reach BackendServer.
        assertTrue(login.isFinishing());
        host.settle(1500);
        // Both the aid sent to the login endpoint and the current user are the chosen older
        // account, not the newest one; Lua then receives a login reply with eventType 1000.
        assertEquals(first, server.lastParams(path("loginPath")).get("aid"));
        assertEquals(first, UserStore.getInstance().getCurrentUser().getAid());
        assertEquals(1000, GameHost.lua("login").getInt("eventType"));
    }

    @Test
    public void thirdLoginScreenMarksTheLastTypeAndItsGuestButtonReusesTheStoredGuest() throws Exception {
        start("dev-third");
        host.command("login", "{}");
        String guest = UserStore.getInstance().getCurrentUser().getAid();
        // The saved-account screen is opened first so the test can check that a login from the
        // third-login screen also finishes the screen beneath it.
        SoltetecApi.getInstance().uiLogin();
        host.settle(300);
        DpsLoginActivity saved = (DpsLoginActivity) host.top;
        SoltetecApi.getInstance().uiLoginNew();
        host.settle(300);
        DpsLoginNewActivity screen = (DpsLoginNewActivity) host.top;
        // After a guest login only the guest "last login" marker is visible; the Google and
        // Facebook markers are GONE.
        assertEquals(View.VISIBLE, screen.findViewById(ResourceHelper.getViewId(app, "tv_last_login_guest")).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ResourceHelper.getViewId(app, "tv_last_login_gp")).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ResourceHelper.getViewId(app, "tv_last_login_fb")).getVisibility());

        // starting a login closes the stacked screens
        screen.guestLoginButton.performClick();
        // One click finishes both the third-login screen and the saved-account screen stacked
        // under it.
        assertTrue(screen.isFinishing());
        assertTrue(saved.isFinishing());
        host.settle(1500);
        // The stored guest's aid is reused rather than a new guest being created, and it is sent
        // with bindType "0".
        assertEquals(guest, server.lastParams(path("loginPath")).get("aid"));
        assertEquals("0", server.lastParams(path("loginPath")).get("bindType"));
    }

    @Test
    public void withNoStoredGuestTheGuestButtonAsksTheBackendForThisDevicesGuest() throws Exception {
        // Nothing is logged in on this device, so UserStore is empty when the guest button is
        // pressed.
        start("dev-third-new-guest");
        SoltetecApi.getInstance().uiLoginNew();
        host.settle(300);
        ((DpsLoginNewActivity) host.top).guestLoginButton.performClick();
        // The longer settle covers both the guess-account request and the registration that
        // follows it.
        host.settle(2000);
        assertNotNull(server.lastParams(path("guessAccountPath")));
        // none on the server either: a new guest is registered and stored
        assertEquals(1, UserStore.getInstance().size());
        // Exactly one account ends up stored, and BackendServer marks it as a guest.
        assertTrue(server.getAccount(UserStore.getInstance().getCurrentUser().getAid()).guest);
    }

    @Test
    public void googleAndFacebookButtonsStartTheirSignIn() throws Exception {
        start("dev-third-sign-in");
        SoltetecApi.getInstance().uiLoginNew();
        host.settle(300);
        DpsLoginNewActivity screen = (DpsLoginNewActivity) host.top;
        // The started intent is read straight after the click: a settle would hand it to
        // GameHost.launch and consume it. The screen also finishes as sign-in begins.
        screen.googleLoginButton.performClick();
        Intent google = shadowOf(app).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), google.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A fresh third-login screen is opened, because the first one finished when Google sign-in
        // started.
        SoltetecApi.getInstance().uiLoginNew();
        host.settle(300);
        ((DpsLoginNewActivity) host.top).facebookLoginButton.performClick();
        // Again read before any settle could consume the intent.
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    }

    @Test
    public void termsLinkOpensTheWebScreenWhichFallsBackToTheBundledPageAndCloses() throws Exception {
        start("dev-web");
        SoltetecApi.getInstance().uiLoginNew();
        host.settle(300);
        DpsLoginNewActivity screen = (DpsLoginNewActivity) host.top;
        // The privacy text carries exactly two ClickableSpans: index 0 opens the terms and index 1
        // the privacy policy, as the titles checked below show.
        ClickableSpan[] links = ((Spanned) screen.privacyTextView.getText()).getSpans(0, screen.privacyTextView.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[1].onClick(screen.privacyTextView);
        host.settle(300);
        DpsGlobalWebActivity privacy = (DpsGlobalWebActivity) host.top;
        assertEquals("Privacy Policy", privacy.headView.titleView.getText().toString());
        // The web screen first loads the URL from the privacyPolicyUrl string resource.
        assertEquals(app.getString(ResourceHelper.getStringId(app, "privacyPolicyUrl")), shadowOf(privacy.webView).getLastLoadedUrl());

        links[0].onClick(screen.privacyTextView);
        host.settle(300);
        DpsGlobalWebActivity terms = (DpsGlobalWebActivity) host.top;
        assertEquals("Terms and Condition", terms.headView.titleView.getText().toString());
        String url = app.getString(ResourceHelper.getStringId(app, "userAgreementUrl"));
        assertEquals(url, shadowOf(terms.webView).getLastLoadedUrl());
        // the page never finishes loading here: after 2 s the bundled page takes its place
        host.settle(2500);
        // The bundled page is named by the text after the URL's last slash, so a URL ending in
        // a/b.html falls back to the asset b.html.
        String page = url.substring(url.lastIndexOf('/') + 1);
        assertEquals("file:///android_asset/" + page, shadowOf(terms.webView).getLastLoadedUrl());
        // Opening and closing the asset proves the fallback page exists in the app's assets; a
        // missing file throws IOException and fails the test.
        terms.getAssets().open(page).close();

        // a certificate that fails its check is refused, whichever button is tapped
        boolean[] proceededCancelled = {false, false};
        // Records which of proceed and cancel the web view's client calls.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceededCancelled[0] = true;
            }

            @Override
            public void cancel() {
                proceededCancelled[1] = true;
            }
        };
        // A certificate whose issuer and subject are the same name, reported below as
        // SSL_UNTRUSTED.
        SslCertificate certificate = new SslCertificate("CN=untrusted", "CN=untrusted", new Date(), new Date());
        // The error goes straight to the web view's own client, which shows an AlertDialog; its
        // positive button is then tapped.
        shadowOf(terms.webView).getWebViewClient().onReceivedSslError(terms.webView, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, url));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(100);
        // Even the positive button ends in cancel and never in proceed.
        assertFalse(proceededCancelled[0]);
        assertTrue(proceededCancelled[1]);

        terms.headView.closeButton.performClick();
        // The header's close button finishes the web screen.
        assertTrue(terms.isFinishing());
    }
}
