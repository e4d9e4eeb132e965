package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Approval phrases step; start only reports the stored state as done with the current frame
 * count, and complete defers to the base class.
 */
class ApprovalPhrasesService extends AbstractSessionService<EsigningGetApprovalPhrasesResponse> {
  private static String tag = "aa";
  
  public ApprovalPhrasesService(SessionEventListener network) {
    super(network);
  }
  
  @Override
  public final void start(StartStateData startState) {
    this.sessionState = startState.state;
    this.network.sendEsigningGetApprovalPhrases(this.sessionState, this.network.nextRequestNumber());
  }
  
  @Override
  public final ResponseEvent<EsigningGetApprovalPhrasesResponse> complete(WebSocketResponse response) {
    response.toString();
    return super.complete(response);
  }
}
