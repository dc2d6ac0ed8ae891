/*
 * Abstract fragment base that places the subclass's content inside a shared root layout. onCreate
 * stores the host activity and calls initData. onCreateView then inflates the root by resource
 * name, finds its content frame and adds the view from createContentView, which by default
 * inflates the layout named by getLayoutName. All name-based resource lookups go through
 * ResourceHelper against the stored activity, so they depend on onCreate having run. A locale
 * change calls applyLanguage with the activity.
 */
package com.soltetec.globalsdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.soltetec.globalsdk.utils.DpsUtil;

import app.inner.core.util.ResourceHelper;

/**
 * Base fragment: wraps the subclass content view in a shared root layout.
 */
public abstract class DpsLanguageFragment extends Fragment {

    public Activity activity;
    public ConstraintLayout rootLayout;
    public FrameLayout contentLayout;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isLanguageChanged(newConfig)) {
            applyLanguage(activity);
        }
    }

    public abstract void applyLanguage(Context newContext);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // initData runs before any view exists, so subclasses can prepare data here but cannot
        // touch views yet.
        initData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inflateLayout(inflater, container);//初始化布局
        // The root wrapper, not the content view, becomes the fragment's view.
        return rootLayout;
    }

    public abstract void initData();

    public void closeActivity() {
        activity.finish();
    }

    /**
     * 初始化布局
     */
    private void inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // init root
        rootLayout = (ConstraintLayout) inflater.inflate(ResourceHelper.getLayoutId(activity, "base_fragment_activity_layout"), container, false);

        // add content
        contentLayout = rootLayout.findViewById(getResourceIdByName("content_layout"));
        View contentView = createContentView();

        // A null content view leaves the frame as inflated. Otherwise the frame is emptied and the
        // one content view is added; making it clickable lets it consume touches instead of
        // passing them to views beneath.
        if (contentView != null) {
            contentView.setClickable(true);
            contentLayout.removeAllViews();
            contentLayout.addView(contentView);
        }
    }

    /**
     * 对比当前fragment中load的语言和原设置的语言，是否有修改
     */
    private boolean isLanguageChanged(Configuration newConfig) {
        return !DpsUtil.isLanguageSame(newConfig, DpsUtil.loadAppLanguage(activity));
    }

    /**
     * 子类继承可以 重写这个方法，写自己的布局
     */
    public View createContentView() {
        // Inflating with a null parent drops the layout_ attributes of the layout's root view;
        // addView later gives it the frame's default params.
        return LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity, getLayoutName()), null);
    }

    /**
     * 返回内容View的layout的名字
     */
    public abstract String getLayoutName();


    /**
     * 初始化布局的view
     */
    public abstract void initViews();

    /**
     * 通过传入的名字获得view的id
     */
    public int getResourceIdByName(String view) {
        return ResourceHelper.getViewId(activity, view);
    }

    /**
     * 初始化，调用initPage
     */
    public void init() {
        initPage();
    }

    /**
     * 初始化page，以null调用onPageInit
     */
    public void initPage() {
        onPageInit(null);
    }

    public void onPageInit(Bundle savedInstanceState) {

    }

    public int getIdByName(String resName) {
        return ResourceHelper.getDrawableRes(activity, resName);
    }

    public void finishActivity() {
        // Uses the current host rather than the stored field, and does nothing once the fragment
        // is detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
