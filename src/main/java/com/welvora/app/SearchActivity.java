/*
 * Runs a two-stage keyword search and lists the results. Tapping confirm checks the input, shows a
 * loading dialog and requests news matches. Results come back as SearchEvent objects, which
 * onEventMainThread tells apart by the status code passed to httpGet. A good news reply fills
 * newsSingles and starts the magazine request with the same field text. The magazine reply fills
 * magazineContents and builds a fresh SearchAdapter from both lists. The adapter shows news rows
 * first, then numbered magazine rows, and each row opens its detail screen when tapped.
 */
package com.welvora.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvora.R;
import com.welvora.app.magazine.MagazineDetailActivity;
import com.welvora.app.news.NewsDetailActivity;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.SearchEvent;
import com.welvora.model.magazine.MagazineContent;
import com.welvora.model.magazine.MagazineSearch;
import com.welvora.model.news.NewsSingle;
import com.welvora.model.news.NewsTotal;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    // Views for SearchActivity
    private EditText mSearchInput;
    private ListView mSearchList;

    // Loading dialog
    private ProgressDialog loading;

    // Search results
    private List<NewsSingle> newsSingles = new ArrayList<>();
    /**
     * These lists are shared between the news and magazine stages of one search. Each stage clears
     * its own list before filling it. The adapter copies the lists, so clearing them on the next
     * search does not change rows already on screen.
     */
    private List<MagazineContent> magazineContents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstance) {
        // Window features must be requested before any content view is set, so this call comes
        // before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_search);
        // Registering here and unregistering in onDestroy limits event delivery to the life of
        // this activity.
        EventBusHelper.EventBusSearch.register(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.EventBusSearch.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserInteraction(View view) {
        switch (view.getId()){
            case R.id.search_confirm:
                if(validateInput()){
                    // A new dialog is made for every search. It cannot be cancelled by the back
                    // key or by touching outside, so it stays up until onEventMainThread calls
                    // loading.cancel().
                    loading = new ProgressDialog(this, R.style.new_circle_progress);
                    loading.setCancelable(false);
                    loading.setCanceledOnTouchOutside(false);
                    loading.show();
                    loading.setContentView(R.layout.loading);
                    // Status 10: news search result
                    String newsSearchUri = LinkUtil.searchNews + Uri.encode(mSearchInput.getText().toString());
                    // The EXTRA_SEARCH_NEWS code passed here comes back on the SearchEvent and
                    // selects the news branch of onEventMainThread.
                    OkHttpHelper.httpGet(newsSearchUri, ((JCOApplication) getApplication()).getUserApiKey(), ExtraUtil.EXTRA_SEARCH_NEWS);

                    // Hides the soft keyboard using the window token of the tapped confirm view.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            break;
            default:
                super.onUserInteraction(view);
            break;
        }
    }

    private void initViews(){
        // Init views and set onClickListeners
        mSearchInput = (EditText) findViewById(R.id.search_input);
        mSearchList = (ListView) findViewById(R.id.search_list);
        findViewById(R.id.search_confirm).setOnClickListener(getViewClickListener());
    }

    /**
     * TextUtils.isEmpty only checks length, so a query of a single space passes and is still sent.
     */
    private boolean validateInput(){
        // Check searchInput is not empty
        if(TextUtils.isEmpty(mSearchInput.getText().toString())){
            Toast.makeText(this, R.string.search_input_necessary, Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }
    }

    /**
     * A new adapter is built for every completed search rather than updating the old one.
     * setDivider(null) removes the lines between rows.
     */
    private void setupViews(List<NewsSingle> newsSingles, List<MagazineContent> magazineContents){
        // Init an adapter and set it to listView
        SearchAdapter adapter = new SearchAdapter(this, newsSingles, magazineContents);
        mSearchList.setAdapter(adapter);
        mSearchList.setDivider(null);
    }

    /**
     * Handles both stages, chosen by status. A news success does not dismiss the dialog, because
     * the magazine stage still has to finish. Any news failure ends the search early.
     */
    public void onEventMainThread(SearchEvent searchEvent){
        if(searchEvent.getStatus() == ExtraUtil.EXTRA_SEARCH_NEWS){
            // Parse json and get information
            NewsTotal newsTotal = JSONParser.parse(searchEvent.getData(), NewsTotal.class);
            // Success needs a parsed object, code 1 and status_code 200. On any other reply a
            // toast is shown, the dialog is closed and no magazine request is made. The list keeps
            // showing the previous search's rows.
            if(newsTotal != null && newsTotal.getCode() == 1 && newsTotal.getStatus_code() == 200){
                // Clean list and add element
                newsSingles.clear();
                newsSingles.addAll(newsTotal.getObjects());
                // Status 11: magazine article search result
                String magazineSearchUri = LinkUtil.searchMagazine + Uri.encode(mSearchInput.getText().toString());
                OkHttpHelper.httpGet(magazineSearchUri, ((JCOApplication) getApplication()).getUserApiKey(), ExtraUtil.EXTRA_SEARCH_MAGAZINE);
            }else{
                Toast.makeText(this, R.string.wrong, Toast.LENGTH_SHORT).show();
                loading.cancel();
            }
        }

        // This is a separate if, not an else, but one event carries only one status, so at most
        // one branch runs.
        if(searchEvent.getStatus() == ExtraUtil.EXTRA_SEARCH_MAGAZINE){
            // Parse json and get information
            MagazineSearch magazineSearch = JSONParser.parse(searchEvent.getData(), MagazineSearch.class);
            if(magazineSearch != null && magazineSearch.getCode() == 1 && magazineSearch.getStatus_code() == 200){
                // Clean list and add element
                magazineContents.clear();
                // The "no results" toast appears only when both searches came back empty. The
                // adapter is still set below with zero rows, which clears any earlier results from
                // the list.
                if(magazineSearch.getObjects().size() == 0 && newsSingles.size() == 0){
                    Toast.makeText(this, R.string.search_null, Toast.LENGTH_SHORT).show();
                }else{
                    magazineContents.addAll(magazineSearch.getObjects());
                }
                setupViews(newsSingles, magazineContents);
            }else{
                Toast.makeText(this, R.string.wrong, Toast.LENGTH_SHORT).show();
            }
            // The dialog is closed whether the magazine stage succeeded or failed.
            loading.cancel();
        }
    }

    // Define adapter for searchActivity
    private class SearchAdapter extends BaseAdapter {

        private Context context;
        private List<NewsSingle> newsItems = new ArrayList<>();
        private List<MagazineContent> magazineItems = new ArrayList<>();

        /**
         * Copies the entries into the adapter's own lists, so the activity can clear its lists
         * later without changing this adapter.
         */
        public SearchAdapter(Context context, List<NewsSingle> newsItems, List<MagazineContent> magazineItems){
            this.context = context;
            this.newsItems.addAll(newsItems);
            this.magazineItems.addAll(magazineItems);
        }

        @Override
        public int getCount() {
            // For example, 3 news and 2 magazine results give 5 rows.
            return newsItems.size() + magazineItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions below newsItems.size() are news. Later positions map into magazineItems by
            // subtracting the news count. With 3 news and 2 magazines, position 4 becomes magazine
            // index 1. With no magazines, every position is treated as news.
            if(magazineItems.size() == 0 || position < newsItems.size()){
                return newsItems.get(position);
            }else{
                position = newsItems.size() == 0 ? position : position - newsItems.size();
                return magazineItems.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses the same split as getItem to choose between the magazine and news row layouts.
            if(magazineItems.size() != 0 && position >= newsItems.size()){
                MagazineViewHolder holder = null;
                // The tag is cleared to null at the end of every bind. A recycled view therefore
                // always reaches this branch and a new row is inflated. This means a news row is
                // never cast to the magazine holder, or the reverse.
                if(convertView == null || convertView.getTag() == null){
                    holder = new MagazineViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_magazine_content_item, null);
                    convertView.setTag(holder);
                    holder.itemContainer = (RelativeLayout)convertView.findViewById(R.id.magazine_content_item_container);
                    holder.itemNumber = (TextView)convertView.findViewById(R.id.magazine_content_item_number);
                    holder.itemText = (TextView)convertView.findViewById(R.id.magazine_content_item_text);
                }else{
                    holder = (MagazineViewHolder) convertView.getTag();
                }
                // Magazine numbering restarts at 1 after the news rows. With 3 news results,
                // position 3 shows "1." and position 4 shows "2.".
                holder.itemNumber.setText(Integer.toString(newsItems.size() == 0 ? position + 1 : position + 1 - newsItems.size()) + ".");
                holder.itemText.setText(magazineItems.get(newsItems.size() == 0 ? position : position - newsItems.size()).getTitle());
                // The listener captures the final position and recomputes the magazine index at
                // click time. It passes the item's magazine and url values, plus a fixed title
                // string, to the detail screen.
                holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goMagazineDetail = new Intent(SearchActivity.this, MagazineDetailActivity.class);
                        goMagazineDetail.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_THEME, getString(R.string.magazine_detail_title));
                        goMagazineDetail.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_MAGAZINE_URI, magazineItems.get(newsItems.size() == 0 ? position : position - newsItems.size()).getMagazine());
                        goMagazineDetail.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_CONTENT, magazineItems.get(newsItems.size() == 0 ? position : position - newsItems.size()).getUrl());
                        startActivity(goMagazineDetail);
                    }
                });
                // Clearing the tag makes the next getView for this view inflate a fresh row
                // instead of reusing this holder.
                convertView.setTag(null);
            }else{
                NewsViewHolder holder = null;
                if(convertView == null || convertView.getTag() == null){
                    holder = new NewsViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_news_item, null);
                    convertView.setTag(holder);
                    holder.itemFeature = (TextView)convertView.findViewById(R.id.news_item_feature);
                    holder.itemContainer = (RelativeLayout)convertView.findViewById(R.id.news_item_container);
                    holder.itemPicture = (ImageView)convertView.findViewById(R.id.news_item_image);
                    holder.itemTitle = (TextView)convertView.findViewById(R.id.news_item_title);
                    holder.itemDescription = (TextView)convertView.findViewById(R.id.news_item_description);
                }else{
                    holder = (NewsViewHolder)convertView.getTag();
                }
                // The feature label is always hidden in search result rows.
                holder.itemFeature.setVisibility(View.GONE);
                // Picasso loads each news cover image into the row's ImageView.
                Picasso.with(SearchActivity.this)
                        .load(newsItems.get(position).getCover())
                        .into(holder.itemPicture);
                holder.itemTitle.setText(newsItems.get(position).getTitle());
                holder.itemDescription.setText(newsItems.get(position).getTitle());
                // The listener uses the captured position to send that news item's resource_uri to
                // NewsDetailActivity.
                holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goNewsDetail = new Intent(SearchActivity.this, NewsDetailActivity.class);
                        goNewsDetail.putExtra(ExtraUtil.EXTRA_GO_NEWS_DETAIL_URI, newsItems.get(position).getResource_uri());
                        startActivity(goNewsDetail);
                    }
                });
                convertView.setTag(null);
            }
            return convertView;
        }
    }

    /**
     * Caches the news row's child views after inflation, so they are looked up once per inflated
     * row.
     */
    private static class NewsViewHolder {
        private TextView itemFeature;
        private RelativeLayout itemContainer;
        private ImageView itemPicture;
        private TextView itemTitle;
        private TextView itemDescription;
    }

    /**
     * Caches the magazine row's container, number and title views in the same way.
     */
    private static class MagazineViewHolder {
        private RelativeLayout itemContainer;
        private TextView itemNumber;
        private TextView itemText;
    }
}
