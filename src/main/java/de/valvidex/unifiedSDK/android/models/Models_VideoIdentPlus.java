package de.valvidex.unifiedSDK.android.models;

/**
 * VideoIdent Plus settings of a company.
 */
public class Models_VideoIdentPlus {
    boolean segmentationAndClassification;

    public boolean isSegmentationAndClassification() {
        return segmentationAndClassification;
    }
}
