/*
 * Shows one forum lecture from JSON passed in the Intent, with three tabs: description, questions,
 * and answered question pairs. It plays the lecture's audio or video with Vitamio players, and
 * small and full-screen controls mirror each other. During audio playback a one-second Timer
 * switches the slide image to match the elapsed time, using the slide list loaded from the server.
 * HTTP results come back through an event bus to the three onEventMainThread overloads, which are
 * chosen by event type. The comment handler pairs replies with their questions and rebuilds both
 * list adapters. Playback state lives in shared fields (seek, time, totalTime, isPause) that the
 * start, pause and stop methods all read and reset.
 */
package com.welvora.app.bbs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvora.R;
import com.welvora.app.JCOApplication;
import com.welvora.base.BaseActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.BBS.BBSComment;
import com.welvora.model.BBS.BBSCommentSend;
import com.welvora.model.BBS.BBSCommentTotal;
import com.welvora.model.BBS.BBSPptAudio;
import com.welvora.model.BBS.BBSPptAudioTotal;
import com.welvora.model.BBS.BBSQuestionAndAnswer;
import com.welvora.model.BBS.BBSSingle;
import com.welvora.model.BBSCommentEvent;
import com.welvora.model.SearchEvent;
import com.welvora.util.ExtraUtil;
import com.welvora.util.JSONParser;
import com.welvora.util.LinkUtil;
import com.squareup.picasso.Picasso;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BBS的详情页面
 *
 */
