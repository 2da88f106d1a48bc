package com.solrolix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrolix.piggy.R;
import com.solrolix.stickcross.AppActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import server.CrossPromotionServer;

/** Starts the game as its tests need it: the server stand-in on stubs/promo, AppActivity. */
final class TestGame {
    private TestGame() {
    }

    /** The cross-promotion server stand-in, on the port that the app's setting names. */
    static CrossPromotionServer startServer() throws IOException {
        String url = RuntimeEnvironment.getApplication().getString(R.string.cp_server);
        CrossPromotionServer server = new CrossPromotionServer(URI.create(url).getPort(), new File("stubs/promo"));
        server.start();
        return server;
    }

    static ActivityController<AppActivity> start() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
