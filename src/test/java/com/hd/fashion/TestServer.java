package com.hd.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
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
