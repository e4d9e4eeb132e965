package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Session step that starts the NFC component.
 */
class StartNfcService extends AbstractSessionService<StartNfcComponentResponse> {

    private static String tag = "n";

    public StartNfcService(SessionEventListener network) {
        super(network);
    }

                /**
             * Start the NFC component
             *
             * @param sessionState the start data of this step
             */
    @Override
    public final void start(StartStateData sessionState) {
        // Stored before the send, and returned by the inherited complete().
        this.sessionState = sessionState.state;
        // Only the state and request number are sent.
        network.sendStartNfcComponent(this.sessionState, network.nextRequestNumber());
    }


    /**
     * Any WebSocketResponse is accepted. The base class wraps it with the state from start()
     * without checking its type.
     */
    @Override
    public final ResponseEvent<StartNfcComponentResponse> complete(WebSocketResponse response) {

        response.toString();
        return super.complete(response);
    }
}
