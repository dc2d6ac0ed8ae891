/*
 * Confirmation dialog that keeps its confirm button greyed out and inert until the user types a
 * keyword into its input field. onCreate inflates the layout found by name through ResourceHelper.
 * initViews then looks up the two buttons and the field and attaches a text watcher. After every
 * edit, that watcher restyles the confirm button and either binds or clears its click listener.
 * The confirm listener is read again on each edit, while the cancel listener is copied to its
 * button only once, during onCreate.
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

import androidx.appcompat.app.AppCompatDialog;

import app.inner.core.util.ResourceHelper;

public class NewGuestDialog extends AppCompatDialog {

    private Button ensureButton, cancelButton;
    private EditText inputText;
    /**
     * Every name-based lookup of ids, colors and drawables in initViews and in the text watcher is
     * resolved against this context.
     */
    private Context context;

    private View.OnClickListener ensureListener,cancelListener;
    public NewGuestDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NewGuestDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public NewGuestDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public View.OnClickListener getEnsureListener() {
        return ensureListener;
    }

    /**
     * Can be set at any time, because the watcher reads the current value on each edit that leaves
     * the keyword in the field.
     */
    public void setEnsureListener(View.OnClickListener ensureListener) {
        this.ensureListener = ensureListener;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    /**
     * Must be called before the dialog is created, because initViews copies this listener onto the
     * button only once; later calls never reach the button.
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    private void initViews() {

        ensureButton = findViewById(ResourceHelper.getViewId(context,"dpsglobal_create_ensure"));
        cancelButton = findViewById(ResourceHelper.getViewId(context,"dpsglobal_create_cancel"));
        inputText = findViewById(ResourceHelper.getViewId(context,"dpsglobal_create_input"));

        // Until the first edit, the confirm button keeps whatever look and listener the layout
        // gives it, because the watcher runs only when the text changes.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The ensure button only becomes clickable once the user has typed "OK"
            @Override
            public void afterTextChanged(Editable editable) {
                System.out.println("11111111");
                // The comparison is exact and accepts only two casings: "OK" and "ok" enable the
                // button, while "Ok", "oK" or "ok " with a trailing space fall to the else branch.
                if (editable.toString().equals("OK")||editable.toString().equals("ok")){
                    System.out.println("2222");

                    ensureButton.setTextColor(ResourceHelper.getColor(context,"dpsglobal_primary_blue"));
                    ensureButton.setBackground(ResourceHelper.getDrawable(context,"dpsglobal_selector_white_blue"));
                    ensureButton.setOnClickListener(ensureListener);
                }else {
                    System.out.println("33333");
                    ensureButton.setTextColor(ResourceHelper.getColor(context,"dpsglobal_token_bg_color"));
                    ensureButton.setBackground(ResourceHelper.getDrawable(context,"dpsglobal_grey_stroke_bg"));
                    // With the handler cleared, clicks on the greyed button do nothing until the
                    // keyword is typed again.
                    ensureButton.setOnClickListener(null);
                }
            }
        });
        // A cancel button hidden with GONE in the layout gets no listener at all.
        if (cancelButton.getVisibility()!= View.GONE){
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, since findViewById only finds views in the
        // inflated content.
        setContentView(ResourceHelper.getLayoutId(context,"dpsglobal_newguest_dialog"));
        initViews();
    }
}
