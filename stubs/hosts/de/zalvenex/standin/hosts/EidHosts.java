package de.zalvenex.standin.hosts;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the eID hosts (servers that can't be had here): starts on 127.0.0.1, each on a free
 * port, the backend REST server with the sessions of a small data file, the eService that serves
 * the TC token and the refresh address, and the eID server (TLS-PSK, PAOS) that reads the card
 * behind the client. One certificate, made for the run, serves all three; it is trusted like an
 * installed CA and the library pins it by {@link #certificateHash()}.
 */
public final class EidHosts implements AutoCloseable {

    public static final String DEFAULT_SESSIONS = "/de/zalvenex/standin/sessions.json";

    final StandInTls tls;
    final Map<String, EidSession> byMobileToken = new ConcurrentHashMap<>();
    final Map<String, EidSession> byMobileSessionToken = new ConcurrentHashMap<>();
    final Map<String, EidSession> bySessionIdentifier = new ConcurrentHashMap<>();
    private final BackendServer backend;
    private final EServiceServer eservice;
    private final EidServer eidServer;

    private EidHosts(String sessionsResource, URL fallback) throws IOException {
        loadSessions(sessionsResource);
        tls = new StandInTls();
        tls.trust();
        eidServer = new EidServer(this);
        eservice = new EServiceServer(this);
        backend = new BackendServer(this, fallback);
        eidServer.start(eservice.baseUrl());
    }

    /**
     * Starts the hosts with the sessions of the data file that ships with them.
     */
    public static EidHosts start() throws IOException {
        return start(DEFAULT_SESSIONS);
    }

    public static EidHosts start(String sessionsResource) throws IOException {
        return new EidHosts(sessionsResource, null);
    }

    /**
     * The backend also hands every path it does not serve itself to the fallback server.
     */
    public static EidHosts start(String sessionsResource, URL fallback) throws IOException {
        return new EidHosts(sessionsResource, fallback);
    }

    /**
     * The backend endpoint for ZalvenexAuthenticationLibraryConfig (https, ends with '/').
     */
    public URL endpoint() {
        return backend.baseUrl();
    }

    /**
     * The pin of the hosts' certificate for ZalvenexAuthenticationLibraryConfig.
     */
    public String certificateHash() {
        return tls.pinHash();
    }

    /**
     * The TC token URL of a session, as the backend hands it out.
     */
    public URL tcTokenUrl(String mobileToken) throws IOException {
        return new URL(eservice.baseUrl() + "feature/eid/tctoken/" + session(mobileToken).mobileSessionToken());
    }

    String eidServerUrl() {
        return eidServer.url();
    }

    public EidSession session(String mobileToken) {
        return byMobileToken.get(mobileToken);
    }

    @Override
    public void close() {
        backend.close();
        eservice.close();
        eidServer.close();
    }

    @SuppressWarnings("unchecked")
    private void loadSessions(String resource) throws IOException {
        try (InputStream in = EidHosts.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("No session data " + resource);
            }
            JsonAdapter<Map> adapter = new Moshi.Builder().build().adapter(Map.class);
            Map<String, Object> root = adapter.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object entry : (List<Object>) root.get("sessions")) {
                EidSession session = new EidSession((Map<String, Object>) entry);
                byMobileToken.put(session.mobileToken(), session);
                byMobileSessionToken.put(session.mobileSessionToken(), session);
            }
        }
    }

    static String json(Object value) {
        return new Moshi.Builder().build().adapter(Object.class).toJson(value);
    }
}
