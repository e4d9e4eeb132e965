/*
 * Immutable pair of localisation keys, one for the title and one for the text of a message the
 * user has to confirm, read by Jackson through its creator.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A message the user has to confirm: localisation keys of its title and text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfirmMessage {
    @JsonProperty("title")
    private final String title;

    @JsonProperty("key")
    private final String key;

    /**
     * Both keys are stored as received; a key missing from the input leaves its field null, and
     * unknown keys are skipped.
     */
    @JsonCreator
    public ConfirmMessage(@JsonProperty("title") String title,
                          @JsonProperty("key") String key) {
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "ConfirmMessage{title='" + title + "', key='" + key + "'}";
    }
}
