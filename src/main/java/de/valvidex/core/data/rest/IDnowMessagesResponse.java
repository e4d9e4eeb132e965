/*
 * Gson-mapped message text; when the JSON lacks the wrong-SDK key, the getter returns a fixed
 * English message in place of null.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

public class IDnowMessagesResponse {

    @SerializedName(value = "js.idnow.platform.start.wrongSDK")
    private String wrongSdkMessage;

    public String getWrongSdkMessage() {
        if (wrongSdkMessage == null) {
            return "It looks like you are trying to perform a VideoIdent, PhotoIdent or E-sign. Please try again using our Online Ident App.";
        }
        return wrongSdkMessage;
    }


}
