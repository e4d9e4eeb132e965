package de.valvidex.unifiedSDK.android.models;

/**
 * The unified ident of a company: its product codes in the order the chooser shows them, the
 * preferred one first.
 */
public class Models_UnifiedIdent {
    String[] products;

    public String[] getProducts() {
        return products;
    }
}
