package de.valvidex.android.eid;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Entry of the app's eID product: the chooser initializes it with its activity, hands over the
 * product's settings through the static setters and starts it. The ident runs in EidActivity on
 * the eID library, against the configured endpoint with the product's transaction token; its
 * result reaches the calling activity's onActivityResult (2 success, 1 failed, 3 cancelled).
 */
public class eIDSdk {

    public static final int REQUEST_EID = 4;
    private static final boolean LOGGING_ENABLED = true;
    private static eIDSdk instance;
    private static String endpoint = "";
    private static String companyId = "";
    private static String transactionToken = "";
    private static String unifiedToken = "";
    private static String appkey = "";
    private static String appURL = "";
    private static String phoneNumber = "";
    private static boolean enableIDCaptureEID = false;
    private static boolean enableEIDQES = false;
    private static boolean lastProduct = false;
    private static boolean newBrand = false;
    private static boolean darkModeEnabled = false;
    private static Map<String, String> messagesfromBackend;
    private static List<String> certificateHashes = Collections.emptyList();

    private Activity callingActivity;

    public static eIDSdk getInstance() {
        if (instance == null) {
            instance = new eIDSdk();
        }
        return instance;
    }

    public void initialize(Activity activity) {
        this.callingActivity = activity;
    }

    public void start() {
        callingActivity.startActivityForResult(new Intent(callingActivity, EidActivity.class), REQUEST_EID);
    }

    /** The endpoint as the library takes it: a base URL that ends with '/'. */
    static String libraryEndpoint() {
        return endpoint.endsWith("/") ? endpoint : endpoint + "/";
    }

    static String transactionToken() {
        return transactionToken;
    }

    static List<String> certificateHashes() {
        return certificateHashes;
    }

    /**
     * The pins (base64 SHA-256 of the public key) of the endpoint's certificate; none set: the
     * platform's trust alone decides.
     */
    public static void setCertificateHashes(List<String> hashes) {
        certificateHashes = hashes;
    }

    public static boolean isLoggingEnabled() {
        return LOGGING_ENABLED;
    }

    public static void setIDnowSDKEndpoint(String newEndpoint) {
        endpoint = newEndpoint;
    }

    public static void setCompanyId(String newCompanyId) {
        companyId = newCompanyId;
    }

    public static void setTransactionToken(String newTransactionToken) {
        transactionToken = newTransactionToken;
    }

    public static void setUnifiedToken(String newUnifiedToken) {
        unifiedToken = newUnifiedToken;
    }

    public static void setAppkey(String newAppkey) {
        appkey = newAppkey;
    }

    public static void setAppURL(String newAppURL) {
        appURL = newAppURL;
    }

    public static void setPhoneNumber(String newPhoneNumber) {
        phoneNumber = newPhoneNumber;
    }

    public static void setEnableIDCaptureEID(boolean enable) {
        enableIDCaptureEID = enable;
    }

    public static void setEnableEIDQES(boolean enable) {
        enableEIDQES = enable;
    }

    public static void setLastProduct(boolean last) {
        lastProduct = last;
    }

    public static void setMessagesfromBackend(Map<String, String> messages) {
        messagesfromBackend = messages;
    }

    public static void setNewBrand(boolean brand) {
        newBrand = brand;
    }

    public static void setDarkModeEnabled(boolean enabled) {
        darkModeEnabled = enabled;
    }
}
