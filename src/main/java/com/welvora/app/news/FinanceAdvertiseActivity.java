/*
 * Shows a finance advertisement in a full-screen WebView. The intent carries the advertisement as
 * a JSON string, which is parsed into a FinanceAdvertise, and its url is loaded with JavaScript
 * enabled.
 */
package com.welvora.app.news;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvora.R;
import com.welvora.base.BaseActivity;
import com.welvora.model.finance.FinanceAdvertise;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;

public class FinanceAdvertiseActivity extends BaseActivity {

    private WebView mWebView;

    @Override public void onCreate(Bundle savedInstance) {
        // The no-title feature must be requested before any content view is set, because Android
        // rejects window features added after setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_finance_advertise);
        initViews();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        // If the parse yields null, the getUrl call below throws, so the starting intent needs a
        // parsable extra under this key.
        FinanceAdvertise financeAdvertise = JSONParser.parse(getIntent().getStringExtra(ExtraUtil.EXTRA_GO_FINANCE_ADVERTISE), FinanceAdvertise.class);
        mWebView = (WebView) findViewById(R.id.finance_advertise_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(financeAdvertise.getUrl());
    }
}
