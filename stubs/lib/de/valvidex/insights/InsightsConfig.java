// Stand-in for the analytics SDK (outside code that can't be had here): the settings Insights.init
// takes, kept as given.
package de.valvidex.insights;

import android.app.Application;

import java.util.Map;

public class InsightsConfig {

    final Application application;
    final String appKey;
    final String serverURL;
    String deviceId;
    DeviceIdType idMode;
    boolean loggingEnabled;
    boolean crashReporting;
    boolean manualSessionControl;
    boolean trackOrientationChanges;
    boolean recordAllThreadsWithCrash;
    boolean viewTracking;
    boolean autoTrackingUseShortName;
    boolean recordAppStartTime;
    int updateSessionTimerDelay;
    Class<?>[] autoTrackingExceptions = new Class<?>[0];
    String[] location;
    Map<String, Object> userProperties;

    public InsightsConfig(Application application, String appKey, String serverURL) {
        this.application = application;
        this.appKey = appKey;
        this.serverURL = serverURL;
    }

    public InsightsConfig setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    public InsightsConfig setIdMode(DeviceIdType idMode) {
        this.idMode = idMode;
        return this;
    }

    public InsightsConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public InsightsConfig enableCrashReporting() {
        crashReporting = true;
        return this;
    }

    /** Activities that are not tracked as views. */
    public InsightsConfig setAutoTrackingExceptions(Class<?>[] exceptions) {
        autoTrackingExceptions = exceptions;
        return this;
    }

    public InsightsConfig setTrackOrientationChanges(boolean track) {
        trackOrientationChanges = track;
        return this;
    }

    public InsightsConfig setRecordAllThreadsWithCrash() {
        recordAllThreadsWithCrash = true;
        return this;
    }

    public InsightsConfig setViewTracking(boolean enabled) {
        viewTracking = enabled;
        return this;
    }

    public InsightsConfig setAutoTrackingUseShortName(boolean shortName) {
        autoTrackingUseShortName = shortName;
        return this;
    }

    /** Sessions begin, update and end only when the app says so. */
    public InsightsConfig enableManualSessionControl() {
        manualSessionControl = true;
        return this;
    }

    public InsightsConfig setUpdateSessionTimerDelay(int seconds) {
        updateSessionTimerDelay = seconds;
        return this;
    }

    public InsightsConfig setRecordAppStartTime(boolean record) {
        recordAppStartTime = record;
        return this;
    }

    public InsightsConfig setLocation(String countryCode, String city, String gpsCoordinates, String ipAddress) {
        location = new String[]{countryCode, city, gpsCoordinates, ipAddress};
        return this;
    }

    public InsightsConfig setUserProperties(Map<String, Object> properties) {
        userProperties = properties;
        return this;
    }
}
