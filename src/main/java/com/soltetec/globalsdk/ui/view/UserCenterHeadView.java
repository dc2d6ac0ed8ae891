/*
 * Header bar for the user center: it inflates its layout into itself, finds the back, close and
 * title views, and forwards taps to listeners set from outside. Back and close both go to one
 * HeadClickListener, while a tap elsewhere on the bar goes to a HeaderClickListener. An unset
 * listener makes the tap do nothing. Every constructor runs initViews, so the view fields are set
 * before any setter uses them.
 */
package com.soltetec.globalsdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger;
import app.inner.core.util.ResourceHelper;

public class UserCenterHeadView extends RelativeLayout {

    private static final String TAG = "UserCenterHeadView---";

    public ImageView backButton;
    public ImageView closeButton;
    public TextView titleView;


    /**
     * Receives back and close taps. It may be null, and the click handlers check for that before
     * calling it.
     */
    public HeadClickListener clickListener;


    /**
     * Receives taps on the bar outside the back and close buttons.
     */
    public HeaderClickListener headerClickListener;

    public ActivityRecordListener activityRecordListener;


    public void setClickActivityRecordListener(ActivityRecordListener listener){
        this.activityRecordListener = listener;
    }

    public void setClickHeadListener(HeadClickListener listener){
        this.clickListener = listener;
    }

    public void setLeftVisibility(int visibility){
        backButton.setVisibility(visibility);
    }

    public void setOnClickHeaderListener(HeaderClickListener listener){
        this.headerClickListener = listener;
    }

    public void setRightVisibility(int visibility){
        closeButton.setVisibility(visibility);
    }

    /**
     * Makes the title visible whatever its prior state, after logging that state together with the
     * new text.
     */
    public void setTitleText(String title){

        Logger.debug(titleView.getVisibility() + "\n" + "++++++" + title);

        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public UserCenterHeadView(Context context) {
        super(context);
        initViews(context);
    }

    public UserCenterHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UserCenterHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {

        // With attachToRoot true, inflate returns this view, so rootView is the bar itself and the
        // header listener below covers the whole bar. The back and close buttons take their own
        // taps.
        View rootView =  LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "dpsglobal_head_view"), this, true);

        // Looked up by resource name through ResourceHelper. The listener calls below need all
        // three views to be found.
        backButton = findViewById(ResourceHelper.getViewId(context, "global_head_nav_back"));
        closeButton = findViewById(ResourceHelper.getViewId(context, "global_head_nav_close"));
        titleView = findViewById(ResourceHelper.getViewId(context,"global_head_title"));

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onBackClick();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onCloseClick();
                }
            }
        });

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(headerClickListener != null){
                    headerClickListener.onHeaderClick();
                }
            }
        });
    }


    public interface ActivityRecordListener{
        void onRecordClick();
    }

    public interface HeaderClickListener{
        void onHeaderClick();
    }

    public interface HeadClickListener{
        void onCloseClick();
        void onBackClick();
    }

}
