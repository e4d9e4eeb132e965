package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * The name the signing order was placed with, for the QES name confirmation.
 */
public class IDnowOriginalData {

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("fullname")
    private String fullname;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getFullname() {
        return fullname;
    }
}
