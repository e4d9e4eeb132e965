package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Handler for Esigning OTP code entry
 */
class EsigningEnterOtpHandler extends AbstractSessionService<EsigningEnterOtpResponse> {

    private static String tag = EsigningEnterOtpHandler.class.getSimpleName();

    public EsigningEnterOtpHandler(final SessionEventListener netClient) {
        super(netClient);
    }

    @Override
    public final void start(StartStateData data) {
        sessionState = data.state;
        final IDnowSessionStore store = IDnowSessionStore.getInstance();
        String mobile = store.signCode;
        // The store's signCode value is sent as the OTP code. It is read from the singleton at
        // start, so it reflects the store at that moment.
        network.sendEsigningEnterOtp(sessionState, network.nextRequestNumber(),
                IDnowSessionStore.getInstance().signCode);
    }

    @Override
    public final ResponseEvent<EsigningEnterOtpResponse> complete(WebSocketResponse response) {
        response.toString();
        return super.complete(response);
    }
}
