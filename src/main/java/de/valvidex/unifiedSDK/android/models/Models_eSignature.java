/*
 * Holds two settings for electronic signatures, one for handwritten and one for file upload. Both
 * are set together by the class's only constructor and read or changed one at a time through the
 * getters and setters.
 */
package de.valvidex.unifiedSDK.android.models;

public class Models_eSignature {

    /**
     * Handwritten eSignature allowed?
     */
    public boolean                  handwritten;

    /**
     * File Upload eSignature allowed?
     */
    boolean                         allowupload;


    /**
     * No no-argument constructor exists, so both flags must be given at creation.
     */
    public Models_eSignature(boolean handwritten, boolean allowupload) {
        this.handwritten = handwritten;
        this.allowupload = allowupload;

    }

    public boolean isAllowupload() {
        return allowupload;
    }

    public boolean isHandwritten() {
        return handwritten;
    }

    public void setAllowupload(boolean allowupload) {
        this.allowupload = allowupload;
    }

    public void setHandwritten(boolean handwritten) {
        this.handwritten = handwritten;
    }
}
