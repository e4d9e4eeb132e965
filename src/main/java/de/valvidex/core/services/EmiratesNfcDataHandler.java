package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.dto.TextStartData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Handler for EmiratesNfcData flow
 */
class EmiratesNfcDataHandler extends AbstractSessionService<EmiratesNfcDataProcessResponse> {

    private static String tag = EmiratesNfcDataHandler.class.getSimpleName();

    public EmiratesNfcDataHandler(final SessionEventListener netClient) {
        super(netClient);
    }

    @Override
    public final void start(StartStateData data) {
        // A TextStartData holding a TextPayload is required; other types throw ClassCastException.
        // The payload text is passed on unchanged as the message, together with the state and
        // next request number.
        TextStartData textStartData = (TextStartData) data;
        sessionState = textStartData.state;
        String text = ((TextStartData.TextPayload) textStartData.data).text;
        network.sendEmiratesNfcDataProcess(sessionState, network.nextRequestNumber(), text);
    }

    @Override
    public final ResponseEvent<EmiratesNfcDataProcessResponse> complete(WebSocketResponse response) {
        response.toString();
        return super.complete(response);
    }
}
