/*
 * Shows a dialog whose layout holds an image that spins without stopping. The layout and the image
 * view are looked up by name through ResourceHelper. The constructor does all the setup, so the
 * spin starts as soon as the dialog is built, before it is shown.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import app.inner.core.util.ResourceHelper;

public class LoadingDialog extends Dialog {

    private LoadingDialog parentDialog;
    private ImageView loadingBar;
    public RotateAnimation spinAnimation;

    public LoadingDialog(Context context) {
        super(context);

        // A colour value of 0 is fully transparent, so the window's default background is hidden
        // behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(ResourceHelper.getLayoutId(context, "dps_loading_dialog"));

        loadingBar = findViewById(ResourceHelper.getViewId(context, "pb_load_bar"));

        // Both pivots are 0.5 relative to the view itself, so the image turns about its own
        // centre.
        spinAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1500);
        // A repeat count of -1 repeats forever. With the linear interpolator and 1500 ms, the
        // image makes one full turn every 1.5 seconds at a steady speed.
        spinAnimation.setRepeatCount(-1);
        spinAnimation.setInterpolator(new LinearInterpolator());
        loadingBar.setAnimation(spinAnimation);
        spinAnimation.startNow();

        setCanceledOnTouchOutside(false);
    }

}
