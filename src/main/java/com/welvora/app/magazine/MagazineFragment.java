/*
 * Shows magazine issues as a header for the newest issue and a pull-to-refresh grid of older
 * issues. The grid is filled from paged HTTP responses that come back over the magazine event bus.
 * Creating the view requests the first page, and each String event parses one page. The first page
 * fills the header and starts an article request, whose MagazineEvent reply becomes the header
 * description; later pages are appended to the grid. The fragment receives replies only while
 * registered on the bus, between onCreateView and onDestroyView.
 */
package com.welvora.app.magazine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.app.MainActivity;
import com.welvora.app.SearchActivity;
import com.welvora.base.BaseFragment;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.Event;
import com.welvora.model.MagazineEvent;
import com.welvora.model.magazine.MagazineContent;
import com.welvora.model.magazine.MagazineContentTotal;
import com.welvora.model.magazine.MagazineSingle;
import com.welvora.model.magazine.MagazineTotal;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MagazineFragment extends BaseFragment {

    private ImageView mImage;

    private TextView mTitle;

    private TextView mDescription;

    private PullToRefreshGridView mGridView;

    private TextView mNoDataContainer;

    /**
     * Last parsed page. Its meta next link decides what a pull fetches, and null (before any page,
     * or after a failed parse) makes a pull request the first page again.
     */
    private MagazineTotal magazineTotal;

    /**
     * Issues shown in the grid, in arrival order, without the header issue; an empty list tells
     * the page handler the incoming page is the first one.
     */
    private List<MagazineSingle> magazineSingles = new ArrayList<>();

    /**
     * Records which edge the user pulled, so setupViews only moves the selection after a pull-up
     * or the initial load.
     */
    private boolean isFromTop = false;

    /**
     * First issue of the first page; it is serialized to JSON when the header image is tapped or a
     * successful Event arrives.
     */
    private MagazineSingle latestMagazine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magazine, container, false);
        // Paired with the unregister in onDestroyView so replies are never delivered to a
        // torn-down view.
        EventBusHelper.EventBusMagazine.register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // The fragment's fields outlive a recreated view, so they are reset here; otherwise the
        // first reply would be appended as a later page and the header would not be filled.
        mGridView.setAdapter(null);
        magazineTotal = null;
        magazineSingles.clear();
        ((MainActivity)getActivity()).showLoading();
        // The reply arrives later as a String event handled by onEventMainThread(String), which
        // also dismisses this loading indicator.
        OkHttpHelper.httpGet(LinkUtil.magazine,
                ((JCOApplication) getActivity().getApplication()).getUserApiKey(),
                ExtraUtil.EXTRA_EVENT_BUS_MAGAZINE,
                false);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                isFromTop = true;
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refresh));
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refresh_pull));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.refresh_release));
                // No page parsed yet, so the first page is requested instead of a next link.
                if (magazineTotal == null) {
                    OkHttpHelper.httpGet(LinkUtil.magazine,
                            ((JCOApplication) getActivity().getApplication()).getUserApiKey(),
                            ExtraUtil.EXTRA_EVENT_BUS_MAGAZINE,
                            false);
                } else {
                    // Both pull directions fetch the next page, so pulling down does not reload
                    // the newest issues.
                    if (magazineTotal.getMeta().getNext() != null) {
                        OkHttpHelper.httpGet(magazineTotal.getMeta().getNext(),
                                ((JCOApplication) getActivity().getApplication()).getUserApiKey(),
                                ExtraUtil.EXTRA_EVENT_BUS_MAGAZINE,
                                false);
                    } else {
                        // With no further page there is no request, so the refresh is ended here
                        // and the grid jumps to its first item.
                        mGridView.getRefreshableView().clearFocus();
                        mGridView.getRefreshableView().setFocusableInTouchMode(false);
                        mGridView.getRefreshableView().setSelection(0);
                        mGridView.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isFromTop = false;
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refresh));
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refresh_pull));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.refresh_release));
                if (magazineTotal == null) {
                    OkHttpHelper.httpGet(LinkUtil.magazine,
                            ((JCOApplication) getActivity().getApplication()).getUserApiKey(),
                            ExtraUtil.EXTRA_EVENT_BUS_MAGAZINE,
                            false);
                } else {
                    if (magazineTotal.getMeta().getNext() != null) {
                        OkHttpHelper.httpGet(magazineTotal.getMeta().getNext(),
                                ((JCOApplication) getActivity().getApplication()).getUserApiKey(),
                                ExtraUtil.EXTRA_EVENT_BUS_MAGAZINE,
                                false);
                    } else {
                        // Same end-of-data handling as a pull-down, but the grid jumps to its last
                        // item.
                        mGridView.getRefreshableView().clearFocus();
                        mGridView.getRefreshableView().setFocusableInTouchMode(false);
                        mGridView.getRefreshableView().setSelection(magazineSingles.size()-1);
                        mGridView.onRefreshComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.EventBusMagazine.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserInteraction(View v) {
        // Dispatches by view id. Ids not handled here go to the base fragment.
        switch (v.getId()) {
            case R.id.magazine_search:
                Intent goSearch = new Intent(getActivity(), SearchActivity.class);
                goSearch.putExtra(ExtraUtil.EXTRA_SEARCH_INDEX, ExtraUtil.EXTRA_SEARCH_MAGAZINE);
                startActivity(goSearch);
                break;
            case R.id.magazine_image:
                Intent goMagazineContent = new Intent(getActivity(), MagazineContentActivity.class);
                goMagazineContent.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_CONTENT, JSONParser.toJson(latestMagazine));
                startActivity(goMagazineContent);
                break;
            default:
                super.onUserInteraction(v);
        }
    }

    private void initViews(View view) {
        mImage = (ImageView) view.findViewById(R.id.magazine_image);
        mTitle = (TextView) view.findViewById(R.id.magazine_title);
        mDescription = (TextView) view.findViewById(R.id.magazine_description);
        mGridView = (PullToRefreshGridView) view.findViewById(R.id.magazine_grid);
        // Mode BOTH enables pulling at either edge, and each edge is handled by the listener set
        // in onViewCreated.
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mNoDataContainer = (TextView) view.findViewById(R.id.magazine_no_data);
        view.findViewById(R.id.magazine_search).setOnClickListener(getClickListener());
        view.findViewById(R.id.magazine_image).setOnClickListener(getClickListener());
    }

    /**
     * Replaces the adapter with a fresh copy of the list on every page. After a pull-up or the
     * initial load, a list of at least 10 items jumps to its last item; for example, 12 items
     * select position 11 and 5 items select position 0.
     */
    private void setupViews(List<MagazineSingle> items){
        MagazineAdapter adapter = new MagazineAdapter(getActivity(), items);
        mGridView.setAdapter(adapter);
        mGridView.getRefreshableView().clearFocus();
        mGridView.getRefreshableView().setFocusableInTouchMode(false);
        if (!isFromTop) {
            mGridView.getRefreshableView().setSelection(items.size() >= 10 ? items.size() - 1 : 0);
        }
    }

    public void onEventMainThread(String magazineData){
        magazineTotal = JSONParser.parse(magazineData, MagazineTotal.class);
        // Logs every parsed issue at error level, once per page.
        for (int i = 0; magazineTotal != null && i < magazineTotal.getObjects().size(); i++) {
            Log.e("magazineTotal+" + i, magazineTotal.getObjects().get(i).toString());
        }
        if (magazineTotal != null) {
            // An empty page shows the no-data text and leaves the grid unchanged.
            if (magazineTotal.getObjects().size() == 0) {
                mNoDataContainer.setVisibility(View.VISIBLE);
            } else {
                mNoDataContainer.setVisibility(View.GONE);
                // First page: with 10 issues, the header shows issue 0 and the grid gets 9; a next
                // page of 10 then grows the grid to 19.
                if (magazineSingles.size() == 0) {
                    latestMagazine = magazineTotal.getObjects().get(0);
                    Picasso.with(getActivity()).load(magazineTotal.getObjects().get(0).getCover()).into(mImage);
                    // Header title is the year, the character 年, a space and the season2 value.
                    mTitle.setText(magazineTotal.getObjects().get(0).getYear()+"年 "+magazineTotal.getObjects().get(0).getSeason2());
                    // Requests the articles of the header issue; the reply is handled by
                    // onEventMainThread(MagazineEvent).
                    OkHttpHelper.httpGetMagazine(LinkUtil.article + magazineTotal.getObjects().get(0).getId(),
                            ((JCOApplication)getActivity().getApplication()).getUserApiKey());

                    for (int i = 0; i < magazineTotal.getObjects().size(); i++) {
                        magazineSingles.add(magazineTotal.getObjects().get(i));
                    }
                    // the first issue is shown in the header, not in the grid
                    magazineSingles.remove(0);
                } else {
                    for (int i = 0; i < magazineTotal.getObjects().size(); i++) {
                        magazineSingles.add(magazineTotal.getObjects().get(i));
                    }
                }
                setupViews(magazineSingles);
            }
        }
        // Runs even when parsing fails, so the pull indicator and the loading indicator always
        // close.
        mGridView.onRefreshComplete();
        ((MainActivity)getActivity()).dismissLoading();
    }

    /**
     * Joins every article title with ";" and a newline; for titles A and B the text becomes
     * "A;\nB;\n". An unparsable or empty reply keeps the previous description.
     */
    public void onEventMainThread(MagazineEvent magazineData) {
        MagazineContentTotal magazineContentTotal = JSONParser.parse(magazineData.getData(), MagazineContentTotal.class);
        if (magazineContentTotal != null && magazineContentTotal.getObjects().size() != 0) {
            String description = "";
            for (int i = 0; i < magazineContentTotal.getObjects().size(); i++) {
                description += magazineContentTotal.getObjects().get(i).getTitle() + ";" + "\n";
            }
            mDescription.setText(description);
        }
    }

    /**
     * Opens the header issue only when the event's status is true, and closes the loading
     * indicator either way.
     */
    public void onEventMainThread(Event magazineData) {
        if (magazineData.getStatus()) {
            Intent goMagazineContent = new Intent(getActivity(), MagazineContentActivity.class);
            goMagazineContent.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_CONTENT, JSONParser.toJson(latestMagazine));
            startActivity(goMagazineContent);
        }
        ((MainActivity)getActivity()).dismissLoading();
    }


    /**
     * Keeps its own copy of the items, so later appends to magazineSingles appear only when
     * setupViews installs a new adapter.
     */
    private class MagazineAdapter extends BaseAdapter {

        private List<MagazineSingle> items = new ArrayList<>();

        private Context context;

        public MagazineAdapter(Context context, List<MagazineSingle> list) {
            this.context = context;
            items.addAll(list);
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
            // The position doubles as the id, since the items carry no id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and store their holder in the tag, while recycled rows reuse
            // that holder instead of calling findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_magazine_item, null);
                convertView.setTag(holder);
                holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.magazine_item_container);
                holder.itemImage = (ImageView) convertView.findViewById(R.id.magazine_item_image);
                holder.itemBottom = (TextView) convertView.findViewById(R.id.magazine_item_bottom);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind loads the current item's cover into the row's image, so a recycled row
            // shows the right cover.
            Picasso.with(getActivity()).load(items.get(position).getCover()).into(holder.itemImage);
            holder.itemBottom.setText(items.get(position).getYear()+"年"+items.get(position).getSeason2());
            // The listener is set again on every bind so it opens the item at the current position
            // rather than the position the row was first built for.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goMagazineContent = new Intent(getActivity(), MagazineContentActivity.class);
                    goMagazineContent.putExtra(ExtraUtil.EXTRA_GO_MAGAZINE_CONTENT, JSONParser.toJson(items.get(position)));
                    startActivity(goMagazineContent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the three views of a grid row so a recycled row can be rebound without searching its
     * layout again.
     */
    private static class ViewHolder {
        private RelativeLayout itemContainer;
        private ImageView itemImage;
        private TextView itemBottom;
    }

}
