/*
 * Stand-in for the app's server, which can't be had here: a JDK HTTP server that answers the
 * media URL exchange at /exchange on the loopback address.
 * Run: java -cp target/classes exchange.ExchangeServer [port]
 */
package exchange;

import com.jalrafen.audiobible.login.LoginManagerHelper.SERVICE_RESPONSE_CODES;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ExchangeServer {

    public static final int DEFAULT_PORT = 8765;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/exchange", ExchangeServer::exchange);
        server.start();
        return server;
    }

    /**
     * Takes the app's form-encoded parameters and answers the media URL ("URL") made playable for
     * the caller: its DeviceID and Token, when given, are added as query parameters. Without a
     * media URL the answer is an error Status and no URL.
     */
    private static void exchange(HttpExchange exchange) throws IOException {

        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String answer;
        String media = params.get("URL");
        if (media == null || media.isEmpty()) {
            answer = "{\"Status\": " + SERVICE_RESPONSE_CODES.GENERAL_ERROR.ordinal() + "}";
        } else {
            StringBuilder url = new StringBuilder(media);
            char separator = media.contains("?") ? '&' : '?';
            for (String key : new String[] {"DeviceID", "Token"}) {
                if (params.containsKey(key)) {
                    url.append(separator).append(key).append('=').append(URLEncoder.encode(params.get(key), StandardCharsets.UTF_8));
                    separator = '&';
                }
            }
            answer = "{\"URL\": \"" + url.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }

        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Exchange server on http://localhost:" + port + "/exchange");
    }
}
