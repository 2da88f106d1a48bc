package com.tapjoy;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Tapjoy SDK (no service): connecting makes the instance, which logs its calls. */
public class TapjoyConnect {
    private static TapjoyConnect sInstance;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        sInstance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public void appResume() {
        Log.d("TapjoyConnect", "appResume");
    }

    public void appPause() {
        Log.d("TapjoyConnect", "appPause");
    }
}
