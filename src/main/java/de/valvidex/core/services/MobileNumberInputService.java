package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Mobile number input step; start sends the session language and client id as the mobile number input for
 * the stored state and next request number.
 */
class MobileNumberInputService extends AbstractSessionService<EsigningInputMobileNumberResponse> {
  private static String tag = "ab";
  
  public MobileNumberInputService(SessionEventListener network) {
    super(network);
  }
  
  @Override
  public final void start(StartStateData startState) {
    this.sessionState = startState.state;
    this.network.sendEsigningInputMobileNumber(this.sessionState, this.network.nextRequestNumber(), IDnowSessionStore.getInstance().language, IDnowSessionStore.getInstance().clientId);
  }
  
  @Override
  public final ResponseEvent<EsigningInputMobileNumberResponse> complete(WebSocketResponse response) {
    response.toString();
    return super.complete(response);
  }
}
