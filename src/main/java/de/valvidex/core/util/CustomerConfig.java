/*
 * Holds customer settings in public fields that other code writes directly, and shares them
 * through one lazily created instance. Most fields are boxed so that null can mean a setting was
 * never provided. The getters replace null with a fixed default: false for flags, 25 for the
 * compression limit, 70 for the quality threshold, 3000 for the four timeouts and 2 for the retry
 * limit. Fields without a getter are read as they are and stay null until something sets them.
 */
package de.valvidex.core.util;

import android.text.TextUtils;

import java.util.List;

public class CustomerConfig {
    /**
     * Assigned only inside getInstance under the class lock and never cleared here, so values
     * written to the instance last for the life of the process.
     */
    private static CustomerConfig instance = null;
    private static String CONFIG_NAME = "CustomerConfig";
    /**
     * Static and public, unlike the settings, so it is shared no matter which instance is used;
     * reading it through getConfigName turns null into "".
     */
    public static String configName;
    public String apiBaseUrl;
    public Boolean webRtcEnabled;
    public Integer sessionDurationSec;
    /**
     * A primitive, so an unset value reads as 0 rather than null, unlike the boxed limits around
     * it.
     */
    public int maxAttempts;
    public Boolean autoCapture;
    public Boolean skipIntro;
    public Integer retryLimit;
    public Integer qualityThreshold;
    public Boolean nfcEnabled;
    public Boolean liveCheck;
    public Boolean offlineMode;
    public String locale;
    public List<String> supportedLanguages;
    public Boolean analyticsEnabled;
    public Integer timeoutSeconds;
    public Boolean videoIdenEnabled;
    public Integer uploadTimeout;
    public Boolean frontCamera;
    public Integer readTimeout;
    public Integer connectTimeout;
    public Integer socketTimeout;
    public Integer compressionLimit;
    public Boolean flashEnabled;
    public Boolean debugMode;
    public Boolean selfieRequired;
    public Integer maxRetries;
    public Boolean testMode;
    public Integer maxFileSizeKb;

    private CustomerConfig() {
        //prevent further instantiation
    }

    /**
     * The whole check runs inside the lock, so two threads making the first call at the same time
     * still get the same object.
     */
    public static CustomerConfig getInstance() {
        synchronized(CustomerConfig.class) {
            if (instance == null) {
                instance = new CustomerConfig();
            }
            return instance;
        }
    }

    /**
     * TextUtils.isEmpty covers both null and "", so the result is never null.
     */
    public static String getConfigName() {
        if(TextUtils.isEmpty(configName)){
            return "";
        } else {
            return configName;
        }
    }

    /**
     * The null check has to come before unboxing, because assigning a null Boolean to a boolean
     * throws NullPointerException. The other flag getters follow the same rule with false as the
     * default.
     */
    public final boolean isAutoCapture() {
        Boolean autoCaptureBoolean = this.autoCapture;
        boolean booleanVal = false;
        if (autoCaptureBoolean != null) {
            booleanVal = autoCaptureBoolean;
        }
        return booleanVal;
    }

    public final boolean isSkipIntro() {
        Boolean skipIntroBoolean = this.skipIntro;
        boolean booleanVal = false;
        if (skipIntroBoolean != null) {
            booleanVal = skipIntroBoolean;
        }
        return booleanVal;
    }

    public final boolean isNfcEnabled() {
        Boolean booleanVal = this.nfcEnabled;
        return booleanVal != null ? booleanVal : false;
    }

    /**
     * Returns a boxed Integer that is never null; the common utils use this value, in dp, as a
     * corner radius.
     */
    public final Integer getCompressionLimit() {
        Integer integerValue;
        if (this.compressionLimit != null) {
            integerValue = this.compressionLimit;
        } else {
            integerValue = 25;
        }
        return integerValue;
    }

    public final Integer getQualityThreshold() {
        Integer integerValue;
        if (this.qualityThreshold != null) {
            integerValue = this.qualityThreshold;
        } else {
            integerValue = 70;
        }
        return integerValue;
    }

    /**
     * The read, connect, socket and upload timeouts each fall back to 3000 on their own, so
     * setting one leaves the others at the default.
     */
    public final int getReadTimeout() {
        Integer i = this.readTimeout;
        return (i != null ? i : 3000);
    }

    public final int getConnectTimeout() {
        Integer i = this.connectTimeout;
        return (i != null ? i : 3000);
    }

    public final int getSocketTimeout() {
        Integer i = this.socketTimeout;
        return (i != null ? i : 3000);
    }

    public final boolean isFrontCamera() {
        Boolean booleanVal;
        if (this.frontCamera != null) {
            booleanVal = this.frontCamera;
        } else {
            booleanVal = false;
        }
        return booleanVal;
    }

    public final boolean isFlashEnabled() {
        Boolean booleanVal;
        if (this.flashEnabled != null) {
            booleanVal = this.flashEnabled;
        } else {
            booleanVal = false;
        }
        return booleanVal;
    }

    public final int getUploadTimeout() {
        Integer i = this.uploadTimeout;
        return (i != null ? i : 3000);
    }

    public final boolean isLiveCheck() {
        Boolean booleanVal;
        if (this.liveCheck != null) {
            booleanVal = this.liveCheck;
        } else {
            booleanVal = false;
        }
        return booleanVal;
    }

    public final boolean isDebugMode() {
        Boolean booleanVal;
        if (this.debugMode != null) {
            booleanVal = this.debugMode;
        } else {
            booleanVal = false;
        }
        return booleanVal;
    }

    public final boolean isSelfieRequired() {
        Boolean booleanVal;
        if (this.selfieRequired != null) {
            booleanVal = this.selfieRequired;
        } else {
            booleanVal = false;
        }
        return booleanVal;
    }

    public final boolean isOfflineMode() {
        Boolean booleanVal;
        if (this.offlineMode != null) {
            booleanVal = this.offlineMode;
        } else {
            booleanVal = false;
        }
        return booleanVal;
    }

    /**
     * Only retryLimit has a default; maxRetries and maxAttempts are separate fields with no
     * getter.
     */
    public final int getRetryLimit() {
        Integer i = this.retryLimit;
        return (i != null ? i : 2);
    }

}
