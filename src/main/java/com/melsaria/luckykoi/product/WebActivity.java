/*
 * Displays one web page whose title and URL come from the "title" and "link" intent extras, as
 * sent by MineFragment and LoanFastActivity. initView turns on JavaScript and DOM storage and sets
 * the page to fit the screen width. initData fills in the title bar and then loads the page, so it
 * depends on the WebView that initView looked up. When the intent is null, the title bar is styled
 * but no title is set and no page loads.
 */
package com.melsaria.luckykoi.product;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.yanzhenjie.sofia.Sofia;

public class WebActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private WebView webView;

    private void loadPage(String url) {
        // Returning false from shouldOverrideUrlLoading keeps link navigation inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // 加载需要显示的网页
        webView.loadUrl(url);

        // onJsAlert confirms every alert immediately and returns true, so no alert dialog appears
        // and the page script continues as if the user pressed OK.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        });
    }

    @Override
    protected void initListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        Sofia.with(this).statusBarDarkIcons().statusBarColor(Color.WHITE);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        // Turn on the JavaScript support
        webSettings.setJavaScriptEnabled(true);

        //Would like to scale pages to fit the screen
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleLayout.setBackgroundResource(R.color.white);
        titleBar.backLayout.setVisibility(View.VISIBLE);
        titleBar.titleText.setTextColor(getResources().getColor(R.color.gray33));

        // Without an intent there is no link, so the title stays blank and nothing is loaded.
        if (getIntent() == null)
            return;

        titleBar.titleText.setText(getIntent().getStringExtra("title"));

        loadPage(getIntent().getStringExtra("link"));
    }
}
