package de.valvidex.core;

import java.util.ArrayList;
import java.util.List;

import de.valvidex.core.network.ServerEnvironment;

public class IDnowConfig {

    public String identToken;
    public String language;    // The language of UI

    /**
     * True once at least one server is present; build adds at most one.
     */
    public final boolean isCustomServer() {
        return !servers.isEmpty();
    }

    public boolean httpLogging = false;
    public boolean debugMode   = false;
    public List<ServerEnvironment> servers = new ArrayList<>();
    public ServerEnvironment.Environment environment = ServerEnvironment.Environment.LIVE;

    public static class Builder {
        private String language;
        private String identToken;
        public  boolean httpLogging = false;
        private ServerEnvironment interceptor = ServerEnvironment.customServer;

        /**
         * Instances come only from getInstance, which returns a fresh builder on every call.
         */
        private Builder() {

        }

        public static Builder getInstance() {
            return new Builder();
        }

        /**
         * A null or empty ident token or language stays null in the config, so an empty string
         * never overrides. The server is added only when set, and its environment is used.
         */
        public IDnowConfig build() {
            IDnowConfig idNowConfig = new IDnowConfig();
            if (identToken != null && identToken.length() != 0)  {
                idNowConfig.identToken = identToken;
            }
            if (this.language != null && this.language.length() != 0)  {
                idNowConfig.language = this.language;
            }
            idNowConfig.httpLogging = httpLogging;

            if (interceptor != null) {
                idNowConfig.servers.add(interceptor);
                idNowConfig.environment = interceptor.environment;
            }
            return idNowConfig;
        }

        public Builder withHttpLogging(boolean enable) {
            this.httpLogging = enable;
            return this;
        }

        public Builder withLanguage(String lang) {
            this.language = lang;
            return this;
        }

        public Builder withServer(ServerEnvironment server) {
            this.interceptor = server;
            return this;
        }

    }
}
