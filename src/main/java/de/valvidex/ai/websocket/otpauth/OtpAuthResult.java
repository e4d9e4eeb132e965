package de.valvidex.ai.websocket.otpauth;

/**
 * The server's answer to an OtpAuthOperation.
 */
public enum OtpAuthResult {
    OTP_DONE,
    OTP_FAILED,
    OTP_MAX_TRIES,
    RESEND_DONE,
    RESEND_FAILED,
    RESEND_MAX_TRIES
}
