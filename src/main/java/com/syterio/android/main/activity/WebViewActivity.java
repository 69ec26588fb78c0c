/*
 * Shows a points-mall web page in a WebView whose address is fetched from the server in
 * loadDataByNetwork and loaded in onNext. The title bar's back button and the hardware back key
 * both step back through the web history before closing the screen. The WebViewClient keeps
 * navigation inside the WebView and cancels any URL whose text contains one fixed fragment.
 */
package com.syterio.android.main.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.network.ex.AppException;

public class WebViewActivity extends LonelyBaseActivity {

    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_web_view, true, true);
    }

    WebView webView;

    @Override
    protected void initView() {
        setActivityTitle("积分商城");
        webView = findViewById(R.id.webView);
        // Mirrors onKeyDown: the title bar's back button goes back one page while history exists
        // and finishes the activity only on the first page.
        mTitleBarView.findViewById(R.id.common_activity_titlebar_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // JavaScript is on for the page; a wide viewport with overview mode zooms out to fit the
        // page width, and zoom stays available to the user.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Returning false lets the WebView load the link itself instead of handing it to another
        // app; returning true cancels the navigation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a plain substring test, so the fragment anywhere in the URL, including
                // its query string, blocks it.
                if (url.contains("sina.cn")) {
                    return true;
                }
                return false;
            }

            // This overload takes a request object on newer systems; the String overload above
            // covers older ones, and both apply the same rule.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.getUrl().toString().contains("sina.cn")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        // The server reply is the mall address; whatever object arrives is turned into the URL
        // through toString.
        HttpUtils.integralMall().subscribe(new ApiCallBack<Object>(currentActivity) {
            @Override
            protected void onError(AppException ex) {
                super.onError(ex);
            }

            @Override
            public void onNext(Object o) {
                // Any exception while loading, such as a null reply failing at toString, is
                // printed and the page stays blank.
                try {
                    webView.loadUrl(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while web history exists; otherwise the default handling closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
