/*
 * Robolectric checks of AppActivity: start-up, the interstitial's pacing, sharing, rating and
 * help. Each test builds a fresh activity through GameConsole.start or Robolectric.buildActivity.
 * It reads the effects from the window, the started intents, the latest dialog, or log lines
 * counted by logged.
 */
package com.solrolix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.solrolix.ad.AdUtil;
import com.solrolix.piggy.R;
import com.solrolix.stickcross.AppActivity;
import com.tapjoy.TapjoyConnect;

import org.cocos2dx.lib.GameConsole;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Counts the log lines under tag whose message begins with start. The tests use it to check
     * that a call happened exactly once.
     */
    private static long logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    @Test
    public void startSetsUpAdsTapjoyAndFullScreen() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity game = controller.get();
        // setup runs create, start and resume, so everything done on resume is already in place
        // here.
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The banner's container starts out hidden until the game asks for it.
        assertEquals(View.GONE, ((View) GameConsole.findBanner(game.getWindow().getDecorView()).getParent()).getVisibility());
        assertEquals(1, AdUtil.isFullScreenAdReady());
        assertNotNull(TapjoyConnect.getTapjoyConnectInstance());
        // A product of two counts is 1 only when each count is 1. For example, two resumes times
        // one appResume gives 2 and fails.
        assertEquals(1, logged("AdView", "resume") * logged("TapjoyConnect", "appResume"));
        View decor = game.getWindow().getDecorView();
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The flags are cleared to check that gaining focus applies the immersive flags again.
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        controller.pause();
        assertEquals(1, logged("AdView", "pause") * logged("TapjoyConnect", "appPause"));
    }

    @Test
    public void interstitialShowsOnceAnIntervalAndReloads() {
        GameConsole.start();
        AdUtil.displayFullScreen();
        assertEquals(1, logged("AdUtil", "displayFullScreen show"));
        // Runs one queued main-looper task. After it, no interstitial is ready, which the next
        // line checks.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the user closes the ad
        assertEquals(0, AdUtil.isFullScreenAdReady());
        // While no ad is ready, the call loads a new one instead of showing. idle then lets the
        // load complete.
        AdUtil.displayFullScreen();
        assertEquals(1, logged("AdUtil", "displayFullScreen loadAd"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AdUtil.isFullScreenAdReady());
        // The ad is ready again, but under three minutes have passed since the first show. The
        // call is refused, so the show count stays at 1.
        AdUtil.displayFullScreen();
        assertEquals(1, logged("AdUtil", "displayFullScreen false, interval must > 3min, only passed 0min"));
        assertEquals(1, logged("AdUtil", "displayFullScreen show"));
    }

    @Test
    public void shareCopiesTheImageAndSendsTheScore() throws Exception {
        AppActivity game = GameConsole.start();
        // The score 1234 must reach the text as the string "1234", next to the app name and
        // package.
        AppActivity.onShare(1234);
        File copy = new File(Environment.getExternalStorageDirectory(), "pbh_self.jpg");
        // The shared file must be a byte-for-byte copy of the self drawable.
        assertArrayEquals(game.getResources().openRawResource(R.drawable.self).readAllBytes(), Files.readAllBytes(copy.toPath()));
        Intent send = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertEquals(game.getString(R.string.recommend_content, "1234", game.getString(R.string.app_name), "com.solrolix.piggy"),
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rateMeOpensThisAppsStorePage() {
        AppActivity game = GameConsole.start();
        AppActivity.rateMe();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Rating uses the same store link as the dialog: the own package, with place "d".
        assertEquals(TestGame.store("com.solrolix.piggy", "d"), view.getDataString());
    }

    @Test
    public void helpShowsTheHelpText() {
        AppActivity game = GameConsole.start();
        AppActivity.onHelp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(game.getString(R.string.help), shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }
}
