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
import android.view.View;
import android.view.WindowManager;

import com.solrolix.ad.AdUtil;
import com.solrolix.piggy.R;
import com.solrolix.stickcross.AppActivity;
import com.tapjoy.TapjoyConnect;

import org.cocos2dx.lib.GameConsole;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsUpAdsTapjoyAndFullScreen() {
        ActivityController<AppActivity> controller = TestGame.start();
        AppActivity game = controller.get();

        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View banner = GameConsole.findBanner(game.getWindow().getDecorView());
        assertNotNull("banner added", banner);
        assertEquals(View.GONE, ((View) banner.getParent()).getVisibility());
        assertEquals("interstitial loaded", 1, AdUtil.isFullScreenAdReady());
        assertNotNull("Tapjoy connected", TapjoyConnect.getTapjoyConnectInstance());
        assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(l -> l.msg.equals("resume")));
        assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").stream().anyMatch(l -> l.msg.equals("appResume")));

        View decor = game.getWindow().getDecorView();
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertNotEquals("bars hidden again on focus", 0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        controller.pause();
        assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(l -> l.msg.equals("pause")));
        assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").stream().anyMatch(l -> l.msg.equals("appPause")));
    }

    @Test
    public void shareCopiesTheImageAndSendsTheScore() throws Exception {
        AppActivity game = TestGame.start().get();

        AppActivity.onShare(1234);

        File copy = new File(Environment.getExternalStorageDirectory(), "pbh_self.jpg");
        try (InputStream self = game.getResources().openRawResource(R.drawable.self)) {
            assertArrayEquals(self.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Intent send = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertEquals(game.getString(R.string.recommend_content, "1234", game.getString(R.string.app_name), "com.solrolix.piggy"),
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rateMeOpensThisAppsStorePage() {
        AppActivity game = TestGame.start().get();

        AppActivity.rateMe();

        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.solrolix.piggy&referrer=utm_source%3Dcom.solrolix.piggy%26utm_medium%3Dd",
                view.getDataString());
    }

    @Test
    public void helpShowsTheHelpText() {
        AppActivity game = TestGame.start().get();

        AppActivity.onHelp();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(game.getString(R.string.help), shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }
}
