package de.valvidex.core.services;

import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Handler for starting Bank Transfer flow
 */
class BankTransferStartHandler extends AbstractSessionService<BankTransferStartResponse> {

    private static String tag = BankTransferStartHandler.class.getSimpleName();

    public BankTransferStartHandler(final SessionEventListener netClient) {
        super(netClient);
    }

    @Override
    public final void start(StartStateData data) {
        sessionState = data.state;
        // Starting this step triggers sendBankTransferStart for the state, with only the request number and no
        // store value or payload.
        network.sendBankTransferStart(sessionState, network.nextRequestNumber());
    }

    @Override
    public final ResponseEvent<BankTransferStartResponse> complete(WebSocketResponse response) {
        response.toString();
        return super.complete(response);
    }
}
