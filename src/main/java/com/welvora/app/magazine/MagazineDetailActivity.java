/*
 * Shows one magazine article from the URL passed in the intent, with an optional full-screen ad
 * over it and a theme title. The ad is requested at random in onCreate, and its JSON reply arrives
 * on the EventBusMagazineDetail bus as a String; a loaded ad links to NewsWebActivity and hides
 * itself after five seconds. When the theme extra equals the magazine_detail_title string, the
 * activity also requests the magazine URI, and an Event reply parsed as a MagazineSingle replaces
 * the theme text. Bus registration happens in onCreate before either request and is undone in
 * onDestroy.
 */
package com.welvora.app.magazine;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.app.news.NewsWebActivity;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.Event;
import com.welvora.model.ad.AdSingle;
import com.welvora.model.ad.AdTotal;
import com.welvora.model.magazine.MagazineSingle;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MagazineDetailActivity extends BaseActivity {

    private ImageView mImageView;
    private WebView mWebView;
    /**
     * Accumulates ads across replies; the image and click target always use the first entry.
     */
    private List<AdSingle> adSingles = new ArrayList<AdSingle>();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_magazine_detail);
        EventBusHelper.EventBusMagazineDetail.register(this);
        initViews();

        // Show the ad roughly one time in ten
        int number = (int) (Math.random() * 10);
        if (number == 0) {
            // The view is made visible before the request, so it covers the article until the
            // reply decides whether to show or hide it.
            mImageView.setVisibility(View.VISIBLE);
            OkHttpHelper.httpGetMagazineAd(LinkUtil.adMagazine);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.EventBusMagazineDetail.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        mImageView = (ImageView) findViewById(R.id.magazine_detail_ad);
        mWebView = (WebView) findViewById(R.id.magazine_detail_webView);
        String theme = getIntent().getStringExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_THEME);
        String magazineUri = getIntent().getStringExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_MAGAZINE_URI);
        String data = getIntent().getStringExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_CONTENT);
        ((TextView) findViewById(R.id.magazine_detail_theme)).setText(theme);
        // Only when the theme equals that string is the magazine URI fetched, and the reply goes
        // to onEventMainThread(Event) to set a fresh title.
        if (theme.equals(getString(R.string.magazine_detail_title)))
            OkHttpHelper.httpGet(magazineUri,
                    ((JCOApplication) getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_MAGAZINE_DETAIL, false);
        setupWebView(data);
    }


    private void setupWebView(String data) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The content extra is treated as a URL, not HTML, unlike the editorial on the contents
        // screen.
        mWebView.loadUrl(data);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    private void enterDetailWithDelay(long delay) {
        // The Handler is created while handling a main-thread event, so the delayed runnable also
        // runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageView.setVisibility(View.GONE);

            }
        }, delay);

    }

    /**
     * The bus picks this overload for posted String values, which carry the ad JSON.
     */
    public void onEventMainThread(String adData) {
        AdTotal adTotal = JSONParser.parse(adData, AdTotal.class);
        if (adTotal != null) {
            // Both the code and the HTTP status must match; otherwise, or if parsing fails, the ad
            // view is left unchanged.
            if (adTotal.getCode() == 1 && adTotal.getStatus_code() == 200) {
                if (adTotal.getObjects().size() != 0) {
                    adSingles.addAll(adTotal.getObjects());
                    Picasso.with(this).load(adSingles.get(0).getImage()).into(mImageView);
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent goNewsWeb = new Intent(MagazineDetailActivity.this, NewsWebActivity.class);
                            goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_STYLE, true);
                            goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_LINK, adSingles.get(0).getUrl());
                            goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_TITLE, adSingles.get(0).getTitle());
                            MagazineDetailActivity.this.startActivity(goNewsWeb);
                        }
                    });
                    // Five seconds after the image load starts, the ad is hidden and the article
                    // underneath shows through.
                    enterDetailWithDelay(5000);
                } else
                    mImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The bus picks this overload for Event objects, which carry the magazine fetched in
     * initViews.
     */
    public void onEventMainThread(Event magazineData) {
        MagazineSingle magazineSingle = JSONParser.parse(
                magazineData.getData(), MagazineSingle.class);
        if (magazineSingle != null)
            ((TextView) findViewById(R.id.magazine_detail_theme)).setText(
                    magazineSingle.getYear() + "年" + " " + magazineSingle.getSeason2());
    }

}
