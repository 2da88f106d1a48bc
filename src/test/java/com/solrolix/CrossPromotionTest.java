/*
 * Drives CrossPromotionUtil and Model against a CrossPromotionServer that serves stubs/promo,
 * whose list starts with com.example.jumper and then com.example.racer. Tests wait through
 * TestGame.waitFor for the HTTP thread's downloads, click views by id, and check the started store
 * intents and the stats the server received. The last test also covers the preferences copy, which
 * serves a later start with the server stopped.
 */
package com.solrolix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.solrolix.crosspromotion.CrossPromotionUtil;
import com.solrolix.crosspromotion.Model;
import com.solrolix.piggy.R;
import com.solrolix.stickcross.AppActivity;

import org.cocos2dx.lib.GameConsole;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.CrossPromotionServer;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    private CrossPromotionServer server;
    private AppActivity game;

    /**
     * Dismissing after each test stops an overlay from outliving it. server stays null in tests
     * that never start it.
     */
    @After
    public void tearDown() {
        CrossPromotionUtil.dismiss();
        if (server != null) {
            server.stop();
        }
    }

    private void startWithApps() throws Exception {
        server = GameConsole.server();
        game = GameConsole.start();
        // getDisplayAppItem turns non-null only once the list is published and at least one image
        // is on disk, so both downloads have finished here.
        TestGame.waitFor(() -> Model.getDisplayAppItem() != null);
    }

    /**
     * Reads the bitmap's own width, so the loaded image can be told apart from a layout-drawn
     * placeholder.
     */
    private int shownImageWidth() {
        return ((BitmapDrawable) ((ImageView) game.findViewById(R.id.img_content)).getDrawable()).getBitmap().getWidth();
    }

    private void click(int id) {
        game.findViewById(id).performClick();
    }

    /**
     * Each event is expected with appid com.example.jumper and from com.solrolix.piggy, in the
     * given order. The wait lasts until at least that many stats arrive, and the whole list is
     * then compared, so an extra report fails. For example, ("displayDialog", "clickDialog")
     * expects exactly two entries.
     */
    private void assertStats(String... events) throws Exception {
        List<String> expected = new ArrayList<>();
        for (String event : events) {
            expected.add("event=" + event + "&appid=com.example.jumper&from=com.solrolix.piggy");
        }
        TestGame.waitFor(() -> server.stats.size() >= expected.size());
        assertEquals(expected, server.stats);
    }

    @Test
    public void dialogPromotesTheFirstAppThenClosesOrExits() throws Exception {
        startWithApps();
        assertEquals(1, CrossPromotionUtil.displayDialog());
        assertEquals(100, shownImageWidth()); // the app's image, not the layout's
        click(R.id.img_content);
        // Clicking the image opens the store with place "d" and closes the overlay.
        assertEquals(TestGame.store("com.example.jumper", "d"), shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(0, CrossPromotionUtil.isDisplaying());
        assertStats("displayDialog", "clickDialog");

        CrossPromotionUtil.displayDialog();
        click(R.id.btn_url);
        assertEquals(TestGame.store("com.example.jumper", "d"), shadowOf(game).getNextStartedActivity().getDataString());
        CrossPromotionUtil.displayDialog();
        // Closing removes the dialog's views from the activity, which is why btn_close is no
        // longer found.
        click(R.id.btn_close);
        assertNull(game.findViewById(R.id.btn_close));
        assertEquals(0, CrossPromotionUtil.isDisplaying());
        CrossPromotionUtil.displayDialog();
        // The exit button finishes the game itself.
        click(R.id.btn_exit);
        assertTrue(game.isFinishing());
    }

    @Test
    public void withNoAppTheDialogAsksToRateUntilClicked() {
        // No server is started here, so no app is available: the full screen refuses with 0, and
        // the dialog falls back to asking for a rating with the game's own image.
        game = GameConsole.start();
        assertEquals(0, CrossPromotionUtil.displayFullScreen());
        assertEquals(1, CrossPromotionUtil.displayDialog());
        assertEquals(R.drawable.button_rate, shadowOf(game.findViewById(R.id.btn_url).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.featured_frame_rate,
                shadowOf(((ImageView) game.findViewById(R.id.imgv_title)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.self, shadowOf(((ImageView) game.findViewById(R.id.img_content)).getDrawable()).getCreatedFromResId());
        // Closing does not stop the rating request; only clicking the rate button does, after
        // which displayDialog returns 0.
        click(R.id.btn_close);
        assertEquals(1, CrossPromotionUtil.displayDialog());
        click(R.id.btn_url);
        assertEquals(TestGame.store("com.solrolix.piggy", "d"), shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(0, CrossPromotionUtil.displayDialog());
    }

    @Test
    public void dismissRemovesTheOverlay() {
        game = GameConsole.start();
        CrossPromotionUtil.displayDialog();
        assertEquals(1, CrossPromotionUtil.isDisplaying());
        CrossPromotionUtil.dismiss();
        assertEquals(0, CrossPromotionUtil.isDisplaying());
        assertNull(game.findViewById(R.id.btn_url));
    }

    @Test
    public void fullScreenFitsANarrowScreenAndReports() throws Exception {
        startWithApps();
        assertEquals(1, CrossPromotionUtil.displayFullScreen());
        // Lets the layout pass run, so the sizes below are measured.
        shadowOf(Looper.getMainLooper()).idle();
        View box = game.findViewById(R.id.fl_container);
        // On the default narrow screen the width follows the parent and the height is round(width
        // * 0.6); for example, 320 wide gives 192 high.
        assertEquals(((View) box.getParent()).getWidth(), box.getWidth());
        assertEquals(Math.round(box.getWidth() * 0.6f), box.getHeight());
        assertEquals(100, shownImageWidth());
        click(R.id.img_content);
        assertEquals(TestGame.store("com.example.jumper", "f"), shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(0, CrossPromotionUtil.isDisplaying());
        assertStats("displayFullScreen", "clickFullScreen");
        CrossPromotionUtil.displayFullScreen();
        click(R.id.btn_close);
        assertEquals(0, CrossPromotionUtil.isDisplaying());
    }

    @Test
    public void fullScreenKeepsItsSizingOnAWideScreen() throws Exception {
        // At 800x400dp the height follows the parent instead, and the width is round(height /
        // 0.6); for example, 400 high gives 667 wide.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp");
        startWithApps();
        shadowOf(Looper.getMainLooper()).idle();
        CrossPromotionUtil.displayFullScreen();
        shadowOf(Looper.getMainLooper()).idle();
        View box = game.findViewById(R.id.fl_container);
        assertEquals(((View) box.getParent()).getHeight(), box.getHeight());
        assertEquals(Math.round(box.getHeight() / 0.6f), box.getWidth());
    }

    @Test
    public void dataIsFetchedStoredAndServesLaterStartsOffline() throws Exception {
        startWithApps();
        Model.AppItem first = Model.getDisplayAppItem();
        assertEquals("com.example.jumper", first.appid);
        // The stored image must match the file the server sent.
        assertArrayEquals(Files.readAllBytes(new File("stubs/promo/com.example.jumper.png").toPath()),
                Files.readAllBytes(new File(Model.getSaveFilePath(first.md5)).toPath()));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.jumper";
        // Once jumper counts as installed, racer becomes the display item. The wait also covers
        // racer's image, which may still be downloading.
        shadowOf(game.getPackageManager()).installPackage(installed);
        TestGame.waitFor(() -> Model.getDisplayAppItem().appid.equals("com.example.racer"));

        // With the server stopped and _items emptied, a new start can only get racer from the
        // preferences copy. jumper is still installed, so racer is chosen.
        server.stop();
        server = null;
        Field items = Model.class.getDeclaredField("_items"); // as in a new process
        items.setAccessible(true);
        items.set(null, new ArrayList<Model.AppItem>());
        GameConsole.start();
        Model.AppItem second = Model.getDisplayAppItem();
        assertEquals("com.example.racer", second.appid);
        // Without racer's image no candidate is left, so the result is null.
        new File(Model.getSaveFilePath(second.md5)).delete();
        assertNull(Model.getDisplayAppItem());
    }
}
