/*
 * Shows a finance item whose JSON arrives in the launching intent. The item's page URL loads into
 * a WebView with JavaScript on, and the item's advertise cover, if there is one, is shown in an
 * image at the bottom. Tapping that image opens FinanceAdvertiseActivity with the advertise turned
 * back into JSON, but only when the item's show flag is set and an advertise exists; otherwise the
 * bottom area is hidden. Page loads drive the base class's loading indicator.
 */
package com.welvora.app.news;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welvora.R;
import com.welvora.base.BaseActivity;
import com.welvora.model.finance.FinanceSingle;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.squareup.picasso.Picasso;

public class FinanceDetailActivity extends BaseActivity {

    private WebView mWebView;

    private FinanceSingle financeSingle;

    @Override public void onCreate(Bundle savedInstance) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_finance_detail);
        initViews();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onUserInteraction(View view) {
        switch (view.getId()) {
            case R.id.finance_detail_image:
                // Same condition under which initViews keeps the bottom area visible, so a tap
                // does nothing when the ad is switched off or absent.
                if (financeSingle.isShow_advertise() && financeSingle.getAdvertise() != null) {
                    Intent goFinanceAdvertise = new Intent(this, FinanceAdvertiseActivity.class);
                    goFinanceAdvertise.putExtra(ExtraUtil.EXTRA_GO_FINANCE_ADVERTISE, JSONParser.toJson(financeSingle.getAdvertise()));
                    startActivity(goFinanceAdvertise);
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // financeSingle is set here and read later by the click handler, so this must run before
        // any click. The parsed item is used directly, so the extra is expected to hold a valid
        // item.
        financeSingle = JSONParser.parse(getIntent().getStringExtra(ExtraUtil.EXTRA_GO_FINANCE_DETAIL), FinanceSingle.class);
        findViewById(R.id.finance_detail_image).setOnClickListener(getViewClickListener());
        if (financeSingle.getAdvertise() != null) {
            // The cover is loaded even when the show flag is off; the flag only decides whether
            // the bottom area stays visible.
            Picasso.with(this).load(financeSingle.getAdvertise().getCover()).into((ImageView) findViewById(R.id.finance_detail_image));
        }
        // Hides the bottom area when the show flag is false or no advertise is present. Both
        // operands are evaluated, and neither dereferences the advertise.
        if (!financeSingle.isShow_advertise() | financeSingle.getAdvertise() == null) {
            findViewById(R.id.finance_detail_bottom).setVisibility(View.GONE);
        }
        mWebView = (WebView) findViewById(R.id.finance_detail_webView);
        setupWebView(financeSingle.getUrl());
    }

    private void setupWebView(String url) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setDownloadListener(new MyDownloadStart());
        mWebView.loadUrl(url);
        // The loading indicator is shown at each page start and dismissed on finish or on a
        // reported error, so a failed load does not leave it on screen.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoading();
            }
        });
    }

    // Hands downloads started in the page over to an external viewer.
    private class MyDownloadStart implements DownloadListener {
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

}
