package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view (no ad service, no network): a grey box of the banner's
 * size that logs its lifecycle calls under the tag "AdView".
 */
public class AdView extends View {
    private static final String TAG = "AdView";
    private AdSize _adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        _adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(_adSize.widthDp * density), Math.round(_adSize.heightDp * density));
    }
}
