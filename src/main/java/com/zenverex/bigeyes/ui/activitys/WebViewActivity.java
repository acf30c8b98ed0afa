/*
 * Opens one web page in a WebView with JavaScript on, under a title bar whose back button closes
 * the screen. The title and the URL come in through the intent extras that start() sets. In-page
 * navigation stays inside the same WebView, a progress bar follows the page load, and the WebView
 * is stopped and destroyed when the activity is destroyed.
 */
package com.zenverex.bigeyes.ui.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.ViewInject;

/**
 * Web page screen for url banners, game reviews and store links: a title bar with back and the
 * page in a WebView. Links open in the same WebView.
 */
public class WebViewActivity extends BaseActivity {

    @ViewInject(id = R.id.btnBack)
    private View btnBack;
    @ViewInject(id = R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(id = R.id.mProgressBar)
    private ProgressBar mProgressBar;
    @ViewInject(id = R.id.mWebView)
    private WebView mWebView;

    /**
     * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
     * so the flag is added only in that case.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getContentViewResID() {
        return R.layout.activity_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent, View rootView) {
        // The extra keys must match the ones start() puts in.
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        tvTitle.setText(title);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar shows while the page loads and is hidden once progress reaches 100.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // With an empty or missing URL nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any load in progress and frees the WebView before the activity itself is torn
        // down.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
