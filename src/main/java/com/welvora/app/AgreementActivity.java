/*
 * Shows an agreement text fetched from the server in a WebView, titled from the launching intent.
 * onCreate registers with the agreement event bus, and initViews sends a GET for the requested
 * type. onEventMainThread parses the reply and passes the first object's HTML to setupWebView.
 * Agree and disagree buttons appear only for the sign-up disclaimer, and lead to sign-up or login;
 * onDestroy unregisters.
 */
package com.welvora.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvora.R;
import com.welvora.app.user.LoginActivity;
import com.welvora.app.user.SignUpActivity;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.agreement.AgreementTotal;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.KeyUtil;
import com.welvora.util.LinkUtil;

public class AgreementActivity extends BaseActivity {

    private WebView mWebView;


    @Override
    public void onCreate(Bundle savedInstance) {

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstance);

        setContentView(R.layout.activity_agreement);

        // Registered before initViews sends the request, so the activity is subscribed before any
        // reply can be delivered.
        EventBusHelper.EventBusAgreement.register(this);

        initViews();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        EventBusHelper.EventBusAgreement.unregister(this);

    }

    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);

    }

    @Override
    public void onBackPressed() {

        // Calling equals on the resource string means a missing title extra just yields false.
        // From the sign-up disclaimer, back leads to the login screen; otherwise the activity
        // simply closes.
        if (getString(R.string.signUp_disclaimer).equals(getIntent().getStringExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TITLE))) {

            Intent goLogin = new Intent(this, LoginActivity.class);

            startActivity(goLogin);
        }

        finish();

    }

    @Override
    public void onUserInteraction(View target) {

        // Disagree returns to login and agree continues to sign-up; both finish this screen so
        // back does not return to it. Other ids go to the base class.
        switch (target.getId()) {

            case R.id.agreement_disagree:

                Intent goLogin = new Intent(this, LoginActivity.class);

                startActivity(goLogin);

                finish();

                break;

            case R.id.agreement_agree:

                Intent goSignUp = new Intent(this, SignUpActivity.class);

                startActivity(goSignUp);

                finish();

                break;

            default:

                super.onUserInteraction(target);

                break;
        }
    }

    private void initViews() {

        mWebView = (WebView) findViewById(R.id.agreement_webView);

        String title = getIntent().getStringExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TITLE);

        ((TextView) findViewById(R.id.agreement_title)).setText(title);

        String type = getIntent().getStringExtra(ExtraUtil.EXTRA_GO_AGREEMENT_TYPE);

        // The type extra is appended to the link as is, so a type of "2" requests
        // LinkUtil.agreement + "2".
        OkHttpHelper.httpGet(LinkUtil.agreement + type, ExtraUtil.EXTRA_EVENT_BUS_AGREEMENT);

        // Same disclaimer test as onBackPressed, so the buttons and the back behaviour agree.
        findViewById(R.id.agreement_button_container).setVisibility(title.equals(getString(R.string.signUp_disclaimer)) ? View.VISIBLE : View.GONE);

        findViewById(R.id.agreement_disagree).setOnClickListener(getViewClickListener());

        findViewById(R.id.agreement_agree).setOnClickListener(getViewClickListener());

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false below leaves every event to the WebView's own handling; the
                // listener only sets the scroll view's intercept flag, disallowing on release and
                // allowing it for every other action.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    ((ScrollView) findViewById(R.id.agreement_scrollView)).requestDisallowInterceptTouchEvent(true);

                } else {

                    ((ScrollView) findViewById(R.id.agreement_scrollView)).requestDisallowInterceptTouchEvent(false);

                }
                return false;

            }
        });
    }

    private void setupWebView(String data) {

        // The HTML is loaded with a null base URL, so relative links in it have no page to resolve
        // against; one encoding serves as default and for the data.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setDefaultTextEncodingName(KeyUtil.encoding);

        mWebView.loadDataWithBaseURL(null, data, "text/html", KeyUtil.encoding, null);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap icon) {
                super.onPageStarted(webView, url, icon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);

            }
        });

    }

    public void onEventMainThread(String response) {

        AgreementTotal agreementTotal = JSONParser.parse(response, AgreementTotal.class);

        // A reply counts only if it parses, has code 1, status 200 and at least one object; only
        // the first object's content is shown. Anything else gives a short toast and leaves the
        // WebView empty.
        if (agreementTotal != null && agreementTotal.getCode() == 1 && agreementTotal.getStatus_code() == 200
                && agreementTotal.getObjects().size() != 0) {

            String data = agreementTotal.getObjects().get(0).getContent();

            setupWebView(data);

        } else {

            Toast.makeText(this, R.string.wrong, Toast.LENGTH_SHORT).show();

        }

    }
}
