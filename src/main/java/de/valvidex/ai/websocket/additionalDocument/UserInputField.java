/*
 * Describes one element of the input_fields list in StartDocumentComponentResponse. Jackson fills
 * its four keys through the creator constructor, and each drop-down choice is a nested Option
 * holding a label and a value.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An input field the user fills in for an additional document: its type, the localisation key of
 * its label and, for a drop-down, the options to choose from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInputField {
    /**
     * Unlike the message payloads, the keys here are camelCase (fieldType, fieldLabel), so the
     * JSON must use exactly those names.
     */
    @JsonProperty("fieldType")
    private final String fieldType;
    @JsonProperty("fieldLabel")
    private final String fieldLabel;
    /**
     * A missing dropdown key becomes false by Jackson's default. The constructor accepts options
     * whether or not this flag is set.
     */
    @JsonProperty("dropdown")
    private final boolean dropdown;
    /**
     * Null when the key is missing; the list is stored and returned as given, not copied.
     */
    @JsonProperty("options")
    private final List<Option> options;

    @JsonCreator
    public UserInputField(@JsonProperty("fieldType") String fieldType,
                          @JsonProperty("fieldLabel") String fieldLabel,
                          @JsonProperty("dropdown") boolean dropdown,
                          @JsonProperty("options") List<Option> options) {
        this.fieldType = fieldType;
        this.fieldLabel = fieldLabel;
        this.dropdown = dropdown;
        this.options = options;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public boolean isDropdown() {
        return dropdown;
    }

    public List<Option> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "UserInputField{fieldType='" + fieldType + "', fieldLabel='" + fieldLabel + "', dropdown=" + dropdown + ", options=" + options + '}';
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Option {
        @JsonProperty("label")
        private final String label;
        /**
         * The value is a String here, while the option_value sent in
         * DocumentImageConfirmationRequest is an int.
         */
        @JsonProperty("value")
        private final String value;

        @JsonCreator
        public Option(@JsonProperty("label") String label, @JsonProperty("value") String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Option{label='" + label + "', value='" + value + "'}";
        }
    }
}
