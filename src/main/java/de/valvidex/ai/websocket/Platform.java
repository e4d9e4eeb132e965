package de.valvidex.ai.websocket;

/**
 * Kind of client announced in the START request: the vendor's own app or an SDK host app.
 */
public enum Platform {
    ANDROID_IDNOW,
    ANDROID_SDK
}
