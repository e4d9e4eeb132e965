package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Whether Emirates ID reading is on, and the toolkit config files to download for it.
 */
public class IDnowEmiratesNfcResources {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("configFiles")
    private List<String> configFileNames;

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getConfigFileNames() {
        return configFileNames;
    }
}
