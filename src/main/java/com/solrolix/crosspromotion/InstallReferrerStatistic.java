package com.solrolix.crosspromotion;

import android.content.Context;
import android.net.Uri;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

/**
 * Reports the install referrer that Google Play hands to this app. A referrer that arrives before
 * init() is held and sent by init().
 */
public class InstallReferrerStatistic {
    private static Context _context;
    private static SimpleHttpThread _httpThread;
    private static String _pendingReferrer;

    public static void init(Context context, SimpleHttpThread httpThread) {
        _context = context;
        _httpThread = httpThread;
        if (_pendingReferrer != null) {
            send(_pendingReferrer);
            _pendingReferrer = null;
        }
    }

    public static void install(String referrer) {
        if (_httpThread == null) {
            _pendingReferrer = referrer;
            return;
        }
        send(referrer);
    }

    private static void send(String referrer) {
        Statistic.report(_context, _httpThread, "event=install&referrer=" + Uri.encode(referrer));
    }
}
