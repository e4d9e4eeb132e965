// Stand-in for the analytics SDK (outside code that can't be had here): where the device id
// comes from.
package de.valvidex.insights;

public enum DeviceIdType {
    /** The app supplies the id (InsightsConfig.setDeviceId). */
    DEVELOPER_SUPPLIED
}
