/*
 * Holds one OCR-read field: its plain text, a field type and whether it came from the MRZ. Only
 * those three values go to or come from JSON, in a fixed key order. A parsed date, the field type
 * as first read and a validity flag stay local. Results built by Jackson are always valid, while
 * the second constructor lets code mark a result invalid.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

/**
 * It pins the key order in serialized JSON to plain_text, field_type, mrz, whatever the field
 * order in the class.
 */
@JsonPropertyOrder({OcrResult.FIELD_PLAIN_TEXT, OcrResult.FIELD_FIELD_TYPE, OcrResult.FIELD_MRZ})
public class OcrResult {

    static final String FIELD_PLAIN_TEXT = "plain_text";

    static final String FIELD_FIELD_TYPE = "field_type";

    static final String FIELD_MRZ = "mrz";

    // Not serialized; set separately after construction.
    @JsonIgnore
    private Date dateValue;

    // It stays null until setFieldTypeOriginal is called. Like dateValue, it is never filled from
    // JSON.
    @JsonIgnore
    private String fieldTypeOriginal;

    @JsonProperty(FIELD_PLAIN_TEXT)
    private final String plainText;
    @JsonProperty(FIELD_FIELD_TYPE)
    private final String fieldType;
    @JsonProperty(FIELD_MRZ)
    private final boolean mrz;
    // It is not final, but no setter is shown. Its value comes only from whichever constructor
    // built the object.
    @JsonIgnore
    private boolean isValid;

    // Jackson uses this constructor, so every result read from JSON starts valid.
    @JsonCreator
    public OcrResult(@JsonProperty(FIELD_PLAIN_TEXT) String plainText,
                     @JsonProperty(FIELD_FIELD_TYPE) String fieldType,
                     @JsonProperty(FIELD_MRZ) boolean mrz
                     ) {
        this.plainText = plainText;
        this.fieldType = fieldType;
        this.mrz = mrz;
        this.isValid = true;
    }

    // Code that already knows a read failed uses this form to set isValid to false.
    public OcrResult(String plainText, String fieldType, boolean mrz, boolean isValid) {
        this.plainText = plainText;
        this.fieldType = fieldType;
        this.mrz = mrz;
        this.isValid = isValid;
    }

    @JsonIgnore
    public Date getDateValue() {
        return dateValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    @Override
    public String toString() {
        // The labels reuse the JSON key constants, so log output matches the wire names.
        return "{" +
                FIELD_PLAIN_TEXT + "=" + plainText +
                ", " + FIELD_FIELD_TYPE + "=" + fieldType +
                ", " + FIELD_MRZ + "=" + mrz +
                '}';
    }

    @JsonIgnore
    public String getFieldTypeOriginal() {
        return fieldTypeOriginal;
    }

    public String getPlainText() {
        return plainText;
    }

    public boolean isMrz() {
        return mrz;
    }

    @JsonIgnore
    public boolean isValid() {
        return isValid;
    }

    @JsonIgnore
    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }

    @JsonIgnore
    public void setFieldTypeOriginal(String fieldTypeOriginal) {
        this.fieldTypeOriginal = fieldTypeOriginal;
    }
}