public class BBSDetailActivity extends BaseActivity implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    private ScrollView mDescriptionContainer;// 描述页面容器
    private RelativeLayout mQuestionContainer;// 提问页面容器
    private PullToRefreshListView mQuestionListView;// 提问页面的ListView
    private PullToRefreshListView mAnswerContainer;// 答复页面的ListView
    private TextView mDescriptionTab;// 描述标题栏
    private TextView mQuestionTab;// 提问标题栏
    private TextView mAnswerTab;// 答复标题栏
    private EditText mQuestionInput;// 提问输入框

    /**
     * Vitamio player for the lecture audio; it is set to null whenever it is released, so a null
     * check means nothing is loaded.
     */
    private MediaPlayer mAudioPlayer;
    private MediaPlayer mVideoPlayer;
    /**
     * Separate player for the voice clip attached to an answer, so it can play without touching
     * mAudioPlayer or mVideoPlayer.
     */
    private android.media.MediaPlayer mAnswerPlayer;// 使用系统播放器
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private SeekBar mSeekBar;
    private ProgressBar mProgressBar;
    private ImageView mResourceImage;
    private ImageView mPlayAndPause;

    private RelativeLayout mFullScreenContainer;
    private SurfaceView mFullScreenSurfaceView;
    private SurfaceHolder mFullScreenSurfaceHolder;
    private ImageView mFullScreenImage;
    private SeekBar mFullScreenSeekBar;
    private ProgressBar mFullScreenProgressBar;
    private ImageView mFullScreenStart;
    /**
     * Starts false, so the first tap on a start button starts playback; each tap flips it, so
     * while it is true the next tap pauses.
     */
    private boolean isPause = false;
    private boolean isFullScreen = false;
    /**
     * Set when buffering pauses a playing video, so that the end of buffering knows to restart it.
     */
    private boolean needResume = false;
    /**
     * Playback position in milliseconds to resume from; pause saves it, stop resets it to 0, and
     * onPrepared seeks to it.
     */
    private int seek = 0;
    /**
     * Seconds of audio played as counted by the Timer, compared against slide start times after
     * multiplying by 1000.
     */
    private int time = 0;
    /**
     * Audio duration in milliseconds; the Timer stops once time * 1000 reaches it.
     */
    private int totalTime = 0;

    private TimerTask task;
    private Timer timer;
    private Display mDisplay;

    private ProgressDialog loading;
    /**
     * Starts as an empty object and is replaced by the parsed Intent extra in initViews; most of
     * the class reads it.
     */
    private BBSSingle bbsSingle = new BBSSingle();
    /**
     * Last parsed comment page; its meta next link decides which page the next pull-to-refresh
     * fetches.
     */
    private BBSCommentTotal bbsCommentTotal = new BBSCommentTotal();
    private List<BBSPptAudio> bbsPptAudios = new ArrayList<>();
    private List<BBSComment> bbsComments = new ArrayList<>();
    private List<BBSQuestionAndAnswer> bbsQuestionAndAnswers = new ArrayList<>();
    /**
     * True when the refresh listener asked for the complete comment list; the comment handler then
     * discards what it holds before adding the new data.
     */
    private boolean isLast = false;

    @Override
    public void onCreate(final Bundle savedInstance) {
        // Window features must be requested before setContentView, so this comes first.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_bbs_detail);

        // When the Vitamio check returns false, setup stops here, so no views are bound and the
        // event bus registration is skipped.
        if (!LibsChecker.checkVitamioLibs(this)) {
            return;
        }

        // Registers before initViews, which fires the HTTP requests whose results arrive as events
        // to this activity.
        EventBusHelper.EventBusBBSDetail.register(BBSDetailActivity.this);
        initViews();
        // The description tab is shown first.
        removeAndSetView(ExtraUtil.EXTRA_BBS_DETAIL_DESCRIPTION);
    }

    @Override
    public void onDestroy() {
        // Unregisters before releasing players so no late event arrives at a closing screen; each
        // stop method is a no-op if its player is null.
        super.onDestroy();
        EventBusHelper.EventBusBBSDetail.unregister(BBSDetailActivity.this);
        stopAnswer();
        stopResourceView();
        stopVideo();
    }

    @Override
    public void onBackPressed() {
        // Releases all three players when leaving by Back as well, since stop order does not
        // matter and each checks for null.
        super.onBackPressed();
        stopAnswer();
        stopResourceView();
        stopVideo();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserInteraction(final View view) {
        // Dispatches by view id; ids not handled here go to the base implementation.
        switch (view.getId()) {
            case R.id.bbs_detail_resource_start:
            case R.id.bbs_detail_fullscreen_start:
                if (!isPause) {
                    // An empty video string means the lecture is audio with slides, so the audio
                    // methods are used; otherwise the video methods are.
                    if (bbsSingle.getVideo().equals("")) {
                        startResourceView();
                    } else {
                        startVideo();
                    }
                } else {
                    if (bbsSingle.getVideo().equals("")) {
                        pauseResourceView();
                    } else {
                        pauseVideo();
                    }
                }
                isPause = !isPause;
                break;
            case R.id.bbs_detail_resource_stop:
                // The resource_stop button opens full screen; only the container's visibility
                // changes, so both surfaces and controls stay in place.
                isFullScreen = true;
                mFullScreenContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.bbs_detail_fullscreen_stop:
                isFullScreen = false;
                mFullScreenContainer.setVisibility(View.GONE);
                // 退出全屏后切换到描述页
            case R.id.bbs_detail_description_tab:
                removeAndSetView(ExtraUtil.EXTRA_BBS_DETAIL_DESCRIPTION);
                break;
            case R.id.bbs_detail_question_tab:
                removeAndSetView(ExtraUtil.EXTRA_BBS_DETAIL_QUESTION);
                break;
            case R.id.bbs_detail_answer_tab:
                removeAndSetView(ExtraUtil.EXTRA_BBS_DETAIL_ANSWER);
                break;
            case R.id.bbs_detail_question_send:
                if (validateInput()) {
                    // Builds the request body by hand; JSONObject.quote wraps the typed text in
                    // quotes and escapes it, so input like say "hi" is sent as "say \"hi\"".
                    String commentParams = "{\n\"lecture\":\"" + bbsSingle.getResource_uri() + "\",\n\"content\":" + JSONObject.quote(mQuestionInput.getText().toString()) + "\n}";
                    OkHttpHelper.httpPost(LinkUtil.bbsComment, ((JCOApplication) getApplication()).getUserApiKey(), commentParams, ExtraUtil.EXTRA_EVENT_BUS_BBS_DETAIL);
                    mQuestionInput.setText("");
                    mQuestionInput.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard, which closes it after the user has typed into the
                    // input.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.bbs_detail_fullscreen_back:
                isFullScreen = false;
                mFullScreenContainer.setVisibility(View.GONE);
                break;
            default:
                super.onUserInteraction(view);
                break;
        }
    }

    /**
     * 初始化页面控件
     * <p/>
     * void
     */
    private void initViews() {
        mDescriptionContainer = (ScrollView) findViewById(R.id.bbs_detail_description_container);
        mQuestionContainer = (RelativeLayout) findViewById(R.id.bbs_detail_question_container);
        mQuestionListView = (PullToRefreshListView) findViewById(R.id.bbs_detail_question_list);
        // Both lists load more by pulling from the bottom, which triggers the refresh listeners
        // set at the end of this method.
        mQuestionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mAnswerContainer = (PullToRefreshListView) findViewById(R.id.bbs_detail_answer_container);
        mAnswerContainer.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mDescriptionTab = (TextView) findViewById(R.id.bbs_detail_description_tab);
        mQuestionTab = (TextView) findViewById(R.id.bbs_detail_question_tab);
        mAnswerTab = (TextView) findViewById(R.id.bbs_detail_answer_tab);
        mDescriptionTab.setOnClickListener(getViewClickListener());
        mQuestionTab.setOnClickListener(getViewClickListener());
        mAnswerTab.setOnClickListener(getViewClickListener());
        mQuestionInput = (EditText) findViewById(R.id.bbs_detail_question_input);

        mSeekBar = (SeekBar) findViewById(R.id.bbs_detail_resource_seekBar);
        mPlayAndPause = (ImageView) findViewById(R.id.bbs_detail_resource_start);
        mProgressBar = (ProgressBar) findViewById(R.id.bbs_detail_progress);
        mFullScreenSeekBar = (SeekBar) findViewById(R.id.bbs_detail_fullscreen_seekBar);
        mFullScreenStart = (ImageView) findViewById(R.id.bbs_detail_fullscreen_start);
        mFullScreenProgressBar = (ProgressBar) findViewById(R.id.bbs_detail_fullscreen_progress);

        mResourceImage = (ImageView) findViewById(R.id.bbs_detail_resource_image);
        mSurfaceView = (SurfaceView) findViewById(R.id.bbs_detail_resource_video);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Both surfaces register this activity as callback, so surfaceCreated can attach whichever
        // holder becomes ready to the video player.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
        mSurfaceHolder.addCallback(this);

        mFullScreenContainer = (RelativeLayout) findViewById(R.id.bbs_detail_fullscreen_container);
        mFullScreenImage = (ImageView) findViewById(R.id.bbs_detail_fullscreen_image);
        mFullScreenSurfaceView = (SurfaceView) findViewById(R.id.bbs_detail_fullscreen_video);
        mFullScreenSurfaceHolder = mFullScreenSurfaceView.getHolder();
        mFullScreenSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mFullScreenSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
        mFullScreenSurfaceHolder.addCallback(this);

        findViewById(R.id.bbs_detail_resource_start).setOnClickListener(getViewClickListener());
        findViewById(R.id.bbs_detail_resource_stop).setOnClickListener(getViewClickListener());
        findViewById(R.id.bbs_detail_fullscreen_start).setOnClickListener(getViewClickListener());
        findViewById(R.id.bbs_detail_fullscreen_stop).setOnClickListener(getViewClickListener());
        findViewById(R.id.bbs_detail_question_send).setOnClickListener(getViewClickListener());
        findViewById(R.id.bbs_detail_fullscreen_back).setOnClickListener(getViewClickListener());

        // bbsSingle is replaced here, so every later use depends on this extra holding valid
        // lecture JSON.
        String bbsJson = getIntent().getStringExtra(ExtraUtil.EXTRA_GO_BBS_DETAIL);
        bbsSingle = JSONParser.parse(bbsJson, BBSSingle.class);
        Picasso.with(this).load(bbsSingle.getCover()).into(mResourceImage);
        Picasso.with(this).load(bbsSingle.getCover()).into(mFullScreenImage);
        // With no video, the cover image is shown in place of the video surfaces in both the small
        // and full-screen areas; with video, the reverse.
        mSurfaceView.setVisibility(bbsSingle.getVideo().equals("") ? View.GONE : View.VISIBLE);
        mResourceImage.setVisibility(bbsSingle.getVideo().equals("") ? View.VISIBLE : View.GONE);
        mFullScreenSurfaceView.setVisibility(bbsSingle.getVideo().equals("") ? View.GONE : View.VISIBLE);
        mFullScreenImage.setVisibility(bbsSingle.getVideo().equals("") ? View.VISIBLE : View.GONE);// 设置数据
        // Old lectures label the second tab and input hint as discussion, others as question.
        mQuestionTab.setText(bbsSingle.is_old() ? getString(R.string.bbs_detail_discussion) : getString(R.string.bbs_detail_question));
        mQuestionInput.setHint(bbsSingle.is_old() ? getString(R.string.bbs_detail_discussion_input) : getString(R.string.bbs_detail_question_input));
        ((TextView) findViewById(R.id.bbs_detail_description_title)).setText(getString(R.string.bbs_theme) + ": " + bbsSingle.getTitle());
        ((TextView) findViewById(R.id.bbs_detail_description_time))
                .setText(getString(R.string.bbs_time) + ": " + bbsSingle.getCreated_at().substring(0, bbsSingle.getCreated_at().indexOf("T"))
                        + " " + bbsSingle.getCreated_at().substring(bbsSingle.getCreated_at().indexOf("T") + 1, bbsSingle.getCreated_at().length() - 3));
        // An empty lecturer name is replaced by a placeholder string.
        String name = (bbsSingle.getLecturer().equals("") ? getString(R.string.bbs_teacher_null) : bbsSingle.getLecturer());
        String info = getString(R.string.bbs_teacher_no);
        ((TextView) findViewById(R.id.bbs_detail_description_teacher)).setText(getString(R.string.bbs_teacher) + ":" + name);
        ((TextView) findViewById(R.id.bbs_detail_description_info)).setText(info);
        ((TextView) findViewById(R.id.bbs_detail_description_content)).setText(bbsSingle.getDescription().equals("") ? getString(R.string.bbs_description_no) : bbsSingle.getDescription());

        // Non-cancelable loading dialog; it is closed by the first slide or comment response
        // handler that runs.
        loading = new ProgressDialog(this, R.style.new_circle_progress);
        loading.setCancelable(false);// 设置是否可以通过点击Back键取消
        loading.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        loading.show();
        loading.setContentView(R.layout.loading);

        // Two requests run in parallel: slide timings for this lecture, and the first page of
        // comments.
        OkHttpHelper.httpGet(LinkUtil.bbsPptAudio + bbsSingle.getId(), ((JCOApplication) getApplication()).getUserApiKey(), ExtraUtil.EXTRA_EVENT_BUS_BBS_DETAIL);
        OkHttpHelper.httpGetBBSComment(LinkUtil.bbsCommentGet + bbsSingle.getId(), ((JCOApplication) getApplication()).getUserApiKey());
        mQuestionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refresh));
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refresh_pull));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.refresh_release));

                // Picks the next page. With no parsed page yet it fetches the first page. With a
                // next link it follows that link. Otherwise it asks for the full list and sets
                // isLast so the handler rebuilds from scratch.
                if (bbsCommentTotal == null) {
                    isLast = false;
                    OkHttpHelper.httpGetBBSComment(LinkUtil.bbsCommentGet + bbsSingle.getId(), ((JCOApplication) getApplication()).getUserApiKey());
                } else if (bbsCommentTotal.getMeta().getNext() != null) {
                    isLast = false;
                    OkHttpHelper.httpGetBBSComment(bbsCommentTotal.getMeta().getNext(), ((JCOApplication) getApplication()).getUserApiKey());
                } else {
                    isLast = true;
                    OkHttpHelper.httpGetBBSComment(LinkUtil.bbsCommentAll + bbsSingle.getId(), ((JCOApplication) getApplication()).getUserApiKey());
                }
            }
        });

        // Same paging logic as the question list, since both tabs are built from one comment
        // stream.
        mAnswerContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refresh));
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.refresh_pull));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.refresh_release));

                if (bbsCommentTotal == null) {
                    isLast = false;
                    OkHttpHelper.httpGetBBSComment(LinkUtil.bbsCommentGet + bbsSingle.getId(), ((JCOApplication) getApplication()).getUserApiKey());
                } else if (bbsCommentTotal.getMeta().getNext() != null) {
                    isLast = false;
                    OkHttpHelper.httpGetBBSComment(bbsCommentTotal.getMeta().getNext(), ((JCOApplication) getApplication()).getUserApiKey());
                } else {
                    isLast = true;
                    OkHttpHelper.httpGetBBSComment(LinkUtil.bbsCommentAll + bbsSingle.getId(), ((JCOApplication) getApplication()).getUserApiKey());
                }
            }
        });
    }

    /**
     * 开始播放答案音频
     *
     * @param data String
     *             void
     */
    private void startAnswer(final String data) {
        // Stops and releases any earlier clip first, so only one answer clip plays at a time.
        stopAnswer();

        mAnswerPlayer = new android.media.MediaPlayer();
        try {
            Uri uri = Uri.parse(data);
            mAnswerPlayer.setDataSource(this, uri);
            // Preparation is asynchronous; the prepared callback is posted to this thread's
            // looper, so the listener set just below is in place before it runs.
            mAnswerPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mAnswerPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mp.start();
            }
        });
    }

    /**
     * 停止播放答案音频
     * <p/>
     * void
     */
    private void stopAnswer() {
        // Nulls the field after release so repeated calls, and later start calls, see no player.
        if (mAnswerPlayer != null) {
            mAnswerPlayer.stop();
            mAnswerPlayer.release();
            mAnswerPlayer = null;
        }
    }

    /**
     * Counts playback seconds on the UI thread and, for audio, shows the slide whose time window
     * contains the current second. It is called from the audio prepared callback with isVideo
     * false.
     */
    public void setupTime(final boolean isVideo) {
        task = new TimerTask() {
            @Override
            public void run() {
                // new Timer类的schedule(TimerTask task,long delay,long period)
                // task:所要安排的任务。
                // delay:执行任务前的延迟时间，单位是毫秒。
                // period:执行次任务的时间间隔，单位是毫秒。

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // time is updated through runOnUiThread, so the seek bar listeners, which
                        // also set it, run on the same thread.
                        time++;
                        if (!isVideo) {
                            // 页面时间格式为 HH:mm:ss，换算为毫秒后与播放进度比较
                            for (int i = 0; i < bbsPptAudios.size(); i++) {
                                // For example, "00:01:30" gives 0 + 60000 * 1 + 1000 * 30 = 90000
                                // ms. Characters from index 6 to the end are read as seconds.
                                int startTime = 60 * 60 * 1000 * Integer.parseInt(bbsPptAudios.get(i).getTime().substring(0, 2))
                                        + 60 * 1000 * Integer.parseInt(bbsPptAudios.get(i).getTime().substring(3, 5))
                                        + 1000 * Integer.parseInt(bbsPptAudios.get(i).getTime().substring(6));
                                // The last slide has no following slide to end its window, so it
                                // stays shown from its start time until playback ends.
                                if (i == bbsPptAudios.size() - 1) {
                                    if (time * 1000 >= startTime) {
                                        Picasso.with(BBSDetailActivity.this).load(bbsPptAudios.get(i).getPage()).into(mResourceImage);
                                        Picasso.with(BBSDetailActivity.this).load(bbsPptAudios.get(i).getPage()).into(mFullScreenImage);
                                    }
                                    continue;
                                }

                                int endTime = 60 * 60 * 1000 * Integer.parseInt(bbsPptAudios.get(i + 1).getTime().substring(0, 2))
                                        + 60 * 1000 * Integer.parseInt(bbsPptAudios.get(i + 1).getTime().substring(3, 5))
                                        + 1000 * Integer.parseInt(bbsPptAudios.get(i + 1).getTime().substring(6));

                                // A slide shows while start <= elapsed < next slide's start. With
                                // slides at 0 and 90000 ms, second 90 moves to the second slide.
                                if ((time * 1000 >= startTime) && (time * 1000 < endTime)) {
                                    Picasso.with(BBSDetailActivity.this).load(bbsPptAudios.get(i).getPage()).into(mResourceImage);
                                    Picasso.with(BBSDetailActivity.this).load(bbsPptAudios.get(i).getPage()).into(mFullScreenImage);
                                }
                            }
                        }

                        // Once the counted time reaches the duration, the counter resets and this
                        // Timer stops; a new Timer is made on the next prepare.
                        if (time * 1000 >= totalTime) {
                            time = 0;
                            timer.cancel();
                        }
                    }
                });
            }
        };
        timer = new Timer();
        // First tick one second after scheduling, then every second.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * 开始播放音频
     * <p/>
     * void
     */
    private void startResourceView() {
        // Each start builds a fresh player. Resuming from pause therefore prepares again and
        // relies on seek to restore the position.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        mFullScreenProgressBar.setVisibility(View.VISIBLE);
        // Selected state on both start buttons drives their playing look; error and stop callbacks
        // clear it.
        mPlayAndPause.setSelected(true);
        mFullScreenStart.setSelected(true);
        mAudioPlayer = new MediaPlayer(this);
        try {
            Uri uri = Uri.parse(bbsSingle.getAudio());
            mAudioPlayer.setDataSource(this, uri);
            mAudioPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A bad data source resets the spinner and buttons through the activity's onError.
            onError(mAudioPlayer, 0, 0);
        }
        mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();// 开始播放
                // Jumps to the saved pause position; 0 after a stop or on first play.
                mp.seekTo(seek);
                mProgressBar.setVisibility(View.GONE);
                mFullScreenProgressBar.setVisibility(View.GONE);

                mSeekBar.setMax((int) mp.getDuration());
                mFullScreenSeekBar.setMax((int) mp.getDuration());
                totalTime = (int) mp.getDuration();
                // The slide Timer starts only once the duration is known, because it uses
                // totalTime to know when to stop.
                setupTime(false);

            }
        });
        mAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mProgressBar.setVisibility(View.GONE);
                mFullScreenProgressBar.setVisibility(View.GONE);
                mPlayAndPause.setSelected(false);
                mFullScreenStart.setSelected(false);
                // Returning false leaves the error unhandled, so the player goes on to call its
                // completion listener, which stops and resets everything.
                return false;
            }
        });
        mAudioPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(final MediaPlayer mp, int i) {
                // Buffering updates are what move both seek bars while audio plays.
                mSeekBar.setProgress((int) mp.getCurrentPosition());
                mFullScreenSeekBar.setProgress((int) mp.getCurrentPosition());
                // The listeners are replaced on every buffering update so they hold the current
                // player.
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        if (b) {
                            // Only user drags (b true) seek. time is set from the new position so
                            // slides follow, e.g. dragging to 90500 ms sets time to 90.
                            time = i / 1000;
                            if (mAudioPlayer != null) {
                                mAudioPlayer.seekTo(i);
                            } else {
                                try {
                                    mp.seekTo(i);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                mFullScreenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        if (b) {
                            time = i / 1000;
                            if (mAudioPlayer != null) {
                                mAudioPlayer.seekTo(i);
                            } else {
                                try {
                                    mp.seekTo(i);
                                } catch (Exception e) {
                                    Log.d("Error", e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        });
        mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion resets the position, buttons, Timer and the first slide.
                stopResourceView();
            }
        });
    }

    /**
     * 暂停播放资源
     * <p/>
     * void
     */
    private void pauseResourceView() {
        if (mAudioPlayer != null) {
            // Saves the position before pausing, because resume makes a new player and seeks to
            // this value.
            seek = (int) mAudioPlayer.getCurrentPosition();
            mAudioPlayer.pause();
            mPlayAndPause.setSelected(false);
            mFullScreenStart.setSelected(false);
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * 停止播放资源
     * <p/>
     * void
     */
    private void stopResourceView() {
        // Does nothing when no audio player exists. Otherwise it resets the seek position, bars,
        // buttons, isPause, time and Timer, and shows the first slide again if slides were loaded.
        if (mAudioPlayer != null) {
            seek = 0;
            mSeekBar.setProgress(0);
            mFullScreenSeekBar.setProgress(0);
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
            mPlayAndPause.setSelected(false);
            mFullScreenStart.setSelected(false);
            isPause = false;
            time = 0;
            if (timer != null) {
                timer.cancel();
            }
            if (!bbsPptAudios.isEmpty()) {
                Picasso.with(BBSDetailActivity.this).load(bbsPptAudios.get(0).getPage()).into(mResourceImage);
                Picasso.with(BBSDetailActivity.this).load(bbsPptAudios.get(0).getPage()).into(mFullScreenImage);
            }
        }
    }

    /**
     * 开始播放视频
     * <p/>
     * void
     */
    private void startVideo() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        mFullScreenProgressBar.setVisibility(View.VISIBLE);
        mPlayAndPause.setSelected(true);
        mFullScreenStart.setSelected(true);
        mVideoPlayer = new MediaPlayer(this);
        // Buffer size given to Vitamio before the source is set.
        mVideoPlayer.setBufferSize(1024);
        try {
            Uri uri = Uri.parse(bbsSingle.getVideo());
            mVideoPlayer.setDataSource(this, uri);
            // Calls surfaceCreated directly to attach the small surface and record the display
            // before preparing; onPrepared needs mDisplay for sizing.
            surfaceCreated(mSurfaceHolder);
            mVideoPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            onError(mVideoPlayer, 0, 0);
        }
        // The activity handles the video player's callbacks through its own onPrepared, onError,
        // onBufferingUpdate, onCompletion and onInfo.
        mVideoPlayer.setOnPreparedListener(this);
        mVideoPlayer.setOnErrorListener(this);
        mVideoPlayer.setOnBufferingUpdateListener(this);
        mVideoPlayer.setOnCompletionListener(this);
        mVideoPlayer.setOnInfoListener(this);
    }

    /**
     * 暂停播放视频
     * <p/>
     * void
     */
    private void pauseVideo() {
        if (mVideoPlayer != null) {
            // The saved position lets startVideo, which builds a new player, continue from here.
            seek = (int) mVideoPlayer.getCurrentPosition();
            mVideoPlayer.pause();
            mPlayAndPause.setSelected(false);
            mFullScreenStart.setSelected(false);
        }
    }

    /**
     * 停止播放视频
     * <p/>
     * void
     */
    private void stopVideo() {
        // Like stopResourceView but for video: resets the position, bars, buttons and isPause, and
        // restores the first slide image.
        if (mVideoPlayer != null) {
            seek = 0;
            mSeekBar.setProgress(0);
            mFullScreenSeekBar.setProgress(0);
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
            mPlayAndPause.setSelected(false);
            mFullScreenStart.setSelected(false);
            isPause = false;
            if (!bbsPptAudios.isEmpty()) {
                Picasso.with(BBSDetailActivity.this).load(bbsPptAudios.get(0).getPage()).into(mResourceImage);
                Picasso.with(BBSDetailActivity.this).load(bbsPptAudios.get(0).getPage()).into(mFullScreenImage);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Records the display used by onPrepared to fit the video. The player is attached only if
        // one already exists; otherwise startVideo attaches it.
        mDisplay = getWindowManager().getDefaultDisplay();
        if (mVideoPlayer != null) {
            mVideoPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {// 视频准备播放
        int vWidth = mVideoPlayer.getVideoWidth();
        int vHeight = mVideoPlayer.getVideoHeight();

        // 视频超出屏幕时按比例缩小
        if (vWidth > mDisplay.getWidth() || vHeight > mDisplay.getHeight()) {
            float wRatio = (float) vWidth / (float) mDisplay.getWidth();
            float hRatio = (float) vHeight / (float) mDisplay.getHeight();
            float ratio = Math.max(wRatio, hRatio);

            vWidth = (int) Math.ceil((float) vWidth / ratio);
            vHeight = (int) Math.ceil((float) vHeight / ratio);

            // Both surfaces get the same scaled size; video that already fits keeps its layout
            // size.
            mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(vWidth, vHeight));
            mFullScreenSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(vWidth, vHeight));
        }

        mp.start();
        // Seeks to the saved position after starting, as the audio path does.
        mp.seekTo(seek);
        mProgressBar.setVisibility(View.GONE);
        mFullScreenProgressBar.setVisibility(View.GONE);
        mSeekBar.setMax((int) mp.getDuration());
        mFullScreenSeekBar.setMax((int) mp.getDuration());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mProgressBar.setVisibility(View.GONE);
        mFullScreenProgressBar.setVisibility(View.GONE);
        mPlayAndPause.setSelected(false);
        mFullScreenStart.setSelected(false);
        return false;
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, int percent) {// 缓存更新
        // Same seek bar wiring as the audio path, but it does not touch time, since no slide Timer
        // runs for video.
        mSeekBar.setProgress((int) mp.getCurrentPosition());
        mFullScreenSeekBar.setProgress((int) mp.getCurrentPosition());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    if (mVideoPlayer != null) {
                        mVideoPlayer.seekTo(i);
                    } else {
                        try {
                            mp.seekTo(i);
                        } catch (Exception e) {
                            Log.d("Error", e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mFullScreenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    if (mVideoPlayer != null) {
                        mVideoPlayer.seekTo(i);
                    } else {
                        try {
                            mp.seekTo(i);
                        } catch (Exception e) {
                            Log.d("Error", e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases the video and restores the first slide when playback ends.
        stopVideo();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // When buffering starts during playback (isPause true means playing), the video is paused
        // and marked for resume; the spinner shows either way.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (isPause) {
                pauseVideo();
                needResume = true;
            }
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (needResume) {
                // startVideo rebuilds the player and prepares again, resuming from the seek saved
                // by pauseVideo.
                startVideo();
            }
            needResume = false;
            mProgressBar.setVisibility(View.GONE);
        }
        // Returning true marks every info event as handled.
        return true;
    }

    /**
     * 切换TAB页的显示方法方法
     * <p/>
     * void
     */
    private void removeAndSetView(int tab) {
        // Clears all tabs and hides all containers, then shows only the requested one; an unknown
        // value leaves all hidden.
        mDescriptionTab.setSelected(false);
        mQuestionTab.setSelected(false);
        mAnswerTab.setSelected(false);

        mDescriptionContainer.setVisibility(View.GONE);
        mQuestionContainer.setVisibility(View.GONE);
        mAnswerContainer.setVisibility(View.GONE);

        switch (tab) {
            case ExtraUtil.EXTRA_BBS_DETAIL_DESCRIPTION:
                mDescriptionTab.setSelected(true);
                mDescriptionContainer.setVisibility(View.VISIBLE);
                break;
            case ExtraUtil.EXTRA_BBS_DETAIL_QUESTION:
                mQuestionTab.setSelected(true);
                mQuestionContainer.setVisibility(View.VISIBLE);
                break;
            case ExtraUtil.EXTRA_BBS_DETAIL_ANSWER:
                mAnswerTab.setSelected(true);
                mAnswerContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 验证输入框内容是否为空
     *
     * @return boolean
     */
    private boolean validateInput() {
        boolean valid = false;
        // Only an empty string is rejected; text made only of spaces passes.
        if (TextUtils.isEmpty(mQuestionInput.getText().toString())) {
            Toast.makeText(this, R.string.bbs_detail_input_necessary, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 请求BBS资源媒体时间的监听器
     *
     * @param pptAudioData
     *          void
     */
    public void onEventMainThread(SearchEvent pptAudioData) {
        // Handles the slide timing response. New slides are appended to the list; a failed parse
        // keeps the list as is but still closes the loading dialog.
        BBSPptAudioTotal bbsPptAudioTotal = JSONParser.parse(pptAudioData.getData(), BBSPptAudioTotal.class);
        if (bbsPptAudioTotal != null) {
            bbsPptAudios.addAll(bbsPptAudioTotal.getObjects());
        }
        loading.cancel();
    }

    /**
     * 提问页、答复页加载更多数据的监听
     *
     * @param commentData
     *          void
     */
    public void onEventMainThread(BBSCommentEvent commentData) {
        // The handler replaces bbsCommentTotal even when parsing fails. A null value makes the
        // next refresh start again from the first page.
        bbsCommentTotal = JSONParser.parse(commentData.getData(), BBSCommentTotal.class);
        if (bbsCommentTotal != null) {
            if (isLast) {
                bbsComments.clear();
                bbsQuestionAndAnswers.clear();
            }
            bbsComments.addAll(bbsCommentTotal.getObjects());
            // Pairs each reply with the question whose resource_uri its reply_to names, then
            // removes both from bbsComments. Setting i to -1 restarts the scan at 0, because
            // removal shifts indexes. Replies with no matching question stay in the question list.
            for (int i = 0; i < bbsComments.size(); i++) {
                if (bbsComments.get(i).getReply_to() != null) {
                    BBSComment bbsCommentAnswer = bbsComments.get(i);
                    String resourceUri = bbsComments.get(i).getReply_to();
                    for (int j = 0; j < bbsComments.size(); j++) {
                        if (bbsComments.get(j).getResource_uri().equals(resourceUri)) {
                            BBSComment bbsCommentQuestion = bbsComments.get(j);
                            // Pairs accumulate across pages; they are only cleared when isLast is
                            // set.
                            bbsQuestionAndAnswers.add(new BBSQuestionAndAnswer(bbsCommentQuestion, bbsCommentAnswer, false));
                            bbsComments.remove(bbsCommentQuestion);
                            bbsComments.remove(bbsCommentAnswer);
                            i = -1;
                            break;
                        }
                    }
                }
            }
            // The question tab gets whatever is left unpaired; the answer tab gets the pairs.
            setupQuestionViews(bbsComments);
            setupAnswerViews(bbsQuestionAndAnswers);
        }
        // Ends both pull animations whichever list was pulled.
        mQuestionListView.onRefreshComplete();
        mAnswerContainer.onRefreshComplete();
        loading.cancel();
    }

    /**
     * 增加提问数据的监听
     *
     * @param commentData
     *          void
     */
    public void onEventMainThread(String commentData) {
        // Handles the response to a posted question. On success it shows the new comment first,
        // followed by the comments already loaded.
        BBSCommentSend bbsCommentSend = JSONParser.parse(commentData, BBSCommentSend.class);
        if (bbsCommentSend != null) {
            List<BBSComment> bbsCommentsNew = new ArrayList<>();
            // Cuts created_at at the first dot to drop fractional seconds, e.g. ending
            // "T10:20:30.123" becomes "T10:20:30". The adapter later trims it to 10:20.
            bbsCommentsNew.add(new BBSComment(bbsCommentSend.is_host(), bbsCommentSend.getCreated_at().substring(0, bbsCommentSend.getCreated_at().indexOf(".")),
                    bbsCommentSend.isEnabled(), bbsCommentSend.getUpdated_at(), bbsCommentSend.getContent(),
                    bbsCommentSend.getUser(), bbsCommentSend.getReply_to(), bbsCommentSend.getLecture(),
                    bbsCommentSend.getAudio(), bbsCommentSend.getId(), bbsCommentSend.getResource_uri()));
            for (int i = 0; i < bbsComments.size(); i++) {
                bbsCommentsNew.add(bbsComments.get(i));
            }
            // The field bbsComments is left unchanged; only this adapter sees the prepended entry.
            mQuestionListView.setAdapter(null);
            setupQuestionViews(bbsCommentsNew);
            Toast.makeText(this, R.string.bbs_detail_input_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.bbs_detail_input_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绘制提问页详情内容
     *
     * @param bbsComments
     *          void
     */
    private void setupQuestionViews(List<BBSComment> bbsComments) {
        // The adapter copies the list, so later changes to the passed list do not reach this
        // adapter.
        BBSDetailQuestionAdapter adapter = new BBSDetailQuestionAdapter(BBSDetailActivity.this, bbsComments);
        mQuestionListView.setAdapter(adapter);
        if (!isLast) {
            // For a partial load with 10 or more items it selects size - 11, e.g. 25 items selects
            // position 14; fewer than 10 selects the top; a full load selects the last item.
            mQuestionListView.getRefreshableView().setSelection((bbsComments.size() < 10) ? 0 : (bbsComments.size() - 11));
        } else {
            mQuestionListView.getRefreshableView().setSelection(bbsComments.size() - 1);
        }
    }

    /**
     * 绘制答复页详情内容
     *
     * @param bbsQuestionAndAnswer
     *          void
     */
    private void setupAnswerViews(List<BBSQuestionAndAnswer> bbsQuestionAndAnswer) {
        BBSDetailAnswerAdapter adapter = new BBSDetailAnswerAdapter(BBSDetailActivity.this, bbsQuestionAndAnswer);
        mAnswerContainer.setAdapter(adapter);
        if (!isLast) {
            // Same positioning rule as the question list, applied to question-answer pairs.
            mAnswerContainer.getRefreshableView().setSelection((bbsQuestionAndAnswer.size() < 10) ? 0 : (bbsQuestionAndAnswer.size() - 11));
        } else {
            mAnswerContainer.getRefreshableView().setSelection(bbsQuestionAndAnswer.size() - 1);
        }
    }

    /**
     * 提问页列表项的ViewHolder
     *
     */
    private static class QuestionViewHolder {
        private LinearLayout itemContainer;
        private TextView itemName;
        private TextView itemTime;
        private TextView itemQuestion;
    }

    /**
     * 答案页列表项的ViewHolder
     *
     */
    private static class AnswerViewHolder {
        private TextView itemName;
        private TextView itemTime;
        private TextView itemQuestion;
        private TextView itemAnswer;
        private TextView itemAudio;
    }

    /**
     * 提问页详情ListView内容Adapter
     *
     */
    private class BBSDetailQuestionAdapter extends BaseAdapter {
        private Context context;
        /**
         * Holds the same comment objects as the list passed in, since addAll copies references.
         */
        private List<BBSComment> items = new ArrayList<>();

        public BBSDetailQuestionAdapter(Context context, final List<BBSComment> bbsComments) {
            this.context = context;
            items.addAll(bbsComments);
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
        public long getItemId(int id) {
            // The position itself serves as the row id.
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final QuestionViewHolder holder;
            // Inflates a row only when no recycled view is offered; otherwise it reuses the holder
            // stored in the tag.
            if (convertView == null) {
                holder = new QuestionViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_bbs_detail_question_item, null);
                convertView.setTag(holder);

                holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.bbs_detail_question_item_container);
                holder.itemName = (TextView) convertView.findViewById(R.id.bbs_detail_question_item_patient_name);
                holder.itemTime = (TextView) convertView.findViewById(R.id.bbs_detail_question_item_patient_time);
                holder.itemQuestion = (TextView) convertView.findViewById(R.id.bbs_detail_question_item_question);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
            }

            // Shows the username when the real name is empty.
            holder.itemName.setText(items.get(position).getUser().getReal_name().equals("")
                    ? items.get(position).getUser().getUsername() : items.get(position).getUser().getReal_name());
            // Shows the date before "T" and the time after it minus the last three characters, so
            // a value ending "T10:20:30" shows as 10:20.
            holder.itemTime.setText(items.get(position).getCreated_at().substring(0, items.get(position).getCreated_at().indexOf("T"))
                    + " " + items.get(position).getCreated_at().substring(items.get(position).getCreated_at().indexOf("T") + 1, items.get(position).getCreated_at().length() - 3));
            holder.itemQuestion.setText(items.get(position).getContent());
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }
    }

    /**
     * 答案页详情ListView内容Adapter
     *
     */
    private class BBSDetailAnswerAdapter extends BaseAdapter {
        private Context context;
        /**
         * Same objects as bbsQuestionAndAnswers, so the playing flags set on that list are what
         * this adapter reads.
         */
        private List<BBSQuestionAndAnswer> items = new ArrayList<>();

        public BBSDetailAnswerAdapter(Context context, List<BBSQuestionAndAnswer> bbsQuestionAndAnswer) {
            this.context = context;
            items.addAll(bbsQuestionAndAnswer);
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
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AnswerViewHolder holder;
            if (convertView == null) {
                holder = new AnswerViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_bbs_detail_answer_item, null);
                convertView.setTag(holder);

                holder.itemName = (TextView) convertView.findViewById(R.id.bbs_detail_answer_item_patient_name);
                holder.itemTime = (TextView) convertView.findViewById(R.id.bbs_detail_answer_item_patient_time);
                holder.itemQuestion = (TextView) convertView.findViewById(R.id.bbs_detail_answer_item_question);
                holder.itemAnswer = (TextView) convertView.findViewById(R.id.bbs_detail_answer_item_answer);
                holder.itemAudio = (TextView) convertView.findViewById(R.id.bbs_detail_answer_item_audio);
            } else {
                holder = (AnswerViewHolder) convertView.getTag();
            }

            holder.itemName.setText(items.get(position).getQuestion().getUser().getReal_name().equals("") ? items.get(position).getQuestion().getUser().getUsername() : items.get(position).getQuestion().getUser().getReal_name());
            holder.itemQuestion.setText(items.get(position).getQuestion().getContent());
            holder.itemAnswer.setText(getString(R.string.bbs_teacher) + ":\n\n" + items.get(position).getAnswer().getContent());
            holder.itemTime.setText(items.get(position).getQuestion().getCreated_at().substring(0, items.get(position).getQuestion().getCreated_at().indexOf("T"))
                    + " " + items.get(position).getQuestion().getCreated_at().substring(items.get(position).getQuestion().getCreated_at().indexOf("T") + 1, items.get(position).getQuestion().getCreated_at().length() - 3));
            // The audio button appears only when the answer has a clip.
            holder.itemAudio.setVisibility(items.get(position).getAnswer().getAudio().equals("") ? View.GONE : View.VISIBLE);
            holder.itemAudio.setText(items.get(position).isPlaying() ? getString(R.string.bbs_detail_stop) : getString(R.string.bbs_detail_play));
            holder.itemAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the clip for this row: stop if it is marked playing, otherwise start
                    // it, which stops any other clip first.
                    if (items.get(position).isPlaying()) {
                        stopAnswer();
                    } else {
                        startAnswer(items.get(position).getAnswer().getAudio());
                    }

                    // Clears the playing flag on every other row, since starting this clip stopped
                    // theirs.
                    for (int i = 0; i < bbsQuestionAndAnswers.size(); i++) {
                        if (i != position) {
                            bbsQuestionAndAnswers.get(i).setIsPlaying(false);
                        }
                    }

                    bbsQuestionAndAnswers.get(position).setIsPlaying(!bbsQuestionAndAnswers.get(position).isPlaying());
                    // Builds a new adapter so every row's Play or Stop label reflects the new
                    // flags.
                    setupAnswerViews(bbsQuestionAndAnswers);
                }
            });
            return convertView;
        }
    }
}
