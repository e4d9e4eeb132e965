/*
 * Starts the Emirates NFC component: start records the state and sends the start request with the
 * next request number, and complete hands the response to the base class.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

class StartEmiratesNfcService extends AbstractSessionService<StartEmiratesNfcComponentResponse> {

    private static String logTag = "ak";

    public StartEmiratesNfcService(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData stateData) {
        this.sessionState = stateData.state;
        // sendStartEmiratesNfcComponent takes the state first and the request number second, unlike the other connection
        // calls here.
        this.network.sendStartEmiratesNfcComponent(this.sessionState, this.network.nextRequestNumber());
    }

    /**
     * Returns the base class event as is; this step stores nothing from the response.
     */
    @Override
    public final ResponseEvent<StartEmiratesNfcComponentResponse> complete(WebSocketResponse response) {
        response.toString();
        return super.complete(response);
    }
}
