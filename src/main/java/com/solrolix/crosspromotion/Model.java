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
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The promoted apps: the list from the cross-promotion server, kept in the "crosspromotion"
 * preferences for the next start, and each app's image, kept in the files folder under its md5.
 */
public class Model {
    private static final String TAG = "CrossPromotion";
    private static final String PREFS_NAME = "crosspromotion";
    private static final String KEY_LIST = "list";
    private static Activity _context;
    private static SimpleHttpThread _httpThread;
    // replaced on the HTTP thread, read on the UI thread
    private static volatile List<AppItem> _items = new ArrayList<AppItem>();

    public static class AppItem {
        public final String appid;
        public final String md5;

        AppItem(String appid, String md5) {
            this.appid = appid;
            this.md5 = md5;
        }
    }

    public static void init(Activity context, SimpleHttpThread httpThread) {
        _context = context;
        _httpThread = httpThread;
    }

    /** The server's address, ending in "/". */
    static String serverUrl(Context context) {
        return context.getString(R.string.cp_server);
    }

    private static SharedPreferences preferences() {
        return _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Takes the list that the last successful requestData() kept; an empty list when none. */
    public static void loadCacheData() {
        try {
            _items = parse(preferences().getString(KEY_LIST, "[]"));
        } catch (JSONException e) {
            Log.e(TAG, "cached list unreadable", e);
        }
    }

    /** Asks the server for the list; on success keeps it, takes it and fetches missing images. */
    public static void requestData() {
        _httpThread.get(serverUrl(_context) + "list", new SimpleHttpThread.Callback() {
            @Override
            public void onSuccess(byte[] body) {
                String json = new String(body, Charset.forName("UTF-8"));
                List<AppItem> items;
                try {
                    items = parse(json);
                } catch (JSONException e) {
                    onFailure(e);
                    return;
                }
                preferences().edit().putString(KEY_LIST, json).commit();
                _items = items;
                Log.d(TAG, "requestData ok, " + items.size() + " items");
                for (AppItem item : items) {
                    if (!new File(getSaveFilePath(item.md5)).exists()) {
                        requestImage(item.md5);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "requestData failed, the cached list stays: " + e);
            }
        });
    }

    private static void requestImage(final String md5) {
        _httpThread.get(serverUrl(_context) + "image/" + md5, new SimpleHttpThread.Callback() {
            @Override
            public void onSuccess(byte[] body) {
                // written beside the final name first, so no reader ever sees half an image
                File tmp = new File(getSaveFilePath(md5) + ".tmp");
                try {
                    FileOutputStream out = new FileOutputStream(tmp);
                    out.write(body);
                    out.close();
                } catch (IOException e) {
                    onFailure(e);
                    return;
                }
                tmp.renameTo(new File(getSaveFilePath(md5)));
            }

            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "image " + md5 + " not stored: " + e);
            }
        });
    }

    private static List<AppItem> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<AppItem> items = new ArrayList<AppItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            items.add(new AppItem(object.getString("appid"), object.getString("md5")));
        }
        return items;
    }

    public static String getSaveFilePath(String md5) {
        return new File(_context.getFilesDir(), md5).getPath();
    }

    /** The first app, in list order, whose image is stored and that is not installed; else null. */
    public static AppItem getDisplayAppItem() {
        for (AppItem item : _items) {
            if (new File(getSaveFilePath(item.md5)).exists() && !isInstalled(item.appid)) {
                return item;
            }
        }
        return null;
    }

    private static boolean isInstalled(String packageName) {
        try {
            _context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens appid's page in Google Play. The referrer names the package that sent the user there
     * and the place: "d" for the dialog, "f" for the full screen.
     */
    public static void openGooglePlay(String appid, String fromPackage, String place) {
        String referrer = "utm_source=" + fromPackage + "&utm_medium=" + place;
        Uri uri = Uri.parse("market://details?id=" + appid + "&referrer=" + Uri.encode(referrer));
        _context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
