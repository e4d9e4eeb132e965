/*
 * Immutable feedback message made of a localisation key and the list of arguments that are put
 * into its text, read by Jackson through its creator.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A feedback message for the user: a localisation key and the arguments put into its text
 * (IDnowCommonUtils.formatMessage).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {
    @JsonProperty("key")
    private final String key;

    @JsonProperty("arguments")
    private final List<String> arguments;

    /**
     * The list is stored as passed in, without a copy, so its order is the order of the
     * placeholders it fills; a missing "arguments" key leaves it null.
     */
    @JsonCreator
    public Message(@JsonProperty("key") String key,
                   @JsonProperty("arguments") List<String> arguments) {
        this.key = key;
        this.arguments = arguments;
    }

    public String getKey() {
        return key;
    }

    public List<String> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "Message{key='" + key + "', arguments=" + arguments + '}';
    }
}
