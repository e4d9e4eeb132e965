/*
 * Holds two strings, shortname and internalToken, which the constructor sets and the setters can
 * later change to any value, including null.
 */
package de.valvidex.unifiedSDK.android.models;

public class Models_SpecificProductData {

    /**
     * These fields are package-private, so classes in this package can read or change them without
     * going through the accessors.
     */
    String shortname;
    String internalToken;

    public Models_SpecificProductData(String shortname, String internalToken) {
        this.shortname = shortname;
        this.internalToken = internalToken;
    }

    @Override
    public String toString() {
        return "Models_SpecificProductData{" +
                "shortname='" + shortname + '\'' +
                ", internalToken='" + internalToken + '\'' +
                '}';
    }

    public String getInternalToken() {
        return internalToken;
    }

    public String getShortname() {
        return shortname;
    }

    public void setInternalToken(String internalToken) {
        this.internalToken = internalToken;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }


}
