/*
 * Shows a banner ad and an interstitial ad inside a host activity, using only static state, so
 * callers never hold an instance. setAdUnitId, setInterstitialAdUnitId and
 * setFullAdDisplayInterval should be called before init, which reads the ad unit ids once to build
 * the banner view tree and start loading both ads. init does nothing unless the native
 * nShouldDisplayAd check returns true, and hide, display, isFullScreenAdReady and
 * displayFullScreen return early while _init is false. View changes and ad loads are posted to the
 * activity's UI thread, and the interstitial listener keeps _fullAdLoadSuccess current so the
 * full-screen calls know whether an ad can be shown.
 */
package com.solrolix.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdUtil {
    private static final String TAG = "AdUtil";
    private static String _adUnitId;
    private static String _interstitialAdUnitId;
    private static AdView _adView;
    private static InterstitialAd _interstitial;
    private static boolean _fullAdLoadSuccess = false;
    /**
     * Minimum gap between interstitial shows in milliseconds: 1000 * 60 * 5 = 300000, five
     * minutes, until setFullAdDisplayInterval replaces it.
     */
    private static long _fullAdInterval = 1000 * 60 * 5;
    /**
     * Wall-clock time of the last interstitial show; 0 means none yet, so with the default
     * interval the first ready ad passes the check.
     */
    private static long _lastShowFullAdTime = 0;
    private static Activity _context;
    /**
     * Inner wrapper that holds the banner; hide and display change only its visibility and layout
     * params.
     */
    private static RelativeLayout _layout;
	/**
	 * Set only when init gets past the native check; the public calls below return early while it
	 * is false.
	 */
	private static boolean _init = false;
    
    public static void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public static void setFullAdDisplayInterval(long timeInMillSec) {
        _fullAdInterval = timeInMillSec;
    }

    public static void setInterstitialAdUnitId(String interstitialAdUnitId) {
        _interstitialAdUnitId = interstitialAdUnitId;
    }

    public static void init(Activity context, final FrameLayout layout) {
        // If the native check declines, nothing is stored, so _init stays false and every guarded
        // call does nothing.
        boolean shouldDisplayAd = nShouldDisplayAd();
        if (!shouldDisplayAd) {
            Log.d(TAG, "Ad disabled! nShouldDisplayAd = false");
            return;
        }

        _context = context;
		_init = true;

		// The banner sits in a wrap-content RelativeLayout pinned to the bottom-left, inside a
		// full-size RelativeLayout added to the caller's FrameLayout, so the alignment rules have
		// a full-screen parent to act on.
		RelativeLayout rlayout = new RelativeLayout(_context);
        RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams (
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlayout.setLayoutParams(params);

		RelativeLayout rlayoutContainer = new RelativeLayout(_context);
        RelativeLayout.LayoutParams  containerParams = new RelativeLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rlayoutContainer.setLayoutParams(containerParams);

		rlayoutContainer.addView(rlayout);
		layout.addView(rlayoutContainer);

		_layout = rlayout;

        _adView = new AdView(_context);
        _adView.setAdUnitId(_adUnitId);
        _adView.setAdSize(AdSize.BANNER);
		_layout.addView(_adView);
		// The banner starts loading right away but stays hidden until display() is called.
		_layout.setVisibility(RelativeLayout.GONE);
        
        AdRequest adRequest = new AdRequest.Builder().build();
        _adView.loadAd(adRequest);

        // Reset so a repeated init starts with no ready interstitial and no show history.
        _fullAdLoadSuccess = false;
        _lastShowFullAdTime = 0;

        _interstitial = new InterstitialAd(_context);
        _interstitial.setAdUnitId(_interstitialAdUnitId);
        AdRequest adRequestForFull = new AdRequest.Builder().build();
        _interstitial.loadAd(adRequestForFull);

        _interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "on fullScreen AdLoaded");
                // Marks the interstitial as showable for displayFullScreen and
                // isFullScreenAdReady.
                _fullAdLoadSuccess = true;
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "on fullScreen AdClosed");
                // The flag drops so the closed ad is not reported ready, and a fresh request is
                // posted to the UI thread so the next one can load.
                _fullAdLoadSuccess = false;
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "fullScreen loadAd");
                        _interstitial.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        });

		Log.d(TAG, "Ad init ok!");
    }

    public static void hide() {
        Log.d(TAG, "hide");
        
		if (_init == false) {
			return;
		}

        if (_context == null) {
            return;
        }

        // Posted through runOnUiThread so the view is touched only on the UI thread, whichever
        // thread calls hide.
        _context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_layout != null) {
                    Log.d(TAG, "hide setVisibility GONE");
					_layout.setVisibility(RelativeLayout.GONE);
				}
			}
		});  
	}

	public static void display(final int posIndex) {
        Log.d(TAG, "display, posIndex=" + posIndex);
		if (_init == false) {
			return;
		}

        _context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_layout != null) {
					RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// posIndex 1 centres the banner at the bottom; any other value, such as 0,
					// keeps it at the bottom-left as init placed it.
					switch (posIndex) {
					case 1:
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						break;
					default:
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						break;
					}

					// New params replace the ones set in init, and requestLayout makes the parent
					// re-measure with the new alignment before the wrapper becomes visible.
					_layout.setLayoutParams(params);
					_layout.requestLayout();
					_layout.setVisibility(RelativeLayout.VISIBLE);
                    Log.d(TAG, "display, setVisibility VISIBLE");
				}
			}
		});  
	}

	/**
	 * Returns 1 only when init succeeded and the listener has reported a loaded ad that has not
	 * been closed since; otherwise returns 0.
	 */
	public static int isFullScreenAdReady() {
        Log.d(TAG, "isFullScreenAdReady " + (_init && _fullAdLoadSuccess));
		if (_init == false) {
			return 0;
		}
		return _fullAdLoadSuccess ? 1 : 0;
	}

    public static void displayFullScreen() {
        Log.d(TAG, "displayFullScreen");
        if (_init == false) {
            return;
        }

        // 如果全屏广告加载成功，获得当前时间，判段是否显示过，如果超过显示间隔没有显示过，就显示全屏广告
        if (_fullAdLoadSuccess) {
            long curTime = System.currentTimeMillis();

            // Example with the default 300000 ms: after a show at T, a call at T + 200000 fails
            // the check and logs 3 min passed (integer division), while a call at T + 300001 shows
            // the ad.
            if (curTime - _lastShowFullAdTime > _fullAdInterval) {
                _context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "displayFullScreen show");
                        _interstitial.show();
                    }
                });
                // The time is recorded on the calling thread as soon as the show is posted, so a
                // second call straight after is already throttled.
                _lastShowFullAdTime = curTime;
            } else {
                Log.d(TAG, "displayFullScreen false, interval must > " + _fullAdInterval/1000/60 + "min, only passed " + (curTime - _lastShowFullAdTime)/1000/60 + "min");
            }
        } else {
            //如果全屏广告加载未成功，尝试再次去加载，等待下次显示
            _fullAdLoadSuccess = false;
            // The reload is posted to the UI thread; the listener sets _fullAdLoadSuccess when it
            // completes, so a later call can show the ad.
            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "displayFullScreen loadAd");
                    _interstitial.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    /**
     * Passes activity lifecycle events on to the banner; does nothing before init has created it.
     */
    public static void onResume() {
        if (_adView != null) {
            _adView.resume();
        }
    }

    public static void onPause() {
        if (_adView != null) {
            _adView.pause();
        }
    }

    /**
     * Native check consulted by init; returning false leaves all ads disabled.
     */
    public static native boolean nShouldDisplayAd();
}
