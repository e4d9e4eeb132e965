package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Handler for Esigning consent screen and OTP SMS flow
 */
class EsigningConsentHandler extends AbstractSessionService<EsigningConsentScreenAndSendOtpSmsResponse> {

    private static String tag = EsigningConsentHandler.class.getSimpleName();

    public EsigningConsentHandler(final SessionEventListener netClient) {
        super(netClient);
    }

    @Override
    public final void start(StartStateData data) {
        sessionState = data.state;
        // Starting this step calls sendEsigningConsentAndSendOtpSms with only the state and request number; nothing from the
        // start data beyond the state is used.
        network.sendEsigningConsentAndSendOtpSms(sessionState, network.nextRequestNumber());
    }

    @Override
    public final ResponseEvent<EsigningConsentScreenAndSendOtpSmsResponse> complete(WebSocketResponse response) {
        response.toString();
        return super.complete(response);
    }
}
