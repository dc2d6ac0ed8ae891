/*
 * Shows the third-party login screen and turns each tap into a login request on the SoltetecApi
 * singleton. onCreate binds the Google, Facebook and guest buttons, marks which method the current
 * stored user last used, and sets up the terms and privacy links. Each button reports an action
 * through DeviceInfo, starts its login, and then calls finishLogin at once without waiting for a
 * result. The activity pushes itself onto ActivityStackManager, and finishLogin closes through
 * that same manager.
 */
package com.soltetec.globalsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.ui.base.DpsLanguageActivity;
import com.soltetec.globalsdk.ui.view.StyleTextView;
import com.soltetec.globalsdk.userinfo.DpsUserModel;

import app.account.ActivityStackManager;
import app.inner.core.util.ResourceHelper;
import app.log.DeviceInfo;
import sdk.internal.core.user.UserStore;

public class DpsLoginNewActivity extends DpsLanguageActivity {

    public Button googleLoginButton;

    public Button facebookLoginButton;
    public Button guestLoginButton;
    public StyleTextView privacyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "dpsglobal_third_login"));
        googleLoginButton = findViewById(ResourceHelper.getViewId(this, "global_btn_login_google"));
        facebookLoginButton = findViewById(ResourceHelper.getViewId(this, "global_btn_login_facebook"));
        guestLoginButton = findViewById(ResourceHelper.getViewId(this, "global_btn_login_guest"));
        privacyTextView = findViewById(ResourceHelper.getViewId(this, "global_tv_privacy"));

        TextView lastFacebook = findViewById(ResourceHelper.getViewId(this, "tv_last_login_fb"));
        TextView lastGoogle = findViewById(ResourceHelper.getViewId(this, "tv_last_login_gp"));
        TextView lastGuest = findViewById(ResourceHelper.getViewId(this, "tv_last_login_guest"));

        // Marks the last login only when the store has users and the current user's type is
        // non-empty; with an empty store no label appears. The type string is parsed as an int, so
        // a non-numeric value makes parseInt throw NumberFormatException. For example, "3" parses
        // to 3 and shows the Google label, "1" shows Facebook, and any other number, including 0,
        // falls to default and shows the guest label.
        if (UserStore.getInstance().size() > 0 && !TextUtils.isEmpty(UserStore.getInstance().getCurrentUser().getLoginType())) {
            int loginType = Integer.parseInt(UserStore.getInstance().getCurrentUser().getLoginType());
            switch (loginType) {
                default:
                    lastGuest.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    lastFacebook.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    lastGoogle.setVisibility(View.VISIBLE);
                    break;
            }
        }


        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo.reportAction("actionGuestLogin", "");
                // i is declared outside the loop so the check after it can tell whether a guest
                // was found. A match breaks with i < size, which skips loginGuest. If no user has
                // type "0", the loop ends with i == size and a new guest login is started instead.
                // For example, with 2 users and no guest, i ends at 2.
                int i;
                for (i = 0; i < UserStore.getInstance().size(); i++) {
                    DpsUserModel model = UserStore.getInstance().getUser(i);
                    if (model.getLoginType().equals("0")) {
                        SoltetecApi.getInstance().accountLogin(model.getAid(), model.getThirdUid(), "0");
                        break;

                    }
                }
                if (i == UserStore.getInstance().size()) {
                    //新增游客登录
                    SoltetecApi.getInstance().loginGuest();
                }

                finishLogin();
            }
        });

        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo.reportAction("actionGpLogin", "");
                // The bind flag is set to false before the login call, in the same order the
                // Facebook button uses.
                SoltetecApi.getInstance().setBind(false);
                SoltetecApi.getInstance().loginGoogle();
                finishLogin();


            }
        });

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo.reportAction("actionFbLogin", "");
                SoltetecApi.getInstance().setBind(false);
                SoltetecApi.getInstance().loginFacebook();
                finishLogin();


            }
        });

        String content = ResourceHelper.getLocalizedString(this, "dpsglobal_global_privacy");
        String first = ResourceHelper.getLocalizedString(this, "dpsglobal_terms_condition");
        String second = ResourceHelper.getLocalizedString(this, "dpsglobal_privacy_policy");

        // The setters chain on the view and must all run before applyLinks. The first link opens
        // the web activity with type 1 and the second with type 2, so that activity can tell which
        // text was tapped.
        privacyTextView.setContent(content)
                .setFirstText(first)
                .setFirstCallback(new StyleTextView.ClickCallback() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(DpsLoginNewActivity.this, DpsGlobalWebActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                })
                .setSecondText(second)
                .setSecondCallback(new StyleTextView.ClickCallback() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(DpsLoginNewActivity.this, DpsGlobalWebActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                });

        privacyTextView.applyLinks();

        // The push is done last in onCreate so that finishAll, called from finishLogin, can reach
        // this activity.
        ActivityStackManager.getInstance().pushActivity(this);
    }

    @Override
    public void applyLanguage(Context newBase) {

    }

    /**
     * Called right after each login request is started, so the screen closes while the login is
     * still in progress.
     */
    public void finishLogin() {

        ActivityStackManager.getInstance().finishAll();
    }

}
