package de.valvidex.unifiedSDK.standin;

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
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the unified backend (outside code that can't be had here): a plain HTTP server on
 * 127.0.0.1 at a free port that answers the unified SDK's calls from the companies and idents of a
 * data file (unified-backend.json beside this file):
 *   GET  /api/v1/unifiedident/{token}                    status of the ident
 *   GET  /api/v1/{companyId, ident token or internal token} the company's shortname, whether its
 *                                                        office is open now, its settings
 *   GET  /api/v1/unifiedident/{token}/lastUsedProduct    404 until startNextProduct recorded one
 *   POST /api/v1/unifiedident/{token}/startNextProduct   {"specificProduct":CODE}: records it and
 *                                                        names the product's internal token
 *   GET  /assets/messages.json?shortName=X               the company's texts in the Accept-Language
 * Errors answer {"errorId":..., "message":...} with their HTTP status.
 */
public final class UnifiedBackendServer implements AutoCloseable {

    public static final Path DEFAULT_DATA = Paths.get("stubs/hosts/de/valvidex/unifiedSDK/standin/unified-backend.json");

    private final JsonObject companies;
    private final JsonObject idents;
    private final HttpServer server;
    /** ident token -> product code last started */
    private final Map<String, String> lastUsed = new ConcurrentHashMap<>();
    /** every request, as "METHOD path", in order */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public UnifiedBackendServer(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        companies = data.getAsJsonObject("companies");
        idents = data.getAsJsonObject("idents");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static UnifiedBackendServer start() throws IOException {
        return new UnifiedBackendServer(DEFAULT_DATA);
    }

    /** Base URL for UnifiedSDK's CUSTOM api host, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + path);
        String[] p = path.substring(1).split("/");
        try {
            if (path.equals("/assets/messages.json")) {
                reply(ex, 200, messages(query(ex, "shortName"), ex.getRequestHeaders().getFirst("Accept-Language")));
            } else if (p.length == 4 && p[0].equals("api") && p[2].equals("unifiedident")) {
                JsonObject status = new JsonObject();
                status.addProperty("token", p[3]);
                status.addProperty("status", ident(p[3]).get("status").getAsString());
                status.addProperty("preferredLang", ident(p[3]).get("preferredLang").getAsString());
                reply(ex, 200, status);
            } else if (p.length == 3 && p[0].equals("api")) {
                reply(ex, 200, companyAnswer(p[2]));
            } else if (p.length == 5 && p[2].equals("unifiedident") && p[4].equals("lastUsedProduct")) {
                String product = lastUsed.get(p[3]);
                if (product == null) {
                    ident(p[3]);
                    throw new Failure(404, "product.none", "no product was started for " + p[3]);
                }
                reply(ex, 200, specificProduct(p[3], product));
            } else if (p.length == 5 && p[2].equals("unifiedident") && p[4].equals("startNextProduct")
                    && ex.getRequestMethod().equals("POST")) {
                JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                String product = body.has("specificProduct") ? body.get("specificProduct").getAsString() : "";
                JsonObject answer = specificProduct(p[3], product);
                lastUsed.put(p[3], product);
                reply(ex, 200, answer);
            } else {
                throw new Failure(404, "path.unknown", "no such endpoint: " + path);
            }
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("errorId", f.errorId);
            error.addProperty("message", f.getMessage());
            reply(ex, f.status, error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorId", "request.invalid");
            error.addProperty("message", String.valueOf(e.getMessage()));
            reply(ex, 400, error);
        }
    }

    private JsonObject ident(String token) throws Failure {
        if (!idents.has(token)) {
            throw new Failure(404, "ident.unknown", "unknown ident " + token);
        }
        return idents.getAsJsonObject(token);
    }

    /** The company of a company id, an ident token or an internal (product) token. */
    private String companyOf(String id) throws Failure {
        if (companies.has(id)) {
            return id;
        }
        for (Map.Entry<String, JsonElement> e : idents.entrySet()) {
            JsonObject ident = e.getValue().getAsJsonObject();
            if (e.getKey().equals(id)) {
                return ident.get("company").getAsString();
            }
            for (Map.Entry<String, JsonElement> product : ident.getAsJsonObject("products").entrySet()) {
                if (product.getValue().getAsString().equals(id)) {
                    return ident.get("company").getAsString();
                }
            }
        }
        throw new Failure(404, "company.unknown", "no company for " + id);
    }

    private JsonObject companyAnswer(String id) throws Failure {
        String shortname = companyOf(id);
        JsonObject company = companies.getAsJsonObject(shortname);
        JsonObject hours = company.getAsJsonObject("officeHours");
        LocalTime now = LocalTime.now();
        JsonObject answer = new JsonObject();
        answer.addProperty("shortname", shortname);
        answer.addProperty("officeOpen", !now.isBefore(LocalTime.parse(hours.get("open").getAsString()))
                && now.isBefore(LocalTime.parse(hours.get("close").getAsString())));
        answer.add("settings", company.get("settings"));
        return answer;
    }

    private JsonObject specificProduct(String token, String product) throws Failure {
        JsonObject ident = ident(token);
        String shortname = ident.get("company").getAsString();
        JsonArray allowed = companies.getAsJsonObject(shortname).getAsJsonObject("settings")
                .getAsJsonObject("unifiedIdent").getAsJsonArray("products");
        JsonObject internal = ident.getAsJsonObject("products");
        if (!allowed.contains(new com.google.gson.JsonPrimitive(product)) || !internal.has(product)) {
            throw new Failure(400, "product.unavailable", "product " + product + " is not offered for " + token);
        }
        JsonObject data = new JsonObject();
        data.addProperty("shortname", shortname);
        data.addProperty("internalToken", internal.get(product).getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("specificProduct", product);
        answer.add("specificProductData", data);
        return answer;
    }

    /** The company's texts in the first language of Accept-Language that it has, else English. */
    private JsonObject messages(String shortname, String acceptLanguage) {
        JsonObject all = shortname != null && companies.has(shortname)
                ? companies.getAsJsonObject(shortname).getAsJsonObject("messages") : new JsonObject();
        String language = acceptLanguage == null ? "en" : acceptLanguage.split("[-,;]")[0].trim();
        return all.has(language) ? all.getAsJsonObject(language) : all.has("en") ? all.getAsJsonObject("en") : new JsonObject();
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) {
                    return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                }
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Failure extends Exception {
        final int status;
        final String errorId;

        Failure(int status, String errorId, String message) {
            super(message);
            this.status = status;
            this.errorId = errorId;
        }
    }
}
