/*
 * Tests the news tab and the screens it leads to against an API server loaded from a JSON data
 * file: the sectioned list, the rotating banner with its dots, pull-to-load paging, news and
 * finance detail pages, comments, and banner ads. Rows are read by asking the list's unwrapped
 * adapter for each view, not from on-screen children, so rows out of view are counted too. NEWS,
 * FINANCE, ARTICLES and LECTURES give the expected rows per section in default order. rowsWith
 * restarts the server on an edited copy of the data to check how the section and category orders
 * are chosen.
 */
package com.welvora;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvora.app.MainActivity;
import com.welvora.app.magazine.MagazineContentActivity;
import com.welvora.app.news.FinanceAdvertiseActivity;
import com.welvora.app.news.FinanceDetailActivity;
import com.welvora.app.news.NewsDetailActivity;
import com.welvora.app.news.NewsWebActivity;
import com.welvora.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsJobsTest extends AppTest {

    /**
     * Only the first row of a section shows its label, so only the first entry carries the "label:
     * " prefix that rows builds.
     */
    private static final List<String> NEWS = List.of("新闻资讯: 心脏康复中心在多地挂牌", "远程会诊平台覆盖更多县级医院",
            "青年医师论坛征稿启事", "分级诊疗政策新进展", "新版医保目录解读");
    private static final List<String> FINANCE = List.of("财新专区: 医疗器械企业融资动态", "创新药研发投入持续增长", "医药板块年度回顾");
    private static final List<String> ARTICLES = List.of("杂志精选: 冠脉介入治疗的新进展", "药物洗脱支架的长期随访", "心力衰竭的规范化管理");
    private static final List<String> LECTURES = List.of("在线讲堂: 冠心病介入治疗进展", "介入手术视频讲解", "心脏超声入门");

    @Test
    public void newsTabShowsBannerNotificationAndSectionsAndLeadsToTheLatestIssue() throws Exception {
        MainActivity main = start(MainActivity.class);
        ListView list = loaded(main);
        // Default order is news, finance, articles and lectures: 5 + 3 + 3 + 3 = 14 rows.
        assertEquals(concat(NEWS, FINANCE, ARTICLES, LECTURES), rows(list));
        assertEquals("2026 年度心血管大会报名开启", text(list, R.id.news_viewpager_text));
        ViewGroup dots = list.findViewById(R.id.news_viewpager_indicator);
        // The first two dots are shown and the third is gone, matching the two banner ads in this
        // data.
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), List.of(dots.getChildAt(0).getVisibility(),
                dots.getChildAt(1).getVisibility(), dots.getChildAt(2).getVisibility()));
        assertTrue(dots.getChildAt(0).isSelected());

        // The banner moves on by itself, so waiting for the second ad's text also moves the
        // selected dot from the first to the second.
        waitFor(() -> "新版指南解读专题".equals(text(list, R.id.news_viewpager_text)));
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        assertEquals(View.VISIBLE, list.findViewById(R.id.news_notification_text).getVisibility());
        click(main, R.id.news_notification_text);
        // Tapping the notification switches the main pager to page 1 as well as opening the issue.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_fragment_viewpager)).getCurrentItem());
        MagazineContentActivity issue = next(main, MagazineContentActivity.class);
        assertEquals("2026年 秋季刊", text(issue.getWindow().getDecorView(), R.id.magazine_content_title));
    }

    @Test
    public void sectionsFollowCategorySortOrderAndTheLatestConfigsOrder() throws Exception {
        // lectures first, then news (categories re-ranked), then magazine; the other branch: magazine, lectures, news
        List<String> news = List.of("新闻资讯: 分级诊疗政策新进展", "新版医保目录解读", "青年医师论坛征稿启事",
                "心脏康复中心在多地挂牌", "远程会诊平台覆盖更多县级医院");
        // With orders news=2, magazine=1, lecture=3 the sections run from the highest order value
        // down; finance always follows news. Flipped category ranks reorder the news rows.
        assertEquals(concat(LECTURES, news, FINANCE, ARTICLES), rowsWith(2, 1, 3));
        assertEquals(concat(ARTICLES, LECTURES, news, FINANCE), rowsWith(1, 3, 2));
        // Two sections with the same order value (news and magazine both 2) give no rows and the
        // generic wrong toast.
        assertEquals(List.of(), rowsWith(2, 2, 1));
        assertEquals(string(R.string.wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullLoadsTheNextPageUntilNextIsNull() {
        MainActivity main = start(MainActivity.class);
        ListView list = loaded(main);
        pull(main);
        // The first pull adds two news rows, taking 14 rows to 16, and the new rows land at the
        // end of the news section, not at the end of the list.
        waitFor(() -> rows(list).size() == 16);
        List<String> news = new ArrayList<>(NEWS);
        news.addAll(List.of("基层医院胸痛中心建设进展", "年度心血管学术会议日程公布"));
        assertEquals(concat(news, FINANCE, ARTICLES, LECTURES), rows(list));

        ListAdapter shown = adapter(list);
        pull(main);
        // The second pull still replaces the adapter object once its reply is handled. Waiting for
        // that replacement makes sure the rows are compared after the reply, and they must be
        // unchanged because no next page exists.
        waitFor(() -> adapter(list) != shown);
        assertEquals(concat(news, FINANCE, ARTICLES, LECTURES), rows(list));
    }

    @Test
    public void tabsWhoseViewsAreMadeAgainListTheNewsOnce() {
        MainActivity main = start(MainActivity.class);
        List<String> shown = rows(loaded(main));
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.main_fragment_viewpager)).getAdapter();
        FragmentManager manager = main.getSupportFragmentManager();
        // Detaching and reattaching every tab fragment remakes its views; the news list must then
        // hold the same rows, not a second copy of them.
        for (int i = 0; i < tabs.getCount(); i++) {
            manager.beginTransaction().detach(tabs.getItem(i)).commit();
            manager.executePendingTransactions();
            manager.beginTransaction().attach(tabs.getItem(i)).commit();
            manager.executePendingTransactions();
        }
        assertEquals(shown, rows(loaded(main)));
    }

    @Test
    public void newsDetailShowsTheNewsAndItsCommentsAndPostsOne() throws Exception {
        login();
        NewsDetailActivity detail = openNews();
        // The author line is the author label and name, two tabs, then the time label and the time
        // string as the server sent it.
        assertEquals(string(R.string.news_detail_author) + " 本刊记者\t\t" + string(R.string.news_detail_time) + " 2026-12-07T09:00:00",
                text(detail.getWindow().getDecorView(), R.id.news_detail_author));
        assertTrue(loadedData(detail.findViewById(R.id.news_detail_webView)).contains("康复服务逐步走进社区"));
        ListView comments = detail.findViewById(R.id.news_detail_list);
        // A count of 2 is the list's header plus the one existing comment.
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        assertEquals(List.of("张明 2026-12-07 16:17:18.789012 社区康复很有必要。"), comments(comments));

        type(detail, R.id.news_detail_input, "康复要从社区做起");
        click(detail, R.id.news_detail_send);
        waitForToast(string(R.string.bbs_detail_input_success));
        // The server keeps comments newest first.
        assertEquals(List.of("康复要从社区做起", "社区康复很有必要。"), server.newsComments(7));
        // The new comment is shown first with a local time to the second, so only its shape is
        // matched.
        assertTrue(comments(comments).get(0).matches("张明 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 康复要从社区做起"));
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.news_detail_input));
    }

    @Test
    public void commentInputChecks() throws Exception {
        login();
        NewsDetailActivity detail = openNews();
        click(detail, R.id.news_detail_send);
        assertEquals(string(R.string.bbs_detail_input_necessary), ShadowToast.getTextOfLatestToast());
        // no reply from the server: the post failed
        server.stop();
        type(detail, R.id.news_detail_input, "好文");
        click(detail, R.id.news_detail_send);
        waitForToast(string(R.string.bbs_detail_input_fail));
        // The failed post leaves the server holding only the original comment.
        assertEquals(List.of("社区康复很有必要。"), server.newsComments(7));
    }

    @Test
    public void financeDetailShowsItsPageAndOpensItsAdvertise() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Rows 0 to 4 are news, so row 5 is the first finance row; its entry has an advertise
        // page.
        clickRow(loaded(main), 5);
        FinanceDetailActivity finance = next(main, FinanceDetailActivity.class);
        assertEquals(server.getBaseUrl() + "/media/cx2.html", loadedUrl(finance.findViewById(R.id.finance_detail_webView)));
        assertEquals(View.VISIBLE, finance.findViewById(R.id.finance_detail_bottom).getVisibility());
        click(finance, R.id.finance_detail_image);
        FinanceAdvertiseActivity ad = next(finance, FinanceAdvertiseActivity.class);
        assertEquals(server.getBaseUrl() + "/media/cx-ad1.html", loadedUrl(ad.findViewById(R.id.finance_advertise_webView)));
    }

    @Test
    public void financeWithoutAdvertiseHidesTheBarAndIgnoresTheImage() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Row 6 is the second finance row, whose entry has no advertise.
        clickRow(loaded(main), 6);
        FinanceDetailActivity finance = next(main, FinanceDetailActivity.class);
        assertEquals(server.getBaseUrl() + "/media/cx3.html", loadedUrl(finance.findViewById(R.id.finance_detail_webView)));
        assertEquals(View.GONE, finance.findViewById(R.id.finance_detail_bottom).getVisibility());
        click(finance, R.id.finance_detail_image);
        // With no advertise, tapping the image starts nothing.
        assertNull(shadowOf(finance).getNextStartedActivity());
    }

    @Test
    public void bannerAdsOpenTheirLinkOrTheirFetchedContent() throws Exception {
        MainActivity main = start(MainActivity.class);
        ViewPager banner = loaded(main).findViewById(R.id.news_viewpager);
        // The first ad has a link, which is loaded as a URL; the second has content that is
        // fetched and loaded as data.
        shownPage(banner).performClick();
        NewsWebActivity link = next(main, NewsWebActivity.class);
        assertEquals("2026 年度心血管大会报名开启", text(link.getWindow().getDecorView(), R.id.news_web_title));
        assertEquals(server.getBaseUrl() + "/media/ad-banner1.html", loadedUrl(link.findViewById(R.id.news_web_webView)));

        banner.setCurrentItem(1);
        shownPage(banner).performClick();
        NewsWebActivity content = next(main, NewsWebActivity.class);
        assertEquals("新版指南解读专题", text(content.getWindow().getDecorView(), R.id.news_web_title));
        WebView web = content.findViewById(R.id.news_web_webView);
        waitFor(() -> loadedData(web) != null);
        assertTrue(loadedData(web).contains("本专题汇集了今年发布的多部临床指南的要点解读"));
    }

    @Test
    public void contentAdThatCannotBeFetchedToastsWrong() throws Exception {
        MainActivity main = start(MainActivity.class);
        ViewPager banner = loaded(main).findViewById(R.id.news_viewpager);
        banner.setCurrentItem(1);
        // The server stops after the pager moves but before the tap, so only the content fetch
        // fails: the web screen still opens, a toast shows and no data is loaded.
        server.stop();
        shownPage(banner).performClick();
        NewsWebActivity content = next(main, NewsWebActivity.class);
        waitForToast(string(R.string.wrong));
        assertNull(loadedData(content.findViewById(R.id.news_web_webView)));
    }

    private ListView loaded(MainActivity main) {
        // The refreshable view is the ListView held inside the pull-to-refresh widget.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> adapter(list) != null);
        return list;
    }

    private static ListAdapter adapter(ListView list) {
        // The banner and notification are list headers, so the list's adapter is a
        // HeaderViewListAdapter; unwrapping leaves only the data rows. It is null until the first
        // load sets an adapter.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Each row as shown: its section label (where shown) and title. */
    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The null check in the loop condition makes an unloaded list yield an empty list instead
        // of failing.
        for (int i = 0; adapter(list) != null && i < adapter(list).getCount(); i++) {
            View row = adapter(list).getView(i, null, list);
            TextView label = row.findViewById(R.id.news_item_feature);
            rows.add((label.getVisibility() == View.VISIBLE ? label.getText() + ": " : "") + text(row, R.id.news_item_title));
        }
        return rows;
    }

    private void clickRow(ListView list, int position) {
        // A fresh row view shares the adapter's click listener, so tapping its container acts like
        // tapping the row even when it is out of view.
        adapter(list).getView(position, null, list).findViewById(R.id.news_item_container).performClick();
    }

    private NewsDetailActivity openNews() throws Exception {
        MainActivity main = start(MainActivity.class);
        clickRow(loaded(main), 0);
        NewsDetailActivity detail = next(main, NewsDetailActivity.class);
        waitFor(() -> "心脏康复中心在多地挂牌".equals(text(detail.getWindow().getDecorView(), R.id.news_detail_title)));
        return detail;
    }

    private List<String> comments(ListView list) {
        List<String> rows = new ArrayList<>();
        // Here the header wrapper is not unwrapped, so indexes start after the header views to
        // skip them.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.news_detail_item_patient_name) + " " + text(row, R.id.news_detail_item_patient_time)
                    + " " + text(row, R.id.news_detail_item_question));
        }
        return rows;
    }

    private static String loadedUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String loadedData(WebView web) {
        // Null until the web view has been given data, which lets callers wait on it.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The banner page in view (the pager adds pages in its own order). */
    private static View shownPage(ViewPager banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one in view; after
            // setCurrentItem(1) that is the page one pager width to the right.
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                return banner.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page in view");
    }

    /** Drags the list down and lets go, as a finger would. */
    private void pull(MainActivity main) {
        View view = main.findViewById(R.id.news_list);
        long t = SystemClock.uptimeMillis();
        // y runs from 100 to 900 in steps of 50: 17 events, the first DOWN, the last UP and 15
        // MOVE between. They share one down time, so they form one gesture.
        for (int y = 100; y <= 900; y += 50) {
            int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 900 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        // Running the main looper lets the refresh callback posted on release go ahead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The news tab's rows with the stand-in serving latest config orders news, magazine, lecture and categories re-ranked. */
    private List<String> rowsWith(int news, int magazine, int lecture) throws Exception {
        // The data file is read relative to the working directory, and only the in-memory copy is
        // edited.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/com/welvora/stub/api-data.json"))).getAsJsonObject();
        JsonObject config = data.getAsJsonObject("latest_config");
        config.getAsJsonObject("news").addProperty("order", news);
        config.getAsJsonObject("magazine").addProperty("order", magazine);
        config.getAsJsonObject("lecture").addProperty("order", lecture);
        for (var item : data.getAsJsonArray("news")) {
            JsonObject category = ((JsonArray) item.getAsJsonObject().get("category")).get(0).getAsJsonObject();
            // 4 - x swaps ranks 1 and 3 and leaves 2 alone, which reverses the order of the three
            // categories.
            category.addProperty("sort_order", 4 - category.get("sort_order").getAsInt());
        }
        Path file = Files.createTempFile("api-data", ".json");
        Files.writeString(file, data.toString());
        server.stop();
        // Port 0 lets the server pick a free port. The system property must point at the new base
        // URL before the activity is built, or the app would call the old, stopped server.
        server = new ApiServer(file, 0).start();
        System.setProperty("welvora.api", server.getBaseUrl());
        // Clearing toasts lets the wait below tell a fresh error toast from one left by earlier
        // steps.
        ShadowToast.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.news_list)).getRefreshableView();
            // It waits for either rows or an error toast; in the error case no adapter is set, so
            // rows returns an empty list.
            waitFor(() -> adapter(list) != null || ShadowToast.getTextOfLatestToast() != null);
            return rows(list);
        } finally {
            // The activity is torn down and the temp file deleted even when reading the rows
            // fails.
            controller.pause().stop().destroy();
            Files.delete(file);
        }
    }

    @SafeVarargs
    private static List<String> concat(List<String>... parts) {
        // The parts are copied in argument order into one new list.
        List<String> all = new ArrayList<>();
        for (List<String> part : parts) {
            all.addAll(part);
        }
        return all;
    }
}
