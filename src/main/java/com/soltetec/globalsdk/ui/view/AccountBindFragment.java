/*
 * Shows the user-center screen for binding the account to Google and Facebook, with one row for
 * each provider. onCreateView inflates a layout looked up by name and loads the stored user at
 * index 0 into userModel. It then calls initViews, which finds the views, wires the header and
 * draws the rows. onResume reloads the user and redraws, and applyLanguage redraws with a given
 * context. For a bound provider the row loses its click listener, hides its bind text and shows a
 * link icon. Otherwise, tapping the row sets the SDK bind flag, starts that provider's login,
 * reports a click action and finishes all user-center activities.
 */
package com.soltetec.globalsdk.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.ui.DpsUserCenterActivity;
import com.soltetec.globalsdk.ui.base.DpsBaseFragment;
import com.soltetec.globalsdk.userinfo.DpsUserModel;

import app.log.DeviceInfo;
import app.inner.core.util.ResourceHelper;
import sdk.internal.core.user.UserStore;

public class AccountBindFragment extends DpsBaseFragment {

    private ImageView googleArrow;
    private ImageView facebookArrow;
    private TextView googleBindText;
    private TextView facebookBindText;
    private TextView hintText;
    private ConstraintLayout googleLayout;
    private ConstraintLayout facebookLayout;
    private View rootView;
    private UserCenterHeadView headView;
    private DpsUserModel userModel;
    /**
     * Needs the view fields from initViews and the model from loadUserModel. It can run repeatedly
     * because each branch sets or clears the listener, the visibility and the icon, so a provider
     * bound since the last call loses its click handler.
     */
    private void updateBindViews(Context context){
        // Without a user model initViews has already finished the activity.
        if (userModel == null) {
            return;
        }
        // Kept as a final local so the click listeners below can finish the user center. The cast
        // assumes the host is DpsUserCenterActivity.
        final DpsUserCenterActivity userCenterActivity= (DpsUserCenterActivity) getActivity();
        // The title is set here rather than in initViews, so a language change through
        // applyLanguage also resolves it again with the passed context.
        headView.setTitleText(ResourceHelper.getLocalizedString(context,"dpsglobal_center"));
        if(userModel.isBindGoogle()){
            googleLayout.setOnClickListener(null);
            googleBindText.setVisibility(View.GONE);
            googleArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(),ResourceHelper.getDrawableRes(getActivity(),"dpsglobal_icon_link")));
        }else{
            googleBindText.setVisibility(View.VISIBLE);
            googleArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(),ResourceHelper.getDrawableRes(getActivity(),"dpsglobal_icon_arrow_right")));
            googleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bind flag is set before the login call. The user center is then closed,
                    // so this screen is not left showing the old state.
                    SoltetecApi.getInstance().setBind(true);
                    SoltetecApi.getInstance().loginGoogle();
                    DeviceInfo.reportAction("actionClickBindGp","");
                    userCenterActivity.finishAllActivities();
                }
            });
        }

        // Same handling as the Google row, using the Facebook login and its own action name.
        if(userModel.isBindFacebook()){
            facebookLayout.setOnClickListener(null);
            facebookBindText.setVisibility(View.GONE);
            facebookArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(),ResourceHelper.getDrawableRes(getActivity(),"dpsglobal_icon_link")));
        }else{
            facebookBindText.setVisibility(View.VISIBLE);
            facebookArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(),ResourceHelper.getDrawableRes(getActivity(),"dpsglobal_icon_arrow_right")));
            facebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoltetecApi.getInstance().setBind(true);
                    SoltetecApi.getInstance().loginFacebook();
                    DeviceInfo.reportAction("actionClickBindFb","");
                    userCenterActivity.finishAllActivities();
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is looked up by the name getLayoutName returns, not by a generated resource
        // constant.
        rootView=inflater.inflate(ResourceHelper.getLayoutId(getActivity(),getLayoutName()),container,false);
        // Must come before initViews, which ends by calling updateBindViews, and that method reads
        // userModel.
        loadUserModel();
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading picks up a binding stored while this screen was paused, before the rows are
        // redrawn.
        loadUserModel();
        updateBindViews(getActivity());
    }

    public void initViews(){
        headView=rootView.findViewById(getViewId("global_account_bind_header"));
        hintText=rootView.findViewById(getViewId("global_account_bind_hint"));

        facebookBindText=rootView.findViewById(getViewId("tv_facebook_bind"));
        googleBindText=rootView.findViewById(getViewId("tv_google_bind"));

        facebookArrow=rootView.findViewById(getViewId("img_facebook_bind_arrow_right"));
        googleArrow=rootView.findViewById(getViewId("img_google_bind_arrow_right"));

        googleLayout = rootView.findViewById(getViewId("global_google_bind"));
        facebookLayout = rootView.findViewById(getViewId("global_facebook_bind"));

        // With no stored user the host activity is finished. The header is then left unwired and
        // the rows are never drawn.
        if(UserStore.getInstance().getUser(0)==null){
            getActivity().finish();
            return;
        }

        // Only the back button is shown. The close callback below does nothing.
        headView.setRightVisibility(View.INVISIBLE);
        headView.setLeftVisibility(View.VISIBLE);
        headView.setClickHeadListener(new UserCenterHeadView.HeadClickListener() {
            @Override
            public void onCloseClick() {

            }

            @Override
            public void onBackClick() {
                getActivity().onBackPressed();
            }
        });
        //适配语言
        updateBindViews(getActivity());
    }


    /**
     * Looks up a drawable by name against the host activity, in the same way getViewId looks up
     * views.
     */
    public int getDrawableId(String name){
        return ResourceHelper.getDrawableRes(getActivity(),name);
    }

    public String getLayoutName() {
        return "dpsglobal_account_bind_view";
    }

    @Override
    public void applyLanguage(Context context) {
        updateBindViews(context);
    }

    public int getViewId(String name){
        return ResourceHelper.getViewId(getActivity(),name);
    }

    public void loadUserModel(){
        // Reads the user at index 0 of UserStore. When none is stored the result is null, and
        // updateBindViews then returns early.
        userModel = UserStore.getInstance().getUser(0);
    }
}
