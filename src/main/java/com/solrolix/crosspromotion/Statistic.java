package com.solrolix.crosspromotion;

import android.content.Context;
import android.net.Uri;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

/** Reports each display and click of the cross-promotion views to the server. */
public class Statistic {
    private static Context _context;
    private static SimpleHttpThread _httpThread;

    public static void init(Context context, SimpleHttpThread httpThread) {
        _context = context;
        _httpThread = httpThread;
    }

    public static void displayDialog(String appid) {
        report(_context, _httpThread, "event=displayDialog&appid=" + Uri.encode(appid));
    }

    public static void clickDialog(String appid) {
        report(_context, _httpThread, "event=clickDialog&appid=" + Uri.encode(appid));
    }

    public static void displayFullScreen(String appid) {
        report(_context, _httpThread, "event=displayFullScreen&appid=" + Uri.encode(appid));
    }

    public static void clickFullScreen(String appid) {
        report(_context, _httpThread, "event=clickFullScreen&appid=" + Uri.encode(appid));
    }

    /** Sends one GET of stat?query, naming this package as its sender; the answer is not read. */
    static void report(Context context, SimpleHttpThread httpThread, String query) {
        httpThread.get(Model.serverUrl(context) + "stat?" + query + "&from=" + Uri.encode(context.getPackageName()), null);
    }
}
