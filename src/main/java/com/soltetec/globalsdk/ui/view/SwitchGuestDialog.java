/*
 * Account-confirmation dialog with two modes, chosen when it is constructed. In agree mode it
 * hides the account widgets, shows the caller's hint text and labels the confirm button with the
 * agree string. Otherwise it shows the current user's login-type icon, photo, name and ID, all
 * read from UserStore. onCreate inflates the layout by name, looks up every view and calls
 * refreshView exactly once, so the hint text and both listeners must be set before the dialog is
 * created. Drawables are resolved by name through getResourceId, and remote photos are loaded with
 * Glide and cropped to a circle.
 */
package com.soltetec.globalsdk.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.soltetec.globalsdk.userinfo.DpsUserModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import sdk.internal.core.user.UserStore;
import app.inner.core.util.ResourceHelper;

public class SwitchGuestDialog extends AppCompatDialog {

    private Button ensureButton, cancelButton;

    private TextView hintView;
    /**
     * Read only in agree mode, when refreshView copies it into the hint view; in the other mode
     * the hint view keeps its layout text.
     */
    public String hintContent;
    private Context context;
    private View.OnClickListener ensureListener,cancelListener;

    public ImageView typeView,photoView;
    public TextView idText,nameText;

    public SwitchGuestDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SwitchGuestDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * The only constructor that sets agreeMode; the others leave it false, so their dialogs always
     * show the account details.
     */
    public SwitchGuestDialog(Context context,int theme,boolean agreeMode) {
        super(context, theme);
        this.context = context;
        this.agreeMode = agreeMode;
    }

    public SwitchGuestDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public View.OnClickListener getEnsureListener() {
        return ensureListener;
    }

    public void setEnsureListener(View.OnClickListener ensureListener) {
        this.ensureListener = ensureListener;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setHintContent(String str){
        hintContent = str;
    }
    private String getHintContent(){
        return hintContent;
    }
    /**
     * No method in this class changes it after construction; it decides which branch refreshView
     * takes.
     */
    private boolean agreeMode;
    private void refreshView() {
        // Buttons hidden with GONE get no listener. Listeners are bound only here, once, so
        // setters called after onCreate never reach the buttons.
        if (ensureButton.getVisibility()!= View.GONE){
            ensureButton.setOnClickListener(ensureListener);
        }
        if (cancelButton.getVisibility()!= View.GONE){
            cancelButton.setOnClickListener(cancelListener);
        }
        if (agreeMode){
            typeView.setVisibility(View.INVISIBLE);
            photoView.setVisibility(View.INVISIBLE);
            idText.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.INVISIBLE);
            hintView.setText(getHintContent());
            ensureButton.setText(ResourceHelper.getLocalizedString(context,"dpsglobal_agree"));
        }else {
            ensureButton.setText(ResourceHelper.getLocalizedString(context,"dpsglobal_create_ensure"));
            typeView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            idText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            DpsUserModel currentUser = UserStore.getInstance().getCurrentUser();
            // The login type is stored as a string and must hold a number: "3" parses to 3, while
            // a non-numeric value makes parseInt throw NumberFormatException and onCreate fail.
            int loginType = Integer.parseInt(currentUser.getLoginType());
            // 3: Google account, 1: Facebook account, anything else: guest
            switch (loginType) {
                case 3:
                    typeView.setBackground(ContextCompat.getDrawable(context,getResourceId("dpsglobal_icon_google")));
                    // The Google photo comes from the last Google sign-in on this device, not from
                    // the user model; with no such account, or no photo URL, the Google icon is
                    // shown instead.
                    GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(context);
                    Uri currentPhoto = null;
                    if (googleAccount != null) {
                        currentPhoto = googleAccount.getPhotoUrl();
                    }
                    if (currentPhoto != null){
                        Glide.with(context)
                                .load(currentPhoto)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(photoView);
                    }else {
                        // Fallback icons go through setBackground, while Glide loads into the
                        // ImageView's image, so the two paths fill different layers of the view.
                        photoView.setBackground(ContextCompat.getDrawable(context,getResourceId("dpsglobal_icon_google")));
                    }
                    nameText.setText(currentUser.getUserName());
                    break;
                case 1:
                    typeView.setBackground(ContextCompat.getDrawable(context,getResourceId("dpsglobal_icon_facebook")));
                    // The Facebook photo URL comes from the stored user model; a null or empty
                    // value falls back to the Facebook icon.
                    if (TextUtils.isEmpty(currentUser.getPhoto())){
                        photoView.setBackground(ContextCompat.getDrawable(context,getResourceId("dpsglobal_icon_facebook")));
                    }else {
                        Glide.with(context)
                                .load(currentUser.getPhoto())
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(photoView);
                    }
                    nameText.setText(currentUser.getUserName());
                    break;
                // No name is set for guests, so the name view keeps its layout text.
                default:
                    typeView.setBackground(ContextCompat.getDrawable(context,getResourceId("dpsglobal_icon_guest")));
                    photoView.setBackground(ContextCompat.getDrawable(context,getResourceId("dpsglobal_icon_guest")));
                    break;
            }

            // Runs for every login type; an aid of "12345" is shown as "ID:12345".
            idText.setText(String.format("ID:%s", currentUser.getAid()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(context,"dpsglobal_switchguest_dialog"));
        ensureButton = findViewById(ResourceHelper.getViewId(context,"btn_create_hint_ensure"));
        cancelButton = findViewById(ResourceHelper.getViewId(context,"btn_create_hint_cancel"));
        typeView = findViewById(ResourceHelper.getViewId(context,"img_center_account_type"));
        photoView = findViewById(ResourceHelper.getViewId(context,"img_center_account_photo"));
        hintView = findViewById(ResourceHelper.getViewId(context,"global_create_hint_content"));
        idText = findViewById(ResourceHelper.getViewId(context,"tv_center_id"));
        nameText = findViewById(ResourceHelper.getViewId(context,"tv_center_name"));
        refreshView();
    }

    /**
     * Turns a drawable name into its resource id through ResourceHelper, ready for
     * ContextCompat.getDrawable.
     */
    public int getResourceId(String name){
        return ResourceHelper.getDrawableRes(context, name);
    }
}
