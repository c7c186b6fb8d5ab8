/*
 * A stand-in for the ad server, which can't be reached here: it answers the SDK's requests on
 * localhost so that the SDK's code runs. It is not the real server.
 * Start it by hand with: java stubs/server/AdvertiserServer.java [port]   (default 8080)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class AdvertiserServer {
    public static final long EXTERNAL_TRACKING_TIMEOUT = 24L * 60 * 60 * 1000;
    private static final AtomicLong nextDeviceId = new AtomicLong(1000);

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Ad server stand-in listening on " + server.getAddress());
    }

    /** Starts the stand-in on localhost; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/AppWasRunV2", AdvertiserServer::appWasRun);
        server.createContext("/ActionTaken", AdvertiserServer::actionTaken);
        server.createContext("/MediaBuyConversion", exchange -> answer(exchange, 200, "{}"));
        server.start();
        return server;
    }

    private static void appWasRun(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if(!isWholeNumber(query.get("AppId")) || (query.containsKey("DeviceId") && !isWholeNumber(query.get("DeviceId")))) {
            answer(exchange, 400, "{\"Error\":\"AppId and DeviceId must be whole numbers\"}");
            return;
        }
        boolean firstRun = !query.containsKey("DeviceId");
        String deviceId = firstRun ? String.valueOf(nextDeviceId.getAndIncrement()) : query.get("DeviceId");
        String conversionUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/MediaBuyConversion?DeviceId=" + deviceId;
        answer(exchange, 200, "{\"IsFirstRun\":" + firstRun
                + ",\"W3iDeviceId\":" + deviceId
                + ",\"AdvertiserSessionId\":" + quote(UUID.randomUUID().toString())
                + ",\"ExternalTrackingTimeout\":" + EXTERNAL_TRACKING_TIMEOUT
                + ",\"MediaBuyConversionUrl\":" + quote(conversionUrl) + "}");
    }

    private static void actionTaken(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if(!isWholeNumber(query.get("ActionId"))) {
            answer(exchange, 400, "{\"Error\":\"ActionId must be a whole number\"}");
            return;
        }
        answer(exchange, 200, "{\"ActionId\":" + query.get("ActionId")
                + ",\"AdvertiserSessionId\":" + quote(query.get("AdvertiserSessionId")) + "}");
    }

    private static boolean isWholeNumber(String value) {
        return value != null && value.matches("\\d{1,18}");
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for(String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try(OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
