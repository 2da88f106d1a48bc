package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.solrolix.crosspromotion.CrossPromotionUtil;
import com.solrolix.piggy.R;
import com.solrolix.stickcross.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;

import server.CrossPromotionServer;

/**
 * Stand-in for the game's C++ side, for the README's start command; not a test. It starts the
 * cross-promotion server stand-in on stubs/promo and AppActivity under Robolectric, then takes one
 * call a line from the console as the engine would make it ("AdUtil.display 1",
 * "CrossPromotionUtil.displayDialog", "AppActivity.onShare 42"), "click <view id>" for a tap on the
 * overlay, "wait" to let the downloads run, or "quit"; after each it prints what the call returned
 * and what the game shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    private static final String[] CLASSES = {"com.solrolix.ad.AdUtil",
            "com.solrolix.crosspromotion.CrossPromotionUtil", "com.solrolix.stickcross.AppActivity"};

    @Test
    public void run() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.cp_server);
        CrossPromotionServer server = new CrossPromotionServer(URI.create(url).getPort(), new File("stubs/promo"));
        server.start();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("game started; one call a line, e.g. AdUtil.display 1, CrossPromotionUtil.displayDialog,"
                + " click btn_url, wait, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!game.isFinishing() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("wait")) {
                    Thread.sleep(2000);
                } else if (words[0].equals("click")) {
                    game.findViewById(R.id.class.getField(words[1]).getInt(null)).performClick();
                } else if (!words[0].isEmpty()) {
                    System.out.println("returned " + call(words));
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            describe(game);
        }
        server.stop();
    }

    private static Object call(String[] words) throws Exception {
        for (String name : CLASSES) {
            if (!name.endsWith("." + words[0].substring(0, words[0].indexOf('.')))) {
                continue;
            }
            for (Method method : Class.forName(name).getMethods()) {
                if (method.getName().equals(words[0].substring(words[0].indexOf('.') + 1))) {
                    return method.getParameterCount() == 0 ? method.invoke(null)
                            : method.invoke(null, Integer.parseInt(words[1]));
                }
            }
        }
        throw new NoSuchMethodException(words[0]);
    }

    private static void describe(AppActivity game) {
        if (game.isFinishing()) {
            System.out.println("the game has ended");
        }
        AdView banner = findBanner(game.getWindow().getDecorView());
        if (banner != null) {
            View box = (View) banner.getParent();
            boolean centre = ((RelativeLayout.LayoutParams) box.getLayoutParams())
                    .getRule(RelativeLayout.CENTER_HORIZONTAL) != 0;
            System.out.println("banner: " + (box.getVisibility() != View.VISIBLE ? "hidden"
                    : centre ? "bottom centre" : "bottom left"));
        }
        if (CrossPromotionUtil.isDisplaying() == 1) {
            System.out.println("overlay: " + (game.findViewById(R.id.btn_url) != null ? "cp_dialog" : "cp_fullscreen"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        Intent intent;
        while ((intent = shadowOf(game).getNextStartedActivity()) != null) {
            System.out.println("started: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getExtras());
        }
    }

    /** The banner that AdUtil added under view, or null. */
    public static AdView findBanner(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView banner = findBanner(((ViewGroup) view).getChildAt(i));
                if (banner != null) {
                    return banner;
                }
            }
        }
        return null;
    }
}
