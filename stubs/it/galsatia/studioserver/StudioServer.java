// Stand-in for the studio's server (cloud.gamestudio.example): remote_config.php and checkver.php,
// answered on 127.0.0.1:80 from the data file stubs/studio-data.json.
package it.galsatia.studioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

public class StudioServer {

    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/product/generic/remote_config.php", StudioServer::handle);
            server.createContext("/product/checkver.php", StudioServer::handle);
            // The server's threads inherit daemon status from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new RuntimeException("StudioServer: " + e.getMessage(), e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = reply(exchange.getRequestURI()).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        System.out.println("StudioServer: " + exchange.getRequestURI() + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject reply(URI uri) throws IOException, JSONException {
        // The data file is read again on every request, so edits to stubs/studio-data.json change
        // the next answer without restarting the server.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/studio-data.json")), StandardCharsets.UTF_8));
        if (uri.getPath().equals("/product/generic/remote_config.php")) {
            return data.getJSONObject("remote_config");
        }
        // checkver.php: an update popup when the app's version code (vc) is older than the latest.
        JSONObject checkver = data.getJSONObject("checkver");
        JSONObject popup = new JSONObject().put("STATUS", "0");
        if (Integer.parseInt(query(uri, "vc")) < checkver.getInt("latest_version_code")) {
            popup = checkver.getJSONObject("update_popup").put("STATUS", "1");
        }
        return new JSONObject().put("status", "OK").put("data", popup);
    }

    private static String query(URI uri, String name) {
        for (String pair : uri.getRawQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }
}
