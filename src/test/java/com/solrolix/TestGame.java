/*
 * Helpers shared by the tests: a polling wait that also runs the main looper, and the store link
 * that Model.openGooglePlay builds from this game.
 */
package com.solrolix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

final class TestGame {
    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms, running the main looper between checks so that posted work can
        // complete.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String store(String appid, String place) {
        // The game's own package is the source, and place is "d" or "f".
        return "market://details?id=" + appid + "&referrer=utm_source%3Dcom.solrolix.piggy%26utm_medium%3D" + place;
    }
}
