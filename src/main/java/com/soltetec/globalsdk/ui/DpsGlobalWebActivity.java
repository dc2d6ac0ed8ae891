package com.soltetec.globalsdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.soltetec.globalsdk.ui.base.DpsLanguageActivity;
import com.soltetec.globalsdk.ui.view.UserCenterHeadView;

import java.util.Timer;
import java.util.TimerTask;

import app.log.Logger;
import app.inner.core.util.ResourceHelper;

public class DpsGlobalWebActivity extends DpsLanguageActivity {
    /**
     * Last path segment of the remote URL, used as the name of the bundled asset to fall back to;
     * a URL ending in "docs/terms.html" gives "terms.html".
     */
    public String pageFileName;
    public WebView webView;
    public UserCenterHeadView headView;
    /**
     * True from the start of the remote load until onPageFinished or a fallback clears it; the
     * timer task reads it from its own thread.
     */
    private boolean loading;
    private Timer timer;

    /**
     * Static entry point so the WebViewClient and the TimerTask can start the fallback load on
     * this activity.
     */
    public static void reloadPage(DpsGlobalWebActivity activity) {
        activity.loadPage();
    }

    /**
     * Clears the flag before posting the load, so the remote page no longer counts as pending once
     * the fallback has started. The post to the UI thread is needed because the timer calls this
     * from a background thread, and a WebView must only be used on the UI thread.
     */
    private void loadPage() {
        setLoading(false);
        final String loadUrl = "file:///android_asset/" + pageFileName;
        runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(loadUrl);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getLayoutId(this, "dpsglobal_webview"));
        headView = findViewById(ResourceHelper.getViewId(this, "sdkHeadTitleView"));
        webView = findViewById(ResourceHelper.getViewId(this, "wv_global"));
        Intent intent = this.getIntent();
        String url = "";
        Logger.debug("url is : " + url);
        // Defaults to 1, so an intent without the extra shows the terms page.
        int type = intent.getIntExtra("type", 1);
        if (type == 1) {
            headView.setTitleText("Terms and Condition");
            url = getString(ResourceHelper.getStringId(this,"userAgreementUrl"));
        } else if (type == 2) {
            headView.setTitleText("Privacy Policy");
            url = getString(ResourceHelper.getStringId(this,"privacyPolicyUrl"));
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // lastIndexOf returns -1 when there is no slash, so the +1 makes the substring start at 0
        // and the whole string is used as the file name.
        pageFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // The flag is raised right after the load starts; the two-second timer below falls back
        // only while it is still true.
        setLoading(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Also runs when the bundled page finishes, which leaves the flag false after a
                // fallback too.
                setLoading(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.debug(String.format("onReceivedError: request= %s", request.getUrl()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Logger.debug(String.format("onReceivedError: error= %s", error.getDescription()));
                // Only a failed page falls back to the bundled one; a failed image or script does not.
                if (request.isForMainFrame()) {
                    reloadPage(DpsGlobalWebActivity.this);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Logger.debug("SslError:" + error.toString());
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(view.getContext());
                builder.setMessage(ResourceHelper.getLocalizedString(DpsGlobalWebActivity.this, "dpsglobal_notification_error_ssl_cert_invalid"));
                builder.setPositiveButton(ResourceHelper.getLocalizedString(DpsGlobalWebActivity.this, "dps_enter"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(ResourceHelper.getLocalizedString(DpsGlobalWebActivity.this, "dpsglobal_create_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Keeps the default result, so the WebView follows links itself instead of handing
                // them to another app.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });


        // Only the right-hand control is shown; both callbacks simply close the screen.
        headView.setLeftVisibility(View.GONE);
        headView.setRightVisibility(View.VISIBLE);
        headView.setClickHeadListener(new UserCenterHeadView.HeadClickListener() {
            @Override
            public void onCloseClick() {
                finish();
            }

            @Override
            public void onBackClick() {
                finish();
            }
        });

        // Fall back to the bundled page if still loading after 2s
        timer = new Timer();
        // A one-shot task on the Timer's own thread, 2000 ms after onCreate; it does nothing if
        // onPageFinished has already cleared the flag.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isLoading()) {
                    reloadPage(DpsGlobalWebActivity.this);
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending fallback from loading into a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void applyLanguage(Context context) {
        // Looks the header up again through the context passed in by the language base class.
        headView = findViewById(ResourceHelper.getViewId(context, "sdkHeadTitleView"));
    }


    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
