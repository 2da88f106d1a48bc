package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ads SDK's interstitial (no ad service, no network). A load reports onAdLoaded
 * later on the main looper; a show reports onAdClosed later, as when the user closes the ad.
 */
public class InterstitialAd {
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private AdListener _listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd(AdRequest request) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_listener != null) {
                    _listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_listener != null) {
                    _listener.onAdClosed();
                }
            }
        });
    }
}
