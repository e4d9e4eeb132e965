package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the cancel call: why the user cancelled.
 */
public class IDnowCancelRequest {

    @SerializedName("reason")
    public final String reason;

    public IDnowCancelRequest(String reason) {
        this.reason = reason;
    }
}
