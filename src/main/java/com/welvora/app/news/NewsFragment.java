/*
 * Builds a news screen: a header with a rotating ad banner and an optional notification link,
 * above a pull-to-refresh list that merges news, finance, magazine and lecture items. Loading runs
 * as a chain over the news event bus. onViewCreated sends the ad, config and first news requests;
 * each news response asks for finance, each finance response asks for mentions, and only the
 * mention response builds the list and ends the loading state. Responses arrive in the overloaded
 * onEventMainThread methods, picked by event type. Those methods share the parsed news page,
 * finance rows, ads and banner index through fields, while the banner timer and bus registration
 * last from view creation until onDestroyView.
 */
package com.welvora.app.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.app.MainActivity;
import com.welvora.app.SearchActivity;
import com.welvora.app.bbs.BBSDetailActivity;
import com.welvora.app.magazine.MagazineDetailActivity;
import com.welvora.base.BaseFragment;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.ConfigEvent;
import com.welvora.model.Event;
import com.welvora.model.NewsFinanceEvent;
import com.welvora.model.NewsMentionEvent;
import com.welvora.model.ad.AdSingle;
import com.welvora.model.ad.AdTotal;
import com.welvora.model.agreement.AgreementTotal;
import com.welvora.model.fat.NewsFat;
import com.welvora.model.finance.FinanceSingle;
import com.welvora.model.finance.FinanceTotal;
import com.welvora.model.news.NewsCategory;
import com.welvora.model.news.NewsMentionConfigTotal;
import com.welvora.model.news.NewsMentionTotal;
import com.welvora.model.news.NewsSingleWithIndex;
import com.welvora.model.news.NewsTotal;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.KeyUtil;
import com.welvora.util.LinkUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be a MainActivity whose Application is a JCOApplication, because several methods
 * cast to both.
 */
public class NewsFragment extends BaseFragment {
    private PullToRefreshListView mListView;
    private ViewPager mViewPager;
    private LinearLayout mViewPagerIndicator;
    private TextView mViewPagerText;
    private TextView mNotificationText;
    private ImageView mNotificationLine;

    /**
     * Selected banner page. onPageSelected keeps it current, and the timer reads it to choose the
     * next page.
     */
    private int currentIndex = 0;
    private Timer timer;
    /**
     * Counts one-second timer ticks; the banner moves on each multiple of five.
     */
    private int time = 0;
    /**
     * Banner page views and their indicator dots, in the same order as the ads. Only onViewCreated
     * clears them.
     */
    private List<View> mViews = new ArrayList<>();
    private List<ImageView> mIndicators = new ArrayList<>();

