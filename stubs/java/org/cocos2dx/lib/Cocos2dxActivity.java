package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity, not the engine: no renderer. It loads the game's
 * native library (the stand-in in stubs/native) and gives the game an empty FrameLayout as its
 * content view, in which the Java side adds its views.
 */
public class Cocos2dxActivity extends Activity {
    // the running game, which the native stand-in finishes when the game exits
    private static Cocos2dxActivity sRunning;
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
        sRunning = this;
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }
}
