package com.solrolix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrolix.piggy.R;
import com.solrolix.stickcross.AppActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.util.function.BooleanSupplier;

import server.CrossPromotionServer;

final class TestGame {
    /** The cross-promotion server stand-in on stubs/promo, at the app's setting. */
    static CrossPromotionServer server() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.cp_server);
        return new CrossPromotionServer(URI.create(url).getPort(), new File("stubs/promo"));
    }

    static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String store(String appid, String place) {
        return "market://details?id=" + appid + "&referrer=utm_source%3Dcom.solrolix.piggy%26utm_medium%3D" + place;
    }
}