    private List<AdSingle> adSingles = new ArrayList<>();
    /**
     * Last parsed news page. Its meta next link drives paging, and null makes the next pull start
     * again from the first page.
     */
    private NewsTotal newsTotal;
    /**
     * Distinct categories seen across loaded pages, sorted by sort order from high to low.
     */
    private List<NewsCategory> newsCategories = new ArrayList<>();
    /**
     * Grouped news items. They accumulate across pages because only onViewCreated clears them.
     */
    private List<NewsSingleWithIndex> newsSingleWithIndexes = new ArrayList<>();
    /**
     * Rows from the latest news and finance responses, held until the mention response merges them
     * into the list.
     */
    private List<NewsFat> newsFatsNews = new ArrayList<>();
    private List<NewsFat> newsFatsFinance = new ArrayList<>();
    /**
     * Set by the first pull gesture and never reset in this class, so every later list rebuild
     * moves the selection to the last row.
     */
    private boolean isFromUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // Registers before any request is sent so the responses are delivered. onDestroyView
        // unregisters.
        EventBusHelper.EventBusNews.register(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Resets shared state so a recreated view starts from the first news page instead of
        // adding to old rows.
        mViews.clear();
        mIndicators.clear();
        newsTotal = null;
        newsSingleWithIndexes.clear();

        // The list stays empty behind the loading overlay until the mention handler sets a new
        // adapter and dismisses the overlay.
        mListView.setAdapter(null);
        ((MainActivity) getActivity()).showLoading();

        // Only the news request starts the list chain. The ad and config responses update just the
        // header and do not depend on each other.
        OkHttpHelper.httpGet(LinkUtil.adBanner, ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_NEWS);
        OkHttpHelper.httpGet(LinkUtil.config + KeyUtil.notificationMagazine, ExtraUtil.EXTRA_EVENT_BUS_NEWS);
        OkHttpHelper.httpGet(LinkUtil.news + "?limit=5", ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_NEWS, false);

        // Pulling down and pulling up run the same logic, and both mark the load as user-driven.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFromUser = true;
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refresh));
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refresh_pull));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.refresh_release));
                // With no page loaded, this fetches the first five items. Otherwise it follows the
                // next link. When there is no next page, it requests finance directly, so finance,
                // mentions and the list refresh without new news.
                if (newsTotal == null) {
                    OkHttpHelper.httpGet(LinkUtil.news + "?limit=5", ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_NEWS, false);
                } else {
                    if (newsTotal.getMeta().getNext() != null) {
                        OkHttpHelper.httpGet(newsTotal.getMeta().getNext(), ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_NEWS, false);
                    } else {
                        OkHttpHelper.httpGetNewsFinance(LinkUtil.cxArticle + "?limit=1000");
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFromUser = true;
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refresh));
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refresh_pull));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.refresh_release));
                if (newsTotal == null) {
                    // Same three-way choice as a pull down: first page, next link, or straight to
                    // finance.
                    OkHttpHelper.httpGet(LinkUtil.news + "?limit=5", ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_NEWS, false);
                } else {
                    if (newsTotal.getMeta().getNext() != null) {
                        OkHttpHelper.httpGet(newsTotal.getMeta().getNext(), ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_NEWS, false);
                    } else {
                        OkHttpHelper.httpGetNewsFinance(LinkUtil.cxArticle + "?limit=1000");
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer, because its task would keep moving the pager after the view is gone.
        EventBusHelper.EventBusNews.unregister(this);

        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserInteraction(View view) {
        switch (view.getId()) {
            // Opens search with the news section selected.
            case R.id.news_search:
                Intent goSearch = new Intent(getActivity(), SearchActivity.class);
                goSearch.putExtra(ExtraUtil.EXTRA_SEARCH_INDEX, ExtraUtil.EXTRA_SEARCH_NEWS);
                startActivity(goSearch);
                break;

            case R.id.news_notification_text:
                // Switches the main pager to page 1 without animation, then posts a true-status
                // Event on the magazine bus.
                ViewPager mViewPager = (ViewPager) getActivity().findViewById(R.id.main_fragment_viewpager);
                mViewPager.setCurrentItem(1, false);
                EventBusHelper.EventBusMagazine.post(new Event("", true));
                break;

            default:
                super.onUserInteraction(view);
                break;
        }
    }

    private void initViews(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.news_list);
        // BOTH lets a pull in either direction start a refresh.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_news_content, null);
        // Added as a list header so the banner and notification scroll with the rows.
        mListView.getRefreshableView().addHeaderView(headerView);

        View mViewPagerContainer = headerView.findViewById(R.id.news_viewpager_container);
        ViewGroup.LayoutParams params = mViewPagerContainer.getLayoutParams();
        // Height is five ninths of the screen width, divided first in integers. A width of 1080
        // gives 1080/9=120, times 5 = 600 px. A width of 1000 gives 111*5 = 555 px.
        params.height = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 9 * 5;
        mViewPager = (ViewPager) headerView.findViewById(R.id.news_viewpager);
        mViewPagerIndicator = (LinearLayout) headerView.findViewById(R.id.news_viewpager_indicator);
        mViewPagerText = (TextView) headerView.findViewById(R.id.news_viewpager_text);
        mNotificationText = (TextView) headerView.findViewById(R.id.news_notification_text);
        mNotificationLine = (ImageView) headerView.findViewById(R.id.news_notification_line);

        // onUserInteraction handles both of these view ids.
        view.findViewById(R.id.news_search).setOnClickListener(getClickListener());
        mNotificationText.setOnClickListener(getClickListener());
    }

    /**
     * Each load puts in a new adapter that holds its own copy of the rows. For a user pull,
     * selection moves to the last row; 12 rows select index 11.
     */
    private void setupViews(List<NewsFat> newsFats, NewsMentionConfigTotal newsMentionConfigTotal) {
        NewsAdapter adapter = new NewsAdapter(getActivity(), newsFats, newsMentionConfigTotal);
        mListView.setAdapter(adapter);

        if (isFromUser) {
            mListView.getRefreshableView().setSelection(newsFats.size() - 1);
        }
    }

    /**
     * Renders each NewsFat by its index. The config supplies section names and colors for news,
     * magazine and lecture rows.
     */
    private class NewsAdapter extends BaseAdapter {
        private List<NewsFat> items = new ArrayList<>();
        private Context context;
        private NewsMentionConfigTotal newsMentionConfigTotal;

        public NewsAdapter(Context context, List<NewsFat> items, NewsMentionConfigTotal newsMentionConfigTotal) {
            this.context = context;
            this.items.addAll(items);
            this.newsMentionConfigTotal = newsMentionConfigTotal;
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
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // View holder pattern: views are looked up once per inflated row, then reused from the
            // tag when the row is recycled.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.fragment_news_item, null);
                view.setTag(holder);

                holder.itemFeature = (TextView) view.findViewById(R.id.news_item_feature);
                holder.itemLine = (ImageView) view.findViewById(R.id.news_item_line);
                holder.itemContainer = (RelativeLayout) view.findViewById(R.id.news_item_container);
                holder.itemPicture = (ImageView) view.findViewById(R.id.news_item_image);
                holder.itemTitle = (TextView) view.findViewById(R.id.news_item_title);
                holder.itemDescription = (TextView) view.findViewById(R.id.news_item_description);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // index: 0 news, 1 finance, 2 magazine articles, 3 lectures
            switch (items.get(position).getIndex()) {
                case 0:
                    holder.itemFeature.setText(newsMentionConfigTotal.getNews().getName());
                    // Config colors arrive as hex without '#', so it is added first.
                    // Color.parseColor throws on a malformed value.
                    holder.itemFeature.setTextColor(Color.parseColor("#" + newsMentionConfigTotal.getNews().getColor()));
                    // News and finance covers are resized to 450x250 and center-cropped so rows
                    // share one image shape.
                    Picasso.with(getActivity()).load(items.get(position).getNewsSingleWithIndex().getNewsSingle().getCover()).resize(450, 250).centerCrop().into(holder.itemPicture);
                    holder.itemTitle.setMaxLines(2);
                    holder.itemTitle.setText(items.get(position).getNewsSingleWithIndex().getNewsSingle().getTitle());
                    holder.itemDescription.setText(items.get(position).getNewsSingleWithIndex().getNewsSingle().getSummary());

                    // The listener is set again on every bind, because a recycled row still
                    // carries the previous item's listener. It reads the final position captured
                    // here.
                    holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent goNewsDetail = new Intent(getActivity(), NewsDetailActivity.class);
                            goNewsDetail.putExtra(ExtraUtil.EXTRA_GO_NEWS_DETAIL_URI, items.get(position).getNewsSingleWithIndex().getNewsSingle().getResource_uri());
                            startActivity(goNewsDetail);
                        }
                    });

                    break;

                case 1:
                    // Finance rows use a fixed label and take their color from the news config
                    // entry.
                    holder.itemFeature.setText("\u8d22\u65b0\u4e13\u533a");
                    holder.itemFeature.setTextColor(Color.parseColor("#" + newsMentionConfigTotal.getNews().getColor()));
                    Picasso.with(getActivity()).load(items.get(position).getFinanceSingle().getCover()).resize(450, 250).centerCrop().into(holder.itemPicture);
                    holder.itemTitle.setMaxLines(2);
                    holder.itemTitle.setText(items.get(position).getFinanceSingle().getTitle());
                    holder.itemDescription.setText(items.get(position).getFinanceSingle().getSummary());

                    holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent goFinanceDetail = new Intent(getActivity(), FinanceDetailActivity.class);
                            // Finance and lecture detail screens receive the whole item as JSON.
                            // News detail receives only the resource URI.
                            goFinanceDetail.putExtra(ExtraUtil.EXTRA_GO_FINANCE_DETAIL, JSONParser.toJson(items.get(position).getFinanceSingle()));
                            startActivity(goFinanceDetail);
                        }
                    });

                    break;

                case 2:
                    holder.itemFeature.setText(newsMentionConfigTotal.getMagazine().getName());
                    holder.itemFeature.setTextColor(Color.parseColor("#" + newsMentionConfigTotal.getMagazine().getColor()));
                    // Magazine covers are not resized and show a placeholder drawable until the
                    // image loads.
                    Picasso.with(getActivity()).load(items.get(position).getMagazineContent().getCover()).placeholder(R.drawable.ic_cover_jaad).into(holder.itemPicture);

                    holder.itemTitle.setMaxLines(2);
                    holder.itemTitle.setText(items.get(position).getMagazineContent().getTitle());
                    holder.itemDescription.setText(items.get(position).getMagazineContent().getSummary());

                    holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent goMagazineDetail = new Intent(getActivity(), MagazineDetailActivity.class);
                            goMagazineDetail.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_THEME, getString(R.string.magazine_detail_title));
                            goMagazineDetail.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_MAGAZINE_URI, items.get(position).getMagazineContent().getMagazine());
                            goMagazineDetail.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_DETAIL_CONTENT, items.get(position).getMagazineContent().getUrl());
                            startActivity(goMagazineDetail);
                        }
                    });
                    break;

                case 3:
                    holder.itemFeature.setText(newsMentionConfigTotal.getLecture().getName());
                    holder.itemFeature.setTextColor(Color.parseColor("#" + newsMentionConfigTotal.getLecture().getColor()));
                    Picasso.with(getActivity()).load(items.get(position).getBbsSingle().getCover()).into(holder.itemPicture);
                    // Lecture titles get one line to leave room for the two-line category and
                    // lecturer text below.
                    holder.itemTitle.setMaxLines(1);
                    holder.itemTitle.setText(items.get(position).getBbsSingle().getTitle());
                    holder.itemDescription.setText(getString(R.string.bbs_category) + ": " + items.get(position).getBbsSingle().getCategory() + "\n" + getString(R.string.bbs_teacher) + ": " + items.get(position).getBbsSingle().getLecturer());

                    holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent goBBSDetail = new Intent(getActivity(), BBSDetailActivity.class);
                            goBBSDetail.putExtra(ExtraUtil.EXTRA_GO_BBS_DETAIL, JSONParser.toJson(items.get(position).getBbsSingle()));
                            startActivity(goBBSDetail);
                        }
                    });
                    break;

                // Any other index leaves the recycled row's earlier content and listener in place.
                default:
                    break;
            }

            // the section header is shown only on the first item of each type
            holder.itemFeature.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.itemLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // A header and line show on row 0 and wherever the type changes from the row before.
            // Indices [0,0,1,2,2] show headers on rows 0, 2 and 3. This relies on each type's rows
            // being contiguous, which the mention handler gives by appending each group whole.
            if (position != 0 && (items.get(position).getIndex() != items.get(position - 1).getIndex())) {
                holder.itemFeature.setVisibility(View.VISIBLE);
                holder.itemLine.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    /**
     * Row views found once per inflated row.
     */
    private static class ViewHolder {
        private RelativeLayout itemContainer;
        private ImageView itemPicture;
        private TextView itemTitle;
        private TextView itemDescription;
        private TextView itemFeature;
        private ImageView itemLine;
    }

    /**
     * Makes one center-cropped image per ad and reveals the matching indicator child. The
     * indicator layout needs at least one child per ad, and the list must not be empty, since ad
     * 0's title is shown. Views and dots are appended to mViews and mIndicators.
     */
    private void setupViewPager(final List<AdSingle> itemsAd) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < itemsAd.size(); i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(params);
            Picasso.with(getActivity()).load(itemsAd.get(i).getImage()).into(iv);
            mViews.add(iv);
            mViewPagerIndicator.getChildAt(i).setVisibility(View.VISIBLE);
            mIndicators.add((ImageView) mViewPagerIndicator.getChildAt(i));
        }

        // Only the first dot is selected, to match page 0.
        for (int i = 0; i < mIndicators.size(); i++) {
            mIndicators.get(i).setSelected(i == 0);
        }

        mViewPagerText.setText(itemsAd.get(0).getTitle());

        ViewPagerAdapter adapter = new ViewPagerAdapter(mViews, itemsAd);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ignore
            }

            @Override
            public void onPageSelected(int position) {
                mViewPagerText.setText(itemsAd.get(position).getTitle());

                // The range check keeps indexing inside mIndicators. Moving from page 2 to 0
                // selects dot 0, clears dot 2 and sets currentIndex to 0.
                if (position >= 0 && position <= mIndicators.size() - 1 && currentIndex != position) {
                    mIndicators.get(position).setSelected(true);
                    mIndicators.get(currentIndex).setSelected(false);

                    currentIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ignore
            }
        });
    }

    /**
     * Ticks every second after a one-second delay. The task runs on the Timer thread, so it moves
     * to the UI thread and skips the tick once the fragment has no activity.
     */
    private void setupTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time++;

                            // advance the ad pager every 5 ticks
                            if (time != 0 && time % 5 == 0) {
                                mViewPager.setCurrentItem(currentIndex == mIndicators.size() - 1 ? 0 : currentIndex + 1, false);
                            }
                        }
                    });
                }
            }
        };

        // Cancels the previous timer so repeated ad responses do not stack timers.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Ad responses come as plain Strings. Only code 1, status 200 and a non-empty list rebuild the
     * banner; otherwise it stays as it was.
     */
    public void onEventMainThread(String adData) {
        AdTotal adTotal = JSONParser.parse(adData, AdTotal.class);
        if (adTotal != null) {
            if (adTotal.getCode() == 1 && adTotal.getStatus_code() == 200) {
                if (adTotal.getObjects().size() != 0) {
                    adSingles.clear();
                    adSingles.addAll(adTotal.getObjects());
                    setupViewPager(adSingles);
                    setupTimer();
                }
            }
        }
    }

    /**
     * The notification link and its divider show only when the agreement list is non-empty. A
     * failed parse hides them.
     */
    public void onEventMainThread(ConfigEvent configData) {
        AgreementTotal agreementTotal = JSONParser.parse(configData.getData(), AgreementTotal.class);
        if (agreementTotal != null) {
            if (agreementTotal.getObjects().size() != 0) {
                mNotificationText.setVisibility(View.VISIBLE);
                mNotificationLine.setVisibility(View.VISIBLE);
            } else {
                mNotificationText.setVisibility(View.GONE);
                mNotificationLine.setVisibility(View.GONE);
            }
        } else {
            mNotificationText.setVisibility(View.GONE);
            mNotificationLine.setVisibility(View.GONE);
        }
    }

    /**
     * A false status carries a news page. A true status only decides whether the banner is
     * rebuilt, then continues to finance.
     */
    public void onEventMainThread(Event newsData) {
        if (!newsData.getStatus()) {
            // The field is overwritten even with null, so a failed parse sends the next pull back
            // to the first page and requests nothing here.
            newsTotal = JSONParser.parse(newsData.getData(), NewsTotal.class);
            if (newsTotal != null) {
                newsFatsNews.clear();

                // An empty page leaves the news rows empty, since they were just cleared, and goes
                // straight to finance.
                if (newsTotal.getObjects().size() == 0) {
                    OkHttpHelper.httpGetNewsFinance(LinkUtil.cxArticle + "?limit=1000");
                } else {
                    // collect the distinct categories by name
                    for (int i = 0; i < newsTotal.getObjects().size(); i++) {
                        for (int j = 0; j < newsTotal.getObjects().get(i).getCategory().size(); j++) {
                            if (newsCategories.size() == 0) {
                                newsCategories.add(newsTotal.getObjects().get(i).getCategory().get(j));
                            } else {
                                boolean newCategory = true;
                                for (int k = 0; k < newsCategories.size(); k++) {
                                    if (newsCategories.get(k).getName().equals(newsTotal.getObjects().get(i).getCategory().get(j).getName())) {
                                        newCategory = false;
                                    }

                                    if (k == newsCategories.size() - 1 && newCategory) {
                                        newsCategories.add(newsTotal.getObjects().get(i).getCategory().get(j));
                                    }
                                }
                            }
                        }
                    }

                    // sort categories by sort order, descending
                    for (int i = 0; i < newsCategories.size() - 1; i++) {
                        for (int j = 0; j < newsCategories.size() - i - 1; j++) {
                            if (newsCategories.get(j).getSort_order() < newsCategories.get(j + 1).getSort_order()) {
                                NewsCategory newsCategory = newsCategories.get(j);
                                newsCategories.set(j, newsCategories.get(j + 1));
                                newsCategories.set(j + 1, newsCategory);
                            }
                        }
                    }

                    // For each category in sorted order, every article tagged with it is appended
                    // with that category's order and name. An article in two categories appears in
                    // both groups. Its content is turned from HTML into plain text in place.
                    for (int i = 0; i < newsCategories.size(); i++) {
                        for (int j = 0; j < newsTotal.getObjects().size(); j++) {
                            for (int k = 0; k < newsTotal.getObjects().get(j).getCategory().size(); k++) {
                                if (newsTotal.getObjects().get(j).getCategory().get(k).getName().equals(newsCategories.get(i).getName())) {
                                    newsTotal.getObjects().get(j).setContent(Html.fromHtml(newsTotal.getObjects().get(j).getContent()).toString());
                                    newsSingleWithIndexes.add(new NewsSingleWithIndex(newsCategories.get(i).getSort_order(), newsCategories.get(i).getName(), newsTotal.getObjects().get(j)));
                                }
                            }
                        }
                    }

                    // Rows are rebuilt from the whole accumulated list, so each new page's groups
                    // come after those of earlier pages.
                    for (int i = 0; i < newsSingleWithIndexes.size(); i++) {
                        NewsFat newsFat = new NewsFat();
                        newsFat.setIndex(0);
                        newsFat.setNewsSingleWithIndex(newsSingleWithIndexes.get(i));

                        newsFatsNews.add(newsFat);
                    }

                    OkHttpHelper.httpGetNewsFinance(LinkUtil.cxArticle + "?limit=1000");
                }
            }
        } else {
            // This local hides the field, so the paging state is left alone.
            NewsTotal newsTotal = JSONParser.parse(newsData.getData(), NewsTotal.class);

            if (newsTotal != null) {
                setupViewPager(adSingles);
                setupTimer();
            }

            OkHttpHelper.httpGetNewsFinance(LinkUtil.cxArticle + "?limit=1000");
        }
    }

    /**
     * On success, the finance rows are replaced; on failure, the old ones stay. The mention
     * request is sent either way, so the chain always reaches the list build.
     */
    public void onEventMainThread(NewsFinanceEvent newsFinanceData) {
        FinanceTotal financeTotal = JSONParser.parse(newsFinanceData.getData(), FinanceTotal.class);
        if (financeTotal != null) {
            if (financeTotal.getCode() == 1 && financeTotal.getStatus_code() == 200) {
                newsFatsFinance.clear();

                List<FinanceSingle> financeSingles = new ArrayList<>();
                financeSingles.addAll(financeTotal.getObjects());

                for (int i = 0; i < financeSingles.size(); i++) {
                    NewsFat newsFat = new NewsFat();
                    newsFat.setIndex(1);
                    newsFat.setFinanceSingle(financeSingles.get(i));

                    newsFatsFinance.add(newsFat);
                }
            }
        }

        OkHttpHelper.httpGetNewsMention(LinkUtil.newsMention, ((JCOApplication) getActivity().getApplication()).getUserApiKey());
    }

    /**
     * Wraps magazine articles as index 2 and lectures as index 3, next to the stored news (0) and
     * finance (1) rows.
     */
    public void onEventMainThread(NewsMentionEvent newsMentionData) {
        NewsMentionTotal newsMentionTotal = JSONParser.parse(newsMentionData.getData(), NewsMentionTotal.class);
        if (newsMentionTotal != null) {
            if (newsMentionTotal.getCode() == 1 && newsMentionTotal.getStatus_code() == 200) {
                List<NewsFat> newsFatsArticles = new ArrayList<>();
                List<NewsFat> newsFatsLectures = new ArrayList<>();

                if (newsMentionTotal.getArticles().size() != 0) {
                    for (int i = 0; i < newsMentionTotal.getArticles().size(); i++) {
                        NewsFat newsFat = new NewsFat();
                        newsFat.setIndex(2);
                        newsFat.setMagazineContent(newsMentionTotal.getArticles().get(i));

                        newsFatsArticles.add(newsFat);
                    }
                }

                if (newsMentionTotal.getLectures().size() != 0) {
                    for (int i = 0; i < newsMentionTotal.getLectures().size(); i++) {
                        NewsFat newsFat = new NewsFat();
                        newsFat.setIndex(3);
                        newsFat.setBbsSingle(newsMentionTotal.getLectures().get(i));

                        newsFatsLectures.add(newsFat);
                    }
                }

                // sections are listed by their configured order, highest first
                List<NewsFat> newsFatsAll = new ArrayList<>();
                // Sections are ordered by these values, highest first, and finance always comes
                // right after news. Orders news 3, magazine 1, lecture 2 give news, finance,
                // lectures, articles. A tie for the top, such as news 2, magazine 2, lecture 1,
                // matches no branch: the toast shows and the list is not changed.
                int newsOrder = newsMentionTotal.getConfig().getNews().getOrder();
                int articleOrder = newsMentionTotal.getConfig().getMagazine().getOrder();
                int lectureOrder = newsMentionTotal.getConfig().getLecture().getOrder();

                if (newsOrder > articleOrder && newsOrder > lectureOrder) {
                    if (articleOrder > lectureOrder) {
                        newsFatsAll.addAll(newsFatsNews);
                        newsFatsAll.addAll(newsFatsFinance);
                        newsFatsAll.addAll(newsFatsArticles);
                        newsFatsAll.addAll(newsFatsLectures);
                    } else {
                        newsFatsAll.addAll(newsFatsNews);
                        newsFatsAll.addAll(newsFatsFinance);
                        newsFatsAll.addAll(newsFatsLectures);
                        newsFatsAll.addAll(newsFatsArticles);
                    }

                    setupViews(newsFatsAll, newsMentionTotal.getConfig());
                } else if (articleOrder > newsOrder && articleOrder > lectureOrder) {
                    if (newsOrder > lectureOrder) {
                        newsFatsAll.addAll(newsFatsArticles);
                        newsFatsAll.addAll(newsFatsNews);
                        newsFatsAll.addAll(newsFatsFinance);
                        newsFatsAll.addAll(newsFatsLectures);
                    } else {
                        newsFatsAll.addAll(newsFatsArticles);
                        newsFatsAll.addAll(newsFatsLectures);
                        newsFatsAll.addAll(newsFatsNews);
                        newsFatsAll.addAll(newsFatsFinance);
                    }

                    setupViews(newsFatsAll, newsMentionTotal.getConfig());
                } else if (lectureOrder > newsOrder && lectureOrder > articleOrder) {
                    if (newsOrder > articleOrder) {
                        newsFatsAll.addAll(newsFatsLectures);
                        newsFatsAll.addAll(newsFatsNews);
                        newsFatsAll.addAll(newsFatsFinance);
                        newsFatsAll.addAll(newsFatsArticles);
                    } else {
                        newsFatsAll.addAll(newsFatsLectures);
                        newsFatsAll.addAll(newsFatsArticles);
                        newsFatsAll.addAll(newsFatsNews);
                        newsFatsAll.addAll(newsFatsFinance);
                    }

                    setupViews(newsFatsAll, newsMentionTotal.getConfig());
                } else {
                    Toast.makeText(getActivity(), R.string.wrong, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Runs whatever the parse result, so the refresh spinner and loading overlay always end
        // here.
        mListView.onRefreshComplete();
        ((MainActivity) getActivity()).dismissLoading();
    }

    /**
     * Copies the views and ads given to it, so later changes to the fragment's lists do not alter
     * its page count.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();
        private List<AdSingle> itemsAd = new ArrayList<>();

        public ViewPagerAdapter(List<View> views, List<AdSingle> itemsAd) {
            this.views.addAll(views);
            this.itemsAd.addAll(itemsAd);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View view, final int position) {
            View clickView = views.get(position);
            // Type 1 ads open their url with the ad style flag set to true. All other types open
            // their resource URI with the flag set to false. Both show the ad title.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemsAd.get(position).getType() == 1) {
                        Intent goNewsWeb = new Intent(getActivity(), NewsWebActivity.class);
                        goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_STYLE, true);
                        goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_LINK, itemsAd.get(position).getUrl());
                        goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_TITLE, itemsAd.get(position).getTitle());
                        startActivity(goNewsWeb);
                    } else {
                        Intent goNewsWeb = new Intent(getActivity(), NewsWebActivity.class);
                        goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_STYLE, false);
                        goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_LINK, itemsAd.get(position).getResource_uri());
                        goNewsWeb.putExtra(ExtraUtil.EXTRA_GO_AD_TITLE, itemsAd.get(position).getTitle());
                        startActivity(goNewsWeb);
                    }
                }
            });

            ((ViewPager) view).addView(views.get(position), 0);

            // The page view itself is the key object, which isViewFromObject compares by identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the page view so it can be added again when the pager instantiates that
         * position; each ad has only one view instance.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }
    }
}
