/*
 * Ends the bank transfer step: start keeps the state from the start data and sends it with the
 * next request number and the session store's recording flag, and complete hands the response to
 * the base service.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.banktransfer.BankTransferEndResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Handler for BankTransferEnd flow
 */
class BankTransferEndHandler extends AbstractSessionService<BankTransferEndResponse> {

    private static String tag = BankTransferEndHandler.class.getSimpleName();

    public BankTransferEndHandler(final SessionEventListener netClient) {
        super(netClient);
    }

    @Override
    public final void start(StartStateData data) {
        sessionState = data.state;
        final IDnowSessionStore store = IDnowSessionStore.getInstance();
        // The recording flag is read from the singleton store at the moment start runs, so later
        // changes to it do not affect this request.
        network.sendBankTransferEnd(sessionState, network.nextRequestNumber(),
                store.recordingEnabled);
    }

    @Override
    public final ResponseEvent<BankTransferEndResponse> complete(WebSocketResponse response) {
        response.toString();
        return super.complete(response);
    }
}
