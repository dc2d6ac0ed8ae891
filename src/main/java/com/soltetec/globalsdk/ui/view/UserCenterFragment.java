/*
 * Shows the signed-in user's account page inside the user center activity. The page holds an
 * account-type icon, an avatar, a name and ID, a change-account button and a grid of function
 * entries. onCreateView inflates the layout, loads the stored user and hands off to bindViews,
 * which wires the header and button and then runs refreshPage and applyTexts. onResume and
 * applyLanguage rerun the refresh, so the page follows user and language changes. Taps come back
 * as the tapped entry's icon resource ID, and onItemClick matches that ID against drawable IDs to
 * open a dialog or fragment on the host activity.
 */
package com.soltetec.globalsdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.ui.DpsUserCenterActivity;
import com.soltetec.globalsdk.ui.base.DpsBaseFragment;
import com.soltetec.globalsdk.ui.listview.CenterFunctionAdapter;
import com.soltetec.globalsdk.userinfo.DpsUserModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

import app.log.DeviceInfo;
import app.log.Logger;
import app.inner.core.util.ResourceHelper;
import app.inner.core.util.AccountTexts;
import sdk.internal.core.user.UserStore;

public class UserCenterFragment extends DpsBaseFragment {

    public UserCenterHeadView headView;

    public ImageView accountTypeView;
    public ImageView avatarView;
    public Button changeAccountButton;
    public TextView idView;
    public TextView nameView;

    public RecyclerView functionList;

    /**
     * Cached in onCreateView and used for resource lookups, the layout manager and Glide, while
     * closeActivity and onItemClick read getActivity() at call time.
     */
    public Activity hostActivity;
    private View rootView;
    /**
     * Rebuilt by buildItems on each refresh, and the adapter made in setupFunctionList is built
     * from this list.
     */
    private List<CenterItem> items;
    /**
     * Holds slot 0 of the user store, as loaded by loadUserModel.
     */
    private DpsUserModel userModel;



    /**
     * Creates a new layout manager and adapter each time it runs, so it must follow buildItems.
     * Portrait gives two columns and anything else one, e.g. three entries fill two rows in
     * portrait and three rows in landscape.
     */
    private void setupFunctionList() {
        boolean isPortrait = ResourceHelper.isPortrait(hostActivity);

        int columns = isPortrait ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, columns);

        functionList.setLayoutManager(layoutManager);

        CenterFunctionAdapter adapter = new CenterFunctionAdapter(hostActivity, items);
        functionList.setAdapter(adapter);

        // The list keeps its one divider across refreshes.
        if (functionList.getItemDecorationCount() == 0) {
            functionList.addItemDecoration(new DividerGridItemDecoration(hostActivity));
        }

