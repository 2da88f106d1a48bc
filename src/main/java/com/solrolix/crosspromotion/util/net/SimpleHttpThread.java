package com.solrolix.crosspromotion.util.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One background thread that works through a queue of HTTP GETs in order. A body answered with
 * 200 goes to the request's callback on this thread; a failure, there or in the callback, is logged.
 */
public class SimpleHttpThread extends Thread {
    private static final String TAG = "SimpleHttpThread";

    public interface Callback {
        void onSuccess(byte[] body) throws Exception;
    }

    private final LinkedBlockingQueue<Object[]> _queue = new LinkedBlockingQueue<Object[]>();

    public void init() {
        setDaemon(true);
        start();
    }

    /** callback may be null when the answer is not read. */
    public void get(String url, Callback callback) {
        _queue.add(new Object[] {url, callback});
    }

    @Override
    public void run() {
        while (true) {
            Object[] request;
            try {
                request = _queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL((String) request[0]).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                connection.disconnect();
                if (request[1] != null) {
                    ((Callback) request[1]).onSuccess(body.toByteArray());
                }
            } catch (Exception e) {
                Log.w(TAG, "GET " + request[0] + " failed: " + e);
            }
        }
    }
}
