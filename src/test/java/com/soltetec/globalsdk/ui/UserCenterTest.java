/*
 * Drives the user center the way the game does: a login command, then showUserCenter, then clicks
 * on the fragment's rows, its dialogs and the bind page. Each test checks the views, the
 * parameters BackendServer last received, the stored user and the replies sent to Lua. Row
 * positions stay fixed throughout: 0 is bind, 1 is new guest or switch to guest, and 2 is delete
 * or recover. Google sign-in answers are handed in through SoltetecApi.onActivityResult, so no
 * real sign-in runs. Each test uses its own device id, and @After clears the SDK singletons.
 */
package com.soltetec.globalsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.ui.view.AccountBindFragment;
import com.soltetec.globalsdk.ui.view.UserCenterFragment;
import com.soltetec.globalsdk.userinfo.DpsUserModel;

import org.cocos2dx.lua.GameHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

import api.OssApi;
import app.inner.core.util.ResourceHelper;
import backend.BackendServer;
import sdk.internal.core.user.UserStore;

/**
 * The user center with its bind rows, guest dialogs and delete/recover dialogs, opened by the
 * game's showUserCenter command against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private GameHost host;
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Logged in as a new guest of the device. */
    private void start(String device) throws Exception {
        host = new GameHost();
        host.startOn(device);
        server = GameHost.server();
        // The login command leaves a logged-in guest of the device, which every test in this class
        // starts from.
        host.command("login", "{}");
    }

    private UserCenterFragment openUserCenter() {
        // The command's settle launches DpsUserCenterActivity, so host.top is that activity when
        // read; its fragment sits in content_layout.
        host.command("showUserCenter", "{}");
        DpsUserCenterActivity center = (DpsUserCenterActivity) host.top;
        return (UserCenterFragment) center.getSupportFragmentManager().findFragmentById(id("content_layout"));
    }

    private int id(String name) {
        return ResourceHelper.getViewId(app, name);
    }

    /**
     * Expected titles come from the SDK's own localizer, so they match whatever text the screen
     * chose.
     */
    private String string(String name) {
        return ResourceHelper.getLocalizedString(app, name);
    }

    private static String path(String field) throws Exception {
        return (String) OssApi.class.getField(field).get(null);
    }

    private static View row(UserCenterFragment center, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // throw NullPointerException here.
        return center.functionList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowTitle(UserCenterFragment center, int position, String view) {
        return ((TextView) row(center, position).findViewById(ResourceHelper.getViewId(center.getActivity(), view))).getText().toString();
    }

    private int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A Google sign-in answer, handed in where the code receives it (the activity result). */
    private void googleSignedIn(String googleId) {
        // Builds an account whose id, names and expiry derive from googleId, so "g-1201" gives the
        // display name "Player g-1201"; the expiry is one hour ahead, in seconds.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(googleId, "id-token-" + googleId, googleId + "@example.com",
                "Player " + googleId, "Player", googleId, Uri.parse("http://127.0.0.1/" + googleId + ".png"),
                System.currentTimeMillis() / 1000 + 3600, googleId, new HashSet<>());
        Intent data = new Intent().putExtra("googleSignInAccount", account);
        // Request code 1 with RESULT_OK, with the account under the googleSignInAccount extra.
        SoltetecApi.getInstance().onActivityResult(1, Activity.RESULT_OK, data);
        // Gives the login or bind request that the result starts time to reach BackendServer.
        host.settle(1500);
    }

    @After
    public void leaveNoAccount() {
        GameHost.leaveNoAccount();
    }

    @Test
    public void userCenterShowsTheAccountAndItsRowsAndChangeAccountLogsOut() throws Exception {
        start("dev-center");
        String aid = UserStore.getInstance().getCurrentUser().getAid();
        UserCenterFragment center = openUserCenter();
        // A fresh guest shows the guest type icon and the default avatar, and its ID line reads
        // "ID:" followed by the aid.
        assertEquals(ResourceHelper.getDrawableRes(app, "dpsglobal_icon_guest"), backgroundRes(center.accountTypeView));
        assertEquals(ResourceHelper.getDrawableRes(app, "dpsglobal_icon_default_head"), backgroundRes(center.avatarView));
        assertEquals("ID:" + aid, center.idView.getText().toString());
        // A guest has exactly three rows: bind account, new guest and delete account.
        assertEquals(3, center.functionList.getAdapter().getItemCount());
        assertEquals(string("dpsglobal_center_bind_account"), rowTitle(center, 0, "tv_item_user_center_function"));
        assertEquals(string("dpsglobal_center_new_guest"), rowTitle(center, 1, "tv_item_user_center_function"));
        assertEquals(string("dpsglobal_usercenter_delete_account"), rowTitle(center, 2, "tv_item_user_center_function"));
        // created and resumed, the grid has one divider
        assertEquals(1, center.functionList.getItemDecorationCount());

        // Change account finishes the center at once and logs out; Lua then gets a logout reply
        // with eventType 1006.
        center.changeAccountButton.performClick();
        assertTrue(center.getActivity().isFinishing());
        host.settle(500);
        assertEquals(1006, GameHost.lua("logout").getInt("eventType"));
    }

    @Test
    public void withNoStoredUserTheUserCenterAndItsBindPageCloseThemselves() {
        // Called here because start is not used: UserStore must be empty before the activity is
        // built.
        GameHost.leaveNoAccount();
        // setup runs create through resume, and with no stored user the activity finishes itself.
        DpsUserCenterActivity center = Robolectric.buildActivity(DpsUserCenterActivity.class).setup().get();
        assertTrue(center.isFinishing());
        // The bind page can still be shown on the finishing activity; idling the looper commits
        // the fragment transaction.
        center.showAccountBindFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.getSupportFragmentManager().findFragmentById(id("content_layout")) instanceof AccountBindFragment);
    }

    @Test
    public void bindRowsStartTheSignInAsABindAndTheBackendsFlagsComeBack() throws Exception {
        start("dev-bind");
        UserCenterFragment center = openUserCenter();
        // Row 0 replaces the center fragment in the same container with AccountBindFragment.
        row(center, 0).performClick();
        host.settle(300);
        DpsUserCenterActivity activity = (DpsUserCenterActivity) center.getActivity();
        AccountBindFragment bind = (AccountBindFragment) activity.getSupportFragmentManager().findFragmentById(id("content_layout"));
        View root = bind.getView();
        assertEquals(View.VISIBLE, root.findViewById(id("tv_google_bind")).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(id("tv_facebook_bind")).getVisibility());

        // The Google bind row starts SignInHubActivity, sets SoltetecApi's bind flag so the coming
        // result is handled as a bind, and finishes the center.
        root.findViewById(id("global_google_bind")).performClick();
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(SoltetecApi.getInstance().isBind());
        assertTrue(activity.isFinishing());

        // The sign-in answer arrives with the bind flag set, so Google is bound to the current
        // guest.
        googleSignedIn("g-1201");
        assertTrue(UserStore.getInstance().getCurrentUser().isBindGoogle());

        // reopened, the Google row shows linked and takes no click; Facebook is still unbound
        row(openUserCenter(), 0).performClick();
        host.settle(300);
        // host.top is the newly launched center, and its container now holds the bind page.
        root = ((DpsUserCenterActivity) host.top).getSupportFragmentManager().findFragmentById(id("content_layout")).getView();
        assertEquals(View.GONE, root.findViewById(id("tv_google_bind")).getVisibility());
        assertEquals(ResourceHelper.getDrawableRes(app, "dpsglobal_icon_link"),
                shadowOf(((ImageView) root.findViewById(id("img_google_bind_arrow_right"))).getDrawable()).getCreatedFromResId());
        // A linked row loses its click listener as well as changing its icon.
        assertFalse(root.findViewById(id("global_google_bind")).hasOnClickListeners());
        assertEquals(View.VISIBLE, root.findViewById(id("tv_facebook_bind")).getVisibility());
    }

    @Test
    public void aConflictingBindOffersTheSwitchWhoseEnterMovesTheStoredUserToTheBoundAccount() throws Exception {
        start("dev-bind-conflict");
        // The aid of the guest that Google g-1202 is bound to first.
        String bound = UserStore.getInstance().getCurrentUser().getAid();
        // Setting the bind flag directly sends the next Google answer down the bind path without
        // opening the bind page.
        SoltetecApi.getInstance().setBind(true);
        googleSignedIn("g-1202");
        // Registering a second account makes it current, so g-1202 is now bound to an account
        // other than the current one.
        SoltetecApi.getInstance().accountRegiest(1);
        host.settle(1500);
        String other = UserStore.getInstance().getCurrentUser().getAid();
        assertNotEquals(bound, other);

        // Binding the same Google id from the other account conflicts, and the SDK shows a dialog
        // offering to switch.
        SoltetecApi.getInstance().setBind(true);
        googleSignedIn("g-1202");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(string("dpsglobal_bind_to_switch"), shadowOf(prompt).getMessage().toString());
        // Enter posts exchangeUid with thirdUid g-1202; the stored current user then becomes the
        // bound account, with loginType "3" and Google bound.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1500);
        assertEquals("g-1202", server.lastParams(path("exchangeUidPath")).get("thirdUid"));
        DpsUserModel user = UserStore.getInstance().getCurrentUser();
        assertEquals(bound, user.getAid());
        assertEquals("3", user.getLoginType());
        assertTrue(user.isBindGoogle());
    }

    @Test
    public void newGuestEnsureStaysInertUntilOkIsTypedThenRegistersAGuestAsASwitch() throws Exception {
        start("dev-new-guest");
        String first = UserStore.getInstance().getCurrentUser().getAid();
        row(openUserCenter(), 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(id("dpsglobal_create_input"));
        Button ensure = dialog.findViewById(id("dpsglobal_create_ensure"));
        // performClick returns false when no click listener ran, so ensure stays inert until the
        // input is exactly lower-case "ok"; "Ok" is still refused.
        assertFalse(ensure.performClick());
        input.setText("Ok");
        assertFalse(ensure.performClick());
        input.setText("ok");
        assertTrue(ensure.performClick());
        // A valid ensure closes the dialog at once, before the registration answers.
        assertFalse(dialog.isShowing());
        host.settle(1500);
        // The registration is sent with isConfirm "1"; the new guest becomes current, and Lua gets
        // a switchAccount reply with eventType 1003.
        assertEquals("1", server.lastParams(path("registPath")).get("isConfirm"));
        String guest = UserStore.getInstance().getCurrentUser().getAid();
        assertNotEquals(first, guest);
        assertTrue(server.getAccount(guest).guest);
        assertEquals(1003, GameHost.lua("switchAccount").getInt("eventType"));
    }

    @Test
    public void aThirdAccountGetsTheSwitchToGuestDialogShowingItThenANewGuest() throws Exception {
        start("dev-switch-guest");
        // The device's guest logs in with Google, so the current user is third-party, with
        // loginType "3".
        googleSignedIn("g-1301");
        DpsUserModel google = UserStore.getInstance().getCurrentUser();
        assertEquals("3", google.getLoginType());
        UserCenterFragment center = openUserCenter();
        // A Google account shows the Google type icon and the display name from the sign-in.
        assertEquals(ResourceHelper.getDrawableRes(app, "dpsglobal_icon_google"), backgroundRes(center.accountTypeView));
        assertEquals("Player g-1301", center.nameView.getText().toString());

        // For an account that is not a guest, row 1 opens a dialog naming the account being left,
        // by ID and name.
        row(center, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ID:" + google.getAid(), ((TextView) dialog.findViewById(id("tv_center_id"))).getText().toString());
        assertEquals("Player g-1301", ((TextView) dialog.findViewById(id("tv_center_name"))).getText().toString());
        // Confirming registers a new guest with loginType "0" and reports switchAccount to Lua.
        dialog.findViewById(id("btn_create_hint_ensure")).performClick();
        host.settle(1500);
        DpsUserModel guest = UserStore.getInstance().getCurrentUser();
        assertEquals("0", guest.getLoginType());
        assertTrue(server.getAccount(guest.getAid()).guest);
        assertEquals(1003, GameHost.lua("switchAccount").getInt("eventType"));
    }

    @Test
    public void deleteAsksForDeleteAndRecoverForRecoveryAndEachRefreshesTheRows() throws Exception {
        start("dev-delete");
        String aid = UserStore.getInstance().getCurrentUser().getAid();
        UserCenterFragment center = openUserCenter();
        // Row 2 opens the delete dialog; the recovery variant uses the same layout with a
        // different title.
        row(center, 2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string("dpsglobal_delete_title"), ((TextView) dialog.findViewById(id("dpsglobal_delete_title"))).getText().toString());
        EditText input = dialog.findViewById(id("dpsglobal_delete_input"));
        Button ensure = dialog.findViewById(id("dpsglobal_delete_ensure"));
        // "recovery" is refused in delete mode; only the delete word gives ensure a listener that
        // runs.
        input.setText("recovery");
        assertFalse(ensure.performClick());
        input.setText("delete");
        // The input upper-cases what is typed, so "delete" reads "DELETE" and is still accepted.
        assertEquals("DELETE", input.getText().toString());
        assertTrue(ensure.performClick());
        host.settle(1500);
        // After the request, the SDK's cancel status is 1, and its cancel time equals the server's
        // and is positive.
        assertEquals(1, SoltetecApi.getInstance().getCancelStatus());
        assertEquals(server.getAccount(aid).cancelTime, SoltetecApi.getInstance().getCancelTime());
        assertTrue(SoltetecApi.getInstance().getCancelTime() > 0);
        // A further settle lets the rows refresh: row 2 now offers to cancel the deletion, with a
        // message formatted with the aid.
        host.settle(300);
        assertEquals(string("dpsglobal_usercenter_delete_cancel"), rowTitle(center, 2, "tv_item_user_center_function"));
        assertEquals(String.format(string("dpsglobal_usercenter_delete_msg"), aid), rowTitle(center, 2, "tv_item_user_center_msg"));

        // While the deletion is pending, the same row opens the recovery variant, which accepts
        // "recovery" (shown upper-cased).
        row(center, 2).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(string("dpsglobal_recovery_title"), ((TextView) dialog.findViewById(id("dpsglobal_delete_title"))).getText().toString());
        input = dialog.findViewById(id("dpsglobal_delete_input"));
        input.setText("recovery");
        assertEquals("RECOVERY", input.getText().toString());
        assertTrue(dialog.findViewById(id("dpsglobal_delete_ensure")).performClick());
        host.settle(1500);
        // Recovery resets the status to 0 in the SDK and on the server, and row 2 returns to
        // delete account.
        assertEquals(0, SoltetecApi.getInstance().getCancelStatus());
        assertEquals(0, server.getAccount(aid).cancelStatus);
        host.settle(300);
        assertEquals(string("dpsglobal_usercenter_delete_account"), rowTitle(center, 2, "tv_item_user_center_function"));
    }
}
