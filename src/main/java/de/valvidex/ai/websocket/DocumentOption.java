/*
 * Pairs a country code with the list of DocumentType values offered for it, mapped by Jackson to
 * country_code and document_types. ClassificationResponse keeps these options in a map keyed by
 * string.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DocumentOption {

    static final String FIELD_COUNTRY_CODE = "country_code";
    static final String FIELD_DOCUMENT_TYPE = "document_types";
    @JsonProperty(FIELD_COUNTRY_CODE)
    private String countryCode;
    /**
     * Package-private and not final, so code in this package can replace the list; the constructor
     * stores the given list without copying it or checking for null.
     */
    @JsonProperty(FIELD_DOCUMENT_TYPE)
    List<DocumentType> documentTypes;

    @JsonCreator
    public DocumentOption(@JsonProperty(FIELD_COUNTRY_CODE) String countryCode,
                          @JsonProperty(FIELD_DOCUMENT_TYPE) List<DocumentType> documentTypes) {
        this.countryCode = countryCode;
        this.documentTypes = documentTypes;
    }

    @Override
    public String toString() {
        return "{" +
                FIELD_COUNTRY_CODE + "=" + countryCode +
                ", " + FIELD_DOCUMENT_TYPE + "=" + documentTypes +
                '}';
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<DocumentType> getDocumentTypes() {
        return documentTypes;
    }
}
