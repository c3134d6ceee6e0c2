package com.hd.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.api.ApiRequests;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * The app's stub server for the tests that fetch (a server that ./run started serves the same
 * data), and a wait that lets the main looper deliver the answers.
 */
public class TestServer {
    private static boolean started;

    public static void start() {
        if (!started) {
            try {
                ApiServer.start(8710, Paths.get("stubs/server/data"));
            } catch (IOException alreadyRunning) {
                // ./run's server answers instead.
            }
            started = true;
        }
    }

    /**
     * Points the app's requests at another base URL; null reads the one of its resource again.
     */
    public static void setBaseUrl(String url) throws ReflectiveOperationException {
        Field baseUrl = ApiRequests.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        baseUrl.set(null, url);
    }

    /**
     * The home screen as a user opens it, with the pictures allowed, once it has the app data.
     */
    public static SplashActivity home() throws InterruptedException {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> !AppUtils.getString(home, "meta_data", "").isEmpty());
        return home;
    }

    /**
     * Taps a home button and returns the intent of the screen it opens.
     */
    public static Intent tapToOpen(SplashActivity home, int buttonId) throws InterruptedException {
        home.findViewById(buttonId).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds (ten
     * seconds at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Lets the pending transactions, tasks, loads and ads run.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
