package de.valvidex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Entry of the video-ident SDK. Its video call service can't be had here: start() hands the
 * session to VideoIdentActivity, a stand-in in stubs/lib that returns its result code to the
 * calling activity (1 failed, 2 success, 3 cancelled, 7 another method). The settings are kept and
 * handed to that activity with the session.
 */
public class IDnowSDK {

    /** Result code that leaves the outcome to the caller's own record (an activity's default result). */
    public static final int RETRY_RESULT_CODE = Activity.RESULT_CANCELED;
    public static final int MESSAGE_USER_CANCELED = R.string.sdk_message_user_canceled;
    public static final int MESSAGE_ID_FAILED = R.string.sdk_message_id_failed;
    public static final int REQUEST_VIDEO_IDENT = 3;
    public static final String EXTRA_TRANSACTION_TOKEN = "transactionToken";
    public static final String EXTRA_COMPANY_ID = "companyId";
    public static final String EXTRA_UNIFIED_TOKEN = "unifiedToken";
    public static final String EXTRA_LAST_PRODUCT = "lastProduct";
    public static final String EXTRA_RATING = "ratingIDnowUnified";
    public static final String EXTRA_NEW_BRAND = "newBrand";

    private static final String SHARED_PREFS_NAME = "de.valvidex.sdk";
    private static final String TRANSACTION_TOKEN_KEY = "transactionToken";
    private static IDnowSDK instance;
    private static String transactionToken;
    private static String unifiedToken = "";
    private static boolean lastProduct = false;
    private static boolean ratingIDnowUnified = false;
    private static Boolean newBrand = false;
    private static boolean sessionActive = false;

    private Activity callingActivity;
    private String companyId = "";
    private Intent sessionIntent;

    public static IDnowSDK getInstance() {
        if (instance == null) {
            instance = new IDnowSDK();
        }
        return instance;
    }

    public void initialize(Activity activity, String companyId) throws Exception {
        if (activity == null) {
            throw new Exception("Called from: initialize()\n Passed invalid context to SDK.");
        }
        this.callingActivity = activity;
        this.companyId = companyId == null ? "" : companyId;
    }

    /**
     * Opens the video session for the token; its result reaches the calling activity's
     * onActivityResult with request code REQUEST_VIDEO_IDENT.
     */
    public void start(String token) throws Exception {
        if (callingActivity == null) {
            throw new Exception("Called from: start()\n Passed invalid context to SDK.");
        }
        if (token == null || token.isEmpty()) {
            throw new Exception("Called from: start()\n TOKEN shouldn't be empty.");
        }
        setTransactionToken(token, callingActivity);
        sessionIntent = new Intent(callingActivity, VideoIdentActivity.class)
                .putExtra(EXTRA_TRANSACTION_TOKEN, token)
                .putExtra(EXTRA_COMPANY_ID, companyId)
                .putExtra(EXTRA_UNIFIED_TOKEN, unifiedToken)
                .putExtra(EXTRA_LAST_PRODUCT, lastProduct)
                .putExtra(EXTRA_RATING, ratingIDnowUnified)
                .putExtra(EXTRA_NEW_BRAND, (boolean) newBrand);
        sessionActive = true;
        callingActivity.startActivityForResult(sessionIntent, REQUEST_VIDEO_IDENT);
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * Brings the running session's screen back to the front, with the extras of intent.
     */
    public void bringUpActiveSession(Activity activity, Intent intent) {
        if (sessionActive && sessionIntent != null) {
            Intent front = new Intent(sessionIntent).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (intent != null && intent.getExtras() != null) {
                front.putExtras(intent.getExtras());
            }
            activity.startActivity(front);
        }
    }

    /** Called by the session's screen when it returns its result. */
    static void sessionEnded() {
        sessionActive = false;
    }

    public static void setTransactionToken(String token, Context context) {
        transactionToken = token;
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(TRANSACTION_TOKEN_KEY, token).apply();
    }

    public static String getTransactionToken(Context context) {
        if (transactionToken == null) {
            transactionToken = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(TRANSACTION_TOKEN_KEY, "");
        }
        return transactionToken;
    }

    public static void setNewBrand(Boolean brand) {
        newBrand = brand != null && brand;
    }

    public static void setRatingIDnowUnified(boolean rating) {
        ratingIDnowUnified = rating;
    }

    public static void setUnifiedToken(String token) {
        unifiedToken = token;
    }

    public static void setLastProduct(boolean last) {
        lastProduct = last;
    }
}
