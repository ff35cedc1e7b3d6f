/*
 * Shows one news article with its comments beneath it and lets the user post a new comment. The
 * news URI comes from the launching intent and drives two GET requests and, later, a POST. All of
 * them are tagged with the same event-bus key, and this activity is registered on that bus from
 * onCreate until onDestroy. Results come back through three onEventMainThread overloads told apart
 * only by parameter type: an Event is parsed as the article, a SearchEvent as a page of comments,
 * and a String as a single posted comment. The comment list is kept in newsCommentSingles and
 * redrawn by creating a fresh adapter.
 */
package com.welvora.app.news;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.Event;
import com.welvora.model.SearchEvent;
import com.welvora.model.news.NewsCommentSingle;
import com.welvora.model.news.NewsCommentTotal;
import com.welvora.model.news.NewsSingle;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.KeyUtil;
import com.welvora.util.LinkUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends BaseActivity {

    private WebView mWebView;
    private ListView mListView;
    private EditText mCommentInput;

    private String newsUri;
    /**
     * Comments currently shown, newest first after a post. It is replaced, not mutated, when a new
     * comment arrives.
     */
    private List<NewsCommentSingle> newsCommentSingles = new ArrayList<>();

    @Override public void onCreate(Bundle savedInstance) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_news_detail);
        EventBusHelper.EventBusNewsDetail.register(this);
        initViews();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBusHelper.EventBusNewsDetail.unregister(this);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onUserInteraction(View view) {
        switch (view.getId()) {
            case R.id.news_detail_send:
                if (validateInput()) {
                    // The body is built by hand, but JSONObject.quote escapes each value, so
                    // quotes or newlines typed into the comment cannot break the JSON.
                    String commentParams = "{\n" +
                            "\"news\":" + JSONObject.quote(newsUri) + ",\n" +
                            "\"user\":" + JSONObject.quote(((JCOApplication) getApplication()).getUserUri()) + ",\n" +
                            "\"content\":" + JSONObject.quote(mCommentInput.getText().toString()) + "\n" +
                            "}";
                    OkHttpHelper.httpPost(LinkUtil.newsComment, ((JCOApplication) getApplication()).getUserApiKey(), commentParams, ExtraUtil.EXTRA_EVENT_BUS_NEWS_DETAIL);
                    // The input is cleared and the keyboard hidden right after sending, before any
                    // response arrives; the outcome is reported later by the String event handler.
                    mCommentInput.setText("");
                    mCommentInput.clearFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            default:
                // Any other id is passed on to the base class.
                super.onUserInteraction(view);
                break;
        }
    }

    private void initViews() {
        // The WebView lives in the list's header, so the article scrolls together with the
        // comments below it.
        View headerView = getLayoutInflater().inflate(R.layout.header_news_detail, null);
        mWebView = (WebView) headerView.findViewById(R.id.news_detail_webView);
        mListView = (ListView) findViewById(R.id.news_detail_list);
        mListView.addHeaderView(headerView);
        mCommentInput = (EditText) findViewById(R.id.news_detail_input);
        newsUri = getIntent().getStringExtra(ExtraUtil.EXTRA_GO_NEWS_DETAIL_URI);
        findViewById(R.id.news_detail_send).setOnClickListener(getViewClickListener());
        // Both GETs use the detail event-bus key, so their results reach this activity's
        // onEventMainThread handlers.
        OkHttpHelper.httpGet(newsUri, ((JCOApplication) getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_NEWS_DETAIL, false);
        // The news filter takes the part of the news URI after its fixed prefix.
        OkHttpHelper.httpGet(LinkUtil.newsCommentGet + newsUri.substring(LinkUtil.news.length()), ((JCOApplication) getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_NEWS_DETAIL);
    }

    /**
     * Renders the article HTML from a string rather than fetching a page; the KeyUtil encoding is
     * used both as the default and for the data itself.
     */
    private void setupWebView(String data) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName(KeyUtil.encoding);
        mWebView.loadDataWithBaseURL(null, data, "text/html", KeyUtil.encoding, null);
        // These overrides only call the base class, so no loading indicator is tied to this
        // content.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

    }

    /**
     * Each call builds a new adapter, which copies the list, so later changes to the field show
     * only after the next call.
     */
    private void setupViews(List<NewsCommentSingle> newsCommentSingles) {
        NewsDetailAdapter adapter = new NewsDetailAdapter(this, newsCommentSingles);
        mListView.setAdapter(adapter);
    }

    private boolean validateInput() {
        boolean valid = false;
        // Only zero-length text is rejected; text made only of spaces counts as valid.
        if (TextUtils.isEmpty(mCommentInput.getText().toString())) {
            Toast.makeText(this, R.string.bbs_detail_input_necessary, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * A null parse result is ignored. Otherwise the title is set, and the author line reads the
     * author label, name, two tabs, the time label and the publish date.
     */
    public void onEventMainThread(Event newsData) {
        NewsSingle newsSingle = JSONParser.parse(newsData.getData(), NewsSingle.class);
        if (newsSingle != null) {
            ((TextView) findViewById(R.id.news_detail_title)).setText(newsSingle.getTitle());
            ((TextView) findViewById(R.id.news_detail_author)).setText(getString(R.string.news_detail_author) + " " + newsSingle.getAuthor() + "\t\t" + getString(R.string.news_detail_time) + " " + newsSingle.getPub_date());
            setupWebView(newsSingle.getContent());
        }
    }

    public void onEventMainThread(SearchEvent newsCommentData) {
        NewsCommentTotal newsCommentTotal = JSONParser.parse(newsCommentData.getData(), NewsCommentTotal.class);
        // Comments are accepted only when code is 1 and status_code is 200. Each accepted delivery
        // is appended to the list already held, so a second delivery adds its items again.
        if (newsCommentTotal != null && newsCommentTotal.getCode() == 1 && newsCommentTotal.getStatus_code() == 200) {
            newsCommentSingles.addAll(newsCommentTotal.getObjects());
            setupViews(newsCommentSingles);
        }
    }

    /**
     * Handles the reply to a posted comment. A parsed comment means success and is shown at the
     * top; a null parse result shows the failure toast.
     */
    public void onEventMainThread(String newsCommentData) {
        NewsCommentSingle newsCommentSingle = JSONParser.parse(newsCommentData, NewsCommentSingle.class);
        if (newsCommentSingle != null) {
            List<NewsCommentSingle> newsCommentSinglesNew = new ArrayList<>();
            // Cuts created_at at its first "." so it matches the form the adapter splits. For
            // example, "…T10:15:30.123" becomes "…T10:15:30". The value must contain a ".".
            newsCommentSingle.setCreated_at(newsCommentSingle.getCreated_at().substring(0, newsCommentSingle.getCreated_at().indexOf(".")));
            newsCommentSinglesNew.add(newsCommentSingle);
            // Copies the old comments after the new one, so the newest comment is first.
            for (int i = 0; i < newsCommentSingles.size(); i++) {
                newsCommentSinglesNew.add(newsCommentSingles.get(i));
            }
            newsCommentSingles = newsCommentSinglesNew;
            // Detaches the old adapter before a new one is built from the merged list.
            mListView.setAdapter(null);
            setupViews(newsCommentSinglesNew);
            Toast.makeText(this, R.string.bbs_detail_input_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.bbs_detail_input_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches a row's views through the view tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private LinearLayout itemContainer;
        private TextView itemName;
        private TextView itemTime;
        private TextView itemQuestion;
    }

    private class NewsDetailAdapter extends BaseAdapter {

        /**
         * Own copy of the comments, filled once in the constructor.
         */
        private List<NewsCommentSingle> items = new ArrayList<>();
        private Context context;

        public NewsDetailAdapter(Context context, List<NewsCommentSingle> list) {
            this.context = context;
            this.items.addAll(list);
        }

        @Override public int getCount() {
            return this.items.size();
        }

        @Override public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.activity_news_detail_item, null);
                view.setTag(holder);
                holder.itemContainer = (LinearLayout) view.findViewById(R.id.news_detail_item_container);
                holder.itemName = (TextView) view.findViewById(R.id.news_detail_item_patient_name);
                holder.itemTime = (TextView) view.findViewById(R.id.news_detail_item_patient_time);
                holder.itemQuestion = (TextView) view.findViewById(R.id.news_detail_item_question);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Shows real_name unless it is exactly the empty string; otherwise it falls back to
            // username.
            holder.itemName.setText(this.items.get(position).getUser().getReal_name().equals("") ? this.items.get(position).getUser().getUsername() : this.items.get(position).getUser().getReal_name());
            // Splits created_at at its first "T" and joins the halves with a space. For example,
            // "…T10:15:30" shows as "… 10:15:30". The value must contain a "T".
            holder.itemTime.setText(this.items.get(position).getCreated_at().substring(0, this.items.get(position).getCreated_at().indexOf("T")) + " " + this.items.get(position).getCreated_at().substring(this.items.get(position).getCreated_at().indexOf("T") + 1));
            holder.itemQuestion.setText(this.items.get(position).getContent());
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                }
            });
            return view;
        }
    }
}
