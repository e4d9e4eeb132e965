package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "settings" of a client: whether it runs automated idents, its analytics target and its
 * signing flow (null, "QES_ONLY", "CONTRACT", ...).
 */
public class IDnowClientInfoSetting implements Serializable {

    @SerializedName("autoIdent")
    private Boolean autoIdent;

    @SerializedName("customLog")
    private IDnowCustomLogData customLog;

    @SerializedName("idnowData")
    private IDnowData idnowData;

    public Boolean isAutoIdent() {
        return autoIdent;
    }

    public IDnowCustomLogData getCustomLog() {
        return customLog;
    }

    public IDnowData getIDnowData() {
        return idnowData;
    }

    public static class IDnowData implements Serializable {
        @SerializedName("autoident")
        private AutoidentData autoidentData;

        public AutoidentData getAutoidentData() {
            return autoidentData;
        }
    }

    public static class AutoidentData implements Serializable {
        @SerializedName("signingFlow")
        private String signingFlow;

        public String getSigningFlow() {
            return signingFlow;
        }
    }
}
