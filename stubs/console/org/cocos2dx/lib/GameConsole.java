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
 * Stand-in for the game's C++ side, for the README's start command (not a test): starts the
 * cross-promotion server stand-in on stubs/promo and AppActivity under Robolectric, then makes one
 * call a line from the console ("AdUtil.display 1", "AppActivity.onShare 42"), or "click <view id>",
 * "wait" (for downloads), "quit", and prints what it returned and what the game shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    @Test
    public void run() throws Exception {
        CrossPromotionServer server = server();
        AppActivity game = start();
        System.out.println("game started: one call a line, e.g. CrossPromotionUtil.displayDialog, click btn_url, wait, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!game.isFinishing() && (line = in.readLine()) != null && !line.equals("quit")) {
            String[] words = line.trim().split("[ .]+");
            try {
                if (words[0].equals("wait")) {
                    Thread.sleep(2000);
                } else if (words[0].equals("click")) {
                    game.findViewById(R.id.class.getField(words[1]).getInt(null)).performClick();
                } else {
                    for (String pkg : new String[] {"ad", "crosspromotion", "stickcross"}) {
                        try {
                            for (Method method : Class.forName("com.solrolix." + pkg + "." + words[0]).getMethods()) {
                                if (method.getName().equals(words[1])) {
                                    System.out.println("returned " + (words.length == 2 ? method.invoke(null)
                                            : method.invoke(null, Integer.parseInt(words[2]))));
                                }
                            }
                        } catch (ClassNotFoundException e) {
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            View banner = findBanner(game.getWindow().getDecorView());
            View box = (View) banner.getParent();
            boolean centre = ((RelativeLayout.LayoutParams) box.getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL) != 0;
            System.out.println("banner: " + (box.getVisibility() != View.VISIBLE ? "hidden" : centre ? "bottom centre" : "bottom left"));
            if (CrossPromotionUtil.isDisplaying() == 1) {
                System.out.println("overlay: " + (game.findViewById(R.id.btn_url) != null ? "cp_dialog" : "cp_fullscreen"));
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
            for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getExtras());
            }
        }
        System.out.println(game.isFinishing() ? "the game has ended" : "quit");
        server.stop();
    }

    /** The cross-promotion server stand-in on stubs/promo, at the app's setting. */
    public static CrossPromotionServer server() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.cp_server);
        return new CrossPromotionServer(URI.create(url).getPort(), new File("stubs/promo"));
    }

    public static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The banner that AdUtil added under view, or null. */
    public static AdView findBanner(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdView banner = findBanner(((ViewGroup) view).getChildAt(i));
            if (banner != null) {
                return banner;
            }
        }
        return null;
    }
}
