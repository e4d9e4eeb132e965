/*
 * Gson-mapped reply to a start call that adds to IDnowBaseResponse the platform session key,
 * mobile number and email, exposed through getters only.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

public class IDnowStartResponse extends IDnowBaseResponse {

    @SerializedName("idnowPlatformSessionKey")
    private String sessionKey;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
