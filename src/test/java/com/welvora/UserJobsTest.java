/*
 * Drives the account screens (login, sign-up through the disclaimer, password recovery and the
 * read-only agreement pages) with the helpers inherited from AppTest and a test server reachable
 * as server. Each test starts an activity, types into fields and clicks, then checks either a
 * toast or the activity the flow moves on to. Checks the app makes on its own are asserted at once
 * from ShadowToast. Outcomes that need a server reply are awaited with waitFor or waitForToast.
 * Sign-up and recovery end by logging in again with the new password, which proves the server kept
 * it.
 */
package com.welvora;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebView;

import com.welvora.app.AgreementActivity;
import com.welvora.app.MainActivity;
import com.welvora.app.user.LoginActivity;
import com.welvora.app.user.RecoverActivity;
import com.welvora.app.user.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: login, sign-up through the disclaimer, password recovery, agreement pages. */
public class UserJobsTest extends AppTest {

    /** Logs in through a fresh LoginActivity and expects Main. */
    private void loginAs(String phone, String password) throws Exception {
        // next waits for a MainActivity started from the login screen. The asserts then check that
        // the stored session marks the user as logged in, with the phone as username. The sign-up
        // and recovery tests reuse this to prove their new password works.
        next(submitLogin(phone, password), MainActivity.class);
        assertTrue(app().getUserHasLogin());
        assertEquals(phone, app().getUserUsername());
    }

    /**
     * Returns the HTML handed to the agreement WebView. The shadow's last loadDataWithBaseURL call
     * stays null until the page text has arrived, so it is polled first instead of being read
     * straight away.
     */
    private String page(Activity agreement) {
        WebView web = agreement.findViewById(R.id.agreement_webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void loginOpensMain() throws Exception {
        loginAs("13800000000", "123456");
        // The stored key joins the phone (the username) and the account's key after "ApiKey ", and
        // the seeded account has id 1.
        assertEquals("ApiKey 13800000000:5f2b7c1e9d4a3b6c8e0f1a2b3c4d5e6f7a8b9c0d", app().getUserApiKey());
        assertEquals(1, app().getUserId());
        // the stored account stays out of backups
        assertEquals(0, app().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    @Test
    public void loginChecksFieldsAndRejectsWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        // Each click below fills in one more field. The toasts show the order of checks: phone
        // first, then password, and only then a server request.
        click(login, R.id.login_login);
        assertEquals(string(R.string.phone_necessary), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, "13800000000");
        click(login, R.id.login_login);
        assertEquals(string(R.string.password_necessary), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "wrong-password");
        click(login, R.id.login_login);
        // A wrong password passes the app's own checks and is refused by the server, so the toast
        // comes later and is awaited.
        waitForToast(string(R.string.login_wrong));
        assertFalse(app().getUserHasLogin());
        // No activity is started on a failed login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpThroughDisclaimerThenLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_signUp);
        AgreementActivity disclaimer = next(login, AgreementActivity.class);
        assertEquals(string(R.string.signUp_disclaimer), text(disclaimer.getWindow().getDecorView(), R.id.agreement_title));
        // Opened for sign-up, the disclaimer shows its agree and disagree buttons. The read-only
        // pages in agreementPagesFromLogin hide them (GONE).
        assertEquals(View.VISIBLE, disclaimer.findViewById(R.id.agreement_button_container).getVisibility());
        assertTrue(page(disclaimer).contains("注册声明"));
        click(disclaimer, R.id.agreement_agree);
        SignUpActivity signUp = next(disclaimer, SignUpActivity.class);
        type(signUp, R.id.signUp_phone, "13600000000");
        click(signUp, R.id.signUp_send);
        View send = signUp.findViewById(R.id.signUp_send);
        // After a send, the button's text turns into a countdown and the button stays disabled, so
        // a second code cannot be requested while it runs.
        waitFor(() -> text(signUp.getWindow().getDecorView(), R.id.signUp_send).equals("59 秒后可重新获取"));
        assertFalse(send.isEnabled());
        // The test server keeps the last code it sent for each phone, so the test types that code
        // in place of one read from a text message.
        type(signUp, R.id.signUp_code, server.lastCode("13600000000"));
        type(signUp, R.id.signUp_password, "secret66");
        click(signUp, R.id.signUp_signUp);
        next(signUp, MainActivity.class);
        assertTrue(app().getUserHasLogin());
        // Logging in afresh with the new account shows the server stored the phone and password
        // that were signed up.
        loginAs("13600000000", "secret66");
    }

    @Test
    public void signUpChecksFieldsAndServerErrors() {
        SignUpActivity signUp = start(SignUpActivity.class);
        click(signUp, R.id.signUp_send);
        assertEquals(string(R.string.phone_necessary), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signUp_phone, "13800000000");
        click(signUp, R.id.signUp_send);
        // An already-registered phone is refused by the server. The toast carries the server's
        // message text rather than a resource string.
        waitForToast(" 该手机号已注册");
        type(signUp, R.id.signUp_phone, "13600000000");
        click(signUp, R.id.signUp_signUp);
        // The code is checked before the password, so a missing code is reported even though no
        // password has been typed yet.
        assertEquals(string(R.string.code_necessary), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signUp_code, "000000");
        click(signUp, R.id.signUp_signUp);
        assertEquals(string(R.string.password_necessary), ShadowToast.getTextOfLatestToast());
        // A five-character password is refused by the app itself with password_size. "123456"
        // below passes that check, so the app's minimum is six characters.
        type(signUp, R.id.signUp_password, "12345");
        click(signUp, R.id.signUp_signUp);
        assertEquals(string(R.string.password_size), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signUp_password, "123456");
        click(signUp, R.id.signUp_signUp);
        // "000000" was never sent to this phone, because the earlier send went to a different
        // number. The server therefore rejects the code.
        waitForToast(" 验证码错误");
        assertFalse(app().getUserHasLogin());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void disclaimerDisagreeAndBackReturnToLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_signUp);
        AgreementActivity disclaimer = next(login, AgreementActivity.class);
        // Disagreeing finishes the disclaimer and starts a LoginActivity from it. The test carries
        // on with that new instance.
        click(disclaimer, R.id.agreement_disagree);
        assertTrue(disclaimer.isFinishing());
        login = next(disclaimer, LoginActivity.class);
        click(login, R.id.login_signUp);
        disclaimer = next(login, AgreementActivity.class);
        // Back does the same as disagree: the disclaimer gives way to a freshly started
        // LoginActivity.
        disclaimer.onBackPressed();
        next(disclaimer, LoginActivity.class);
    }

    @Test
    public void recoverPasswordThenLogInWithIt() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_recover);
        RecoverActivity recover = next(login, RecoverActivity.class);
        type(recover, R.id.recover_phone, "13800000000");
        click(recover, R.id.recover_send);
        // The recovery countdown text shows 29 where sign-up's shows 59, so the two screens count
        // down from different lengths.
        waitFor(() -> text(recover.getWindow().getDecorView(), R.id.recover_send).equals("29 秒后可重新获取"));
        assertFalse(recover.findViewById(R.id.recover_send).isEnabled());
        type(recover, R.id.recover_code, server.lastCode("13800000000"));
        type(recover, R.id.recover_password, "newpass1");
        click(recover, R.id.recover_recover);
        next(recover, MainActivity.class);
        // The old password is no longer needed; logging in with the new one proves the reset was
        // stored.
        loginAs("13800000000", "newpass1");
    }

