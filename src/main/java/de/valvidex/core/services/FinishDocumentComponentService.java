package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.FinishDocumentComponentResponse;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Session step that tells the network that the document component is finished.
 */
public final class FinishDocumentComponentService extends AbstractSessionService<FinishDocumentComponentResponse> {


    /**
     * Instantiates a new FinishDocumentComponentService.
     *
     * @param network the network
     */
    public FinishDocumentComponentService(SessionEventListener network) {
        super(network);
    }

            /**
             * Send the finish of the document component
             *
             * @param sessionState the start data of this step
             */
    @Override
    public final void start(StartStateData sessionState) {
        // The state is stored before the send, and the inherited complete() returns it with the
        // response.
        this.sessionState = sessionState.state;
        // Only the request number and state are sent.
        network.sendFinishDocumentComponent(network.nextRequestNumber(), this.sessionState);
    }
}
