/*
 * Abstract activity base that forces the language chosen in SoltetecApi and a fixed font scale
 * onto its resources. attachBaseContext wraps the incoming context with that language before the
 * superclass attaches it. getResources resets any other font scale each time resources are
 * requested. onConfigurationChanged builds a new language context and passes it to the subclass's
 * applyLanguage when the new locale no longer matches the loaded app language.
 */
package com.soltetec.globalsdk.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.utils.DpsUtil;

import app.log.Logger;

/**
 * 语言Activity
 */
public abstract class DpsLanguageActivity extends AppCompatActivity {
    private boolean isLanguageChanged(Configuration newConfig){
        return !DpsUtil.isLanguageSame(newConfig,DpsUtil.loadAppLanguage(this));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // 将context的语言替换为sdk已选择的语言类型
        Logger.debug("context attachBaseContext language is:"+ newBase.getResources().getConfiguration().locale);
        // The wrapped context, not newBase, has to reach super.attachBaseContext so that resource
        // lookups in this activity resolve against the SDK language.
        Context newContext = DpsUtil.setAppLanguage(newBase, SoltetecApi.getInstance().getSdkLanguage());
        Logger.debug("base attachBaseContext language is:"+ newContext.getResources().getConfiguration().locale);
        super.attachBaseContext(newContext);
        int apiLevel = Build.VERSION.SDK_INT;
        // API 21-25 需要额外应用新context的配置
        if (apiLevel >= Build.VERSION_CODES.LOLLIPOP && apiLevel <= Build.VERSION_CODES.N_MR1) {
            applyOverrideConfiguration(newContext.getResources().getConfiguration());
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // 字体缩放固定为1.0，不随系统字体大小变化
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Changes the Configuration that resources returned and reapplies it with
            // updateConfiguration, so a system font scale of 1.3, for example, becomes 1.0 before
            // any scaled size is read.
            if (configuration != null && configuration.fontScale != 1.0F) {
                configuration.fontScale = 1.0F;
                DisplayMetrics metrics = resources.getDisplayMetrics();
                resources.updateConfiguration(configuration, metrics);
            }
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("DpsLanguageActivity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (isLanguageChanged(newConfig)) {
            // Unlike the fragment bases, this passes a newly wrapped context rather than the
            // activity itself.
            applyLanguage(DpsUtil.setAppLanguage(this,SoltetecApi.getInstance().getSdkLanguage()));
        }
    }

    public abstract void applyLanguage(Context newContext);
}
