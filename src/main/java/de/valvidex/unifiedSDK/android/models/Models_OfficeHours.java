package de.valvidex.unifiedSDK.android.models;

/**
 * Answer of GET /api/v1/{companyId or token}: the company's shortname, whether its office is open
 * now, and its settings.
 */
public class Models_OfficeHours {
    String shortname;
    boolean officeOpen;
    Models_Settings settings;

    public String getShortname() {
        return shortname;
    }

    public boolean isOfficeOpen() {
        return officeOpen;
    }

    public Models_Settings getSettings() {
        return settings;
    }
}
