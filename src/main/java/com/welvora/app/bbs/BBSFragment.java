/*
 * Shows a pull-to-refresh list of lecture entries with a collapsible category filter above it.
 * When the view is created, the fragment resets its state and fires two GETs whose replies come
 * back on the BBS event bus. The SearchEvent handler fills the category dropdown, and the String
 * handler merges each list page into bbsSingles. bbsTotal's next link decides what each pull
 * requests, and isLast and isFromTop shape the merge and the scroll. A category tap filters
 * bbsSingles into selectedBbsSingles and rebinds the same list view.
 */
package com.welvora.app.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.app.MainActivity;
import com.welvora.app.SearchActivity;
import com.welvora.base.BaseFragment;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.BBS.BBSCategorySingle;
import com.welvora.model.BBS.BBSCategoryTotal;
import com.welvora.model.BBS.BBSSingle;
import com.welvora.model.BBS.BBSTotal;
import com.welvora.model.SearchEvent;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BBSFragment extends BaseFragment {
    private ImageView mArrow;
    private PullToRefreshListView mListView;
    private ListView mCategoryListView;
    private TextView mNoDataContainer;

    /**
     * Last parsed page. Its meta next link picks the next request; when it is null, pulls fall
     * back to the first-page link.
     */
    private BBSTotal bbsTotal;
    /**
     * Entries not marked old, gathered across every page loaded so far. They stay ahead of all old
     * entries no matter which page they came from.
     */
    private List<BBSSingle> bbsSinglesAbove = new ArrayList<>();
    /**
     * Entries marked old, gathered across pages. Both lists only grow until a full-list response
     * clears them.
     */
    private List<BBSSingle> bbsSinglesBelow = new ArrayList<>();
    /**
     * Rebuilt after each page as above followed by below. It feeds the main adapter and is the
     * source that category filtering reads at tap time.
     */
    private List<BBSSingle> bbsSingles = new ArrayList<>();
    private List<BBSSingle> selectedBbsSingles = new ArrayList<>();

    /**
     * Dropdown labels: index 0 is the "total" label and the server category names follow in sort
     * order. Category taps depend on that index 0.
     */
    private List<String> bbsCategories = new ArrayList<>();
    /**
     * Dropdown open state, kept in step with the arrow's selected state.
     */
    private boolean isShow = false;
    /**
     * True while the pending request is for the full list; the response then replaces the
     * accumulated lists instead of appending to them.
     */
    private boolean isLast = false;
    /**
     * Which end the last pull came from; it only affects where setupViews scrolls.
     */
    private boolean isFromTop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bbs, container, false);
        // Registering here and unregistering in onDestroyView means the event handlers only run
        // while this view and its widgets exist.
        EventBusHelper.EventBusBBS.register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Fields outlive the view, so a recreated view must start empty; otherwise the first page
        // would be appended a second time to the old entries.
        isLast = false;

        bbsTotal = null;

        bbsSinglesAbove.clear();
        bbsSinglesBelow.clear();
        bbsSingles.clear();

        bbsCategories.clear();

        // Clears old rows until the first page arrives.
        mListView.setAdapter(null);
        ((MainActivity) getActivity()).showLoading();
        // Both requests carry the BBS event-bus tag, so their replies reach the onEventMainThread
        // handlers below.
        OkHttpHelper.httpGet(LinkUtil.bbsCategory, ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_BBS);
        OkHttpHelper.httpGet(LinkUtil.bbs, ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_BBS, false);

        // Both pull directions run the same request choice; the only difference is isFromTop.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFromTop = true;

                refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refresh));
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refresh_pull));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.refresh_release));

                if (bbsTotal == null) {
                    isLast = false;
                    OkHttpHelper.httpGet(LinkUtil.bbs, ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_BBS, false);
                } else {
                    // A next link means the reply is another page and gets appended; a null link
                    // leads to the full-list request instead.
                    if (bbsTotal.getMeta().getNext() != null) {
                        isLast = false;
                        OkHttpHelper.httpGet(bbsTotal.getMeta().getNext(), ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_BBS, false);
                    } else {
                        // No further page: reload everything at once
                        isLast = true;
                        OkHttpHelper.httpGet(LinkUtil.bbsAll, ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_BBS, false);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFromTop = false;

                refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refresh));
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refresh_pull));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.refresh_release));

                if (bbsTotal == null) {
                    isLast = false;
                    // Same choice as the pull-down branch: first page, next page, or the full list
                    // with isLast set.
                    OkHttpHelper.httpGet(LinkUtil.bbs, ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_BBS, false);
                } else {
                    if (bbsTotal.getMeta().getNext() != null) {
                        isLast = false;
                        OkHttpHelper.httpGet(bbsTotal.getMeta().getNext(), ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_BBS, false);
                    } else {
                        // No further page: reload everything at once
                        isLast = true;
                        OkHttpHelper.httpGet(LinkUtil.bbsAll, ((JCOApplication) getActivity().getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_BBS, false);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.EventBusBBS.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserInteraction(View view) {
        // The arrow and the title both toggle the dropdown, so the arrow's selected state always
        // mirrors whether the list is shown.
        switch (view.getId()) {
            case R.id.bbs_arrow:
            case R.id.bbs_title:
                isShow = !isShow;

                mArrow.setSelected(isShow);
                mCategoryListView.setVisibility(isShow ? View.VISIBLE : View.GONE);
                break;
            case R.id.bbs_search:
                Intent goSearch = new Intent(getActivity(), SearchActivity.class);
                // Tells SearchActivity to search this section.
                goSearch.putExtra(ExtraUtil.EXTRA_SEARCH_INDEX, ExtraUtil.EXTRA_SEARCH_BBS);
                startActivity(goSearch);
                break;
            default:
                super.onUserInteraction(view);
                break;
        }
    }

    private void initViews(View view) {
        mArrow = (ImageView) view.findViewById(R.id.bbs_arrow);
        mListView = (PullToRefreshListView) view.findViewById(R.id.bbs_list);
        // BOTH enables pulling at either end of the list.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mCategoryListView = (ListView) view.findViewById(R.id.bbs_category_list);
        mNoDataContainer = (TextView) view.findViewById(R.id.bbs_no_data);

        mArrow.setOnClickListener(getClickListener());
        view.findViewById(R.id.bbs_title).setOnClickListener(getClickListener());
        view.findViewById(R.id.bbs_search).setOnClickListener(getClickListener());
    }

    /**
     * A new adapter is built on every call, copying the given list, so rebinding always shows a
     * fresh snapshot of it.
     */
    private void setupViews(List<BBSSingle> items) {
        BBSAdapter adapter = new BBSAdapter(getActivity(), items);
        mListView.setAdapter(adapter);
        // After loading more at the bottom, keep the list near where the new page starts
        if (!isFromTop) {
            if (!isLast) {
                // For a bottom pull with more pages left, it jumps about ten rows above the end.
                // With 30 items the selection is 19; with fewer than 10 items it stays at 0.
                mListView.getRefreshableView().setSelection(items.size() < 10 ? 0 : items.size() - 11);
            } else {
                // After the full list loads from a bottom pull, it jumps to the last row: with 30
                // items, selection 29.
                mListView.getRefreshableView().setSelection(items.size() - 1);
            }
        }
    }

    private void setupCategoryViews(List<String> items) {
        BBSCategoryAdapter adapter = new BBSCategoryAdapter(getActivity(), items);
        mCategoryListView.setAdapter(adapter);
        mCategoryListView.setDivider(null);
    }

    /**
     * Parses the event data as a category list and, only on code 1 with status 200, fills the
     * dropdown.
     */
    public void onEventMainThread(SearchEvent event) {
        BBSCategoryTotal bbsCategoryTotal = JSONParser.parse(event.getData(), BBSCategoryTotal.class);
        if (bbsCategoryTotal != null) {
            if (bbsCategoryTotal.getCode() == 1 && bbsCategoryTotal.getStatus_code() == 200) {
                List<BBSCategorySingle> bbsCategorySingles = new ArrayList<>();
                bbsCategorySingles.addAll(bbsCategoryTotal.getObjects());
                // Sort categories by sort_order
                for (int i = 0; i < bbsCategorySingles.size() - 1; i++) {
                    for (int j = 0; j < bbsCategorySingles.size() - i - 1; j++) {
                        // A bubble sort into ascending sort_order. It swaps only on strictly
                        // greater, so categories with equal order keep their received order:
                        // orders 3,1,3 become 1,3,3.
                        if (bbsCategorySingles.get(j).getSort_order() > bbsCategorySingles.get(j + 1).getSort_order()) {
                            BBSCategorySingle bbsCategorySingle = bbsCategorySingles.get(j);
                            bbsCategorySingles.set(j, bbsCategorySingles.get(j + 1));
                            bbsCategorySingles.set(j + 1, bbsCategorySingle);
                        }
                    }
                }

                // The "total" label goes first so that the dropdown's position 0 means show all.
                bbsCategories.add(getString(R.string.bbs_total));
                for (int i = 0; i < bbsCategorySingles.size(); i++) {
                    bbsCategories.add(bbsCategorySingles.get(i).getName());
                }

                setupCategoryViews(bbsCategories);
            }
        }
    }

    /**
     * Handles a list reply: it sorts the entries into current and old, rebuilds bbsSingles and
     * rebinds the list.
     */
    public void onEventMainThread(String bbsData) {
        // Overwritten even when parsing fails, so a bad reply sends the next pull back to the
        // first-page link.
        bbsTotal = JSONParser.parse(bbsData, BBSTotal.class);

        if (bbsTotal != null) {
            // An empty page shows the no-data view and leaves the current rows and accumulated
            // lists as they are.
            if (bbsTotal.getObjects().size() == 0) {
                mNoDataContainer.setVisibility(View.VISIBLE);
            } else {
                mNoDataContainer.setVisibility(View.GONE);

                // A full-list reply already contains every entry, so the earlier pages are dropped
                // to avoid duplicates.
                if (isLast) {
                    bbsSinglesAbove.clear();
                    bbsSinglesBelow.clear();
                }

                // Current lectures go first, old ones after them
                for (int i = 0; i < bbsTotal.getObjects().size(); i++) {
                    if (!bbsTotal.getObjects().get(i).is_old()) {
                        bbsSinglesAbove.add(bbsTotal.getObjects().get(i));
                    } else {
                        bbsSinglesBelow.add(bbsTotal.getObjects().get(i));
                    }
                }
                // Cleared and refilled rather than appended, so any entry appears once per the
                // above and below lists.
                bbsSingles.clear();
                bbsSingles.addAll(bbsSinglesAbove);
                bbsSingles.addAll(bbsSinglesBelow);

                setupViews(bbsSingles);
            }
        }

        // Runs whether or not the parse succeeded, so the pull spinner and loading overlay always
        // end.
        mListView.onRefreshComplete();
        ((MainActivity) getActivity()).dismissLoading();
    }

    /**
     * Binds entry rows with section headers. It copies the given list so later changes to the
     * fragment's lists don't alter rows already shown.
     */
    private class BBSAdapter extends BaseAdapter {
        private Context context;
        private List<BBSSingle> items = new ArrayList<>();

        public BBSAdapter(Context context, List<BBSSingle> items) {
            this.context = context;
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so every field, including header visibility and text, is set
            // again below for each position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_bbs_item, null);
                convertView.setTag(holder);

                holder.itemFeatureContainer = (LinearLayout) convertView.findViewById(R.id.bbs_item_feature_container);
                holder.itemFeature = (TextView) convertView.findViewById(R.id.bbs_item_feature);
                holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.bbs_item_container);
                holder.itemPicture = (ImageView) convertView.findViewById(R.id.bbs_item_image);
                holder.itemTheme = (TextView) convertView.findViewById(R.id.bbs_item_theme);
                holder.itemCategory = (TextView) convertView.findViewById(R.id.bbs_item_category);
                holder.itemTeacher = (TextView) convertView.findViewById(R.id.bbs_item_teacher);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Section header on the first item and where old lectures begin
            holder.itemFeatureContainer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // Row 0 gets the old label if the list starts with an old entry, otherwise the current
            // label. Example: with items current, current, old, row 0 shows the current label.
            holder.itemFeature.setText(position == 0 && items.get(position).is_old() ? getString(R.string.bbs_below) : getString(R.string.bbs_above));
            // A header also marks the first old entry after a current one; with current, current,
            // old, row 2 shows the old label.
            if (position != 0 && items.get(position).is_old() && !items.get(position - 1).is_old()) {
                holder.itemFeatureContainer.setVisibility(View.VISIBLE);
                holder.itemFeature.setText(getString(R.string.bbs_below));
            }

            // Loads the cover image asynchronously into the recycled ImageView.
            Picasso.with(getActivity()).load(items.get(position).getCover()).into(holder.itemPicture);

            holder.itemTheme.setText(getString(R.string.bbs_theme) + ": " + items.get(position).getTitle());
            holder.itemCategory.setText(getString(R.string.bbs_category) + ": " + items.get(position).getCategory());
            String teacherNull = getString(R.string.bbs_teacher_null);
            // An empty lecturer string shows the placeholder text after the teacher label.
            holder.itemTeacher.setText(items.get(position).getLecturer().equals("") ? getString(R.string.bbs_teacher) + ": " + teacherNull : getString(R.string.bbs_teacher) + ": " + items.get(position).getLecturer());
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goBBSDetail = new Intent(getActivity(), BBSDetailActivity.class);
                    // The detail screen receives the whole entry as JSON, not an id.
                    goBBSDetail.putExtra(ExtraUtil.EXTRA_GO_BBS_DETAIL, JSONParser.toJson(items.get(position)));
                    startActivity(goBBSDetail);
                }
            });

            return convertView;
        }
    }

    /**
     * Binds dropdown rows; a tap closes the dropdown and filters the main list by the tapped
     * label.
     */
    private class BBSCategoryAdapter extends BaseAdapter {
        private Context context;
        private List<String> items = new ArrayList<>();

        public BBSCategoryAdapter(Context context, List<String> items) {
            this.context = context;
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_bbs_category_item, null);
                convertView.setTag(holder);

                holder.itemName = (TextView) convertView.findViewById(R.id.bbs_category_item_name);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            holder.itemName.setText(items.get(position));
            holder.itemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dropdown the same way the arrow toggle does, so isShow, arrow and
                    // visibility stay in step.
                    isShow = false;

                    mArrow.setSelected(false);
                    mCategoryListView.setVisibility(View.GONE);

                    // Position 0 is the "all" entry
                    selectedBbsSingles.clear();
                    if (position == 0) {
                        selectedBbsSingles.addAll(bbsSingles);
                    } else {
                        for (int i = 0; i < bbsSingles.size(); i++) {
                            // Exact string match between an entry's category and the dropdown
                            // label, so the labels must be the same names the entries carry.
                            if (bbsSingles.get(i).getCategory().equals(items.get(position))) {
                                selectedBbsSingles.add(bbsSingles.get(i));
                            }
                        }
                    }
                    // The filtered view lasts only until the next list reply, which rebinds the
                    // unfiltered bbsSingles.
                    setupViews(selectedBbsSingles);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches row widgets on the row view's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private RelativeLayout itemContainer;
        private ImageView itemPicture;
        private TextView itemTheme;
        private TextView itemCategory;
        private TextView itemTeacher;

        private LinearLayout itemFeatureContainer;
        private TextView itemFeature;
    }

    private static class CategoryViewHolder {
        private TextView itemName;
    }
}
