package de.valvidex.unifiedSDK.android.models;

/**
 *Settings for the user cancellation: whether it is enabled and the reasons offered
 */
public class Models_UserCancellation {

    /**
     * String array containing the reasons why user cancel their idents
     */
    public String[]                 reasons;

    /**
     * displays if users are allowed to cancel the ident process
     */
    public boolean                  enabled;

    /**
     * Models_UserCancellation constructor
     * @param reasons reasons a user can choose when cancelling
     * @param enabled whether user cancellation is enabled
     */
    public Models_UserCancellation(String[] reasons,boolean enabled) {
        // The array is stored by reference, not copied, so later changes to the caller's array
        // show up here.
        this.reasons    = reasons;
        this.enabled    = enabled;
    }

    /**
     * Leaves reasons null and enabled false.
     */
    public Models_UserCancellation() {
    }

    /**
     * Returns the stored array itself, so callers can change the reasons in place.
     */
    public String[] getReasons() {
        return reasons;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setReasons(String[] reasons) {
        this.reasons = reasons;
    }
}
