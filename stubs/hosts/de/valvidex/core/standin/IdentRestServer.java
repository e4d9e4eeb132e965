/*
 * Loads clients, idents and messages from the JSON data file and copies each ident's status into a
 * mutable map. It then serves HTTP on the loopback address, at a port the system picks, under one
 * /api/v1/ context. handle() logs every request, splits the rest of the path on '/' and routes by
 * segment count and names; an unmatched path gets 404, and a RuntimeException gets 500 with no
 * body. start must come first: font, emiratesnfc, qes and recordings look its UUID key up from the
 * X-Session-Key header, while resources reads it from the body's sessionKey field.
 */
package de.valvidex.core.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ident server's REST part (outside code that can't be had here): a plain
 * server on 127.0.0.1 at a free port that answers the SDK's bootstrap calls (client info, start,
 * cancel, resources, fonts, Emirates toolkit config files, QES original data, recording upload)
 * from the clients and idents in a data file (ident-rest.json beside this file). Every answer is
 * computed from the request and that data; start opens a session whose key the later calls must
 * carry, cancel and start change the ident's status. Its websocket part is a separate stand-in.
 * Paths: /api/v1/idents/{token}/client, /api/v1/{shortname}/idents/{token}/start|cancel,
 * /api/v1/resources, /api/v1/fonts/{name}, /api/v1/emiratesnfc/{file}, /api/v1/qes/originaldata,
 * /api/v1/recordings/{kind}; the session key travels in the X-Session-Key header.
 */
public final class IdentRestServer implements AutoCloseable {

    public static final Path DEFAULT_DATA = Paths.get("stubs/hosts/de/valvidex/core/standin/ident-rest.json");
    private static final String SESSION_HEADER = "X-Session-Key";

