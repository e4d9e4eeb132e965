package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationResponse;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Session step that sends the NFC data of the session store for verification.
 */
class NfcDataVerificationService extends AbstractSessionService<NfcDataVerificationResponse> {


    private static String tag = "o";

    public NfcDataVerificationService(SessionEventListener network) {
        super(network);
    }

                /**
             * Start the NFC data verification
             *
             * @param sessionState the start data of this step
             */
    @Override
    public final void start(StartStateData sessionState) {
        // Stored before the send, and returned by the inherited complete().
        this.sessionState = sessionState.state;
        // The country code is read from the session store at send time, and whatever value it
        // holds is passed on unchanged.
        network.sendNfcDataVerification(this.sessionState, network.nextRequestNumber(), IDnowSessionStore.getInstance().countryCode);
    }

    /**
     * Any WebSocketResponse is accepted. The base class wraps it with the state from start()
     * without checking its type.
     */
    @Override
    public final ResponseEvent<NfcDataVerificationResponse> complete(WebSocketResponse response) {

        response.toString();
        return super.complete(response);
    }
}
