/*
 * Hosts the Cocos2d-x game. On create it sets up the ad, cross-promotion and Tapjoy helpers, and
 * on resume and pause it passes those events on to them. It keeps the screen on and hides the
 * system bars whenever the window regains focus. The static helpers reach the activity through the
 * self field, which onCreate sets, so they work only after onCreate has run. onShare and onHelp
 * post their work to the UI thread, and onShare copies the image to external storage before the
 * share intent refers to it.
 */
package com.solrolix.stickcross;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.solrolix.ad.AdUtil;
import com.solrolix.crosspromotion.CrossPromotionUtil;
import com.solrolix.crosspromotion.Model;
import com.solrolix.piggy.R;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	static final String SHARE_FILE_NAME = "pbh_self.jpg";
	/**
	 * Assigned in onCreate and read by every static helper, which would throw NullPointerException
	 * if called before that.
	 */
	private static Activity self;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		AdUtil.setAdUnitId("YOUR_AD_UNIT_ID");
		AdUtil.setInterstitialAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdUtil.init(this, mFrameLayout);
		// 1000 * 60 * 3 = 180000 ms.
		AdUtil.setFullAdDisplayInterval(1000 * 60 * 3);// 3 minutes

		// Uses the same drawable that copy later writes out for sharing.
		CrossPromotionUtil.init(this, mFrameLayout, R.drawable.self);
		self = this;

		// TapJoy
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
				"YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");


	}

	@Override
	protected void onResume() {
		super.onResume();
		AdUtil.onResume();
		// Hides the bars again here, because returning to the app can show them.
		hideToolbar(this);
		// TapJoy
		if (TapjoyConnect.getTapjoyConnectInstance() != null)
			TapjoyConnect.getTapjoyConnectInstance().appResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdUtil.onPause();

		// TapJoy
		if (TapjoyConnect.getTapjoyConnectInstance() != null)
			TapjoyConnect.getTapjoyConnectInstance().appPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied only on gaining focus, for example after a dialog closes.
		if (hasFocus) {
			hideToolbar(this);
		}
	}

	@SuppressLint("NewApi")
	public static void hideToolbar(Activity activity) {
		if (activity == null) {
			return;
		}
		// API 11–13 get low profile only, 14–18 also go fullscreen, and 19 and up use immersive
		// sticky mode; below 11 nothing changes.
		int SDK_INT = Build.VERSION.SDK_INT;
		if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			activity.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else if (SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && SDK_INT < Build.VERSION_CODES.KITKAT) {
			activity.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setImmersiveSticky(activity);
		}
	}

	@SuppressLint("NewApi")
	private static void setImmersiveSticky(Activity activity) {
		// Sticky mode lets a swipe show the bars for a moment before they hide again, and the
		// layout flags keep the content sized as if the bars were hidden.
		activity.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	/**
	 * Writes the raw bytes of R.drawable.self to SHARE_FILE_NAME at the root of external storage,
	 * replacing any existing file; on an error it only logs, so the file may be partial or
	 * missing.
	 */
	static void copy() {
		FileOutputStream out = null;
		InputStream in = null;
		try {
			File oFile = new File(Environment.getExternalStorageDirectory(),
					SHARE_FILE_NAME);
			out = new FileOutputStream(oFile);
			in = self.getResources().openRawResource(R.drawable.self);
			byte[] buffer = new byte[1024];
			int read;
			// Only the bytes just read are written, e.g. a 2500-byte image goes 1024, 1024, 452.
			while ((read = in.read(buffer)) != -1) {
				// write the output file (You have now copied the file)
				out.write(buffer, 0, read);
			}
		} catch (FileNotFoundException e) {
			Log.e("OMG", "can't copy", e);
		} catch (IOException e) {
			Log.e("OMG", "can't copy", e);
		} finally {
			// Each stream is closed in its own try, so a failure closing one still closes the
			// other.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The text fills recommend_content with the score as a string, the app name and the package
	 * name.
	 */
	static void share(int highScore) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(
				Intent.EXTRA_TEXT,
				self.getString(R.string.recommend_content, highScore + "",
						self.getString(R.string.app_name),
						self.getPackageName()));

		// Builds the same path that copy writes to, so the attached stream points at that file.
		Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + SHARE_FILE_NAME);
		intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

		intent.setType("image/jpg");
		self.startActivity(intent);
	}

	/**
	 * Copies before sharing, so the file exists when the chooser reads it.
	 */
	public static void onShare(final int score) {
		self.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				copy();
				share(score);
			}
		});
	}

	public static void rateMe() {
		Model.openGooglePlay(self.getPackageName(), self.getPackageName(), "d");
	}

	/**
	 * Creates a dialog, so it must run on the UI thread; the OK button has no listener and simply
	 * dismisses it.
	 */
	static void popDialog(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(self);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * Posts to the UI thread so that it can be called from any thread.
	 */
	public static void onHelp() {
		self.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popDialog(self.getString(R.string.help));
			}
		});
	}

}
