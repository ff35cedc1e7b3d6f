/*
 * Base for the Robolectric UI tests. Before each test it starts ApiServer from the sample JSON and
 * points welvora.api at it. After each test it tears down the activities it started, drains the
 * main looper and stops the server. Subclasses reach screens through start and next, which record
 * each ActivityController for teardown, and through helpers that type, click and read views; click
 * idles the looper afterwards. waitFor polls between the main looper and OkHttp's threads, and
 * login builds on submitLogin and waitFor.
 */
package com.welvora;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvora.app.JCOApplication;
import com.welvora.app.user.LoginActivity;
import com.welvora.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets the API stand-in on a free port, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Protected so a test can swap in a server on other data, provided it also resets welvora.api;
     * stopServer stops whichever instance this field holds at the end.
     */
    protected ApiServer server;

    /**
     * Controllers of the activities built through start, kept so stopServer can destroy any the
     * test left alive.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        server = new ApiServer(Paths.get("stubs/com/welvora/stub/api-data.json"), 0).start();
        System.setProperty("welvora.api", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Activities already destroyed are skipped; the rest go through pause, stop and destroy in
        // lifecycle order.
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Flush replies queued for the main thread: a message dropped between tests would stall its bus.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    protected JCOApplication app() {
        return (JCOApplication) RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup drives the activity through create, start, resume and visible; the idle then runs
        // any work those callbacks posted before the activity is handed back.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** Waits until the given activity asks for another, then starts that one as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The requested class name is the failure message, so a wrong screen shows which one the
        // app actually asked for.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return start(expected, intent);
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock and is checked only after the condition fails, so a condition
        // that holds on the first idle returns at once; the 20 ms sleep gives background threads
        // time to post before the next idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so waitFor and the lambdas calling it need no
                // throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitForToast(String text) {
        // Only the latest toast is compared, so an older toast with the same text counts only
        // while nothing newer has been shown.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Sets the text without idling the looper; the click that follows does the idling.
     */
    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the phone and password into a fresh login screen and taps login. */
    protected LoginActivity submitLogin(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_login);
        return login;
    }

    /** Logs the sample account in through the login screen. */
    protected void login() {
        // Credentials expected to succeed against the sample data; the wait is on the
        // application's logged-in flag rather than on a screen change.
        submitLogin("13800000000", "123456");
        waitFor(() -> app().getUserHasLogin());
    }
}
