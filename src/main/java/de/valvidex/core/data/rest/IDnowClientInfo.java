/*
 * Gson-mapped response that adds to IDnowBaseResponse the client settings read from the JSON key
 * "settings".
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IDnowClientInfo extends IDnowBaseResponse implements Serializable {

    @SerializedName("settings")
    private IDnowClientInfoSetting clientSetting;

    public IDnowClientInfoSetting getClientSetting() {
        return clientSetting;
    }
}
