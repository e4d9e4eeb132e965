package de.valvidex.unifiedSDK.android.models;

/**
 * Per-product information of the chooser's adapter; it holds nothing yet.
 */
public class Models_ProductInfo {
}
