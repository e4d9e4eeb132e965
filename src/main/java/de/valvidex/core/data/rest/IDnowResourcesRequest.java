package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the resources call: the session and the language the texts are wanted in.
 */
public class IDnowResourcesRequest {

    @SerializedName("sessionKey")
    public final String sessionKey;

    @SerializedName("language")
    public final String language;

    public IDnowResourcesRequest(String sessionKey, String language) {
        this.sessionKey = sessionKey;
        this.language = language;
    }
}
