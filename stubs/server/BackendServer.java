// Stand-in for the app's backend (the real one can't be had here); see README.
// A small HTTP server on this machine that answers the app's POSTs of flat JSON objects and keeps its
// data in memory while it runs. Start it with: java stubs/server/BackendServer.java [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final int PORT = 8089;
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** phoneNumber to country, as saveUser stored them. */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** phoneNumber to the conversions that savePay stored for it. */
    public final Map<String, List<Map<String, String>>> conversions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/getCountryList":
                List<Map<String, String>> countries = new ArrayList<>();
                for (String line : Files.readAllLines(Paths.get("stubs/server/countries.csv"))) {
                    String[] parts = line.split(",", 2);
                    countries.add(Map.of("code", parts[0], "name", parts[1]));
                }
                reply = message(countries);
                break;
            case "/saveUser":
                users.put(request.get("phoneNumber"), request.get("country"));
                reply = "{\"success\":true}";
                break;
            case "/savePay":
                boolean known = users.containsKey(request.get("phoneNumber"));
                if (known) {
                    Map<String, String> conversion = new HashMap<>(request);
                    conversion.put("conversion_date", new SimpleDateFormat("yyyy-MM-dd")
                            .format(new Date(Long.parseLong(request.get("purchasedTime")))));
                    conversions.computeIfAbsent(request.get("phoneNumber"), k -> new ArrayList<>()).add(conversion);
                }
                reply = "{\"success\":" + known + "}";
                break;
            case "/getPaymentDetail":
                reply = message(conversions.getOrDefault(request.get("phoneNumber"), List.of()));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The string fields of a flat JSON object. */
    static Map<String, String> parse(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            fields.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return fields;
    }

    /** {"message":[...]} of flat objects. */
    static String message(List<Map<String, String>> items) {
        List<String> objects = new ArrayList<>();
        for (Map<String, String> item : items) {
            List<String> fields = new ArrayList<>();
            for (Map.Entry<String, String> field : item.entrySet()) {
                fields.add(quote(field.getKey()) + ":" + quote(field.getValue()));
            }
            objects.add("{" + String.join(",", fields) + "}");
        }
        return "{\"message\":[" + String.join(",", objects) + "]}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new BackendServer(port);
        System.out.println("Backend stand-in on http://localhost:" + port + "/");
    }
}
