/*
 * Offers a one-tap login with an account saved on the device, or a way to the full login screen.
 * onCreate reads the saved account ids and current user from UserStore, fills in the name,
 * last-update time and login-type icon, and builds a dropdown popup of saved accounts that
 * showTokenDropDown shows later. Picking an account there makes it currentUser and refreshes the
 * display. The login button sends currentUser's aid, third-party uid and login type to
 * SoltetecApi, then closes this screen through ActivityStackManager, which it joined in onCreate.
 */
package com.soltetec.globalsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.ui.base.DpsLanguageActivity;
import com.soltetec.globalsdk.ui.listview.TokenAdapter;
import com.soltetec.globalsdk.userinfo.DpsUserModel;

import java.util.ArrayList;

import sdk.internal.core.user.UserStore;
import app.account.ActivityStackManager;
import app.log.DeviceInfo;
import app.inner.core.util.ResourceHelper;
import app.inner.core.util.AccountTexts;

public class DpsLoginActivity extends DpsLanguageActivity {
    /**
     * Saved account ids from UserStore; an empty list hides the show-more icon and keeps the
     * dropdown from showing.
     */
    public ArrayList<String> tokenList;
    /**
     * Context used by getDrawableId and getViewId; it must be set before either is called, and
     * applyLanguage replaces it.
     */
    private Context context;
    public View lastTokenView;
    public TextView nameText;
    public TextView roleText;
    public TextView otherWaysText;
    public ImageView userTypeIcon;
    public ImageView showMoreIcon;
    public Button loginButton;
    private TokenAdapter tokenAdapter;
    private PopupWindow tokenPopup;
    /**
     * Height of the last-token row, passed negated as the dropdown's y offset. For a row 120 px
     * high the offset is -120, so the popup's top lines up with the row's top and covers it.
     */
    private int popupOffset;
    public DpsUserModel currentUser;
    public RecyclerView tokenRecyclerView;

    /**
     * Static accessor the listeners use to reach the popup.
     */
    public static PopupWindow getTokenPopup(DpsLoginActivity activity) {
        return activity.tokenPopup;
    }

    private int getDrawableId(String drawableName) {
        return ResourceHelper.getDrawableRes(context, drawableName);
    }

