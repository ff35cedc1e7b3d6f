/*
 * Shows an advertisement in one of two ways: by loading its link straight into a WebView, or by
 * fetching the advertisement record and rendering its content. On the fetch path, OkHttpHelper
 * posts the reply as an Event on the news-web bus. onEventMainThread receives it on the main
 * thread for as long as the activity stays registered, from onCreate to onDestroy.
 */
package com.welvora.app.news;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.Event;
import com.welvora.model.ad.AdSingle;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.KeyUtil;

/**
 * 广告页面：链接广告打开其网址，内容广告取回并显示其内容。
 */
public class NewsWebActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstance) {

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstance);

        setContentView(R.layout.activity_news_web);

        // Registration happens before initViews can start the request, so a subscriber already
        // exists when the reply is posted.
        EventBusHelper.EventBusNewsWeb.register(this);

        initViews();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unregistering drops the bus's reference to this activity, so later replies are not
        // delivered to a destroyed screen.
        EventBusHelper.EventBusNewsWeb.unregister(this);

    }

    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);

    }

    private void initViews() {

        mWebView = (WebView) findViewById(R.id.news_web_webView);

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setDefaultTextEncodingName(KeyUtil.encoding);

        // With a WebViewClient set, pages the view navigates to load inside this WebView instead
        // of being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());

        ((TextView) findViewById(R.id.news_web_title)).setText(getIntent().getStringExtra(ExtraUtil.EXTRA_GO_AD_TITLE));

        String link = getIntent().getStringExtra(ExtraUtil.EXTRA_GO_AD_LINK);

        // A missing style extra counts as false and takes the fetch path.
        if (getIntent().getBooleanExtra(ExtraUtil.EXTRA_GO_AD_STYLE, false)) {

            mWebView.loadUrl(link);

        } else {

            OkHttpHelper.httpGet(link, ((JCOApplication) getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_NEWS_WEB, true);

        }
    }

    public void onEventMainThread(Event adData) {

        AdSingle adSingle = JSONParser.parse(adData.getData(), AdSingle.class);

        if (adSingle != null && adSingle.getContent() != null) {

            // A null base URL gives the content about:blank as its base, so relative links inside
            // it do not resolve to any site.
            mWebView.loadDataWithBaseURL(null, adSingle.getContent(), "text/html", KeyUtil.encoding, null);

        } else {

            // Both a null parse result and an advertisement without content end here.
            Toast.makeText(this, R.string.wrong, Toast.LENGTH_SHORT).show();

        }
    }
}
