// Stand-in for the web service's /dev/top.php, which can't be had here: answers the app's POST on 127.0.0.1
// with the cars kept in stubs/server/cars.json. Tests start it in-process and point the "URL" setting at url().
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TopServer {
    private final HttpServer server;
    public volatile String sessionToken;

    public TopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dev/top.php", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = "";
            for (String pair : form.split("&")) {
                String[] field = pair.split("=", 2);
                if (field[0].equals("SessionToken") && field.length == 2) {
                    token = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
                }
            }
            sessionToken = token;
            String answer = token.isEmpty() ? "{\"code\":1,\"data\":[]}"
                    : "{\"code\":0,\"data\":" + Files.readString(Paths.get("stubs/server/cars.json")) + "}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dev/top.php";
    }

    public void stop() {
        server.stop(0);
    }
}
