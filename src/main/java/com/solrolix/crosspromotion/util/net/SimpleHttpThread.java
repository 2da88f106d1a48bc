package com.solrolix.crosspromotion.util.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One background thread that works through a queue of HTTP GET requests in order, handing each
 * response body, or the failure, to the request's callback on this thread.
 */
public class SimpleHttpThread extends Thread {
    private static final String TAG = "SimpleHttpThread";
    private static final int TIMEOUT_MS = 10000;

    public interface Callback {
        void onSuccess(byte[] body);

        void onFailure(Exception e);
    }

    private static class Request {
        final String url;
        final Callback callback;

        Request(String url, Callback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    private final BlockingQueue<Request> _queue = new LinkedBlockingQueue<Request>();

    public void init() {
        setDaemon(true);
        start();
    }

    /** Queues a GET of url; callback may be null when the answer does not matter. */
    public void get(String url, Callback callback) {
        _queue.add(new Request(url, callback));
    }

    @Override
    public void run() {
        while (true) {
            Request request;
            try {
                request = _queue.take();
            } catch (InterruptedException e) {
                return;
            }
            byte[] body;
            try {
                body = fetch(request.url);
            } catch (IOException e) {
                Log.w(TAG, "GET " + request.url + " failed: " + e);
                if (request.callback != null) {
                    request.callback.onFailure(e);
                }
                continue;
            }
            if (request.callback != null) {
                request.callback.onSuccess(body);
            }
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
