package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Handler for GenerateOauthToken flow
 */
class GenerateOauthTokenHandler extends AbstractSessionService<GenerateOauthTokenResponse> {

    private static String tag = GenerateOauthTokenHandler.class.getSimpleName();

    public GenerateOauthTokenHandler(final SessionEventListener netClient) {
        super(netClient);
    }

    @Override
    public final void start(StartStateData data) {
        // sessionState is assigned before sendGenerateOauthToken, which receives it with the next request number;
        // no other payload goes with this step.
        sessionState = data.state;
        network.sendGenerateOauthToken(sessionState, network.nextRequestNumber());
    }

    @Override
    public final ResponseEvent<GenerateOauthTokenResponse> complete(WebSocketResponse response) {
        response.toString();
        return super.complete(response);
    }
}
