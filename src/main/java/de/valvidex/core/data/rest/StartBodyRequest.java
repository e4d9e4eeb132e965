package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the start call. routedSession and bindingKey are left out of the JSON while unset.
 */
public class StartBodyRequest {

    @SerializedName("token")
    private String token;

    @SerializedName("clientInfo")
    private StartBodyClientInfo clientInfo;

    @SerializedName("routedSession")
    private Boolean routedSession;

    @SerializedName("bindingKey")
    private String bindingKey;

    public void setToken(String token) {
        this.token = token;
    }

    public void setClientInfo(StartBodyClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setRoutedSession(boolean routedSession) {
        this.routedSession = routedSession;
    }

    public void setBindingKey(String bindingKey) {
        this.bindingKey = bindingKey;
    }
}
