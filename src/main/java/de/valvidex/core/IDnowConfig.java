package de.valvidex.core;

import java.util.ArrayList;
import java.util.List;

import de.valvidex.core.network.ServerEnvironment;

public class IDnowConfig {

    public String serverUrl;
    public String language;    // The language of UI

    /**
     * True once at least one interceptor is present; build adds at most one.
     */
    public final boolean hasInterceptors() {
        return !interceptors.isEmpty();
    }

    public boolean httpLogging = false;
    public boolean debugMode   = false;
    public List<ServerEnvironment> interceptors = new ArrayList<>();

    public static class Builder {
        private String language;
        private String serverUrl;
        public  boolean httpLogging = false;
        private ServerEnvironment interceptor;

        /**
         * Instances come only from getInstance, which returns a fresh builder on every call.
         */
        private Builder() {

        }

        public static Builder getInstance() {
            return new Builder();
        }

        /**
         * A null or empty server URL or language stays null in the config, so an empty string
         * never overrides. The interceptor is added only when set.
         */
        public IDnowConfig build() {
            IDnowConfig idNowConfig = new IDnowConfig();
            if (serverUrl != null && serverUrl.length() != 0)  {
                idNowConfig.serverUrl = serverUrl;
            }
            if (this.language != null && this.language.length() != 0)  {
                idNowConfig.language = this.language;
            }
            idNowConfig.httpLogging = httpLogging;

            if (interceptor != null) {
                idNowConfig.interceptors.add(interceptor);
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

    }
}