    @Test
    public void recoverChecksFieldsAndServerErrors() {
        RecoverActivity recover = start(RecoverActivity.class);
        click(recover, R.id.recover_send);
        assertEquals(string(R.string.phone_necessary), ShadowToast.getTextOfLatestToast());
        type(recover, R.id.recover_phone, "13600000000");
        click(recover, R.id.recover_send);
        // Recovery refuses an unregistered phone, the reverse of sign-up, which refuses a
        // registered one.
        waitForToast(" 该手机号尚未注册");
        type(recover, R.id.recover_phone, "13800000000");
        click(recover, R.id.recover_recover);
        assertEquals(string(R.string.code_necessary), ShadowToast.getTextOfLatestToast());
        type(recover, R.id.recover_code, "000000");
        click(recover, R.id.recover_recover);
        assertEquals(string(R.string.password_necessary), ShadowToast.getTextOfLatestToast());
        type(recover, R.id.recover_password, "12345");
        click(recover, R.id.recover_recover);
        assertEquals(string(R.string.password_size), ShadowToast.getTextOfLatestToast());
        // "abcdef" is six characters, so it passes the length check and reaches the server, which
        // rejects the unsent code.
        type(recover, R.id.recover_password, "abcdef");
        click(recover, R.id.recover_recover);
        waitForToast(" 验证码错误");
        assertNull(shadowOf(recover).getNextStartedActivity());
    }

    @Test
    public void agreementPagesFromLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_disclaimer_magazine);
        AgreementActivity disclaimer = next(login, AgreementActivity.class);
        assertEquals(string(R.string.signUp_disclaimer_magazine), text(disclaimer.getWindow().getDecorView(), R.id.agreement_title));
        // Opened from the login screen, the agreement page is read-only, and its button container
        // is hidden.
        assertEquals(View.GONE, disclaimer.findViewById(R.id.agreement_button_container).getVisibility());
        assertTrue(page(disclaimer).contains("杂志免责声明"));
        disclaimer.onBackPressed();
        assertTrue(disclaimer.isFinishing());
        // Unlike the sign-up disclaimer, back on a read-only page just finishes it and starts
        // nothing.
        assertNull(shadowOf(disclaimer).getNextStartedActivity());
        click(login, R.id.login_copyright);
        AgreementActivity copyright = next(login, AgreementActivity.class);
        assertEquals(string(R.string.signUp_copyright), text(copyright.getWindow().getDecorView(), R.id.agreement_title));
        assertTrue(page(copyright).contains("版权归原作者"));
        // The login screen stays open beneath the agreement pages it opens.
        assertFalse(login.isFinishing());
    }

    @Test
    public void agreementPageWithoutContentOrReplyToastsFailure() throws Exception {
        // An agreement type that has no page text gives the generic wrong toast.
        start(AgreementActivity.class, new Intent(app(), AgreementActivity.class).putExtra("EXTRA_GO_AGREEMENT_TITLE",
                string(R.string.signUp_copyright)).putExtra("EXTRA_GO_AGREEMENT_TYPE", "not-written-yet"));
        waitForToast(string(R.string.wrong));
        // Clearing the toasts keeps the second wait from matching the toast raised by the first
        // case.
        ShadowToast.reset();
        // With the server stopped the page request gets no reply, and the app reports it with the
        // same toast.
        server.stop();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_copyright);
        next(login, AgreementActivity.class);
        waitForToast(string(R.string.wrong));
    }
}
