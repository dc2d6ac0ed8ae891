/*
 * Abstract fragment base that records its host activity in onCreate. On each configuration change
 * it compares the new locale with the language DpsUtil reports as loaded for that activity. When
 * they differ, it hands the activity to the subclass's applyLanguage.
 */
package com.soltetec.globalsdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.soltetec.globalsdk.utils.DpsUtil;

import app.log.Logger;

public abstract class DpsBaseFragment extends Fragment {
    public Activity activity;

    /**
     * 对比当前fragment中load的语言和原设置的语言，是否有修改
     */
    private boolean isLanguageChanged(Configuration newConfig) {
        return !DpsUtil.isLanguageSame(newConfig, DpsUtil.loadAppLanguage(activity));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("DpsBaseFragment onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (isLanguageChanged(newConfig)) {
            applyLanguage(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because onConfigurationChanged reads it; it is null until onCreate runs.
        activity = getActivity();
    }

    public abstract void applyLanguage(Context newContext);
}
