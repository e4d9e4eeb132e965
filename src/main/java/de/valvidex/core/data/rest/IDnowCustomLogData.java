package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where the client wants its analytics events sent.
 */
public class IDnowCustomLogData implements Serializable {

    @SerializedName("appKey")
    private String appKey;

    @SerializedName("serverURL")
    private String serverURL;

    public String getAppKey() {
        return appKey;
    }

    public String getServerURL() {
        return serverURL;
    }
}
