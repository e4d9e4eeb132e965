package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields the ident server sends with every client-info and start response.
 */
public class IDnowBaseResponse implements Serializable {

    @SerializedName("shortname")
    private String shortname;

    public String getShortname() {
        return shortname;
    }
}
