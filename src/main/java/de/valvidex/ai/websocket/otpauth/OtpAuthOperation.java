package de.valvidex.ai.websocket.otpauth;

/**
 * What the user asks for on the OTP screen: check the entered code, or send a new one.
 */
public enum OtpAuthOperation {
    OTP_CONFIRM,
    OTP_RESEND
}
