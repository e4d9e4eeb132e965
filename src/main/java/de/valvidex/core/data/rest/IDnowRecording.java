package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Whether steps are recorded on video, and the least frame rate and size a liveness or
 * security-feature recording must have.
 */
public class IDnowRecording {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("minFps")
    private int minFps;

    @SerializedName("minWidth")
    private int minWidth;

    @SerializedName("minHeight")
    private int minHeight;

    public boolean isEnabled() {
        return enabled;
    }

    public int getMinFps() {
        return minFps;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }
}
