/*
 * Start data for a one-time-password step, pairing a SessionState with an OtpAuthPayload. The
 * payload carries the requested OtpAuthOperation and the OTP string, both final and passed through
 * as given.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;

public final class OtpAuthStartData extends StartStateData<OtpAuthStartData.OtpAuthPayload> {

    public OtpAuthStartData(SessionState state, OtpAuthOperation operation, String otp) {
        super(state, new OtpAuthPayload(operation, otp));
    }

    public static final class OtpAuthPayload implements StartPayload {

        public final OtpAuthOperation operation;
        public final String otp;

        OtpAuthPayload(OtpAuthOperation operation, String otp) {
            this.operation = operation;
            this.otp = otp;
        }
    }
}