    private final JsonObject clients;
    private final JsonObject idents;
    private final JsonObject messages;
    private final Path dir;
    private final HttpServer server;
    /** session key -> ident token */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** ident token -> status, starting from the data file */
    private final Map<String, String> status = new ConcurrentHashMap<>();
    public final List<String> cancelReasons = Collections.synchronizedList(new ArrayList<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public IdentRestServer(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        clients = data.getAsJsonObject("clients");
        idents = data.getAsJsonObject("idents");
        messages = data.getAsJsonObject("messages");
        dir = dataFile.toAbsolutePath().getParent();
        for (Map.Entry<String, JsonElement> e : idents.entrySet()) {
            status.put(e.getKey(), e.getValue().getAsJsonObject().get("status").getAsString());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    public static IdentRestServer start() throws IOException {
        return new IdentRestServer(DEFAULT_DATA);
    }

    /** Base URL for ServerEnvironment.custom, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String status(String token) {
        return status.get(token);
    }

    /** The ident a session key belongs to, or null (for the websocket part). */
    public String identForSession(String sessionKey) {
        return sessionKey == null ? null : sessions.get(sessionKey);
    }

    /** Lets the websocket part record the end of an ident. */
    public void setStatus(String token, String newStatus) {
        status.put(token, newStatus);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            byte[] body = readAll(ex.getRequestBody());
            if (p.length == 3 && p[0].equals("idents") && p[2].equals("client")) {
                clientInfo(ex, p[1]);
            } else if (p.length == 4 && p[1].equals("idents") && p[3].equals("start")) {
                start(ex, p[0], p[2]);
            } else if (p.length == 4 && p[1].equals("idents") && p[3].equals("cancel")) {
                cancel(ex, p[0], p[2], body);
            } else if (p.length == 1 && p[0].equals("resources")) {
                resources(ex, body);
            } else if (p.length == 2 && p[0].equals("fonts")) {
                font(ex, p[1]);
            } else if (p.length == 2 && p[0].equals("emiratesnfc")) {
                emiratesFile(ex, p[1]);
            } else if (p.length == 2 && p[0].equals("qes") && p[1].equals("originaldata")) {
                originalData(ex);
            } else if (p.length == 2 && p[0].equals("recordings")) {
                send(ex, identOf(ex) == null ? 401 : 200, "{}");
            } else {
                send(ex, 404, null);
            }
        } catch (RuntimeException e) {
            send(ex, 500, null);
        }
    }

    private void clientInfo(HttpExchange ex, String token) throws IOException {
        JsonObject ident = idents.getAsJsonObject(token);
        if (ident == null) {
            send(ex, 404, null);
        } else if ("EXPIRED".equals(status.get(token))) {
            send(ex, 410, null);
        } else {
            String shortname = ident.get("client").getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("shortname", shortname);
            info.add("settings", clients.getAsJsonObject(shortname).get("settings"));
            send(ex, 200, info.toString());
        }
    }

    /** The ident must belong to the client named in the path and be neither finished nor expired. */
    private void start(HttpExchange ex, String shortname, String token) throws IOException {
        JsonObject ident = idents.getAsJsonObject(token);
        if (ident == null || !ident.get("client").getAsString().equals(shortname)) {
            send(ex, 404, null);
            return;
        }
        String st = status.get(token);
        if ("FINISHED".equals(st) || "EXPIRED".equals(st)) {
            send(ex, 412, null);
            return;
        }
        String key = UUID.randomUUID().toString();
        sessions.put(key, token);
        status.put(token, "STARTED");
        JsonObject out = new JsonObject();
        out.addProperty("shortname", shortname);
        out.addProperty("idnowPlatformSessionKey", key);
        out.add("mobile", ident.get("mobile"));
        out.add("email", ident.get("email"));
        send(ex, 200, out.toString());
    }

    private void cancel(HttpExchange ex, String shortname, String token, byte[] body) throws IOException {
        JsonObject ident = idents.getAsJsonObject(token);
        if (ident == null || !ident.get("client").getAsString().equals(shortname)) {
            send(ex, 404, null);
            return;
        }
        JsonElement reason = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("reason");
        cancelReasons.add(reason == null || reason.isJsonNull() ? null : reason.getAsString());
        status.put(token, "CANCELLED");
        send(ex, 200, "{}");
    }

    /**
     * The client's resources; messages only when the data file has the asked language and the
     * client offers it (all languages unless it lists "languages"), so the SDK falls back to
     * another one.
     */
    private void resources(HttpExchange ex, byte[] body) throws IOException {
        JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String token = req.has("sessionKey") ? sessions.get(req.get("sessionKey").getAsString()) : null;
        if (token == null) {
            send(ex, 401, null);
            return;
        }
        JsonObject client = client(token);
        JsonObject out = client.getAsJsonObject("resources").deepCopy();
        String lang = req.has("language") && !req.get("language").isJsonNull() ? req.get("language").getAsString() : "";
        JsonElement offered = client.get("languages");
        if (messages.has(lang) && (offered == null || offered.getAsJsonArray().contains(new JsonPrimitive(lang)))) {
            out.add("messages", messages.get(lang));
        }
        JsonObject fonts = client.getAsJsonObject("fonts");
        out.add("fonts", new Gson().toJsonTree(fonts == null ? Collections.emptySet() : fonts.keySet()));
        JsonObject emirates = client.getAsJsonObject("emiratesnfc");
        if (emirates != null) {
            JsonObject nfc = new JsonObject();
            nfc.add("enabled", emirates.get("enabled"));
            nfc.add("configFiles", new Gson().toJsonTree(emirates.getAsJsonObject("files").keySet()));
            out.add("emiratesnfc", nfc);
        }
        send(ex, 200, out.toString());
    }

    private void font(HttpExchange ex, String name) throws IOException {
        String token = identOf(ex);
        JsonObject fonts = token == null ? null : client(token).getAsJsonObject("fonts");
        if (token == null) {
            send(ex, 401, null);
        } else if (fonts == null || !fonts.has(name)) {
            send(ex, 404, null);
        } else {
            sendBytes(ex, Files.readAllBytes(dir.resolve(fonts.get(name).getAsString())), "font/ttf");
        }
    }

    private void emiratesFile(HttpExchange ex, String name) throws IOException {
        String token = identOf(ex);
        JsonObject emirates = token == null ? null : client(token).getAsJsonObject("emiratesnfc");
        if (token == null) {
            send(ex, 401, null);
        } else if (emirates == null || !emirates.getAsJsonObject("files").has(name)) {
            send(ex, 404, null);
        } else {
            sendBytes(ex, emirates.getAsJsonObject("files").get(name).getAsString().getBytes(StandardCharsets.UTF_8), "application/octet-stream");
        }
    }

    private void originalData(HttpExchange ex) throws IOException {
        String token = identOf(ex);
        if (token == null) {
            send(ex, 401, null);
            return;
        }
        JsonObject ident = idents.getAsJsonObject(token);
        if (!ident.has("firstname") && !ident.has("lastname")) {
            send(ex, 404, null);
            return;
        }
        JsonObject out = new JsonObject();
        String first = ident.has("firstname") ? ident.get("firstname").getAsString() : "";
        String last = ident.has("lastname") ? ident.get("lastname").getAsString() : "";
        out.addProperty("firstname", first);
        out.addProperty("lastname", last);
        out.addProperty("fullname", (first + " " + last).trim());
        send(ex, 200, out.toString());
    }

    private String identOf(HttpExchange ex) {
        return identForSession(ex.getRequestHeaders().getFirst(SESSION_HEADER));
    }

    private JsonObject client(String token) {
        return clients.getAsJsonObject(idents.getAsJsonObject(token).get("client").getAsString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, code, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        sendBytes(ex, 200, bytes);
    }

    private static void sendBytes(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
