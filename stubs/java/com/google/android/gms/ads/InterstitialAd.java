package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ads SDK's interstitial (no ad service): a load reports onAdLoaded later on the
 * main looper, a show reports onAdClosed later, as when the user closes the ad.
 */
public class InterstitialAd {
    private final Handler _main = new Handler(Looper.getMainLooper());
    private AdListener _listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd(AdRequest request) {
        _main.post(() -> _listener.onAdLoaded());
    }

    public void show() {
        _main.post(() -> _listener.onAdClosed());
    }
}
