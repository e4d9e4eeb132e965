package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * One intro page: its place in the order, a message key for its title and the name of its
 * animation.
 */
public class IDnowIntroItemData {

    @SerializedName("displayOrder")
    private int displayOrder;

    @SerializedName("title")
    private String title;

    @SerializedName("lottie")
    private String lottieName;

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getTitle() {
        return title;
    }

    public String getLottieName() {
        return lottieName;
    }
}
