/*
 * Drives the Me tab's screens from end to end against the local API server in `server`. Each test
 * logs in through meTab, taps views by id, and then checks three things: the screen that opens
 * next, the toast that is shown, and what the server or the app's stored user holds afterwards.
 * Replies arrive asynchronously, so reads of server-filled fields go through waitFor rather than
 * being asserted straight away. Some tests stop the server to force the failure path, so every
 * step that needs a reply must run before that stop.
 */
package com.welvora;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.welvora.app.AgreementActivity;
import com.welvora.app.MainActivity;
import com.welvora.app.me.MeFeedbackActivity;
import com.welvora.app.me.MeInfoActivity;
import com.welvora.app.me.MePasswordActivity;
import com.welvora.app.user.InformationActivity;
import com.welvora.app.user.LoginActivity;
import com.welvora.event.EventBusHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's jobs (info, password, feedback, about, share, logout) and completing the profile. */
public class MeJobsTest extends AppTest {

    /** Logs in through LoginActivity and opens Main's Me tab. */
    private MainActivity meTab(String phone, String password) throws Exception {
        // next returns the activity that login started, so this needs a successful login to yield
        // a MainActivity; the Me tab is then reached by tapping its tab container.
        MainActivity main = next(submitLogin(phone, password), MainActivity.class);
        click(main, R.id.main_tab_me_container);
        return main;
    }