    private int getViewId(String viewName) {
        return ResourceHelper.getViewId(context, viewName);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds the popup but does not show it. The empty ColorDrawable background together with
     * outside-touchable lets a touch outside the popup dismiss it.
     */
    private void showTokenPopup() {
        popupOffset = lastTokenView.getHeight();
        View contentView = View.inflate(this, ResourceHelper.getLayoutId(this, "dpsglobal_list_token"), null);
        tokenPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tokenPopup.setBackgroundDrawable(new ColorDrawable());
        tokenPopup.setOutsideTouchable(true);
        tokenPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
        
            }
        });

        // tokenAdapter instantiated
        tokenAdapter = new TokenAdapter(this, this.tokenList);
        tokenAdapter.setTokenListener(new TokenAdapter.TokenActionListener() {
            @Override
            public void onTokenSelected(int position) {
                // Reads the user at the tapped position without reordering or saving the store,
                // unlike the activity's own onTokenSelected below.
                currentUser = UserStore.getInstance().getUser(position);
                updateUserInfo();
                showMoreIcon.setVisibility(View.VISIBLE);
                tokenAdapter.notifyDataSetChanged();
                tokenPopup.dismiss();
            }

            @Override
            public void onTokenDelete(int position) {
            }
        });

        tokenRecyclerView = contentView.findViewById(getViewId("rv_token_login_list"));
        tokenRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        tokenRecyclerView.setAdapter(tokenAdapter);
        // The add row closes the popup first, then opens the full login screen.
        View addRow = contentView.findViewById(ResourceHelper.getViewId(this, "view_token_login_add"));
        addRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTokenPopup(DpsLoginActivity.this) != null) {
                    getTokenPopup(DpsLoginActivity.this).dismiss();
                }
                startActivity(new Intent(DpsLoginActivity.this, DpsLoginNewActivity.class));
            }
        });
    }

    /**
     * Refreshes the header from currentUser when accounts exist; otherwise hides show-more and
     * dismisses any open popup. The name falls back to the aid when the user name is empty.
     */
    private void updateUserInfo() {
        int size = tokenList.size();
        if (size > 0) {
            if (TextUtils.isEmpty(currentUser.getUserName()))
                nameText.setText(currentUser.getAid());
            else
                nameText.setText(currentUser.getUserName());
            if (currentUser.getUpdateTime() == null) {
                // Stores the time in seconds: 1,700,000,000,123 ms becomes 1,700,000,000.
                currentUser.setUpdateTime(System.currentTimeMillis() / 1000);
            }
            roleText.setText(AccountTexts.formatTime("" + currentUser.getUpdateTime()));
            // The login type must be a decimal integer string, since parseInt throws otherwise; 1
            // shows the Facebook icon, 3 the Google icon, and any other value the guest icon.
            int loginType = Integer.parseInt(currentUser.getLoginType());
            switch (loginType) {
                default:
                    userTypeIcon.setBackground(ContextCompat.getDrawable(this, getDrawableId("dpsglobal_icon_guest")));
                    break;
                case 1:
                    userTypeIcon.setBackground(ContextCompat.getDrawable(context, getDrawableId("dpsglobal_icon_facebook")));
                    break;
                case 3:
                    userTypeIcon.setBackground(ContextCompat.getDrawable(context, getDrawableId("dpsglobal_icon_google")));
                    break;
            }
        } else {
            showMoreIcon.setVisibility(View.INVISIBLE);
            if (tokenPopup != null) {
                tokenPopup.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "dpsglobal_token_login"));
        SoltetecApi.getInstance().getRoleInfosModel();

        tokenList = UserStore.getInstance().getStore().getAids();
        currentUser = UserStore.getInstance().getCurrentUser();
        // Set before the getViewId calls below, which read this field.
        context = this;

        lastTokenView = findViewById(getViewId("view_last_token"));
        userTypeIcon = findViewById(getViewId("img_user_type"));
        showMoreIcon = findViewById(getViewId("img_token_login_show_more"));
        nameText = findViewById(getViewId("tv_token_name"));
        roleText = findViewById(getViewId("tv_token_login_role"));
        otherWaysText = findViewById(getViewId("tv_token_login_other_ways"));
        loginButton = findViewById(getViewId("btn_token_login"));

        findViewById(getViewId("img_token_login_show_more")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo.reportAction("actionCheckOtherAccount","");
                showTokenDropDown();
            }
        });
        findViewById(getViewId("btn_token_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo.reportAction("actionLoginExecute","");
                performLogin();
            }
        });
        findViewById(getViewId("tv_token_login_other_ways")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo.reportAction("actionToThirdLogin","");
                openNewLoginPage();
            }
        });
        // Registering here lets performLogin close this screen through the stack manager.
        ActivityStackManager.getInstance().pushActivity(this);
        // Runs before showTokenPopup, so tokenPopup is still null at this point, which is why
        // updateUserInfo checks it for null.
        updateUserInfo();
        showTokenPopup();
    }

    public void openNewLoginPage(){
        startActivity(new Intent(this, DpsLoginNewActivity.class));
    }

    @Override
    public void applyLanguage(Context context) {
        setContext(context);
    }

    public void showTokenDropDown() {
        if (tokenList.size() > 0) {
            // Read when shown: the row has its height only once it is laid out.
            popupOffset = lastTokenView.getHeight();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The overload taking a gravity exists from KitKat on; older versions use the
                // plain offset form.
                tokenPopup.showAsDropDown(lastTokenView, 0, -popupOffset, Gravity.CENTER_HORIZONTAL);
            } else {
                tokenPopup.showAsDropDown(lastTokenView, 0, -popupOffset);
            }
            // update tokens
            tokenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs in with the displayed account, whether it was the stored current user or one picked
     * from the dropdown, then finishes.
     */
    public void performLogin() {
        String aid, thirdUid;
        aid = currentUser.getAid();
        thirdUid = currentUser.getThirdUid();
        String loginType = currentUser.getLoginType();
        SoltetecApi.getInstance().accountLogin(aid, thirdUid, loginType);
        ActivityStackManager.getInstance().finishActivity(this);
    }

    /**
     * Moves the chosen user to the front of the store and saves it before refreshing, so position
     * refers to the list order before the move.
     */
    public void onTokenSelected(int position) {
        UserStore.getInstance().addFirst(UserStore.getInstance().getUser(position));
        UserStore.getInstance().saveUserInfo();
        tokenAdapter.notifyDataSetChanged();
        updateUserInfo();
    }

}
