package com.renvinex.thbmmbod;

import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.renvinex.utils.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.Callable;

import app.stub.ApiServer;
import app.ui.models.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in on a free loopback port with AppConfig pointed at it,
 * and AppConfig's state (static, so shared by the tests of one run) back at its defaults.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Activities of earlier tests stay in AppCompat's static list, and a night mode change
        // would recreate them too.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // So are their subscriptions on the bus: each test starts with a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = new ApiServer(0, null);
        server.start();
        AppConfig.serverUrl = server.getUrl();
        AppConfig.session = new User();
        AppConfig.isLoggedIn = false;
        AppConfig.isOnline = false;
        AppConfig.isAppUpdate = false;
        AppConfig.appUpdateVersion = "";
        AppConfig.songQueue.clear();
        AppConfig.playingIndex = 0;
        AppConfig.cacheKey = "";
        AppConfig.queueEnabled = true;
        AppConfig.downloadEnabled = true;
        AppConfig.youtubeEnabled = true;
        MainActivity.sessionCounter = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until condition holds (background tasks post their results there). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
