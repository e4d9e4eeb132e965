/*
 * Sends a one-time-password operation and its code for the session state given in the start data.
 * start() requires OtpAuthStartData. complete() adds nothing to the base class, which pairs the
 * response with the stored state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;
import de.valvidex.core.dto.OtpAuthStartData;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

final public class OtpService extends AbstractSessionService<EnterOtpResponse> {

    private OtpAuthOperation otpOperation;
    private String otpCode;

    public OtpService(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData sessionState) {
        this.sessionState = sessionState.state;
        // Both values are copied into fields before the send. A start data of another type makes
        // the cast throw.
        this.otpOperation = ((OtpAuthStartData) sessionState).data.operation;
        this.otpCode = ((OtpAuthStartData) sessionState).data.otp;

        network.sendOtpOperation(this.sessionState, network.nextRequestNumber(), this.otpOperation, this.otpCode);
    }


    @Override
    public final ResponseEvent<EnterOtpResponse> complete(WebSocketResponse response) {
        return super.complete(response);
    }
}
