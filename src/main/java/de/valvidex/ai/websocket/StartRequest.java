/*
 * Inbound request for the START command, bound from JSON, whose payload holds a platform and a
 * list of supported device features. The session state is never read from the message: the
 * constructor always sets START.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

import java.util.List;

/**
 * Lets the request parse even when the message carries keys this class does not declare; the
 * nested Data carries the same setting.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DefaultState(state = SessionState.START)
public class StartRequest extends WebSocketRequest<StartRequest.Data> {
    /**
     * There is no state parameter, so the constructor passes SessionState.START itself, matching
     * the DefaultState annotation on the class.
     */
    @JsonCreator
    protected StartRequest(@JsonProperty("id") int id,
                           @JsonProperty("token") String token,
                           @JsonProperty("data") Data data) {
        super(id, Command.START, Version.getCurrent(), token, data, SessionState.START);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty("platform")
        private final Platform platform;

        /**
         * Unlike the snake_case keys in the other payloads, this key is camelCase, so the JSON
         * must spell it exactly supportedFeatures; the SwiftType text is the Swift array form of
         * List<DeviceFeature>.
         */
        @JsonProperty("supportedFeatures")
        @SwiftType(type = "[DeviceFeature]")
        private final List<DeviceFeature> supportedFeatures;

        /**
         * Either value may be null if it is missing from the JSON; the list is kept as the same
         * reference the creator receives.
         */
        @JsonCreator
        @SuppressWarnings("squid:S1144")
        public Data(@JsonProperty("platform") Platform platform, @JsonProperty("supportedFeatures") List<DeviceFeature> supportedFeatures) {
            this.platform = platform;
            this.supportedFeatures = supportedFeatures;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "supportedFeatures=" + supportedFeatures +
                    ", platform=" + platform +
                    '}';
        }

        public Platform getPlatform() {
            return platform;
        }

        public List<DeviceFeature> getSupportedFeatures() {
            return supportedFeatures;
        }
    }
}
