/*
 * Drives the magazine tab, an issue's contents, article pages, search and the article ad against
 * the sample API data. Screens are reached by tapping through MainActivity and following each
 * started intent with next. The static helpers rows, pull and shows are shared with
 * LectureJobsTest. rows builds every adapter row directly, so rows off screen count too. pull
 * feeds a synthetic drag to pull-to-refresh widgets, and shows compares an ImageView's bitmap with
 * the image fetched from its URL.
 */
package com.welvora;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welvora.app.MainActivity;
import com.welvora.app.SearchActivity;
import com.welvora.app.magazine.MagazineContentActivity;
import com.welvora.app.magazine.MagazineDetailActivity;
import com.welvora.app.news.NewsWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MagazineJobsTest extends AppTest {

    @Test
    public void magazineTabShowsTheLatestIssueWithItsArticlesThenOlderIssuesPageByPage() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_magazine_container);
        View tab = main.findViewById(android.R.id.content);
        PullToRefreshGridView grid = main.findViewById(R.id.magazine_grid);
        // The header text and the grid arrive separately, so both are awaited before any check.
        waitFor(() -> grid.getRefreshableView().getAdapter() != null && !text(tab, R.id.magazine_description).isEmpty());
        assertEquals("2026年 秋季刊", text(tab, R.id.magazine_title));
        assertEquals("冠脉介入治疗的新进展;\n药物洗脱支架的长期随访;\n复杂病变介入策略（即将上线）;\n",
                text(tab, R.id.magazine_description));
        // The cover image loads after the text, so it gets its own wait.
        waitFor(() -> shows(main.findViewById(R.id.magazine_image), server.getBaseUrl() + "/media/magazine11.png"));
        // Nine older issues fill the first page; the latest issue appears in the header above the
        // grid, not in it.
        assertEquals(List.of("2026年夏季刊", "2026年春季刊", "2025年冬季刊", "2025年秋季刊", "2025年夏季刊",
                "2025年春季刊", "2024年冬季刊", "2024年秋季刊", "2024年夏季刊"), issues(grid));

        // The first pull appends one issue, making ten.
        pull(grid);
        waitFor(() -> issues(grid).size() == 10);
        assertEquals("2024年春季刊", issues(grid).get(9));
        pull(grid);
        // Checked right after the second pull without waiting, so the widget must not enter
        // refreshing at all once no pages remain, and no row may be added.
        assertFalse(grid.isRefreshing());
        assertEquals(10, issues(grid).size());

        // Tapping the header cover opens the latest issue's contents.
        click(main, R.id.magazine_image);
        MagazineContentActivity issue = next(main, MagazineContentActivity.class);
        assertEquals("2026年 秋季刊", text(issue.findViewById(android.R.id.content), R.id.magazine_content_title));
        waitFor(() -> !rows(issue.findViewById(R.id.magazine_content_list)).isEmpty());
        assertEquals("冠脉介入治疗的新进展", text(rows(issue.findViewById(R.id.magazine_content_list)).get(0), R.id.magazine_content_item_text));
    }

    @Test
    public void issueContentsOpenOnlineArticlesAndRefuseOfflineOnes() throws Exception {
        MagazineContentActivity issue = openIssue(0);
        View page = issue.findViewById(android.R.id.content);
        assertEquals("2026年 夏季刊", text(page, R.id.magazine_content_title));
        List<View> rows = rows(issue.findViewById(R.id.magazine_content_list));
        assertEquals(2, rows.size());
        assertEquals("1.", text(rows.get(0), R.id.magazine_content_item_number));
        assertEquals("心力衰竭的规范化管理", text(rows.get(0), R.id.magazine_content_item_text));
        assertEquals("心衰合并肾功能不全（即将上线）", text(rows.get(1), R.id.magazine_content_item_text));
        ListView list = issue.findViewById(R.id.magazine_content_list);
        // The position just past the article rows holds the editorial, which the same adapter
        // renders as a WebView loaded through loadDataWithBaseURL.
        WebView editorial = (WebView) list.getAdapter().getView(rows.size(), null, list);
        assertTrue(shadowOf(editorial).getLastLoadDataWithBaseURL().data.contains("聚焦心力衰竭"));

        // An article marked as not yet online only shows the error toast and starts no activity.
        rows.get(1).findViewById(R.id.magazine_content_item_container).performClick();
        assertEquals(string(R.string.magazine_content_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(issue).peekNextStartedActivity());

        rows.get(0).findViewById(R.id.magazine_content_item_container).performClick();
        // An online article opens with its issue's theme and loads its own HTML page from the
        // server.
        MagazineDetailActivity article = next(issue, MagazineDetailActivity.class);
        assertEquals("2026年 夏季刊", text(article.findViewById(android.R.id.content), R.id.magazine_detail_theme));
        assertEquals(server.getBaseUrl() + "/media/article4.html",
                shadowOf((WebView) article.findViewById(R.id.magazine_detail_webView)).getLastLoadedUrl());
    }

    @Test
    public void articleFoundBySearchShowsTheThemeOfItsIssue() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_magazine_container);
        click(main, R.id.magazine_search);
        SearchActivity search = next(main, SearchActivity.class);
        type(search, R.id.search_input, "支架");
        click(search, R.id.search_confirm);
        waitFor(() -> !rows(search.findViewById(R.id.search_list)).isEmpty());
        rows(search.findViewById(R.id.search_list)).get(0).findViewById(R.id.magazine_content_item_container).performClick();

        MagazineDetailActivity article = next(search, MagazineDetailActivity.class);
        View page = article.findViewById(android.R.id.content);
        assertEquals(server.getBaseUrl() + "/media/article2.html",
                shadowOf((WebView) article.findViewById(R.id.magazine_detail_webView)).getLastLoadedUrl());
        // The URL is loaded as soon as the article opens, but the theme of an article reached by
        // search arrives later, so it is waited for.
        waitFor(() -> text(page, R.id.magazine_detail_theme).equals("2026年 秋季刊"));
    }

    /** The ad comes up at random (about one page in ten): open the article as often as it takes. */
    @Test
    public void articleAdShowsSometimesOpensItsPageAndHidesAfterFiveSeconds() throws Exception {
        // The ad appears at random, so the article is opened repeatedly from one intent until a
        // build shows it.
        MagazineContentActivity issue = openIssue(0);
        rows(issue.findViewById(R.id.magazine_content_list)).get(0)
                .findViewById(R.id.magazine_content_item_container).performClick();
        // The intent is taken once and reused, since building activities directly starts nothing
        // new on issue.
        Intent intent = shadowOf(issue).getNextStartedActivity();
        ActivityController<MagazineDetailActivity> opened = null;
        // With an ad about one time in ten, 300 misses in a row have a chance near 0.9^300, about
        // 2e-14. Each build without the ad is torn down at once, so only the one kept stays alive.
        for (int i = 0; i < 300 && opened == null; i++) {
            // Built outside start, so stopServer does not track it; the kept one is destroyed by
            // hand at the end.
            ActivityController<MagazineDetailActivity> c = Robolectric.buildActivity(MagazineDetailActivity.class, intent).setup();
            if (c.get().findViewById(R.id.magazine_detail_ad).getVisibility() == View.VISIBLE) {
                opened = c;
            } else {
                c.pause().stop().destroy();
            }
        }
        assertTrue("no ad in 300 openings", opened != null);
        MagazineDetailActivity article = opened.get();
        ImageView ad = article.findViewById(R.id.magazine_detail_ad);
        waitFor(() -> shows(ad, server.getBaseUrl() + "/media/ad-magazine.png"));
        ad.performClick();
        NewsWebActivity web = next(article, NewsWebActivity.class);
        assertEquals(server.getBaseUrl() + "/media/ad-magazine.html",
                shadowOf((WebView) web.findViewById(R.id.news_web_webView)).getLastLoadedUrl());
        assertEquals("杂志订阅优惠", text(web.findViewById(android.R.id.content), R.id.news_web_title));

        // Five seconds of looper time let the ad's hide timer run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, ad.getVisibility());
        opened.pause().stop().destroy();
    }

    private MagazineContentActivity openIssue(int row) throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_magazine_container);
        PullToRefreshGridView grid = main.findViewById(R.id.magazine_grid);
        waitFor(() -> !issues(grid).isEmpty());
        rows(grid.getRefreshableView()).get(row).findViewById(R.id.magazine_item_container).performClick();
        MagazineContentActivity issue = next(main, MagazineContentActivity.class);
        waitFor(() -> !rows(issue.findViewById(R.id.magazine_content_list)).isEmpty());
        return issue;
    }

    private List<String> issues(PullToRefreshGridView grid) {
        List<String> issues = new ArrayList<>();
        rows(grid.getRefreshableView()).forEach(row -> issues.add(text(row, R.id.magazine_item_bottom)));
        return issues;
    }

    /** The rows an AdapterView shows, made by its adapter as the view makes them (list headers and footers left out). */
    static List<View> rows(AdapterView<?> list) {
        // List headers and footers live in a HeaderViewListAdapter; unwrapping it leaves only the
        // data rows.
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<>();
        // A missing adapter gives an empty list, which is what the callers' waits poll on.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            rows.add(a.getView(i, null, list));
        }
        return rows;
    }

    /** A finger pulling the view down from its middle and letting go. */
    static void pull(View view) {
        // Down at the centre, then 20 moves 10 ms and 40 px apart, so the last is 800 px lower at
        // t+200, then up at t+300 at that same point.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 800, 0));
    }

    /** Whether the image view shows the picture at this address, by its colour (after Picasso's 200 ms batching). */
    static boolean shows(ImageView view, String url) {
        // Runs 200 ms of looper time first, so a pending image load can land before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Anything other than a bitmap counts as not showing the image, which keeps the waits
        // polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        try (InputStream in = new URL(url).openStream()) {
            // Compares one pixel at (1,1) of the shown bitmap with the same pixel of the image
            // downloaded again from the URL.
            return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) == BitmapFactory.decodeStream(in).getPixel(1, 1);
        } catch (java.io.IOException e) {
            // Rethrown unchecked so shows can be called inside BooleanSupplier lambdas.
            throw new java.io.UncheckedIOException(e);
        }
    }
}
