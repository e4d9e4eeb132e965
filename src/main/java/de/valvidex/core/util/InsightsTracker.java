/*
 * Wraps the Insights analytics SDK in static calls for the identification flow. initInsights must
 * run first: it builds the SDK config from the session store's custom log data and the
 * orchestrator config, starts the SDK, begins a manually controlled session and records "Ident
 * Started". Every later forwarding call checks sessionActive and swallows IllegalStateException,
 * so calls made before init or after endSession do nothing. endSession clears both flags, which
 * lets initInsights run again. The remaining methods map a SessionState to fixed event or label
 * strings and return "" when no name applies, which the recording methods then ignore.
 */
package de.valvidex.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.rest.IDnowCustomLogData;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.insights.DeviceIdType;
import de.valvidex.insights.Insights;
import de.valvidex.insights.InsightsConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class InsightsTracker {

    /**
     * Stops initInsights from running twice. endSession clears it, so a later initInsights call
     * can set the SDK up again.
     */
    private static boolean initialized = false;
    /**
     * Gates every tracking call. It is set only once the SDK init call has returned, and cleared
     * by endSession.
     */
    private static AtomicBoolean sessionActive = new AtomicBoolean(false);

    /**
     * Does nothing if already initialized, if the custom log data or the config is null, or if the
     * app key or server URL is null or empty; in those cases initialized stays false, so a call
     * made once that data is in place still sets the SDK up. Any exception thrown during setup is
     * caught at the end, so failures here are silent.
     */
    public static void initInsights(Application application) {
        if(initialized) return;

        final IDnowConfig idnowConfig = IDnowOrchestrator.config;
        final IDnowCustomLogData customLogData = IDnowSessionStore.getInstance().customLogData;

        // TextUtils.isEmpty treats null and "" alike, so a missing or blank key or URL both block
        // setup.
        if (customLogData != null && idnowConfig != null && !TextUtils.isEmpty(customLogData.getAppKey()) && !TextUtils.isEmpty(customLogData.getServerURL())) {
            try {
                final InsightsConfig config = new InsightsConfig(application, customLogData.getAppKey(), customLogData.getServerURL());
                config.setLoggingEnabled(false);
                // The device id is supplied here instead of generated, and it is the configured
                // ident token, so every device using the same config reports the same id.
                config.setIdMode(DeviceIdType.DEVELOPER_SUPPLIED);
                config.setDeviceId(idnowConfig.identToken);
                config.enableCrashReporting();
                config.setAutoTrackingExceptions(new Class[]{IDnowActivity.class})
                        .setTrackOrientationChanges(true)
                        .setRecordAllThreadsWithCrash()
                        .setViewTracking(true)
                        .setAutoTrackingUseShortName(true);
                // With manual session control, sessions begin, update and end only through the
                // explicit calls below and in endSession.
                config.enableManualSessionControl();
                config.setUpdateSessionTimerDelay(10);
                config.setRecordAppStartTime(true);
                try {
                    // Only the country field is filled, from the network country ISO; a null value
                    // becomes "" and the other three fields are passed empty.
                    final TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCodeValue = tm.getNetworkCountryIso();
                    countryCodeValue = countryCodeValue==null?"":countryCodeValue;
                    config.setLocation(countryCodeValue,"","","");
                } catch (Exception ignored) {
                    // the location is optional; continue without it
                }
                // User properties are attached only when client info exists; "name" holds the
                // ident token, the same value used as device id, and "Shortname" comes from the
                // client info.
                if(IDnowSessionStore.getInstance().clientInfo!=null){
                    String sdkVersion = "5.0.1";
                    String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
                    final String companyName = idnowConfig.identToken;
                    final HashMap<String, Object> userProperties = new HashMap<String, Object>();
                    userProperties.put("OS_Version", androidVersion);
                    userProperties.put("SDK", sdkVersion);
                    userProperties.put("Shortname", IDnowSessionStore.getInstance().clientInfo.getShortname());
                    userProperties.put("name", companyName);
                    config.setUserProperties(userProperties);
                }
                // If init throws, the catch below skips every following step, so sessionActive
                // stays false and all tracking calls remain no-ops; initialized also stays false,
                // so initInsights can be retried.
                Insights.sharedInstance().init(config);
                // Must be set before recordEvent below, which otherwise returns early and drops
                // "Ident Started".
                sessionActive.set(true);
                initialized = true;
                if(sessionActive.get()) {
                    try {
                        // An IllegalStateException from beginSession is ignored so that
                        // updateSession and the first event still run.
                        Insights.sharedInstance().sessions().beginSession();
                    } catch (IllegalStateException ignored) {}
                    updateSession();
                }
                recordEvent("Ident Started");
            } catch (Exception ignored) {
                // initialization errors are ignored
            }
        }
    }

    /**
     * Before initInsights has completed or after endSession, this and onActivityStop return
     * without touching the SDK, and SDK IllegalStateExceptions are swallowed.
     */
    public static void onActivityStart(Activity activity) {
        if(sessionActive.get()) {
            try {
                Insights.sharedInstance().onStart(activity);
            } catch (IllegalStateException ignored) {}
        }
    }

    public static void onActivityStop() {
        if(sessionActive.get()) {
            try {
                Insights.sharedInstance().onStop();
            } catch (IllegalStateException ignored) {}
        }
    }

    /**
     * Not gated by sessionActive itself; it is called only from initInsights and endSession, both
     * of which reach it only after the SDK init call has returned.
     */
    private static void updateSession() {
        try {
            Insights.sharedInstance().sessions().updateSession();
        } catch (IllegalStateException ignored) {}
    }

    /**
     * Runs only after a completed initInsights; a second call does nothing. Both flags are cleared
     * before the SDK calls, so every gated method returns early from here on even if ending the
     * session throws. If endSession throws, the updateSession after it is skipped.
     */
    public static void endSession() {
        if(initialized) {
            initialized = false;
            sessionActive.set(false);
            try {
                Insights.sharedInstance().sessions().endSession();
                updateSession();
            } catch (IllegalStateException ignored) {}
        }
    }

    /**
     * A null or empty event name is ignored, as it is in endEvent and recordEvent.
     */
    public static void startEvent(String eventName) {
        if(sessionActive.get()) {
            if (!TextUtils.isEmpty(eventName)) {
                try {
                    Insights.sharedInstance().events().startEvent(eventName);
                } catch (IllegalStateException ignored) {}
            }
        }
    }

    public static void endEvent(String eventName) {
        if(sessionActive.get()) {
            if (!TextUtils.isEmpty(eventName)) {
                try {
                    Insights.sharedInstance().events().endEvent(eventName);
                } catch (IllegalStateException ignored) {}
            }
        }
    }

    /**
     * Callers such as CameraPermissions pass fixed names, and the "" that the mapping methods
     * below return for unmapped states is dropped by the empty check.
     */
    public static void recordEvent(String eventName) {
        if(sessionActive.get()) {
            if (!TextUtils.isEmpty(eventName)) {
                try {
                    Insights.sharedInstance().events().recordEvent(eventName);
                } catch (IllegalStateException ignored) {}
            }
        }
    }

    /**
     * Forwards a device configuration change, such as a rotation, only while a session is active.
     */
    public static void onConfigurationChanged(Configuration configuration) {
        if(sessionActive.get()) {
            try {
                Insights.sharedInstance().onConfigurationChanged(configuration);
            } catch (IllegalStateException ignored) {}
        }
    }

    /**
     * Records the event under key with a one-entry map whose "message" value is eventMessage as
     * given, even when it is null or empty; only an empty key is rejected.
     */
    public static void recordEventWithMessage(String key, String eventMessage) {
        if(sessionActive.get()) {
            if (!TextUtils.isEmpty(key)) {
                final Map<String, Object> map = new HashMap<>();
                map.put("message", eventMessage);
                try {
                    Insights.sharedInstance().events().recordEvent(key, map);
                } catch (IllegalStateException ignored) {}
            }
        }
    }

    /**
     * Only the three instruction states are mapped to a label; any other state, and null, gives
     * "".
     */
    public static String getReadyButtonLabel(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case SHOW_FRONT_OCR_INSTRUCTION:
                return "Front_ocr_Ready Button";

            case SHOW_BACK_OCR_INSTRUCTION:
                return "Back_ocr_Ready Button";

            case SHOW_FRONT_SECURITY_INSTRUCTION:
                return "SF_Ready Button";

            default:
                return "";
        }
    }

    /**
     * Covers the three instruction states plus the additional-document instruction, capture and
     * confirmation states; every other state gives "".
     */
    public static String getCancelButtonLabel(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case SHOW_FRONT_OCR_INSTRUCTION:
                return "Front_ocr_Cancel button";

            case SHOW_BACK_OCR_INSTRUCTION:
                return "Back_ocr_Cancel button";

            case SHOW_FRONT_SECURITY_INSTRUCTION:
                return "SF_Cancel button";

            case SHOW_DOCUMENT_INSTRUCTION:
                return "Additional_Document_Instruction_Cancel button";

            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                return "Additional_Document_Cancel button";

            case DOCUMENT_IMAGE_CONFIRMATION:
                return "Additional_Document_Image_Preview _Cancel button";

            default:
                return "";
        }
    }

    /**
     * extraId picks the sub-screen: FRONT_ or BACK_SEGMENTATION with extraId 0 gives the manual
     * capture name and with 1 the image review name; FRONT_ or BACK_SECURITY_FEATURE with extraId
     * 3 gives the verifying-results name and with any other extraId gives "". extraId is ignored
     * for the other states.
     */
    public static String getScreenName(SessionState stateId, int extraId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case SHOW_FRONT_OCR_INSTRUCTION:
                return "TS_Front OCR instruction Screen";

            case SHOW_BACK_OCR_INSTRUCTION:
                return "TS_Back OCR instruction Screen";

            case SHOW_FRONT_SECURITY_INSTRUCTION:
                return "TS_SF instruction Screen";

            case SHOW_DOCUMENT_INSTRUCTION:
                return "Additional_Document_Instruction screen shown";

            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                return "TS_Additional_Document screen";

            case DOCUMENT_IMAGE_CONFIRMATION:
                return "TS_Additional_Document_Image Preview  screen";

            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION: {
                if (extraId == 0) {
                    return "TS_Manual_OCR capture Screen";
                }

                if (extraId == 1) {
                    return "TS_Manual_OCR Image review Screen";
                }
            }
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                if (extraId == 3) {
                    return "TS_Security feature verifying results screen";
                }

            default:
                return "";
        }
    }


    /**
     * Segmentation states map to the manual OCR name; every other non-null state, not only the
     * additional-document ones, maps to the additional-document name, so this returns "" only for
     * null.
     */
    public static String getCaptureScreenShownEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Capture screen shown";

            default:
                return "Additional_Document screen shown";
        }
    }

    /**
     * Same two-way split as getCaptureScreenShownEvent: the two segmentation states versus every
     * other state.
     */
    public static String getCaptureButtonLabel(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Capture_Capture button";

            default:
                return "Additional_Document_Capture button";
        }
    }

    /**
     * Again only the segmentation states get the manual OCR name; a state such as FRONT_OCR gets
     * the additional-document preview name.
     */
    public static String getImagePreviewShownEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Image_Preview screen shown";

            default:
                return "Additional_Document_Image_Preview screen shown";
        }
    }


    /**
     * The continue and retake labels follow the same split, so only null yields "".
     */
    public static String getImagePreviewContinueLabel(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Image_Preview_Continue button";

            default:
                return "Additional_Document_Image_Preview _Continue button";
        }
    }

    public static String getImagePreviewRetakeLabel(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return "Manual_OCR_Image_Preview_Retake button";

            default:
                return "Additional_Document_Image_Preview _Retake button";
        }
    }

    /**
     * From here on each mapper covers one processing stage as a FRONT_/BACK_ pair, with matching
     * started and finished names ending in "*"; any state outside the pair gives "", which
     * recordEvent and startEvent then ignore.
     */
    public static String getSegmentationStartedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_SEGMENTATION:
                return "Front Segmentation started*";

            case BACK_SEGMENTATION:
                return "Back Segmentation started*";

            default:
                return "";
        }
    }

    /**
     * Mirrors getSegmentationStartedEvent state for state and differs only in the verb, e.g.
     * FRONT_SEGMENTATION gives "Front Segmentation finished*".
     */
    public static String getSegmentationFinishedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_SEGMENTATION:
                return "Front Segmentation finished*";

            case BACK_SEGMENTATION:
                return "Back Segmentation finished*";

            default:
                return "";
        }
    }

    /**
     * Only the classification states are mapped; passing FRONT_SEGMENTATION here gives "", not a
     * segmentation name.
     */
    public static String getClassificationStartedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_CLASSIFICATION:
                return "Front Classification started*";

            case BACK_CLASSIFICATION:
                return "Back Classification started*";

            default:
                return "";
        }
    }

    public static String getClassificationFinishedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_CLASSIFICATION:
                return "Front Classification finished*";

            case BACK_CLASSIFICATION:
                return "Back Classification finished*";

            default:
                return "";
        }
    }

    /**
     * Mapped for FRONT_OCR and BACK_OCR only; the segmentation, classification and capture states
     * all give "" here.
     */
    public static String getOcrStartedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_OCR:
                return "Front OCR started*";

            case BACK_OCR:
                return "Back OCR started*";

            default:
                return "";
        }
    }

    public static String getOcrFinishedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_OCR:
                return "Front OCR finished*";

            case BACK_OCR:
                return "Back OCR finished*";

            default:
                return "";
        }
    }

    /**
     * Keyed on FRONT_/BACK_DOCUMENT_IMAGE_CAPTURE, which are separate states from
     * ADDITIONAL_DOCUMENT_IMAGE_CAPTURE; the latter gives "" here.
     */
    public static String getDocumentImageCaptureStartedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
                return "Front Document Image Capture started*";

            case BACK_DOCUMENT_IMAGE_CAPTURE:
                return "Back Document Image Capture started*";

            default:
                return "";
        }
    }

    public static String getDocumentImageCaptureFinishedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
                return "Front Document Image Capture finished*";

            case BACK_DOCUMENT_IMAGE_CAPTURE:
                return "Back Document Image Capture finished*";

            default:
                return "";
        }
    }

    /**
     * For BACK_TRACKING_CONFIRMATION this returns "Back Tracking Confirm started*"; any other
     * state gives "".
     */
    public static String getTrackingConfirmStartedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_TRACKING_CONFIRMATION:
                return "Front Tracking Confirm started*";

            case BACK_TRACKING_CONFIRMATION:
                return "Back Tracking Confirm started*";

            default:
                return "";
        }
    }

    /**
     * Finished counterpart of the method above, with the same two mapped states.
     */
    public static String getTrackingConfirmFinishedEvent(SessionState stateId) {
        if (stateId == null) {
            return "";
        }

        switch (stateId) {
            case FRONT_TRACKING_CONFIRMATION:
                return "Front Tracking Confirm finished*";

            case BACK_TRACKING_CONFIRMATION:
                return "Back Tracking Confirm finished*";

            default:
                return "";
        }
    }
}