        // The adapter reports the tapped entry's icon resource ID, and that ID is the key
        // onItemClick dispatches on.
        adapter.setOnItemClickListener(new CenterFunctionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int iconResId) {
                UserCenterFragment.this.onItemClick(iconResId);
            }
        });
    }



    /**
     * The order is fixed: bind, new guest, then the deletion entry. With cancel status 1, the
     * deletion entry gets the cancel title and a subtitle made by putting the last account text
     * into the localized message's format placeholder. Any other status gives it only the
     * delete-account title.
     */
    private void buildItems() {
        items = new ArrayList<>();
        items.add(new CenterItem(getResourceId("dpsglobal_icon_link"), ResourceHelper.getLocalizedString(hostActivity, "dpsglobal_center_bind_account")));
        items.add(new CenterItem(getResourceId("dpsglobal_icon_user"), ResourceHelper.getLocalizedString(hostActivity, "dpsglobal_center_new_guest")));
        if(SoltetecApi.getInstance().getCancelStatus() == 1){
            String account = AccountTexts.getLastAccount();


            String msg = String.format(ResourceHelper.getLocalizedString(hostActivity, "dpsglobal_usercenter_delete_msg"), account);
            items.add(new CenterItem(getResourceId("dpsglobal_token_delete"), ResourceHelper.getLocalizedString(hostActivity, "dpsglobal_usercenter_delete_cancel"), msg));
        }else{
            items.add(new CenterItem(getResourceId("dpsglobal_token_delete"), ResourceHelper.getLocalizedString(hostActivity, "dpsglobal_usercenter_delete_account")));
        }

    }

    /**
     * Entries are told apart by comparing their icon ID with drawable IDs resolved by name, so two
     * entries sharing an icon would both match. The cast expects the host to be
     * DpsUserCenterActivity, and any other host throws ClassCastException.
     */
    private void onItemClick(int iconResId) {
        DpsUserCenterActivity userCenterActivity = (DpsUserCenterActivity) getActivity();

        if (iconResId == getResourceId("dpsglobal_icon_link")) {
            DeviceInfo.reportAction("actionClickBind", "");
            userCenterActivity.showAccountBindFragment();
        }

        if (iconResId == getResourceId("dpsglobal_icon_user")) {
            DeviceInfo.reportAction("actionClickCreateNewAccounr", "");
            // Login type 0 opens the new-guest dialog and any other type opens the switch-guest
            // dialog. A login type that is not a decimal integer makes parseInt throw
            // NumberFormatException.
            if (Integer.parseInt(userModel.getLoginType()) == 0) {
                userCenterActivity.showNewGuestDialog();
            } else {
                userCenterActivity.showSwitchGuestDialog();
            }
        }

        if(iconResId == getResourceId("dpsglobal_token_delete")){
            // Status 0 offers deletion and any other value offers recovery, matching the cancel
            // title that buildItems shows for status 1.
            if(SoltetecApi.getInstance().getCancelStatus() == 0){
                userCenterActivity.showDeleteAccountDialog();
            }else{
                userCenterActivity.showRecoverAccountDialog();
            }
        }

        if (iconResId == getResourceId("dpsglobal_icon_help")) {

        }

        if (iconResId == getResourceId("dpsglobal_icon_legal")) {

        }

        if (iconResId == getResourceId("dpsglobal_icon_setting")) {

        }

    }



    /**
     * Sets only the header title and the button label. The entry titles come from buildItems,
     * which is why applyLanguage also refreshes the page.
     */
    private void applyTexts(Context context) {
        headView.setTitleText(ResourceHelper.getLocalizedString(context, "dpsglobal_center"));
        changeAccountButton.setText(ResourceHelper.getLocalizedString(context, "dpsglobal_center_change_account"));
    }

    /**
     * Type 3 shows the Google icon and takes the photo of the last Google Sign-In account, falling
     * back to the stored photo URL and then the default head drawable. Type 1 uses the stored
     * photo or the default head. Any other type shows the guest icon and default head and leaves
     * the name text as it was. Photos load through Glide with a circle crop into the avatar view.
     */
    private void updateAccountView() {

        switch (Integer.parseInt(userModel.getLoginType())) {
            case 3:
                accountTypeView.setBackground(ContextCompat.getDrawable(hostActivity, getResourceId("dpsglobal_icon_google")));
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (account != null && account.getPhotoUrl() != null) {
                    Uri photo = account.getPhotoUrl();
                    Glide.with(hostActivity).load(photo).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
                } else if (!TextUtils.isEmpty(userModel.getPhoto())) {
                    Glide.with(hostActivity).load(userModel.getPhoto()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
                } else {
                    avatarView.setBackground(ContextCompat.getDrawable(hostActivity, getResourceId("dpsglobal_icon_default_head")));
                }
                nameView.setText(userModel.getUserName());
                break;
            case 1:
                accountTypeView.setBackground(ContextCompat.getDrawable(hostActivity, getResourceId("dpsglobal_icon_facebook")));


                if (TextUtils.isEmpty(userModel.getPhoto())) {
                    avatarView.setBackground(ContextCompat.getDrawable(hostActivity, getResourceId("dpsglobal_icon_default_head")));
                } else {
                    Glide.with(hostActivity).load(userModel.getPhoto()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
                }
                nameView.setText(userModel.getUserName());

                break;
            default:
                accountTypeView.setBackground(ContextCompat.getDrawable(hostActivity, getResourceId("dpsglobal_icon_guest")));

                avatarView.setBackground(ContextCompat.getDrawable(hostActivity, getResourceId("dpsglobal_icon_default_head")));

                break;
        }

        // Runs for every login type, e.g. an aid of 1024 shows as ID:1024.
        idView.setText(String.format("ID:%s", userModel.getAid()));

    }


    // View refresher
    public void refreshPage(Context context) {
        // Without a user bindViews has already closed the activity.
        if (userModel == null) {
            return;
        }

        buildItems();

        updateAccountView();

        // Comes last because the adapter it creates is built from the list that buildItems just
        // made.
        setupFunctionList();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Cached before inflation because loadUserModel, bindViews and the ID helpers all use it.
        hostActivity = getActivity();

        int layoutId = ResourceHelper.getLayoutId(requireActivity(), "dpsglobal_user_center");

        rootView = layoutInflater.inflate(layoutId, viewGroup, false);

        // Must run before bindViews, which finishes the activity when no user was loaded.
        loadUserModel();

        bindViews(rootView);

        return rootView;
    }

    public String getPageName() {
        return "dpsglobal_user_center";
    }

    @Override
    public void applyLanguage(Context context) {
        // refreshPage rebuilds the localized entry titles, and applyTexts redoes the header and
        // button text.
        refreshPage(context);
        applyTexts(context);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on every resume, so a user switched or logged out elsewhere shows up here. If no
        // user is left, refreshPage returns early.
        loadUserModel();
        refreshPage(getActivity());
    }

    /**
     * The views are looked up first, so the fields are set even when the null-user branch finishes
     * the activity and returns.
     */
    public void bindViews(View view) {
        headView = view.findViewById(getViewId("sdkHeadTitleView"));
        accountTypeView = view.findViewById(getViewId("img_center_account_type"));
        avatarView = view.findViewById(getViewId("img_center_account_avatar"));
        changeAccountButton = view.findViewById(getViewId("btn_center_change_account"));
        idView = view.findViewById(getViewId("tv_center_id"));
        nameView = view.findViewById(getViewId("tv_center_name"));
        functionList = view.findViewById(getViewId("rv_center_function"));

        if (userModel == null) {
            closeActivity();
            return;
        }

        headView.setRightVisibility(View.VISIBLE);
        // Only close is offered. Back is hidden but, being INVISIBLE rather than GONE, it still
        // takes its space in the layout.
        headView.setLeftVisibility(View.INVISIBLE);

        headView.setClickHeadListener(new UserCenterHeadView.HeadClickListener() {
            @Override
            public void onCloseClick() {
                DeviceInfo.reportAction("actionCloseUserCenter", "");
                closeActivity();
            }

            @Override
            public void onBackClick() {

            }
        });


        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out through the SDK singleton and then finishes the host activity.
                SoltetecApi.getInstance().logout();
                closeActivity();
            }
        });






        // onResume also calls refreshPage after onCreateView returns, so on first display the page
        // is built twice.
        refreshPage(hostActivity);

        applyTexts(hostActivity);
    }

    /**
     * Resolves a view ID from its resource name through ResourceHelper, with hostActivity as the
     * context.
     */
    public int getViewId(String res_name) {
        return ResourceHelper.getViewId(hostActivity, res_name);
    }

    /**
     * Resolves a drawable ID by name. onItemClick compares these IDs with the icon IDs stored in
     * each CenterItem.
     */
    public int getResourceId(String res_name) {
        return ResourceHelper.getDrawableRes(hostActivity, res_name);
    }

    /**
     * Checks for a detached fragment, where getActivity() returns null.
     */
    public void closeActivity() {
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    /**
     * Uses the cached hostActivity instead of getActivity(), so it reaches the activity seen at
     * onCreateView.
     */
    public void finishActivity() {
        hostActivity.finish();
    }

    public void loadUserModel() {
        // null when no user is stored, which bindViews and refreshPage look for
        userModel = UserStore.getInstance().getUser(0);
        // Logs null instead of reading the aid when no user is stored.
        Logger.debug("usercenter aid : " + (userModel == null ? null : userModel.getAid()));
    }

    /**
     * One grid entry. Its drawable ID also identifies the entry on click, and its subtitle stays
     * null when the two-argument constructor is used.
     */
    public static class CenterItem {


        public CenterItem(int iconResId, String title) {
            this.iconResId = iconResId;
            this.title = title;
        }

        public CenterItem(int iconResId, String title, String subtitle) {
            this.iconResId = iconResId;
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int iconResId;
        public String title;
        public String subtitle;
    }

}
