package com.tapjoy;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tapjoy SDK's connection (no service, no network): connecting makes the
 * instance, which logs the lifecycle calls under the tag "TapjoyConnect".
 */
public class TapjoyConnect {
    private static final String TAG = "TapjoyConnect";
    private static TapjoyConnect sInstance;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        Log.d(TAG, "connect " + appId);
        sInstance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public void appResume() {
        Log.d(TAG, "appResume");
    }

    public void appPause() {
        Log.d(TAG, "appPause");
    }
}
