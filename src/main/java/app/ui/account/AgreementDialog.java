/*
 * Shows a notice dialog whose hint text joins two localized strings. Pressing the agree button
 * logs the user out through the SoltetecApi singleton and closes the dialog. Only the one-argument
 * constructor sets the layout and listeners. The other two only pass their arguments to Dialog.
 */
package app.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltetec.globalsdk.api.SoltetecApi;

import app.inner.core.util.ResourceHelper;

public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context) {
        super(context);

        setContentView(ResourceHelper.getLayoutId(context, "dpsglobal_publicdialog"));

        Button btnDisagreed = findViewById(ResourceHelper.getViewId(context, "global_notification_disagreed"));
        Button btnAgreed = findViewById(ResourceHelper.getViewId(context, "global_notification_agreed"));
        TextView hintText= findViewById(ResourceHelper.getViewId(context,"global_notification_agree_hint_text"));
        // "%s%s" puts the two strings together with nothing between them, so the tips text runs
        // straight into the email string.
        hintText.setText(String.format("%s%s", ResourceHelper.getLocalizedString(context, "dpsglobal_banned_tips"),
                ResourceHelper.getLocalizedString(context, "dpsglobal_banned_email")));

        btnAgreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right after logout is requested and does not wait for any
                // result from it.
                SoltetecApi.getInstance().logout();
                dismiss();
            }
        });
    }

    /**
     * No content view or listener is set here, so a dialog built this way shows nothing of this
     * layout.
     */
    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * This also only passes its arguments through, leaving the dialog without content.
     */
    public AgreementDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

}
