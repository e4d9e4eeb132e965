package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * MRZ scanning handler
 */
class NfcMrzScanningHandler extends AbstractSessionService<NfcMrzScanningResponse> {

    private static String tag = NfcMrzScanningHandler.class.getSimpleName();

    public NfcMrzScanningHandler(final SessionEventListener netClient) {
        super(netClient);
    }

    @Override
    public final void start(StartStateData data) {
        // sessionState is set first because sendNfcMrzScanning receives it, so the network sees the state
        // this step was started with, along with the next request number.
        sessionState = data.state;
        network.sendNfcMrzScanning(sessionState, network.nextRequestNumber());
    }

    @Override
    public final ResponseEvent<NfcMrzScanningResponse> complete(WebSocketResponse response) {
        response.toString();
        return super.complete(response);
    }
}
