package de.valvidex.unifiedSDK.android.models;

/**
 * Body of POST .../startNextProduct: the product code the user chose.
 */
public class Models_PreferredNextProduct {
    String specificProduct;

    public Models_PreferredNextProduct(String specificProduct) {
        this.specificProduct = specificProduct;
    }
}
