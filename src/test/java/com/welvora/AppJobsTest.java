/*
 * Robolectric scenarios that drive the screens and OkHttpHelper against the server fixture
 * inherited from AppTest. They cover the launch flow from EntryActivity to login or main, tab
 * switching and exit confirmation in MainActivity, push-notification clicks, and the event type
 * each OkHttpHelper call posts. The reply helper subscribes a Recorder to a bus, runs a call and
 * returns the first event recorded, so each HTTP assertion waits for the asynchronous callback.
 * Several tests stop the server first to force the failure branch.
 */
package com.welvora;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.welvora.app.EntryActivity;
import com.welvora.app.MainActivity;
import com.welvora.app.news.NewsWebActivity;
import com.welvora.app.user.LoginActivity;
import com.welvora.event.EventBusHelper;
import com.welvora.http.OkHttpHelper;
import com.welvora.model.BBSCommentEvent;
import com.welvora.model.ConfigEvent;
import com.welvora.model.Event;
import com.welvora.model.SearchEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppJobsTest extends AppTest {

    @Test
    public void launcherShowsTheEntryAdThenLoginWithThePhoneOfTheLaunchUri() throws Exception {
        // Seeding ANDROID_ID lets the test match the udid that the server records for the device.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Intent launch = app().getPackageManager().getLaunchIntentForPackage("com.welvora");
        assertEquals(EntryActivity.class.getName(), launch.getComponent().getClassName());
        // The data parameter of the launch URI carries the phone number that must end up in the
        // login form.
        EntryActivity entry = start(EntryActivity.class, launch.setData(Uri.parse("welvora://open?data=13900000009")));

        waitFor(() -> server.devices().size() == 1);
        assertEquals("device-1", server.device(server.devices().get(0)).get("udid"));

        // A click before a listener is attached would do nothing, so the test waits until one is.
        waitFor(() -> entry.findViewById(R.id.entry_ad).hasOnClickListeners());
        entry.findViewById(R.id.entry_ad).performClick();
        NewsWebActivity web = next(entry, NewsWebActivity.class);
        assertEquals(server.getBaseUrl() + "/media/ad-entry.html", shadowOf((WebView) web.findViewById(R.id.news_web_webView)).getLastLoadedUrl());

        // After four more seconds of main-looper time nothing else has started, and one further
        // second brings LoginActivity, which pins the entry delay between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, shadowOf(entry).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LoginActivity login = next(entry, LoginActivity.class);
        assertEquals("13900000009", text(login.findViewById(android.R.id.content), R.id.login_phone));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void entryStartsTheNextScreenOnceAndNotAfterItIsLeft() throws Exception {
        // A screen left before its delay runs out must not start anything afterwards.
        ActivityController<EntryActivity> left = Robolectric.buildActivity(EntryActivity.class).setup();
        waitFor(() -> left.get().findViewById(R.id.entry_ad).hasOnClickListeners());
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app()).getNextStartedActivity());

        EntryActivity entry = start(EntryActivity.class);
        waitFor(() -> entry.findViewById(R.id.entry_ad).hasOnClickListeners());
        // An extra empty post on the default bus must not cause a second navigation; only one
        // LoginActivity start may be seen.
        EventBus.getDefault().post("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        next(entry, LoginActivity.class);
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void entryGoesToMainWhenLoggedInEvenWithoutAnAdReply() throws Exception {
        app().setUserHasLogin(true);
        // With the server stopped the ad request fails, yet a logged-in user must still reach
        // MainActivity.
        server.stop();
        EntryActivity entry = start(EntryActivity.class);
        // Each poll advances the main looper one second, so the entry screen's delayed start can
        // run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(entry).peekNextStartedActivity() != null;
        });
        next(entry, MainActivity.class);
    }

    @Test
    public void mainSwitchesTabsByTapAndSwipeAndAsksBeforeExit() {
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.main_fragment_viewpager);
        assertTrue(main.findViewById(R.id.main_tab_news_icon).isSelected());

        click(main, R.id.main_tab_me_container);
        // The me tab is page 3 of the pager.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.main_tab_me_title).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_news_title).isSelected());

        // Swiping to page 1 must update the tab highlighting as well, so the looper is idled
        // before checking.
        pager.setCurrentItem(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.main_tab_magazine_icon).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_me_icon).isSelected());

        // The first back press is cancelled with the negative button and leaves the activity
        // running; the second is confirmed and finishes it.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(string(R.string.exit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushClickSwitchesMainsTabOrLaunchesTheApp() {
        MainActivity main = start(MainActivity.class);
        UMessage msg = new UMessage();
        // A push payload of type 2 must select pager page 2, the BBS tab, and also start
        // MainActivity.
        msg.custom = "{\"type\":2,\"aps\":{\"alert\":\"新讲座\"}}";
        PushAgent.getInstance(app()).notificationClicked(msg);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_fragment_viewpager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.main_tab_bbs_title).isSelected());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once main is finished, the same click must launch the app through EntryActivity instead.
        main.finish();
        PushAgent.getInstance(app()).notificationClicked(msg);
        Intent launch = shadowOf(app()).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), launch.getComponent().getClassName());
    }

    public static class Recorder {
        /**
         * Synchronized because events arrive on OkHttp's callback thread while the test thread
         * reads the list.
         */
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        /**
         * A single onEvent(Object) method receives every event type posted to the bus it joins.
         */
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    /**
     * Returns the first event seen after the call; unregistering in finally stops a recorder from
     * lingering on a shared bus when waitFor fails.
     */
    private Object reply(EventBus bus, Runnable call) {
        Recorder recorder = new Recorder();
        bus.register(recorder);
        try {
            call.run();
            waitFor(() -> !recorder.events.isEmpty());
            return recorder.events.get(0);
        } finally {
            bus.unregister(recorder);
        }
    }

    @Test
    public void eachCallFormPostsTheEventTypeItsScreenTakesOnItsBus() {
        String config = "https://203.0.113.10/api/v1/config/?name=copyright";
        assertTrue(reply(EventBus.getDefault(), () -> OkHttpHelper.httpGet(config)) instanceof String);
        // Each numeric bus picks both the EventBus and the wrapper: 5 yields a bare String, 6 a
        // ConfigEvent and 2 an Event with status false.
        assertTrue(reply(EventBusHelper.EventBusAgreement, () -> OkHttpHelper.httpGet(config, 5)) instanceof String);
        assertTrue(reply(EventBusHelper.EventBusNews, () -> OkHttpHelper.httpGet(config, 6)) instanceof ConfigEvent);
        assertFalse(((Event) reply(EventBusHelper.EventBusRecover, () -> OkHttpHelper.httpGet(config, 2))).getStatus());
        assertTrue(reply(EventBusHelper.EventBusMe, () -> OkHttpHelper.httpGet(config, "", 9)) instanceof String);
        // The SearchEvent's status is the bus number passed in, 11 here.
        assertEquals(11, ((SearchEvent) reply(EventBusHelper.EventBusSearch, () -> OkHttpHelper.httpGet(config, "", 11))).getStatus());
        assertTrue(reply(EventBusHelper.EventBusBBS, () -> OkHttpHelper.httpGet(config, "", 8, false)) instanceof String);
        assertTrue(((Event) reply(EventBusHelper.EventBusMagazineDetail, () -> OkHttpHelper.httpGet(config, "", 15, true))).getStatus());
        assertTrue(reply(EventBusHelper.EventBusBBSDetail, () -> OkHttpHelper.httpGetBBSComment(config, "")) instanceof BBSCommentEvent);
        Event login = (Event) reply(EventBusHelper.EventBusLogin, () -> OkHttpHelper.httpPost("https://203.0.113.10/api/v1/user/login/", "{}", 0));
        // A 400 reply still arrives with status true, because httpPost sets status regardless of
        // the HTTP result.
        assertTrue(login.getStatus() && login.getData().contains("\"status_code\":400"));

        server.stop();
        // With the server down, the failure path posts an Event with empty data.
        assertEquals("", ((Event) reply(EventBusHelper.EventBusLogin, () -> OkHttpHelper.httpPost("https://203.0.113.10/api/v1/user/login/", "{}", 0))).getData());
    }

    @Test
    public void loginWithNoReplyTakesTheFailureBranch() {
        // With no reply, login must show the login_wrong toast and leave the user logged out.
        server.stop();
        submitLogin("13800000000", "123456");
        waitForToast(string(R.string.login_wrong));
        assertFalse(app().getUserHasLogin());
    }
}
