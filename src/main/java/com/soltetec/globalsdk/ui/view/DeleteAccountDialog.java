/*
 * Asks the user to type a keyword before the confirm button works, so the account can be deleted
 * or recovered. onCreate sets the content view from a layout looked up by name and then runs
 * initViews. initViews takes the keyword and title from SoltetecApi's cancel status: DELETE when
 * it is 0, RECOVERY otherwise. A text watcher upper-cases the input as it is typed. After each
 * change it attaches the ensure listener only when the trimmed text equals the keyword; otherwise
 * it greys the button out and removes the listener. setCancelListener must be called before the
 * dialog is created, because cancelListener is read once, while ensureListener is read on every
 * matching change.
 */
package com.soltetec.globalsdk.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.soltetec.globalsdk.api.SoltetecApi;

import app.inner.core.util.ResourceHelper;

public class DeleteAccountDialog extends AppCompatDialog {

    /**
     * Used for every name-based lookup of views, strings, colors, drawables and the layout.
     */
    private Context dialogContext;
    private EditText inputEdit;
    private Button ensureButton;
    private Button cancelButton;
    /**
     * The text the input must match. It is set in initViews and stays fixed for the life of the
     * dialog.
     */
    private String expectedWord;
    private TextView titleText;

    private View.OnClickListener ensureListener,cancelListener;

    public DeleteAccountDialog(Context context) {
        super(context);
        dialogContext=context;
    }

    public DeleteAccountDialog(Context context, int theme) {
        super(context, theme);
        dialogContext=context;
    }

    public DeleteAccountDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        dialogContext=context;
    }

    private void initViews(){

        titleText=findViewById(ResourceHelper.getViewId(dialogContext,"dpsglobal_delete_title"));
        ensureButton=findViewById(ResourceHelper.getViewId(dialogContext,"dpsglobal_delete_ensure"));
        cancelButton=findViewById(ResourceHelper.getViewId(dialogContext,"dpsglobal_delete_cancel"));
        inputEdit=findViewById(ResourceHelper.getViewId(dialogContext,"dpsglobal_delete_input"));

        // The status is read only here, at creation, so it also decides the title text.
        if(SoltetecApi.getInstance().getCancelStatus()==0){
            expectedWord="DELETE";
            titleText.setText(ResourceHelper.getLocalizedString(dialogContext,"dpsglobal_delete_title"));
        }else{
            expectedWord="RECOVERY";
            titleText.setText(ResourceHelper.getLocalizedString(dialogContext,"dpsglobal_recovery_title"));
        }
        System.out.println(expectedWord);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher detaches itself before setText, because setText would otherwise call
                // onTextChanged again without end. It reattaches afterwards.
                inputEdit.removeTextChangedListener(this);
                inputEdit.setText(charSequence.toString().toUpperCase());
                //将光标移到最后
                inputEdit.setSelection(charSequence.toString().length());
                inputEdit.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                System.out.println(editable.toString().trim());

                // Upper-casing and trimming make the match ignore case and surrounding spaces. For
                // example, " delete " becomes " DELETE ", trims to "DELETE", and enables confirm
                // when the status is 0.
                if(expectedWord.equals(editable.toString().toUpperCase().trim())){
                    System.out.println("2222");
                    ensureButton.setTextColor(ResourceHelper.getColor(dialogContext,"dpsglobal_primary_blue"));
                    ensureButton.setBackground(ResourceHelper.getDrawable(dialogContext,"dpsglobal_selector_white_blue"));
                    // The current ensureListener is read on each match, so it can be set any time
                    // before the user finishes typing.
                    ensureButton.setOnClickListener(ensureListener);
                }else{
                    System.out.println("33333");
                    ensureButton.setTextColor(ResourceHelper.getColor(dialogContext,"dpsglobal_token_bg_color"));
                    ensureButton.setBackground(ResourceHelper.getDrawable(dialogContext,"dpsglobal_grey_stroke_bg"));
                    // Removing the listener is what disables confirm. The color and background
                    // only show that state.
                    ensureButton.setOnClickListener(null);

                }
            }
        });
        // A cancel button hidden with GONE in the layout gets no listener.
        if(cancelButton.getVisibility()!=View.GONE){
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initViews looks them up, so the content view is set first.
        setContentView(ResourceHelper.getLayoutId(dialogContext,"dpsglobal_delete_account_dialog"));
        initViews();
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

}
