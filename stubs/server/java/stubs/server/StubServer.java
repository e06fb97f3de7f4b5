// Stand-in for the servers that the app names (api.example, backend.example, reports.example and
// www.lebensmittelwarnung.de): one HTTP server on this machine. stubs.server.https.Handler sends
// https://HOST/PATH to http://127.0.0.1:PORT/HOST/PATH. It answers from the files in
// stubs/server/data and from what each request carries, and keeps what the app sends.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    /**
     * Page n covers matches n*10 to n*10+9, so with 25 matches page 2 gives items 20 to 24 and
     * page 3 an empty list.
     */
    static final int PAGE_SIZE = 10;
    /** POSTs to backend.example/lmw/user2.php by installationID, with the token of the URL as "?token". */
    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    /** Error reports (query of backend.example/lmw/report/index.php). */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** ACRA's crash reports (bodies POSTed to reports.example). */
    public final List<String> crashReports = new CopyOnWriteArrayList<>();
    /** Every request, as "METHOD HOST/PATH?QUERY". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * A relative default resolves against the working directory of the run.
     */
    private final Path data = Paths.get(System.getProperty("stubs.data", "stubs/server/data"));
    private final HttpServer server;

    private StubServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default;
        // binding to loopback keeps the server on this machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The single context "/" sends every path to handle; a RuntimeException, such as a missing
        // version parameter, becomes a 500 with the exception text, while IOExceptions pass on to
        // the server.
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        // No executor is set, so requests are handled one at a time on the server's own thread.
        server.start();
    }

    /** Starts a server on a free port and points the app's hosts at it. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        // Handler reads stubs.port on each connection, so URLs opened before this line fail, and a
        // second started server takes over every host.
        System.setProperty("stubs.port", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    /** Stops answering: the app's hosts then refuse connections, as an unreachable server does. */
    public void stop() {
        // The stubs.port property stays set, so Handler still maps hosts to the closed port.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Dropping the leading slash yields "HOST/PATH", the form that Handler builds, e.g.
        // "api.example/lmw/index4.php".
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Recorded before dispatch, so requests answered with 404 or 500 are listed too, with the
        // query still encoded.
        requests.add(exchange.getRequestMethod() + " " + path
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        switch (path) {
            case "api.example/lmw/index4.php":
                // The country comes from the POSTed form, page and bedarf from the URL; page
                // defaults to 0 and bedarf counts when present with any value.
                Map<String, String> form = decode(body);
                json(exchange, feed(form.get("country"), Integer.parseInt(query.getOrDefault("page", "0")),
                        query.containsKey("bedarf")));
                return;
            case "api.example/lmw/update/index.php":
                json(exchange, update(Integer.parseInt(query.get("version"))));
                return;
            case "backend.example/lmw/user2.php":
                Map<String, String> user = decode(body);
                // The "?" prefix keeps the URL token apart from a form field named token.
                if (query.containsKey("token")) user.put("?token", query.get("token"));
                // A later POST with the same installationID replaces the earlier one; a missing ID
                // is stored under "".
                registrations.put(user.getOrDefault("installationID", ""), user);
                reply(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            case "backend.example/lmw/report/index.php":
                // Only the decoded query is kept; the body is ignored.
                reports.add(query);
                reply(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            case "reports.example/lmw/report/index.php":
                crashReports.add(body);
                reply(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            default:
                // Normalizing before the startsWith check means a path like "x/../../y", which
                // leaves data, gets 404; any other file is sent as HTML unless it ends in .png.
                Path file = data.resolve(path).normalize();
                if (file.startsWith(data) && Files.isRegularFile(file)) {
                    reply(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8",
                            Files.readAllBytes(file));
                } else {
                    reply(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    /** The warnings of a state (all for "deutschlandweit"), newest first, one page; Bedarfsgegenstand only with bedarf. */
    private JsonObject feed(String country, int page, boolean bedarf) throws IOException {
        JsonArray matching = new JsonArray();
        // The file is read on every request, so edits to the data show without a restart.
        for (JsonElement element : read("api.example/warnungen.json").getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            // Membership compares JSON values, so the country must equal an entry of laender
            // exactly, case included.
            boolean inCountry = "deutschlandweit".equals(country)
                    || item.getAsJsonArray("laender").contains(new Gson().toJsonTree(country));
            boolean typeShown = bedarf || !"Bedarfsgegenstand".equals(item.get("warnungstyp").getAsString());
            if (inCountry && typeShown) matching.add(item);
        }
        JsonArray items = new JsonArray();
        // A negative page starts the index below zero, so get throws and the answer is a 500.
        for (int i = page * PAGE_SIZE; i < Math.min(matching.size(), (page + 1) * PAGE_SIZE); i++) {
            items.add(matching.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", "200");
        result.add("items", items);
        return result;
    }

    /** Whether the newest version in the data is newer than the asking one. */
    private JsonObject update(int version) throws IOException {
        JsonObject newest = read("api.example/update.json");
        JsonObject result = new JsonObject();
        // Versions compare as integers: data version 4115 against 4114 gives true, against 4115
        // false.
        result.addProperty("isNewUpdate", newest.get("version").getAsInt() > version);
        result.addProperty("text", newest.get("text").getAsString());
        result.addProperty("version", newest.get("version").getAsString());
        return result;
    }

    private JsonObject read(String name) throws IOException {
        // A missing file throws IOException, and JSON that is not an object throws
        // IllegalStateException, which becomes a 500.
        return JsonParser.parseString(Files.readString(data.resolve(name))).getAsJsonObject();
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        // Pairs split on "&" and then at the first "=", so "a=1&b&c=x=y" gives a "1", b "" and c
        // "x=y"; a repeated key keeps its last value, and URLDecoder turns "+" into a space.
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void json(HttpExchange exchange, JsonObject body) throws IOException {
        reply(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The fixed length matches the body; an empty body, as from an empty data file, selects
        // chunked encoding in this API.
        exchange.sendResponseHeaders(status, body.length);
        // Closing the response stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
