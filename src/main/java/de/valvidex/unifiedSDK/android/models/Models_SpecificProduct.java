/*
 * Pairs a product identifier string with its nested Models_SpecificProductData; both are stored as
 * given and can be replaced through setters without checks, so either part may be null.
 */
package de.valvidex.unifiedSDK.android.models;

public class Models_SpecificProduct {

    String specificProduct;
    Models_SpecificProductData specificProductData;

    public Models_SpecificProduct(String specificProduct, Models_SpecificProductData specificProductData) {
        this.specificProduct = specificProduct;
        this.specificProductData = specificProductData;
    }

    @Override
    public String toString() {
        // The nested data is rendered by Models_SpecificProductData.toString, so the output also
        // shows its shortname and internalToken, and a null nested object prints as null.
        return "Models_SpecificProduct{" +
                "specificProduct='" + specificProduct + '\'' +
                ", specificProductData=" + specificProductData +
                '}';
    }

    public Models_SpecificProductData getModels_specificProductData() {
        return specificProductData;
    }

    public String getSpecificProduct() {
        return specificProduct;
    }

    public void setModels_specificProductData(Models_SpecificProductData specificProductData) {
        this.specificProductData = specificProductData;
    }

    public void setSpecificProduct(String specificProduct) {
        this.specificProduct = specificProduct;
    }
}
