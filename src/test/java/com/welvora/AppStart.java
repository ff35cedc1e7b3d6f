/*
 * Boots the app the way its launcher would, inside Robolectric and against an ApiServer serving
 * the sample JSON. The server's base URL goes into the welvora.api property before any activity is
 * built, so the app's network code reads it from the start. The launcher activity is resolved from
 * the package manager and set up. The main looper is then advanced until that activity starts
 * another, and that next activity is built from its intent, set up and named in the output.
 */
package com.welvora;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welvora.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The README's start: the app from its manifest's launcher, against the API stand-in. Not part of the tests. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Port 0 is passed so the server takes a free port, which getBaseUrl then reports.
        ApiServer server = new ApiServer(Paths.get("stubs/com/welvora/stub/api-data.json"), 0).start();
        System.setProperty("welvora.api", server.getBaseUrl());
        System.out.println("API stand-in at " + server.getBaseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welvora");
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + " and " + entry.getClass().getSimpleName());
        // At most 100 rounds, each running 100 ms of looper time and sleeping 20 ms of real time
        // so replies from background threads can post, which is about 10 s virtual and 2 s real in
        // all.
        for (int i = 0; i < 100 && shadowOf(entry).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Intent next = shadowOf(entry).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        System.out.println("After the splash: " + screen.getClass().getSimpleName());
        server.stop();
    }
}
