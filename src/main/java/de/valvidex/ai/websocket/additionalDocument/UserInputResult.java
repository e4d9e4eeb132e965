/*
 * Immutable pair of a field type and the text the user entered for it, built from an incoming
 * message by Jackson through its annotated constructor.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The value the user entered for one UserInputField, keyed by the field's type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInputResult {
    @JsonProperty("fieldType")
    private final String fieldType;
    @JsonProperty("value")
    private final String value;

    /**
     * Jackson creates the object only through this creator, since both fields are final and have
     * no setters; a key absent from the message leaves its field null, and extra keys are skipped
     * because of ignoreUnknown.
     */
    @JsonCreator
    public UserInputResult(@JsonProperty("fieldType") String fieldType, @JsonProperty("value") String value) {
        this.fieldType = fieldType;
        this.value = value;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "UserInputResult{fieldType='" + fieldType + "', value='" + value + "'}";
    }
}
