/*
 * Shows a cross-promotion dialog or full-screen panel over the game's FrameLayout, advertising an
 * app chosen by Model or, for the dialog when Model has none, asking the player to rate this app.
 * init runs only if the native nShouldDisplayCrossPromotion check passes; it creates one
 * SimpleHttpThread, hands it to Model, Statistic and InstallReferrerStatistic, and loads cached
 * data before requesting fresh data. displayDialog and displayFullScreen pick the item on the
 * calling thread, then post view inflation and click wiring to the UI thread, while dismiss and
 * the close buttons remove the view. The static _displaying flag and _view reference are shared by
 * all these paths, so only one panel is shown at a time.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;
import com.solrolix.view.RatioFrameLayout;
import com.solrolix.view.RatioImageView;

import java.io.File;

public class CrossPromotionUtil {
    private static final String TAG = "CrossPromotion";
    /**
     * Set only after the native check passes; both display methods return 0 while it is false.
     */
    private static boolean _init = false;
    private static Activity _context;
    private static FrameLayout _frameLayout;
    /**
     * The panel view currently attached to the frame, or null when nothing is shown.
     */
    private static View _view;
    private static SimpleHttpThread _httpThread;
    /**
     * Set on the UI thread when a panel is inflated, and cleared by dismiss or a close button;
     * both display methods refuse a second panel while it is true.
     */
    private static boolean _displaying = false;
    /**
     * Drawable id for this app's own picture in the rate prompt; -1, or any value not above 0,
     * leaves the layout's default image.
     */
    private static int _selfImageResId = -1;
    public native static boolean nShouldDisplayCrossPromotion();
    public native static void nOnExitGame();
    

    public static void init(Activity context, final FrameLayout frameLayout, final int selfImageResId) {
        // Without the native go-ahead nothing is stored, so _init stays false and both display
        // methods return 0.
        boolean shouldDisplay = nShouldDisplayCrossPromotion();
        if (!shouldDisplay) {
            Log.d(TAG, "CrossPromotion disabled! nShouldDisplayCrossPromotion = false");
            return;
        }

        _context = context;
        _init = true;
		_frameLayout = frameLayout;
        _selfImageResId = selfImageResId;

        // One HTTP thread is created and initialised here, then shared by Model, Statistic and
        // InstallReferrerStatistic.
        _httpThread = new SimpleHttpThread();
        _httpThread.init();

        Log.d(TAG, "CrossPromotion init! my packageName = " + _context.getPackageName());

        Model.init(context, _httpThread);

        // start init data here
        Model.loadCacheData();
        Model.requestData();
	
		Statistic.init(context, _httpThread);
		InstallReferrerStatistic.init(context, _httpThread);
    }

	/**
	 * Acts only while a panel is shown; on the UI thread it detaches _view from whatever parent
	 * holds it, then clears the flag.
	 */
	public static void dismiss() {
		if (true == _displaying) {
			_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    if (_view != null) {
                        ViewManager vManager = (ViewManager)_view.getParent();
                        if (vManager != null){
                            vManager.removeView(_view);
                        }    
                    }
                    Log.d(TAG, "dismiss");
					_view = null;
					_displaying = false;
				}
			});  
		}
	}

    /**
     * Reports the flag as 1 or 0 rather than as a boolean.
     */
    public static int isDisplaying() {
        return _displaying ? 1 : 0;
    }

	/**
	 * Returns 1 once the dialog work is posted, not once it is visible; returns 0 if a panel is
	 * already up, init did not run, or the rate prompt was already clicked.
	 */
	public static int displayDialog() {
		int result = 0;
		if (true == _displaying)	{
			return result;
		}

        Log.d(TAG, "displayDialog");
		if (_init == false) {
			return result;
		}

        final Model.AppItem item = Model.getDisplayAppItem();
        // A null item means Model had nothing to promote, so the dialog becomes a rate prompt that
        // points to this app's own package.
        final boolean rateMe = (item == null);
        if (rateMe) {
            Log.d(TAG, "displayDialog rateMe, none valid items or all installed!");
        }

        if (rateMe) {
            SharedPreferences myPreference = _context.getSharedPreferences("crosspromotion", _context.MODE_PRIVATE);
            // ratedMe in the private crosspromotion preferences is written only when the URL
            // button or the image is clicked, so closing the prompt lets it appear again on a
            // later call.
            if (myPreference.getBoolean("ratedMe", false) == true) {
                Log.d(TAG, "displayDialog rateMe, already rated, never display again!");
                return result;
            } else {
                Log.d(TAG, "displayDialog rateMe the first time!");
            }
        }

		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again here because two calls can both pass the earlier check before
				// either runnable sets the flag.
				if (false == _displaying)	{
					_displaying = true;
                    // Display statistics are recorded only for a promoted app, not for the rate
                    // prompt.
                    if (item != null) {
                        Statistic.displayDialog(item.appid);
                    }
					_view = LayoutInflater.from(_context).inflate(R.layout.cp_dialog, null);
					_frameLayout.addView(_view);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					_view.setLayoutParams(params);
					// swallow clicks so they don't reach the views underneath
					_view.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					    }
					});	

					_view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	if (_view != null){
								ViewManager vManager = (ViewManager)_view.getParent();
								if (vManager != null){
									vManager.removeView(_view);
									_view = null;
								}	
							}
							// The flag is cleared even when the view had no parent, so a new panel
							// can be shown afterwards.
							_displaying = false;
				        }
			    	});

					_view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	nOnExitGame();
				        }
			    	});

					Button button = (Button)_view.findViewById(R.id.btn_url);
					button.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
                            // The rate prompt opens this app's own listing and a promoted item
                            // opens its appid, both with the source tag "d"; dismiss posts the
                            // removal, then either ratedMe is committed so the prompt never
                            // returns, or the click is counted.
                            Model.openGooglePlay(rateMe ? _context.getPackageName() : item.appid, _context.getPackageName(), "d");
                            dismiss();
                            if (rateMe) {
                                SharedPreferences myPreference = _context.getSharedPreferences("crosspromotion", _context.MODE_PRIVATE);
                                SharedPreferences.Editor myEditor = myPreference.edit();
                                myEditor.putBoolean("ratedMe", true);
                                myEditor.commit();
                                Log.d(TAG, "displayDialog rateMe, clicked, never display again!");
                            } else {
                                Statistic.clickDialog(item.appid);
                            }
					    }
					});

					// Tapping the image behaves exactly like the URL button.
					_view.findViewById(R.id.img_content).setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
                            Model.openGooglePlay(rateMe ? _context.getPackageName() : item.appid, _context.getPackageName(), "d");
                            dismiss();
                            if (rateMe) {
                                SharedPreferences myPreference = _context.getSharedPreferences("crosspromotion", _context.MODE_PRIVATE);
                                SharedPreferences.Editor myEditor = myPreference.edit();
                                myEditor.putBoolean("ratedMe", true);
                                myEditor.commit();
                                Log.d(TAG, "displayDialog rateMe, clicked, never display again!");
                            } else {
                                Statistic.clickDialog(item.appid);
                            }
					    }
					});

                    //capture imageview
                    ImageView title = (ImageView)_view.findViewById(R.id.imgv_title);
                    ImageView imgContent = (ImageView)_view.findViewById(R.id.img_content);
                    // The rate prompt swaps in rate artwork and, if init got a positive id, this
                    // app's image; a promoted item shows the picture saved under its md5 path, and
                    // if that file is missing the layout's default stays.
                    if (rateMe) {
                        button.setBackgroundResource(R.drawable.button_rate);
                        title.setImageResource(R.drawable.featured_frame_rate);
                        if (_selfImageResId > 0) {
                            imgContent.setImageResource(_selfImageResId);
                        }
                    } else {
                        File f= new File(Model.getSaveFilePath(item.md5));
                        if (f.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                            imgContent.setImageBitmap(myBitmap);
                        }
                    }
				}
			}
		});

		// Still 1 even if the runnable later finds a panel already shown and does nothing.
		result = 1;
		return result;
	}

	/**
	 * Unlike displayDialog there is no rate prompt: with no item to promote it returns 0 and shows
	 * nothing.
	 */
	public static int displayFullScreen() {
		int result = 0;
		if (true == _displaying)	{
			return result;
		}
			
        Log.d(TAG, "displayFullScreen");
		if (_init == false) {
			return result;
		}

        final Model.AppItem item = Model.getDisplayAppItem();
        if (item == null) {
            Log.d(TAG, "displayFullScreen, none valid items or alrady installed!");
            return result;
        }

		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (false == _displaying) {
					_displaying = true;
                    Statistic.displayFullScreen(item.appid);
					_view = LayoutInflater.from(_context).inflate(R.layout.cp_fullscreen, null);
					_frameLayout.addView(_view);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					_view.setLayoutParams(params);

                    RatioFrameLayout rfl = (RatioFrameLayout)_view.findViewById(R.id.fl_container);
                    RatioImageView rImageView = (RatioImageView)_view.findViewById(R.id.img_content);
					// If the frame is not measured yet or is not wider than 5:3, the container and
					// the image both get ratio 0.6 with width adjustment off; for example 1280x800
					// gives 1.6 and takes this branch, while 1920x1080 gives about 1.78 and keeps
					// the layout's own settings.
					float aspect=0.6f;
					int width = _frameLayout.getWidth();
					int height = _frameLayout.getHeight();
					if (!(width > 0 && height > 0 && (width*1.0f)/height>1.666666667f)) {
						rfl.setAdjustWidth(false);
						rfl.setAspectRatio(aspect);

						rImageView.setAdjustWidth(false);
						rImageView.setAspectRatio(aspect);
					}
						
                    File f= new File(Model.getSaveFilePath(item.md5));
					if (f.exists()) {
	                    Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
						rImageView.setImageBitmap(myBitmap);
					}
						
                    // swallow clicks so they don't reach the views underneath
					_view.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					    }
					});	

					_view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	if (_view != null){
								ViewManager vManager = (ViewManager)_view.getParent();
								if (vManager != null){
									vManager.removeView(_view);
									_view = null;
								}	
							}
							_displaying = false;
				        }
			    	});

					// Only the image opens the store, tagged "f"; the click is counted after
					// dismiss has been posted.
					_view.findViewById(R.id.img_content).setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
                            Model.openGooglePlay(item.appid, _context.getPackageName(), "f");
                            dismiss();
                            Statistic.clickFullScreen(item.appid);
					    }
					});
				}
			}
		});

		result = 1;
		return result;
	}
}
