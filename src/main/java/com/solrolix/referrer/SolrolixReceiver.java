/*
 * Passes the "referrer" extra of a received broadcast to InstallReferrerStatistic.install, but
 * only when that extra is present and non-empty.
 */
package com.solrolix.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrolix.crosspromotion.InstallReferrerStatistic;

public class SolrolixReceiver extends BroadcastReceiver {

	static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("be", "SolrolixReceiver");
		String referrer = intent.getStringExtra("referrer");
		// A null or zero-length referrer is skipped, so nothing is recorded.
		if (!isStringEmpty(referrer)) {
			InstallReferrerStatistic.install(referrer);
		}
	}
}
