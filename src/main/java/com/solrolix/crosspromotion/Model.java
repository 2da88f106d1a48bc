/*
 * Keeps the list of promoted apps and their images in step with the server. requestData runs on
 * the HTTP thread: it parses the fetched list, stores it, publishes it to _items, then queues a
 * GET for each image not yet on disk. loadCacheData fills _items from the stored copy instead.
 * getDisplayAppItem reads _items on the UI thread, and openGooglePlay opens the chosen app's store
 * page. init has to run first, since every method apart from serverUrl uses the held activity or
 * HTTP thread.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The promoted apps: the server's list, kept in the "crosspromotion" preferences for the next
 * start, and each app's image, kept in the files folder under its md5.
 */
public class Model {
    private static final String TAG = "CrossPromotion";
    private static Activity _context;
    private static SimpleHttpThread _httpThread;
    // replaced on the HTTP thread, read on the UI thread
    private static volatile List<AppItem> _items = new ArrayList<AppItem>();

    public static class AppItem {
        public String appid;
        public String md5;
    }

    public static void init(Activity context, SimpleHttpThread httpThread) {
        _context = context;
        _httpThread = httpThread;
    }

    /**
     * Callers append "list", "image/<md5>" or "stat?..." straight onto this value.
     */
    static String serverUrl(Context context) {
        return context.getString(R.string.cp_server);
    }

    private static SharedPreferences preferences() {
        return _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
    }

    public static void loadCacheData() {
        try {
            // With nothing stored, the default "[]" gives an empty list; a stored string that
            // cannot be read leaves the current _items as it was.
            _items = parse(preferences().getString("list", "[]"));
        } catch (JSONException e) {
            Log.e(TAG, "cached list unreadable", e);
        }
    }

    public static void requestData() {
        _httpThread.get(serverUrl(_context) + "list", new SimpleHttpThread.Callback() {
            @Override
            public void onSuccess(byte[] body) throws Exception {
                // The body is parsed before it is saved. A body that is not a valid list throws
                // out to SimpleHttpThread, which logs it, and then neither the stored copy nor
                // _items changes.
                String json = new String(body, Charset.forName("UTF-8"));
                List<AppItem> items = parse(json);
                preferences().edit().putString("list", json).commit();
                // The list is published only after it is saved, and it replaces the whole list in
                // one write, so a reader sees either the old list or the new one.
                _items = items;
                for (AppItem item : items) {
                    // Only missing images are fetched. Each GET joins the same queue and runs
                    // after this callback returns.
                    if (!new File(getSaveFilePath(item.md5)).exists()) {
                        requestImage(item.md5);
                    }
                }
            }
        });
    }

    private static void requestImage(final String md5) {
        _httpThread.get(serverUrl(_context) + "image/" + md5, new SimpleHttpThread.Callback() {
            @Override
            public void onSuccess(byte[] body) throws IOException {
                // written beside its name first, so that no reader sees half an image
                File tmp = new File(getSaveFilePath(md5) + ".tmp");
                FileOutputStream out = new FileOutputStream(tmp);
                out.write(body);
                out.close();
                // Until this rename, getDisplayAppItem skips the app, because it tests the final
                // path.
                tmp.renameTo(new File(getSaveFilePath(md5)));
            }
        });
    }

    /**
     * Each element must be an object with appid and md5. One missing key throws JSONException, and
     * the whole list is dropped. An empty array gives an empty list.
     */
    private static List<AppItem> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<AppItem> items = new ArrayList<AppItem>();
        for (int i = 0; i < array.length(); i++) {
            AppItem item = new AppItem();
            item.appid = array.getJSONObject(i).getString("appid");
            item.md5 = array.getJSONObject(i).getString("md5");
            items.add(item);
        }
        return items;
    }

    public static String getSaveFilePath(String md5) {
        // Two items with the same md5 share one file.
        return new File(_context.getFilesDir(), md5).getPath();
    }

    /** The first app whose image is stored and that is not installed, or null. */
    public static AppItem getDisplayAppItem() {
        // The server's order sets the priority: if the first app is installed, the next app that
        // has a stored image is chosen.
        for (AppItem item : _items) {
            if (new File(getSaveFilePath(item.md5)).exists() && !isInstalled(item.appid)) {
                return item;
            }
        }
        return null;
    }

    private static boolean isInstalled(String packageName) {
        try {
            // Flags 0 is enough, because only presence matters; an absent package throws
            // NameNotFoundException.
            _context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** place: "d" for the dialog, "f" for the full screen; the referrer names both. */
    public static void openGooglePlay(String appid, String fromPackage, String place) {
        // Encoding stops the referrer's = and & from splitting the market query. From
        // com.solrolix.piggy in the dialog it becomes
        // utm_source%3Dcom.solrolix.piggy%26utm_medium%3Dd. appid is added unencoded.
        String referrer = Uri.encode("utm_source=" + fromPackage + "&utm_medium=" + place);
        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appid + "&referrer=" + referrer)));
    }
}
