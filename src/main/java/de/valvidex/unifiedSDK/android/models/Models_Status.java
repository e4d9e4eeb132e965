/*
 * Holds a token, a status string and a preferred language string; the constructor sets all three,
 * and each setter replaces one of them without validation.
 */
package de.valvidex.unifiedSDK.android.models;

public class Models_Status {

    /**
     * Unlike the fields of the other models here, these are private, so other classes reach them
     * only through these accessors.
     */
    private String token;
    private String status;
    private String preferredLang;

    public Models_Status(String token, String status, String preferredLang) {
        this.token = token;
        this.status = status;
        this.preferredLang = preferredLang;
    }

    public String getPreferredLang() {
        return preferredLang;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public void setPreferredLang(String preferredLang) {
        this.preferredLang = preferredLang;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
