/*
 * Sends INSTALL_REFERRER broadcasts to the application before and after the game starts, and
 * checks which install events reach the server. The referrer sent before start must arrive once
 * the game starts.
 */
package com.solrolix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.GameConsole;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.CrossPromotionServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private static void broadcast(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Runs the main looper so the broadcast is delivered before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerReachesTheServerBeforeOrAfterInit() throws Exception {
        CrossPromotionServer server = GameConsole.server();
        broadcast("utm_source=a&utm_medium=d"); // before the game starts: held
        GameConsole.start();
        // The expected list below has no entry for this empty referrer.
        broadcast("");
        broadcast("utm_source=b");
        TestGame.waitFor(() -> server.stats.size() >= 2);
        // Each referrer is URL-encoded whole: utm_source=a&utm_medium=d becomes
        // utm_source%3Da%26utm_medium%3Dd.
        assertEquals(Arrays.asList("event=install&referrer=utm_source%3Da%26utm_medium%3Dd&from=com.solrolix.piggy",
                "event=install&referrer=utm_source%3Db&from=com.solrolix.piggy"), server.stats);
        server.stop();
    }
}
