/*
 * Holds one classification label with its probability, read from or written to the JSON fields
 * classification and probability. A second constructor builds the label from five parts joined by
 * commas.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ClassificationResult {

    static final String FIELD_CLASSIFICATION = "classification";
    static final String FIELD_PROBABILITY = "probability";
    @JsonProperty(FIELD_CLASSIFICATION)
    private String classification;
    @JsonProperty(FIELD_PROBABILITY)
    private double probability;

    /**
     * Used by Jackson; the label is stored exactly as given.
     */
    @JsonCreator
    public ClassificationResult(@JsonProperty(FIELD_CLASSIFICATION) String classification,
                                @JsonProperty(FIELD_PROBABILITY) double probability) {
        this.classification = classification;
        this.probability = probability;
    }

    /**
     * Joins the five parts with commas in the given order, e.g. ("DE", "ID", "2", "true", "false")
     * gives "DE,ID,2,true,false"; a null part appears as the text null.
     */
    public ClassificationResult(String countryCode, String documentType, String documentVersion, String supportsMobile, String supportsWeb, double probability) {
        this.classification = countryCode + "," + documentType + "," + documentVersion + "," + supportsMobile + "," + supportsWeb;
        this.probability = probability;
    }


    @Override
    public String toString() {
        return "{" +
                FIELD_CLASSIFICATION + "=" + classification +
                ", " + FIELD_PROBABILITY + "=" + probability +
                '}';
    }

    public String getClassification() {
        return classification;
    }

    public double getProbability() {
        return probability;
    }
}
