package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * The device as the start call describes it, built by IDnowCommonUtils.buildClientInfo.
 */
public class StartBodyClientInfo {

    @SerializedName("language")
    private final String language;
    @SerializedName("simLocale")
    private final String simLocale;
    @SerializedName("screenWidth")
    private final String screenWidth;
    @SerializedName("screenHeight")
    private final String screenHeight;
    @SerializedName("description")
    private final String description;
    @SerializedName("carrier")
    private final String carrier;
    @SerializedName("mcc")
    private final String mcc;
    @SerializedName("mnc")
    private final String mnc;
    @SerializedName("deviceId")
    private final String deviceId;
    @SerializedName("flashAvailable")
    private final boolean flashAvailable;
    @SerializedName("networkType")
    private final String networkType;
    @SerializedName("osVersion")
    private final String osVersion;
    @SerializedName("model")
    private final String model;

    public StartBodyClientInfo(String language, String simLocale, String screenWidth, String screenHeight,
                               String description, String carrier, String mcc, String mnc, String deviceId,
                               boolean flashAvailable, String networkType, String osVersion, String model) {
        this.language = language;
        this.simLocale = simLocale;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.description = description;
        this.carrier = carrier;
        this.mcc = mcc;
        this.mnc = mnc;
        this.deviceId = deviceId;
        this.flashAvailable = flashAvailable;
        this.networkType = networkType;
        this.osVersion = osVersion;
        this.model = model;
    }
}
