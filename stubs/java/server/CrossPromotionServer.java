package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cross-promotion server, on this machine only. Given a folder of images named
 * <appid>.<ext>, it answers GET list with a JSON array of {"appid", "md5"} (md5 of the file, in
 * name order), GET image/<md5> with that image, and keeps (and prints) the query of each GET stat?...
 */
public class CrossPromotionServer {
    private final HttpServer _server;
    private final Map<String, byte[]> _images = new HashMap<>();
    public final List<String> stats = new CopyOnWriteArrayList<>();

    public CrossPromotionServer(int port, File folder) throws Exception {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        StringBuilder list = new StringBuilder();
        for (File file : files) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
            String name = file.getName();
            _images.put(md5, bytes);
            list.append(list.length() == 0 ? "[" : ",").append("{\"appid\":\"")
                    .append(name, 0, name.lastIndexOf('.')).append("\",\"md5\":\"").append(md5).append("\"}");
        }
        byte[] json = list.append("]").toString().getBytes("UTF-8");
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/list", exchange -> answer(exchange, json));
        _server.createContext("/image/", exchange ->
                answer(exchange, _images.get(exchange.getRequestURI().getPath().substring("/image/".length()))));
        _server.createContext("/stat", exchange -> {
            System.out.println("cross-promotion server: stat " + exchange.getRequestURI().getRawQuery());
            stats.add(exchange.getRequestURI().getRawQuery());
            answer(exchange, new byte[0]);
        });
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
