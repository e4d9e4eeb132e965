package de.valvidex.core.network;

import de.valvidex.core.IDnowOrchestrator;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One ident server: its REST and websocket base URLs and the pattern its transaction tokens
 * match. The built-in environments can't be reached from here; a run points the SDK at another
 * server with a custom environment (IDnowConfig.Builder.withServer, or the process-wide
 * customServer that every built config takes when no server is given).
 */
public class ServerEnvironment {

    public enum Environment {
        LIVE,
        TEST,
        CUSTOM
    }

    public enum EndpointType {
        REST,
        WEBSOCKET
    }

    /** Tokens are three letters, a dash and five letters, e.g. "ABC-DEFGH". */
    public static final String TOKEN_PATTERN = "[A-Z]{3}-[A-Z]{5}";

    public static final Map<Environment, ServerEnvironment> environments = new EnumMap<>(Environment.class);

    static {
        environments.put(Environment.LIVE, new ServerEnvironment(Environment.LIVE,
                "https://api.ai.sdk-backend.example/", "wss://ws.ai.sdk-backend.example/", TOKEN_PATTERN));
        environments.put(Environment.TEST, new ServerEnvironment(Environment.TEST,
                "https://api.test.ai.sdk-backend.example/", "wss://ws.test.ai.sdk-backend.example/", "TST-[A-Z]{5}"));
    }

    /** Setting: the server every IDnowConfig built without an explicit server uses; null = LIVE. */
    public static ServerEnvironment customServer;

    public final Environment environment;
    public final String restUrl;
    public final String websocketUrl;
    public final Pattern hostPattern;

    public ServerEnvironment(Environment environment, String restUrl, String websocketUrl, String tokenPattern) {
        this.environment = environment;
        this.restUrl = restUrl;
        this.websocketUrl = websocketUrl;
        this.hostPattern = Pattern.compile(tokenPattern);
    }

    /** A custom server whose tokens have the usual form. */
    public static ServerEnvironment custom(String restUrl, String websocketUrl) {
        return new ServerEnvironment(Environment.CUSTOM, restUrl, websocketUrl, TOKEN_PATTERN);
    }

    /**
     * CUSTOM resolves to the first server of the current config; the others to their built-in
     * entry.
     */
    public static String resolveBaseUrl(Environment environment, EndpointType type) {
        ServerEnvironment server = environments.get(environment);
        if (environment == Environment.CUSTOM && IDnowOrchestrator.config != null && IDnowOrchestrator.config.isCustomServer()) {
            server = IDnowOrchestrator.config.servers.get(0);
        }
        if (server == null) {
            server = environments.get(Environment.LIVE);
        }
        return type == EndpointType.WEBSOCKET ? server.websocketUrl : server.restUrl;
    }
}
