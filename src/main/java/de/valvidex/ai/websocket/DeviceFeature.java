package de.valvidex.ai.websocket;

/**
 * Capabilities the client announces in its START request.
 */
public enum DeviceFeature {
    SECURITY_FEATURE_RECORDING,
    LIVENESS_RECORDING,
    OTP_AUTH,
    NFC,
    EMIRATES_NFC
}
