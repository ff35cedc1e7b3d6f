/*
 * Drives the lecture tab and the lecture detail screen against the sample API data. It covers list
 * order and section headers, category filtering, paging by pull, sending a question, answer pairs
 * with audio, slides that follow audio time, and video full screen. Before each test a create
 * listener collects the shadow of every MediaPlayer the app makes, and media registers a duration
 * for a URL; playing then scans those shadows for one started on that URL. The rows, pull and
 * shows helpers come from MagazineJobsTest.
 */
package com.welvora;

import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvora.app.MainActivity;
import com.welvora.app.bbs.BBSDetailActivity;
import com.welvora.stub.ApiServer;

import io.vov.vitamio.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.welvora.MagazineJobsTest.pull;
import static com.welvora.MagazineJobsTest.rows;
import static com.welvora.MagazineJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LectureJobsTest extends AppTest {

    /**
     * Shadows of the players created during the test, in creation order; each test instance starts
     * with an empty list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void watchPlayers() {
        // The create listener is static in ShadowMediaPlayer, so it is set again before each test
        // to add to this instance's list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void lecturesTabListsCurrentLecturesBeforeOldOnesAndOpensOne() throws Exception {
        MainActivity main = start(MainActivity.class);
        List<View> rows = lectures(main);
        assertEquals(List.of("主题: 冠心病介入治疗进展", "主题: 介入手术视频讲解", "主题: 心脏超声入门", "主题: 抗血小板治疗策略",
                "主题: 动态血压监测解读", "主题: 心衰患者的随访", "主题: 急性冠脉综合征急救", "主题: 难治性高血压",
                "主题: 心衰药物治疗", "主题: 冠心病二级预防"), themes(rows));
        // labels gives "index label" for each row that shows a section header: the first header
        // sits on row 0 and the second on row 3, so the first section holds rows 0 to 2 of the
        // ten.
        assertEquals(List.of("0 正在进行", "3 往期讲堂"), labels(rows));
        assertEquals("分类: 冠心病", text(rows.get(0), R.id.bbs_item_category));
        assertEquals("讲师: 待定", text(rows.get(9), R.id.bbs_item_teacher));

        // Tapping the title opens the category list, whose rows are the all-entry followed by
        // three categories.
        click(main, R.id.bbs_title);
        ListView categories = main.findViewById(R.id.bbs_category_list);
        assertEquals(View.VISIBLE, categories.getVisibility());
        List<String> names = new ArrayList<>();
        rows(categories).forEach(row -> names.add(text(row, R.id.bbs_category_item_name)));
        assertEquals(List.of("全部", "冠心病", "高血压", "心力衰竭"), names);

        // The click goes to the row's container view, where the adapter attaches its listener, and
        // next then finds the detail intent on main.
        rows.get(0).findViewById(R.id.bbs_item_container).performClick();
        BBSDetailActivity lecture = next(main, BBSDetailActivity.class);
        View page = lecture.findViewById(android.R.id.content);
        assertEquals("主题: 冠心病介入治疗进展", text(page, R.id.bbs_detail_description_title));
        assertEquals(string(R.string.bbs_detail_question), text(page, R.id.bbs_detail_question_tab));
        // The detail screen loads its comments asynchronously; waiting for the answer adapter
        // keeps a reply from still being in flight when the test ends.
        waitFor(() -> answers(lecture).getAdapter() != null);
    }

    @Test
    public void categoryFilterKeepsCurrentLecturesBeforeOldOnes() {
        MainActivity main = start(MainActivity.class);
        lectures(main);
        // choose taps the arrow, then a category name; picking one hides the dropdown again.
        choose(main, 1);
        assertEquals(View.GONE, main.findViewById(R.id.bbs_category_list).getVisibility());
        List<View> rows = rows(list(main));
        assertEquals(List.of("主题: 冠心病介入治疗进展", "主题: 介入手术视频讲解", "主题: 抗血小板治疗策略",
                "主题: 急性冠脉综合征急救", "主题: 冠心病二级预防"), themes(rows));
        // Category 1 has five rows, split into rows 0 to 1 and rows 2 to 4. Category 2 has only
        // lectures of the second section, so its single header sits on row 0.
        assertEquals(List.of("0 正在进行", "2 往期讲堂"), labels(rows));

        choose(main, 2);
        rows = rows(list(main));
        assertEquals(List.of("主题: 动态血压监测解读", "主题: 难治性高血压"), themes(rows));
        assertEquals(List.of("0 往期讲堂"), labels(rows));

        choose(main, 0);
        // Index 0 is the all-entry, which brings back the full first page of ten.
        assertEquals(10, rows(list(main)).size());
    }

    @Test
    public void pullingLoadsTheNextPageOfLecturesThenAllOfThemOnce() {
        MainActivity main = start(MainActivity.class);
        lectures(main);
        // The first pull appends one lecture, giving 11 rows.
        pull(main.findViewById(R.id.bbs_list));
        waitFor(() -> rows(list(main)).size() == 11);
        assertEquals("主题: 高血压诊疗基础", themes(rows(list(main))).get(10));

        pull(main.findViewById(R.id.bbs_list));
        // The second pull finds no further page. Waiting for refreshing to end proves it
        // completed, and the row count and the headers at rows 0 and 3 must be unchanged.
        waitFor(() -> !((PullToRefreshListView) main.findViewById(R.id.bbs_list)).isRefreshing());
        List<View> rows = rows(list(main));
        assertEquals(11, rows.size());
        assertEquals(List.of("0 正在进行", "3 往期讲堂"), labels(rows));
    }

    @Test
    public void lectureDetailDescribesTheLectureTakesAQuestionAndPlaysAnAnswer() throws Exception {
        // Registers a 3 s duration for this URL so the shadow player can prepare and start it.
        media("/media/answer2.mp3", 3000);
        // Logs in first so the question below is sent by a signed-in user.
        login();
        BBSDetailActivity lecture = openLecture(0);
        View page = lecture.findViewById(android.R.id.content);
        assertEquals("时间: 2026-12-15 19:30", text(page, R.id.bbs_detail_description_time));
        assertEquals("讲师:李教授", text(page, R.id.bbs_detail_description_teacher));
        assertEquals("本讲介绍冠心病介入治疗的最新进展，配有幻灯片。", text(page, R.id.bbs_detail_description_content));

        click(lecture, R.id.bbs_detail_question_tab);
        assertEquals(View.VISIBLE, lecture.findViewById(R.id.bbs_detail_question_container).getVisibility());
        type(lecture, R.id.bbs_detail_question_input, "术后何时复查造影？");
        click(lecture, R.id.bbs_detail_question_send);
        waitForToast(string(R.string.bbs_detail_input_success));
        // The first listed lecture has id 11 on the server, matching the lecture11 media used in
        // the slide test. The question must be stored there, appear first in the question list and
        // leave the input empty.
        assertEquals("术后何时复查造影？", server.lectureComments(11).get(0));
        assertEquals("术后何时复查造影？", text(rows(questions(lecture)).get(0), R.id.bbs_detail_question_item_question));
        assertEquals("", text(page, R.id.bbs_detail_question_input));

        click(lecture, R.id.bbs_detail_answer_tab);
        assertEquals(View.VISIBLE, lecture.findViewById(R.id.bbs_detail_answer_container).getVisibility());
        // Row 1 is the pair that has audio. The first tap starts it and relabels the control as
        // stop; the second tap stops it and relabels it as play. Rows are rebuilt from the adapter
        // each time, so the label read reflects the adapter's current state.
        View answer = rows(answers(lecture)).get(1);
        assertEquals("支架术后双抗要用多久？", text(answer, R.id.bbs_detail_answer_item_question));
        answer.findViewById(R.id.bbs_detail_answer_item_audio).performClick();
        waitFor(() -> playing("/media/answer2.mp3"));
        assertEquals(string(R.string.bbs_detail_stop), text(rows(answers(lecture)).get(1), R.id.bbs_detail_answer_item_audio));
        rows(answers(lecture)).get(1).findViewById(R.id.bbs_detail_answer_item_audio).performClick();
        assertFalse(playing("/media/answer2.mp3"));
        assertEquals(string(R.string.bbs_detail_play), text(rows(answers(lecture)).get(1), R.id.bbs_detail_answer_item_audio));
    }

    @Test
    public void eachAnswerIsPairedWithItsQuestionAndAnsweredQuestionsLeaveTheQuestionTab() throws Exception {
        BBSDetailActivity lecture = openLecture(0);
        // Two answered pairs; the first has no audio, so its control is gone, and each answer text
        // starts with the teacher label followed by a blank line.
        List<View> pairs = rows(answers(lecture));
        assertEquals(2, pairs.size());
        assertEquals("幻灯片可以下载吗？", text(pairs.get(0), R.id.bbs_detail_answer_item_question));
        assertEquals("讲师:\n\n讲座结束后会在杂志网站提供。", text(pairs.get(0), R.id.bbs_detail_answer_item_answer));
        assertEquals("13700000002", text(pairs.get(0), R.id.bbs_detail_answer_item_patient_name));
        assertEquals(View.GONE, pairs.get(0).findViewById(R.id.bbs_detail_answer_item_audio).getVisibility());
        assertEquals("支架术后双抗要用多久？", text(pairs.get(1), R.id.bbs_detail_answer_item_question));
        assertEquals("讲师:\n\n一般建议十二个月，需结合出血风险调整，详见语音。", text(pairs.get(1), R.id.bbs_detail_answer_item_answer));
        assertEquals(View.VISIBLE, pairs.get(1).findViewById(R.id.bbs_detail_answer_item_audio).getVisibility());

        // Only the unanswered question stays on the question tab.
        List<View> open = rows(questions(lecture));
        assertEquals(1, open.size());
        assertEquals("高龄患者的介入指征有何不同？", text(open.get(0), R.id.bbs_detail_question_item_question));
        assertEquals("张明", text(open.get(0), R.id.bbs_detail_question_item_patient_name));

        // a pull past the last page reloads all comments: each pair still shows once
        PullToRefreshListView answerList = lecture.findViewById(R.id.bbs_detail_answer_container);
        // The refresh listener is read from the widget's private field and invoked directly,
        // instead of dragging the nested list; the adapter object being replaced then signals that
        // the reload finished.
        PullToRefreshBase.OnRefreshListener<ListView> pulled = ReflectionHelpers.getField(answerList, "mOnRefreshListener");
        Object shown = answers(lecture).getAdapter();
        pulled.onRefresh(answerList);
        waitFor(() -> answers(lecture).getAdapter() != shown);
        assertEquals(2, rows(answers(lecture)).size());
    }

    @Test
    public void slidesFollowThePlayingTimeOfTheLectureAudio() throws Exception {
        // the sample's slides change at 30 s and 60 s: the same data with them at 2 s and 4 s keeps the test short
        Path data = Files.createTempFile("api-data", ".json");
        // The edited copy is served by a new server. The old server is stopped first and the
        // property is reset, and stopServer later stops the new one through the field.
        Files.writeString(data, Files.readString(Paths.get("stubs/com/welvora/stub/api-data.json"))
                .replace("\"00:00:30\"", "\"00:00:02\"").replace("\"00:01:00\"", "\"00:00:04\""));
        server.stop();
        server = new ApiServer(data, 0).start();
        System.setProperty("welvora.api", server.getBaseUrl());
        // A one-hour duration keeps the shadow player from completing while the slides change.
        media("/media/lecture11-audio.mp3", 3600000);

        BBSDetailActivity lecture = openLecture(0);
        ImageView slide = lecture.findViewById(R.id.bbs_detail_resource_image);
        // Before playback the slide view shows the lecture's cover image.
        waitFor(() -> shows(slide, server.getBaseUrl() + "/media/lecture11.png"));
        click(lecture, R.id.bbs_detail_resource_start);
        waitFor(() -> playing("/media/lecture11-audio.mp3"));
        // Timing starts once the player is started. Slide 2, moved to 2 s, may not appear before
        // 1.5 s of wall time, and slide 3, moved to 4 s, not before 3.5 s, with 500 ms of slack
        // for polling.
        long started = System.currentTimeMillis();
        assertEquals(View.GONE, lecture.findViewById(R.id.bbs_detail_progress).getVisibility());
        waitFor(() -> shows(slide, server.getBaseUrl() + "/media/lecture11-slide1.png"));
        waitFor(() -> shows(slide, server.getBaseUrl() + "/media/lecture11-slide2.png"));
        assertTrue(System.currentTimeMillis() - started > 1500);
        waitFor(() -> shows(slide, server.getBaseUrl() + "/media/lecture11-slide3.png"));
        assertTrue(System.currentTimeMillis() - started > 3500);
        // The full-screen image shows the same slide as the inline one.
        assertTrue(shows(lecture.findViewById(R.id.bbs_detail_fullscreen_image), server.getBaseUrl() + "/media/lecture11-slide3.png"));

        // A second tap on the start control pauses playback and deselects the control.
        click(lecture, R.id.bbs_detail_resource_start);
        assertFalse(playing("/media/lecture11-audio.mp3"));
        assertFalse(lecture.findViewById(R.id.bbs_detail_resource_start).isSelected());
    }

    @Test
    public void videoLecturePlaysInItsSurfaceAndGoesFullScreenAndBack() throws Exception {
        media("/media/lecture10-video.mp4", 60000);
        BBSDetailActivity lecture = openLecture(1);
        // Row 1 is a video lecture, so the video surface replaces the slide image.
        assertEquals(View.VISIBLE, lecture.findViewById(R.id.bbs_detail_resource_video).getVisibility());
        assertEquals(View.GONE, lecture.findViewById(R.id.bbs_detail_resource_image).getVisibility());
        click(lecture, R.id.bbs_detail_resource_start);
        waitFor(() -> playing("/media/lecture10-video.mp4"));
        assertTrue(lecture.findViewById(R.id.bbs_detail_resource_start).isSelected());
        assertEquals(View.GONE, lecture.findViewById(R.id.bbs_detail_progress).getVisibility());

        // On a video lecture the resource stop control opens full screen.
        click(lecture, R.id.bbs_detail_resource_stop);
        View fullScreen = lecture.findViewById(R.id.bbs_detail_fullscreen_container);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        // the full-screen surface appearing, and buffering reports, leave the playing video as it is
        lecture.surfaceCreated(((SurfaceView) lecture.findViewById(R.id.bbs_detail_fullscreen_video)).getHolder());
        // The single started shadow is the video's; findFirst().get() fails the test if none is
        // started.
        ShadowMediaPlayer video = players.stream().filter(p -> p.getState() == State.STARTED).findFirst().get();
        // The activity's own player field is read, so the buffering and info callbacks are driven
        // with the instance the app uses.
        MediaPlayer player = ReflectionHelpers.getField(lecture, "mVideoPlayer");
        lecture.onBufferingUpdate(player, 10);
        // One second of looper time between the two buffering reports lets delayed work posted
        // after the first run before the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lecture.onBufferingUpdate(player, 20);
        // A pending seek of -1 means nothing repositioned the video.
        assertEquals(-1, video.getPendingSeek());
        assertTrue(playing("/media/lecture10-video.mp4"));

        click(lecture, R.id.bbs_detail_fullscreen_start);
        assertFalse(playing("/media/lecture10-video.mp4"));
        // buffering while the user has paused does not start the video again
        lecture.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        lecture.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        // The start control stays deselected because the pause came from the user.
        assertFalse(lecture.findViewById(R.id.bbs_detail_resource_start).isSelected());
        // The answer tab is selected before full screen closes, so the check below shows that
        // leaving full screen reselects the description tab.
        click(lecture, R.id.bbs_detail_answer_tab);
        click(lecture, R.id.bbs_detail_fullscreen_stop);
        assertEquals(View.GONE, fullScreen.getVisibility());
        assertTrue(lecture.findViewById(R.id.bbs_detail_description_tab).isSelected());
        // Reopens full screen to check that the back control closes it too.
        click(lecture, R.id.bbs_detail_resource_stop);
        click(lecture, R.id.bbs_detail_fullscreen_back);
        assertEquals(View.GONE, fullScreen.getVisibility());
    }

    @Test
    public void emptyOrUnsentQuestionsAreNotTaken() throws Exception {
        login();
        // Row 3 is a lecture of the second section, whose question tab carries the discussion
        // label instead.
        BBSDetailActivity lecture = openLecture(3);
        View page = lecture.findViewById(android.R.id.content);
        assertEquals(string(R.string.bbs_detail_discussion), text(page, R.id.bbs_detail_question_tab));
        click(lecture, R.id.bbs_detail_question_tab);
        // An empty input shows the required-input toast straight away, with no request made.
        click(lecture, R.id.bbs_detail_question_send);
        assertEquals(string(R.string.bbs_detail_input_necessary), ShadowToast.getTextOfLatestToast());

        // With the server stopped, the send fails, the failure toast appears, and the server's
        // record for lecture 8 stays empty.
        server.stop();
        type(lecture, R.id.bbs_detail_question_input, "请问术后多久复查？");
        click(lecture, R.id.bbs_detail_question_send);
        waitForToast(string(R.string.bbs_detail_input_fail));
        assertTrue(server.lectureComments(8).isEmpty());
    }

    private List<View> lectures(MainActivity main) {
        click(main, R.id.main_tab_bbs_container);
        // Both the lecture rows and the category adapter fill in asynchronously, so both are
        // awaited.
        waitFor(() -> !rows(list(main)).isEmpty() && ((ListView) main.findViewById(R.id.bbs_category_list)).getAdapter() != null);
        return rows(list(main));
    }

    private BBSDetailActivity openLecture(int row) throws Exception {
        MainActivity main = start(MainActivity.class);
        lectures(main).get(row).findViewById(R.id.bbs_item_container).performClick();
        BBSDetailActivity lecture = next(main, BBSDetailActivity.class);
        // A non-null answer adapter means the detail screen's comment request has completed.
        waitFor(() -> answers(lecture).getAdapter() != null);
        return lecture;
    }

    private void choose(MainActivity main, int category) {
        click(main, R.id.bbs_arrow);
        // The tap goes to the name view inside the dropdown row, where the selection listener
        // sits.
        rows(main.findViewById(R.id.bbs_category_list)).get(category).findViewById(R.id.bbs_category_item_name).performClick();
    }

    private static ListView list(MainActivity main) {
        // PullToRefreshListView wraps the real ListView, and rows needs the inner one's adapter.
        return ((PullToRefreshListView) main.findViewById(R.id.bbs_list)).getRefreshableView();
    }

    private static ListView questions(BBSDetailActivity lecture) {
        return ((PullToRefreshListView) lecture.findViewById(R.id.bbs_detail_question_list)).getRefreshableView();
    }

    private static ListView answers(BBSDetailActivity lecture) {
        return ((PullToRefreshListView) lecture.findViewById(R.id.bbs_detail_answer_container)).getRefreshableView();
    }

    private List<String> themes(List<View> rows) {
        List<String> themes = new ArrayList<>();
        rows.forEach(row -> themes.add(text(row, R.id.bbs_item_theme)));
        return themes;
    }

    /** The section labels shown, each after the number of its row. */
    private List<String> labels(List<View> rows) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            // A row shows a section header only when its feature container is visible; the adapter
            // decides this per row.
            if (rows.get(i).findViewById(R.id.bbs_item_feature_container).getVisibility() == View.VISIBLE) {
                labels.add(i + " " + text(rows.get(i), R.id.bbs_item_feature));
            }
        }
        return labels;
    }

    private void media(String path, int duration) {
        // The second MediaInfo argument is the preparation delay, so with 0 the prepare step
        // completes without looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + path), new MediaInfo(duration, 0));
    }

    private boolean playing(String path) {
        DataSource source = DataSource.toDataSource(server.getBaseUrl() + path);
        // A player counts only while in STARTED state on this exact server URL; paused or stopped
        // players do not.
        return players.stream().anyMatch(p -> p.getState() == State.STARTED && source.equals(p.getDataSource()));
    }
}
