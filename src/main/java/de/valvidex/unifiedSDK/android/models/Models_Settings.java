/*
 * Holds a company's settings as plain fields with getters and no setters, so values arrive only by
 * reflection, such as a JSON converter, or from code in this package. Booleans read false and
 * objects null when nothing set them.
 */
package de.valvidex.unifiedSDK.android.models;

/**
 * Company settings: the eID flags, the chooser's custom colours and sizes, VideoIdent Plus and the
 * unified ident with its products.
 */
public class Models_Settings {
    boolean enableEIDRerouting;
    boolean enableEIDQES;
    boolean enableIDCaptureEID;
    boolean enablePINChange;
    Models_UnifiedIdentCustomColors customColors;
    Models_UnifiedIdentCustomSizes customSizes;
    boolean videoIdentPlusEnabled;
    Models_VideoIdentPlus videoIdentPlus;
    Models_UnifiedIdent unifiedIdent;

    public boolean isEnableEIDRerouting() {
        return enableEIDRerouting;
    }

    public boolean isEnableEIDQES() {
        return enableEIDQES;
    }

    public boolean isEnableIDCaptureEID() {
        return enableIDCaptureEID;
    }

    public boolean isEnablePINChange() {
        return enablePINChange;
    }

    public Models_UnifiedIdentCustomColors getCustomColors() {
        return customColors;
    }

    /**
     * Reads the customSizes field, but under a getter name that differs from the field's, so look
     * it up by this name.
     */
    public Models_UnifiedIdentCustomSizes getModels_unifiedIdentCustomSizes() {
        return customSizes;
    }

    public boolean isVideoIdentPlusEnabled() {
        return videoIdentPlusEnabled;
    }

    public Models_VideoIdentPlus getVideoIdentPlus() {
        return videoIdentPlus;
    }

    public Models_UnifiedIdent getUnifiedIdent() {
        return unifiedIdent;
    }
}
