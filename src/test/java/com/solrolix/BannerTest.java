/*
 * Checks AdUtil's banner: calls made before the game starts have no effect, then display(1) and
 * display(2) set the container's layout rules and hide() hides it.
 */
package com.solrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.RelativeLayout;

import com.solrolix.ad.AdUtil;

import org.cocos2dx.lib.GameConsole;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Test
    public void bannerMovesAndHidesOnceInitialised() {
        AdUtil.display(1); // before init: nothing happens
        AdUtil.hide();
        AdUtil.displayFullScreen();
        assertEquals(0, AdUtil.isFullScreenAdReady());

        View box = (View) GameConsole.findBanner(GameConsole.start().getWindow().getDecorView()).getParent();
        AdUtil.display(1);
        assertEquals(View.VISIBLE, box.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) box.getLayoutParams()).getRules();
        // A nonzero product means both rules are set: centred at the bottom.
        assertNotEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL] * rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        AdUtil.display(2);
        rules = ((RelativeLayout.LayoutParams) box.getLayoutParams()).getRules();
        // Place 2 drops the centring and aligns the container to the bottom left.
        assertEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertNotEquals(0, rules[RelativeLayout.ALIGN_PARENT_LEFT] * rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        AdUtil.hide();
        assertEquals(View.GONE, box.getVisibility());
    }
}
