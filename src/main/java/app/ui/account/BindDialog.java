/*
 * Shows an account-linking dialog. Its Google button is given a coloured icon by resource name,
 * and pressing it starts Google sign-in through the SoltetecApi singleton, then closes the dialog.
 * Only the one-argument constructor builds the content. The other constructors only pass through
 * to Dialog.
 */
package app.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import com.soltetec.globalsdk.api.SoltetecApi;

import app.inner.core.util.ResourceHelper;

public class BindDialog extends Dialog {

    public BindDialog(Context context) {
        super(context);

        setContentView(ResourceHelper.getLayoutId(context, "dps_bind_dialog"));

        ImageButton facebookBtn = findViewById(ResourceHelper.getViewId(context, "ib_facebook_link"));

        ImageButton googleBtn = findViewById(ResourceHelper.getViewId(context, "ib_google_link"));
        // The button's background is replaced with the drawable named here, looked up at runtime
        // rather than by a compiled resource id.
        googleBtn.setBackgroundResource(ResourceHelper.getDrawableRes(context, "google_icon_color"));
        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoltetecApi.getInstance().loginGoogle();
                // The dialog closes right after sign-in is requested and does not wait for it to
                // finish.
                dismiss();
            }
        });
    }

    /**
     * Nothing is inflated or wired here, so this form gives an empty dialog with the given theme.
     */
    public BindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BindDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

}
