package de.valvidex.android.eid.util;

/**
 * Photo helpers of the eID SDK; LOGTAG tags the SDK's log lines.
 */
public class Util_Photo {
    public static final String LOGTAG = "EID_SDK";
}
