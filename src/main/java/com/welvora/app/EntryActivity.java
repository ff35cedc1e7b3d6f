/*
 * Splash screen that shows an entry advertisement and then moves on to the main or login screen.
 * onCreate keeps the "data" query parameter of a launching URI in JaadUtil.BrowseData, registers
 * on the default EventBus and requests the ad. onEventMainThread shows the ad image or a fallback
 * background and schedules the next screen five seconds after the reply through one Handler, whose
 * callbacks onDestroy clears.
 */
package com.welvora.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.welvora.R;
import com.welvora.app.news.NewsWebActivity;
import com.welvora.app.user.LoginActivity;
import com.welvora.base.BaseActivity;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.ad.AdTotal;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.JaadUtil;
import com.welvora.util.LinkUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class EntryActivity extends BaseActivity {

    private ImageView mImageView;

    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstance) {

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstance);

        setContentView(R.layout.activity_entry);

        Uri uridata = getIntent().getData();

        if (uridata != null) {
            JaadUtil.BrowseData = uridata.getQueryParameter("data");
        }

        EventBus.getDefault().register(this);

        mImageView = (ImageView)findViewById(R.id.entry_ad);

        OkHttpHelper.httpGet(LinkUtil.adEntry);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Drops the pending entry runnable so it cannot start a screen after this activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);

    }

    private void enterAppWithDelay(long delay){

        // a later reply restarts the delay instead of adding a second start
        mHandler.removeCallbacksAndMessages(null);

        mHandler.postDelayed(new Runnable() {

            public void run() {

                // The target is chosen when the timer fires, not when it is scheduled, from the
                // stored login flag.
                Intent goNext = new Intent(EntryActivity.this, ((JCOApplication)getApplication()).getUserHasLogin() ? MainActivity.class : LoginActivity.class);

                startActivity(goNext);

                finish();
            }
        }, delay);

    }


    /**
     * Any String posted to the default bus arrives here and is parsed as the ad reply; the app
     * moves on only once such an event has come.
     */
    public void onEventMainThread(String response){

        final AdTotal adTotal = JSONParser.parse(response, AdTotal.class);

        if (adTotal != null) {

            if (adTotal.getCode() == 1 && adTotal.getStatus_code() == 200) {

                // An empty ad list shows the bundled background; with ads, only the first one's
                // image, link and title are used.
                if (adTotal.getObjects().size() == 0) {

                    mImageView.setImageResource(R.drawable.entry_background);

                }else{

                    Picasso.with(this).load(adTotal.getObjects().get(0).getImage()).into(mImageView);

                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent goNewsWeb = new Intent(EntryActivity.this, NewsWebActivity.class);

                            goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_STYLE, true);

                            goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_LINK, adTotal.getObjects().get(0).getUrl());

                            goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_TITLE, adTotal.getObjects().get(0).getTitle());

                            // The pending entry timer is not cancelled here, so it still fires
                            // after its delay.
                            startActivity(goNewsWeb);
                        }
                    });
                }
            }
        }

        // Reached for parse failures and error codes too, so entry goes ahead 5000 ms after any
        // reply.
        enterAppWithDelay(5000);

    }
}
