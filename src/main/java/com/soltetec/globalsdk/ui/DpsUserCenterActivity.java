/*
 * Hosts the user center and account binding fragments in one content_layout container and runs the
 * account dialogs opened from them. onCreate builds both fragments once, registers the activity
 * with ActivityStackManager and shows the user center first. The account binding screen replaces
 * it on the back stack, so back returns to the user center. The two guest dialogs move stored
 * guest users to the front of UserStore, save the store and call accountRegiest(1). The delete and
 * recover dialogs send the current user's aid to SoltetecApi and refresh the user center fragment
 * on success.
 */
package com.soltetec.globalsdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.callback.DpsGlobalBaseCallback;
import com.soltetec.globalsdk.ui.base.DpsLanguageActivity;
import com.soltetec.globalsdk.ui.view.AccountBindFragment;
import com.soltetec.globalsdk.ui.view.DeleteAccountDialog;
import com.soltetec.globalsdk.ui.view.NewGuestDialog;
import com.soltetec.globalsdk.ui.view.SwitchGuestDialog;
import com.soltetec.globalsdk.ui.view.UserCenterFragment;
import com.soltetec.globalsdk.userinfo.DpsUserModel;

import app.account.ActivityStackManager;
import app.inner.core.util.ResourceHelper;
import sdk.internal.core.user.UserStore;

public class DpsUserCenterActivity extends DpsLanguageActivity implements View.OnClickListener {

    /**
     * These fragments are created once in onCreate and reused by every later replace, so each
     * transaction shows the same instances and keeps their state.
     */
    private AccountBindFragment accountBindFragment;
    private UserCenterFragment userCenterFragment;
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "base_fragment_activity_layout"));
        userCenterFragment = new UserCenterFragment();
        accountBindFragment = new AccountBindFragment();
        fragmentManager = getSupportFragmentManager();


        ActivityStackManager.getInstance().pushActivity(this);

        showUserCenterFragment();

    }


    /**
     * Static accessor used by the anonymous callbacks below to reach the user center fragment of a
     * given activity.
     */
    public static UserCenterFragment getUserCenterFragment(DpsUserCenterActivity dpsUserCenterActivity) {
        return dpsUserCenterActivity.userCenterFragment;
    }

    @Override
    public void onClick(View view) {

    }

    private void hideFragments(FragmentTransaction transaction) {
        if (accountBindFragment != null) {
            transaction.hide(accountBindFragment);
        }

        if (userCenterFragment != null) {
            transaction.hide(userCenterFragment);
        }
    }

    @Override
    public void applyLanguage(Context newBase) {

    }

    /**
     * addToBackStack(null) records the replace, so pressing back undoes it and brings the user
     * center fragment back.
     */
    public void showAccountBindFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(ResourceHelper.getViewId(this, "content_layout"), accountBindFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Unlike the bind screen, this replace is not put on the back stack, so showing the user
     * center at start is not something back can undo.
     */
    public void showUserCenterFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(ResourceHelper.getViewId(this, "content_layout"), userCenterFragment);
        transaction.commit();
    }


    public void showNewGuestDialog() {

        NewGuestDialog dialog = new NewGuestDialog(this, ResourceHelper.getStyleId(this, "dpsglobal_Dialog"));

        dialog.setEnsureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every stored user whose login type is "0" is passed to addFirst, and the store
                // is saved after each one. If there is no guest, nothing is saved, but
                // accountRegiest(1) still runs.
                int i;
                for (i = 0; i < UserStore.getInstance().size(); i++) {
                    DpsUserModel model = UserStore.getInstance().getUser(i);
                    if (model.getLoginType().equals("0")) {
                        UserStore.getInstance().addFirst(model);
                        UserStore.getInstance().saveUserInfo();
                    }
                }


                SoltetecApi.getInstance().accountRegiest(1);
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    public void showSwitchGuestDialog() {

        // Same confirm flow as the new guest dialog: the guest entries are moved to the front and
        // saved, then accountRegiest(1) is called. The only difference is the dialog class and its
        // false argument.
        SwitchGuestDialog dialog = new SwitchGuestDialog(this, ResourceHelper.getStyleId(this, "dpsglobal_Dialog"), false);

        dialog.setEnsureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i;
                for (i = 0; i < UserStore.getInstance().size(); i++) {
                    DpsUserModel model = UserStore.getInstance().getUser(i);
                    if (model.getLoginType().equals("0")) {
                        UserStore.getInstance().addFirst(model);
                        UserStore.getInstance().saveUserInfo();
                    }
                }
                SoltetecApi.getInstance().accountRegiest(1);
                dialog.dismiss();

            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showDeleteAccountDialog() {

        DeleteAccountDialog dialog = new DeleteAccountDialog(this, ResourceHelper.getStyleId(this, "dpsglobal_Dialog"));
        dialog.setEnsureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The aid comes from the current user, so a user must be loaded in UserStore. The
                // dialog is dismissed right after the request is sent, not when it completes. On
                // success the user center page is refreshed with this activity, and onFail takes
                // no action.
                SoltetecApi.getInstance().cancelAccount(UserStore.getInstance().getCurrentUser().getAid(), new DpsGlobalBaseCallback() {
                    @Override
                    public void onSuccess() {
                        DpsUserCenterActivity.getUserCenterFragment(DpsUserCenterActivity.this).refreshPage(DpsUserCenterActivity.this);

                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showRecoverAccountDialog() {
        // Reuses the DeleteAccountDialog class, but its confirm button calls recoverAccount with
        // the current user's aid instead of cancelAccount. The success refresh and the ignored
        // failure work as in the delete dialog.
        DeleteAccountDialog dialog = new DeleteAccountDialog(this, ResourceHelper.getStyleId(this, "dpsglobal_Dialog"));
        dialog.setEnsureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoltetecApi.getInstance().recoverAccount(UserStore.getInstance().getCurrentUser().getAid(), new DpsGlobalBaseCallback() {
                    @Override
                    public void onSuccess() {
                        DpsUserCenterActivity.getUserCenterFragment(DpsUserCenterActivity.this).refreshPage(DpsUserCenterActivity.this);

                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Closes through ActivityStackManager, which this activity joined in onCreate.
     */
    public void finishAllActivities() {

        ActivityStackManager.getInstance().finishAll();


    }

    /**
     * After logout this finishes only this activity, unlike finishAllActivities.
     */
    public void logoutAndFinish() {
        // logout is requested while the activity is still alive, and only then does finish close
        // this screen.
        SoltetecApi.getInstance().logout();
        this.finish();
    }
}
