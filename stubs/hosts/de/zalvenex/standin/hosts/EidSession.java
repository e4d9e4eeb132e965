package de.zalvenex.standin.hosts;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in eID hosts (servers that can't be had here): one session of the data file
 * and what happened in it.
 */
public final class EidSession {

    final Map<String, Object> data;
    volatile String sessionIdentifier;
    volatile byte[] psk;
    volatile boolean eidDone;
    volatile String documentType;
    volatile String givenNames;
    volatile String familyNames;
    volatile String defectFields;
    volatile String documentData;
    final Map<String, byte[]> images = new ConcurrentHashMap<>();

    EidSession(Map<String, Object> data) {
        this.data = data;
    }

    String get(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public String mobileToken() {
        return get("mobileToken");
    }

    public String mobileSessionToken() {
        return get("mobileSessionToken");
    }

    /**
     * True once the eID server has read the card in this session.
     */
    public boolean isEidDone() {
        return eidDone;
    }

    public String documentType() {
        return documentType;
    }

    public String givenNames() {
        return givenNames;
    }

    public String familyNames() {
        return familyNames;
    }

    /**
     * The defect fields JSON the app uploaded, or null.
     */
    public String defectFields() {
        return defectFields;
    }

    /**
     * The document data JSON the app uploaded, or null.
     */
    public String documentData() {
        return documentData;
    }

    public Map<String, byte[]> images() {
        return images;
    }

    @SuppressWarnings("unchecked")
    List<List<String>> completionConditions() {
        return (List<List<String>>) data.get("completionConditions");
    }
}
