/*
 * Searches from the news tab's search button and checks the result list: matching news come first
 * as plain titles, then magazine articles as number and title. Each kind opens its own detail
 * screen. The input checks cover empty input, a search with no match, which empties earlier
 * results, and a server that does not reply.
 */
package com.welvora;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.welvora.app.MainActivity;
import com.welvora.app.SearchActivity;
import com.welvora.app.magazine.MagazineDetailActivity;
import com.welvora.app.news.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends AppTest {

    /**
     * One news match followed by two numbered article matches for the query used below.
     */
    private static final List<String> FOUND = List.of("年度心血管学术会议日程公布", "1. 冠脉介入治疗的新进展", "2. 复杂病变介入策略（即将上线）");

    @Test
    public void searchListsNewsThenArticlesAndOpensThem() throws Exception {
        SearchActivity search = openSearch();
        ListView list = search(search, "介入");
        assertEquals(FOUND, rows(list));

        // A fresh view of each row is built and its container tapped, which fires the row's
        // listener without the row being on screen.
        row(list, 0).findViewById(R.id.news_item_container).performClick();
        NewsDetailActivity news = next(search, NewsDetailActivity.class);
        waitFor(() -> "年度心血管学术会议日程公布".equals(text(news.getWindow().getDecorView(), R.id.news_detail_title)));

        row(list, 1).findViewById(R.id.magazine_content_item_container).performClick();
        MagazineDetailActivity article = next(search, MagazineDetailActivity.class);
        // The article opens by loading its page URL on the server.
        assertEquals(server.getBaseUrl() + "/media/article1.html",
                shadowOf((WebView) article.findViewById(R.id.magazine_detail_webView)).getLastLoadedUrl());
    }

    @Test
    public void searchInputChecks() throws Exception {
        SearchActivity search = openSearch();
        click(search, R.id.search_confirm);
        // An empty query is refused at once with a toast, before any request.
        assertEquals(string(R.string.search_input_necessary), ShadowToast.getTextOfLatestToast());

        ListView list = search(search, "介入");
        assertEquals(FOUND, rows(list));
        type(search, R.id.search_input, "无此内容");
        click(search, R.id.search_confirm);
        waitForToast(string(R.string.search_null));
        // A search with no match clears the results shown by the previous search.
        assertEquals(List.of(), rows(list));

        // The server is stopped last, since every earlier step needs its replies.
        server.stop();
        type(search, R.id.search_input, "介入");
        click(search, R.id.search_confirm);
        waitForToast(string(R.string.wrong));
    }

    private SearchActivity openSearch() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.news_search);
        return next(main, SearchActivity.class);
    }

    private ListView search(SearchActivity search, String words) {
        ListView list = search.findViewById(R.id.search_list);
        type(search, R.id.search_input, words);
        click(search, R.id.search_confirm);
        // It waits for at least one row, so this suits only searches that find something.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** News rows by title, then article rows by number and title. */
    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // A row is treated as news when it has a news title view, and otherwise as an article.
            rows.add(row.findViewById(R.id.news_item_title) != null ? text(row, R.id.news_item_title)
                    : text(row, R.id.magazine_content_item_number) + " " + text(row, R.id.magazine_content_item_text));
        }
        return rows;
    }
}
