package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cross-promotion server, on this machine only. Given a folder of images named
 * <appid>.<ext>, it answers GET list with the JSON array of {"appid", "md5"} (md5 of each file's
 * bytes, apps in file name order), GET image/<md5> with that image's bytes, and records the query
 * of every GET stat?... it receives: printed, and kept in stats().
 */
public class CrossPromotionServer {
    private final HttpServer _server;
    private final Map<String, byte[]> _images = new HashMap<String, byte[]>();
    private final List<String> _stats = new CopyOnWriteArrayList<String>();
    private final byte[] _list;

    public CrossPromotionServer(int port, File folder) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        StringBuilder list = new StringBuilder("[");
        for (File file : files) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String md5 = md5(bytes);
            String name = file.getName();
            String appid = name.substring(0, name.lastIndexOf('.'));
            _images.put(md5, bytes);
            list.append(list.length() > 1 ? "," : "")
                    .append("{\"appid\":\"").append(appid).append("\",\"md5\":\"").append(md5).append("\"}");
        }
        _list = list.append("]").toString().getBytes(StandardCharsets.UTF_8);

        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, _list);
            }
        });
        _server.createContext("/image/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] image = _images.get(exchange.getRequestURI().getPath().substring("/image/".length()));
                answer(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
            }
        });
        _server.createContext("/stat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                System.out.println("cross-promotion server: stat " + query);
                _stats.add(query);
                answer(exchange, 200, new byte[0]);
            }
        });
    }

    public void start() {
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    /** The raw query of each stat request received so far, in order. */
    public List<String> stats() {
        return _stats;
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
