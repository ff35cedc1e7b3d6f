/*
 * Shows one magazine issue's table of contents and hands each readable article to
 * MagazineDetailActivity. The issue arrives as JSON in the launching intent, which gives the
 * header title, an HTML editorial shown in a WebView footer, and the id used to request the
 * article list over HTTP. That reply comes back on the EventBusMagazineContent bus as a
 * MagazineEvent, and each reply rebuilds the list adapter. Registration on that bus happens in
 * onCreate before the request is sent and is undone in onDestroy.
 */
package com.welvora.app.magazine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.MagazineEvent;
import com.welvora.model.magazine.MagazineContent;
import com.welvora.model.magazine.MagazineContentTotal;
import com.welvora.model.magazine.MagazineSingle;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.KeyUtil;
import com.welvora.util.LinkUtil;

import java.util.ArrayList;
import java.util.List;

public class MagazineContentActivity extends BaseActivity {

    /**
     * Holds the article rows; the editorial WebView is attached as its footer.
     */
    private ListView mListView;
    private WebView mWebView;
    /**
     * Replaced in initViews by the issue parsed from the intent; the initial empty object only
     * covers the time before that.
     */
    private MagazineSingle magazineSingle = new MagazineSingle();
    /**
     * Grows with every content event and is never cleared, so each reply's articles are appended
     * after the earlier ones.
     */
    private List<MagazineContent> magazineContents = new ArrayList<MagazineContent>();

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private TextView itemNumber;
        private TextView itemText;
        private RelativeLayout itemContainer;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_magazine_content);
        // Subscribes before initViews starts the HTTP request, so the activity is already
        // listening when the article list can arrive.
        EventBusHelper.EventBusMagazineContent.register(this);
        initViews();
        // Runs after initViews, so getEditorial reads the issue parsed from the intent rather than
        // the empty default.
        setupWebView(magazineSingle.getEditorial());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.EventBusMagazineContent.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.magazine_content_list);
        // Inflated with no parent because a ListView footer is laid out by the list, not by a
        // container.
        mWebView = (WebView) getLayoutInflater().inflate(R.layout.footer_magazine_content, null);
        // Added before any adapter is set; the false flag makes the footer not selectable, so taps
        // on the editorial are not list clicks.
        mListView.addFooterView(mWebView, null, false);
        magazineSingle = JSONParser.parse(getIntent().getStringExtra(ExtraUtil.EXTRA_GO_MAGAZINE_CONTENT),
                MagazineSingle.class);
        ((TextView) findViewById(R.id.magazine_content_title)).setText(
                magazineSingle.getYear() + "年" + " " + magazineSingle.getSeason2());
        // The request URL is LinkUtil.article followed by the issue id, sent with the user's API
        // key from the application object.
        OkHttpHelper.httpGetMagazineDetail(LinkUtil.article + magazineSingle.getId(),
                ((JCOApplication) getApplication()).getUserApiKey());
    }

    /**
     * Called on the main thread for each MagazineEvent; the name is the convention the event bus
     * uses to find subscriber methods.
     */
    public void onEventMainThread(MagazineEvent magazineData) {
        MagazineContentTotal magazineContentTotal = JSONParser.parse(
                magazineData.getData(), MagazineContentTotal.class);
        // A reply that fails to parse or has no objects adds nothing, but the list is still
        // rebound with the articles held so far.
        if (magazineContentTotal != null && magazineContentTotal.getObjects().size() != 0) {
            magazineContents.addAll(magazineContentTotal.getObjects());
        }
        setupViews(magazineContents);
    }

    private void setupWebView(String data) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName(KeyUtil.encoding);
        // A null base URL means relative links in the editorial have no origin to resolve against;
        // the same encoding is used for loading and as the default.
        mWebView.loadDataWithBaseURL(null, data, "text/html", KeyUtil.encoding, null);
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

    /**
     * Builds a new adapter every time; the adapter copies the list, so later additions to
     * magazineContents only show after the next rebuild.
     */
    private void setupViews(List<MagazineContent> magazineContents) {
        MagazineContentAdapter adapter = new MagazineContentAdapter(this, magazineContents);
        mListView.setAdapter(adapter);
        mListView.setDivider(null);
    }

    private class MagazineContentAdapter extends BaseAdapter {
        /**
         * Private copy of the rows, filled once in the constructor and never changed afterwards.
         */
        private List<MagazineContent> items = new ArrayList<MagazineContent>();
        private Context context;

        public MagazineContentAdapter(Context context, List<MagazineContent> list) {
            this.context = context;
            items.addAll(list);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, since the items carry no id of their own here.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.activity_magazine_content_item, null);
                view.setTag(holder);
                holder.itemContainer = (RelativeLayout) view.findViewById(R.id.magazine_content_item_container);
                holder.itemNumber = (TextView) view.findViewById(R.id.magazine_content_item_number);
                holder.itemText = (TextView) view.findViewById(R.id.magazine_content_item_text);
            } else
                holder = (ViewHolder) view.getTag();

            // Numbers rows from one, so position 0 shows "1." and position 4 shows "5.".
            holder.itemNumber.setText(Integer.toString(position + 1) + ".");
            holder.itemText.setText(items.get(position).getTitle());

            // Online articles get black text on white; offline ones get grey text on a grey
            // background.
            holder.itemText.setTextColor(items.get(position).is_online() ?
                    getResources().getColor(R.color.text_black) : getResources().getColor(R.color.oslo_gray));
            holder.itemContainer.setBackgroundColor(items.get(position).is_online() ?
                    getResources().getColor(R.color.white) : getResources().getColor(R.color.theme_gray));

            // Reattached on every bind because a recycled row's old listener would capture an
            // earlier position.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items.get(position).is_online()) {
                        Intent goMagazineDetail = new Intent(MagazineContentActivity.this, MagazineDetailActivity.class);
                        // Passes the same year-and-season title as the header so the detail screen
                        // shows it as its theme.
                        goMagazineDetail.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_THEME,
                                magazineSingle.getYear() + "年" + " " + magazineSingle.getSeason2());
                        // An empty magazine URI; the detail screen only requests it when the theme
                        // matches its title string.
                        goMagazineDetail.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_MAGAZINE_URI, "");
                        // The article URL is passed as the content extra, and the detail screen
                        // loads it in its WebView.
                        goMagazineDetail.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_CONTENT, items.get(position).getUrl());
                        MagazineContentActivity.this.startActivity(goMagazineDetail);
                    } else {
                        // Offline articles only show a short toast and do not open anything.
                        Toast.makeText(MagazineContentActivity.this, R.string.magazine_content_wrong,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return view;
        }
    }

}