    private String field(Activity activity, int id) {
        // Searching from the decor view covers the whole window, so any view id on the screen can
        // be read.
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void myInfoShowsAndSavesProfile() throws Exception {
        // Only the mobile number is filled at once from the logged-in user; the other fields
        // arrive from the server, hence the waitFor on the real name.
        MainActivity main = meTab("13800000000", "123456");
        click(main, R.id.me_info);
        MeInfoActivity info = next(main, MeInfoActivity.class);
        assertEquals("13800000000", field(info, R.id.me_info_mobileNumber_input));
        waitFor(() -> field(info, R.id.me_info_realName_input).equals("张明"));
        assertEquals("第一人民医院", field(info, R.id.me_info_hospital_input));
        type(info, R.id.me_info_hospital_input, "第二人民医院");
        click(info, R.id.me_info_confirm);
        // The screen finishes only after the save has been handled, so the reopened screen below
        // shows the hospital as the server now holds it.
        waitFor(info::isFinishing);
        click(main, R.id.me_info);
        MeInfoActivity again = next(main, MeInfoActivity.class);
        waitFor(() -> field(again, R.id.me_info_hospital_input).equals("第二人民医院"));
        assertEquals("心内科", field(again, R.id.me_info_department_input));

        // a save that gets no reply keeps the screen's user for the next tap
        AppJobsTest.Recorder replies = new AppJobsTest.Recorder();
        // The recorder listens on the same bus the screen uses, which tells the test when the
        // failed save has been reported, since no toast is checked here.
        EventBusHelper.EventBusMeInfo.register(replies);
        // The save after this stop gets no reply, so it ends in the failure event instead of
        // finishing the screen.
        server.stop();
        click(again, R.id.me_info_confirm);
        waitFor(() -> !replies.events.isEmpty());
        // Draining the main looper delivers the failure to the screen before the second tap, so
        // that tap runs against the state the failure left.
        shadowOf(Looper.getMainLooper()).idle();
        EventBusHelper.EventBusMeInfo.unregister(replies);
        // It is checked at once, and with the server still down the screen must stay open.
        click(again, R.id.me_info_confirm);
        assertFalse(again.isFinishing());
    }

    @Test
    public void changedPasswordWorksAtLogin() throws Exception {
        MainActivity main = meTab("13800000000", "123456");
        click(main, R.id.me_recover);
        MePasswordActivity password = next(main, MePasswordActivity.class);
        type(password, R.id.me_password_old_input, "123456");
        type(password, R.id.me_password_new_input, "changed1");
        type(password, R.id.me_password_repeat_input, "changed1");
        click(password, R.id.me_password_confirm);
        waitFor(password::isFinishing);
        // A successful change logs the user out, so meTab below succeeds only with the new
        // password, and the stored password is the one that second login saved.
        assertFalse(app().getUserHasLogin());
        meTab("13800000000", "changed1");
        assertEquals("changed1", app().getUserPassword());
    }

    @Test
    public void passwordChangeRules() throws Exception {
        MainActivity main = meTab("13800000000", "123456");
        click(main, R.id.me_recover);
        MePasswordActivity password = next(main, MePasswordActivity.class);
        // Each step fixes the previous fault, so exactly one rule fails per tap: missing repeat,
        // then wrong old password, then new equal to old, then repeat differing from new.
        type(password, R.id.me_password_old_input, "123456");
        type(password, R.id.me_password_new_input, "changed1");
        click(password, R.id.me_password_confirm);
        // The toast is read without waiting, so the rule check happens on the tap itself.
        assertEquals(string(R.string.me_password_necessary), ShadowToast.getTextOfLatestToast());
        type(password, R.id.me_password_repeat_input, "changed1");
        type(password, R.id.me_password_old_input, "1234567");
        click(password, R.id.me_password_confirm);
        assertEquals(string(R.string.me_password_wrong_three), ShadowToast.getTextOfLatestToast());
        type(password, R.id.me_password_old_input, "123456");
        type(password, R.id.me_password_new_input, "123456");
        click(password, R.id.me_password_confirm);
        assertEquals(string(R.string.me_password_wrong_one), ShadowToast.getTextOfLatestToast());
        type(password, R.id.me_password_new_input, "changed1");
        type(password, R.id.me_password_repeat_input, "changed2");
        click(password, R.id.me_password_confirm);
        assertEquals(string(R.string.me_password_wrong_two), ShadowToast.getTextOfLatestToast());
        // None of the rejected taps closes the screen or logs the user out.
        assertFalse(password.isFinishing());
        assertTrue(app().getUserHasLogin());
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        MainActivity main = meTab("13800000000", "123456");
        click(main, R.id.me_feedback);
        MeFeedbackActivity feedback = next(main, MeFeedbackActivity.class);
        type(feedback, R.id.me_feedback_input, "字体能再大一点吗");
        click(feedback, R.id.me_feedback_confirm);
        // The input is already empty straight after the tap, before the server's reply is awaited.
        assertEquals("", field(feedback, R.id.me_feedback_input));
        waitForToast(string(R.string.bbs_detail_input_success));
        assertEquals(List.of("字体能再大一点吗"), server.feedback());
    }

    @Test
    public void feedbackRules() {
        // Started directly with no login: an empty input is refused on the spot, while text with
        // no logged-in user ends in the failure toast and the server records nothing.
        MeFeedbackActivity feedback = start(MeFeedbackActivity.class);
        click(feedback, R.id.me_feedback_confirm);
        assertEquals(string(R.string.bbs_detail_input_necessary), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.me_feedback_input, "没有登录");
        click(feedback, R.id.me_feedback_confirm);
        waitForToast(string(R.string.bbs_detail_input_fail));
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void aboutPagesShareAndLogout() throws Exception {
        MainActivity main = meTab("13800000000", "123456");
        // Each pair is a button id and the title string the agreement screen should show for it;
        // contents holds, at the same index, text expected in that page.
        int[][] pages = {{R.id.me_about_jaad, R.string.me_about_jaad}, {R.id.me_about_us, R.string.me_about_us}};
        String[] contents = {"本刊为季刊", "致力于为医生"};
        for (int i = 0; i < 2; i++) {
            click(main, pages[i][0]);
            AgreementActivity about = next(main, AgreementActivity.class);
            assertEquals(string(pages[i][1]), field(about, R.id.agreement_title));
            // These about pages show no button bar.
            assertEquals(View.GONE, about.findViewById(R.id.agreement_button_container).getVisibility());
            WebView web = about.findViewById(R.id.agreement_webView);
            // The page is fetched and then loaded as data with a base URL, so the test waits until
            // that load has happened.
            waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(contents[i]));
        }
        click(main, R.id.me_share);
        // peek leaves the started intent in place and getNext below takes it; the share is wrapped
        // in a chooser whose EXTRA_INTENT holds the real send intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.me_share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is the share string followed by both download page URLs, each built from
        // the server's base URL.
        assertEquals(string(R.string.me_share_text) + " ios:" + server.getBaseUrl() + "/media/download-ios.html, android:"
                + server.getBaseUrl() + "/media/download-android.html", share.getStringExtra(Intent.EXTRA_TEXT));
        click(main, R.id.me_logout);
        next(main, LoginActivity.class);
        // Logout finishes Main, opens Login and clears both the login flag and the stored API key.
        assertTrue(main.isFinishing());
        assertFalse(app().getUserHasLogin());
        assertEquals("", app().getUserApiKey());
    }

    @Test
    public void completeProfileSavesAndOpensMain() throws Exception {
        // EXTRA_USER carries the new user as a JSON string, and the screen fills the mobile number
        // from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("EXTRA_USER",
                "{\"id\":3,\"username\":\"13700000002\",\"mobile_phone\":\"13700000002\","
                + "\"api_key\":\"9ae0c35cde4565cfe1f65f63d1166a5fff01abea\"}");
        InformationActivity information = start(InformationActivity.class, intent);
        assertEquals("13700000002", field(information, R.id.information_mobileNumber_input));
        type(information, R.id.information_realName_input, "王芳");
        type(information, R.id.information_hospital_input, "中心医院");
        click(information, R.id.information_confirm);
        next(information, MainActivity.class);
        // Logging in afresh and reopening My Info shows the name and hospital coming back from the
        // server, which proves the completed profile was saved there.
        MainActivity main = meTab("13700000002", "654321");
        click(main, R.id.me_info);
        MeInfoActivity info = next(main, MeInfoActivity.class);
        waitFor(() -> field(info, R.id.me_info_realName_input).equals("王芳"));
        assertEquals("中心医院", field(info, R.id.me_info_hospital_input));
    }

    @Test
    public void completeProfileCanBeSkipped() throws Exception {
        // Only id and mobile phone are given, and skipping needs none of the profile fields to be
        // filled.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class)
                .putExtra("EXTRA_USER", "{\"id\":3,\"mobile_phone\":\"13700000002\"}");
        InformationActivity information = start(InformationActivity.class, intent);
        click(information, R.id.information_pass);
        next(information, MainActivity.class);
        // Skipping opens Main and closes the profile screen.
        assertTrue(information.isFinishing());
    }
}
