/*
 * Gson-mapped bundle of SDK resources, with each field read from the JSON key named in its
 * annotation. It holds string maps for customizations, messages, animations, license data, NFC
 * settings and versions, plus intro screen items, font names, Emirates NFC resources and recording
 * settings. The getters return the stored references as they are, so a caller that changes a
 * returned map or list changes this object too.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IDnowResources {

    @SerializedName("customizations")
    private Map<String, String> customizations;

    @SerializedName("messages")
    private Map<String, String> messages;

    @SerializedName("intro_screen")
    private ArrayList<IDnowIntroItemData> introItemDatas;

    @SerializedName("animations")
    private Map<String, String> animations;

    @SerializedName("fonts")
    private List<String> fonts;

    @SerializedName("ft_license")
    private Map<String, String> facetecLicense;

    @SerializedName("readid")
    private Map<String, String> readidNfc;

    @SerializedName("emiratesnfc")
    private IDnowEmiratesNfcResources emiratesNfcResources;

    @SerializedName("recording")
    private IDnowRecording recording;

    @SerializedName("versions")
    private Map<String, String> versions;

    /**
     * Gson does not go through this constructor to fill fields. Objects built here keep
     * emiratesNfcResources null because there is no parameter for it. Note that versions comes
     * before recording in the parameter list.
     */
    public IDnowResources(Map<String, String> customizations, Map<String, String> messages, ArrayList<IDnowIntroItemData> introItemDatas,
                          Map<String, String> animations, List<String> fonts, Map<String, String> facetecLicense,
                          Map<String, String> readidNfc, Map<String, String> versions, IDnowRecording recording) {
        this.customizations = customizations;
        this.messages = messages;
        this.introItemDatas = introItemDatas;
        this.animations = animations;
        this.fonts = fonts;
        this.facetecLicense = facetecLicense;
        this.readidNfc = readidNfc;
        this.recording = recording;
        this.versions = versions;
    }

    public Map<String, String> getAnimations() {
        return animations;
    }

    public Map<String, String> getCustomizations() {
        return customizations;
    }

    public IDnowEmiratesNfcResources getEmiratesNfcResources() {
        return emiratesNfcResources;
    }

    public Map<String, String> getFacetecLicense() {
        return facetecLicense;
    }

    public List<String> getFonts() {
        return fonts;
    }

    public ArrayList<IDnowIntroItemData> getIntroItemDatas() {
        return introItemDatas;
    }

    public Map<String, String> getMessages() {
        return messages;
    }

    public Map<String, String> getReadidNfc() {
        return readidNfc;
    }

    public IDnowRecording getRecording() {
        return recording;
    }

    public Map<String, String> getVersions() {
        return versions;
    }
}
