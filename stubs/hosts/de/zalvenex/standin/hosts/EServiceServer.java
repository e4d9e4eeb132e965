package de.zalvenex.standin.hosts;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the eService (a server that can't be had here): serves the TC token of a session
 * (a new session identifier and TLS-PSK key for the eID server each time) and the refresh address,
 * which tells the outcome of the eID part: the document type read from the card, or the error
 * code 50003 when the client reports an error or the eID server read nothing.
 */
final class EServiceServer extends HttpsHost {

    private static final int REFRESH_ADDR_RESULT_HAS_ERROR = 50003;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final EidHosts hosts;

    EServiceServer(EidHosts hosts) throws IOException {
        super(hosts.tls);
        this.hosts = hosts;
    }

    @Override
    Response handle(Request request) {
        EidSession session = hosts.byMobileSessionToken.get(request.path[request.path.length - 1]);
        if (session == null) {
            return empty(404);
        }
        if (request.route().startsWith("GET feature/eid/tctoken/")) {
            return new Response(200, "text/xml; charset=UTF-8", tcToken(session).getBytes(StandardCharsets.UTF_8));
        }
        if (request.route().startsWith("GET refresh/") && session.eidDone && request.query != null
                && request.query.contains("ResultMajor=ok")) {
            Map<String, Object> complete = new LinkedHashMap<>();
            complete.put("documentType", session.documentType);
            return json(200, complete);
        }
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", REFRESH_ADDR_RESULT_HAS_ERROR);
        return json(400, error);
    }

    private String tcToken(EidSession session) {
        String identifier = hex(16);
        byte[] psk = new byte[32];
        RANDOM.nextBytes(psk);
        if (session.sessionIdentifier != null) {
            hosts.bySessionIdentifier.remove(session.sessionIdentifier);
        }
        session.sessionIdentifier = identifier;
        session.psk = psk;
        session.eidDone = false;
        hosts.bySessionIdentifier.put(identifier, session);
        String base = baseUrl().toExternalForm();
        return "<TCTokenType>"
            + "<ServerAddress>" + hosts.eidServerUrl() + "</ServerAddress>"
            + "<SessionIdentifier>" + identifier + "</SessionIdentifier>"
            + "<RefreshAddress>" + base + "refresh/" + session.mobileSessionToken() + "</RefreshAddress>"
            + "<CommunicationErrorAddress>" + base + "error/" + session.mobileSessionToken() + "</CommunicationErrorAddress>"
            + "<Binding>urn:liberty:paos:2006-08</Binding>"
            + "<PathSecurity-Protocol>urn:ietf:rfc:4279</PathSecurity-Protocol>"
            + "<PathSecurity-Parameters><PSK>" + org.spongycastle.util.encoders.Hex.toHexString(psk) + "</PSK></PathSecurity-Parameters>"
            + "</TCTokenType>";
    }

    private static String hex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return org.spongycastle.util.encoders.Hex.toHexString(random);
    }
}
