package de.zalvenex.standin.hosts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the backend REST server (a server that can't be had here): opens the mobile
 * sessions of the data file (mobile/start), hands out the result token once the eID part is done
 * (mobile/result) and takes the uploads (feature/eid/defect, feature/document/data and /image).
 * Errors come as 400 with the backend's error code. Other paths go to the fallback server, when
 * there is one, so one host can serve the app's other backend calls too.
 */
final class BackendServer extends HttpsHost {

    private static final int INVALID_MOBILE_TOKEN = 20002;
    private static final int COMPLETION_CONDITION_NOT_MET = 20001;
    private static final int INVALID_MOBILE_SESSION_TOKEN = 20003;

    private final EidHosts hosts;
    private final URL fallback;

    BackendServer(EidHosts hosts, URL fallback) throws IOException {
        super(hosts.tls);
        this.hosts = hosts;
        this.fallback = fallback;
    }

    @Override
    Response handle(Request request) throws IOException {
        String route = request.route();
        String[] path = request.path;
        if (route.startsWith("GET mobile/start/") && path.length == 3) {
            return start(hosts.byMobileToken.get(path[2]));
        }
        if (fallback != null && !route.startsWith("GET mobile/result/") && !route.startsWith("POST feature/")) {
            return forward(request);
        }
        EidSession session = route.startsWith("GET mobile/result/") && path.length == 3 ? hosts.byMobileSessionToken.get(path[2])
            : path.length >= 4 ? hosts.byMobileSessionToken.get(path[3]) : null;
        if (session == null) {
            return error(INVALID_MOBILE_SESSION_TOKEN);
        }
        if (route.startsWith("GET mobile/result/")) {
            if (!session.eidDone) {
                return error(COMPLETION_CONDITION_NOT_MET);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("resultToken", session.get("resultToken"));
            return json(200, result);
        } else if (route.startsWith("POST feature/eid/defect/") && path.length == 4) {
            session.defectFields = new String(request.body, StandardCharsets.UTF_8);
        } else if (route.startsWith("POST feature/document/data/") && path.length == 4) {
            session.documentData = new String(request.body, StandardCharsets.UTF_8);
        } else if (route.startsWith("POST feature/document/image/") && path.length == 5) {
            session.images.put(path[4], request.body);
        } else {
            return empty(404);
        }
        return empty(204);
    }

    private Response start(EidSession session) throws IOException {
        if (session == null) {
            return error(INVALID_MOBILE_TOKEN);
        }
        if (session.data.get("startError") != null) {
            return error(((Number) session.data.get("startError")).intValue());
        }
        Map<String, Object> eid = new LinkedHashMap<>();
        eid.put("accessType", session.get("accessType"));
        eid.put("defectTriesLeft", 3);
        eid.put("enterDefectFields", Boolean.TRUE.equals(session.data.get("enterDefectFields")));
        eid.put("tcTokenTriesLeft", 3);
        eid.put("eserviceURL", hosts.tcTokenUrl(session.mobileToken()).toExternalForm().replaceFirst("feature/eid/tctoken/.*$", ""));
        eid.put("userEntry", false);
        Map<String, Object> features = new LinkedHashMap<>();
        features.put("eid", eid);
        if (session.data.get("document") != null) {
            features.put("document", session.data.get("document"));
        }
        Map<String, Object> transactionInfo = new LinkedHashMap<>();
        transactionInfo.put("businessUseCase", session.get("businessUseCase"));
        features.put("transactionInfo", transactionInfo);
        Map<String, Object> context = new LinkedHashMap<>();
        context.put("mobileSessionToken", session.mobileSessionToken());
        context.put("featureContexts", features);
        context.put("requiresUserConsent", false);
        context.put("completionConditions", session.completionConditions());
        return json(200, context);
    }

    private Response forward(Request request) throws IOException {
        String target = String.join("/", request.path) + (request.query == null ? "" : "?" + request.query);
        HttpURLConnection connection = (HttpURLConnection) new URL(fallback, target).openConnection();
        connection.setRequestMethod(request.method);
        for (String header : new String[] {"content-type", "accept"}) {
            if (request.headers.containsKey(header)) {
                connection.setRequestProperty(header, request.headers.get(header));
            }
        }
        if (request.body.length > 0) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.body);
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] body = in == null ? new byte[0] : in.readAllBytes();
        return new Response(status, connection.getContentType(), body);
    }

    private static Response error(int code) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        return json(400, error);
    }
}
