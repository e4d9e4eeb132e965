package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Consent screen step; start calls sendEsigningSigningSubmitted for the stored state with the next request number,
 * and complete defers to the base class.
 */
class ConsentScreenService extends AbstractSessionService<EsigningConsentScreenAndSendOtpSmsResponse> {
  private static String tag = "ac";
  
  public ConsentScreenService(SessionEventListener network) {
    super(network);
  }
  
  @Override
  public final void start(StartStateData startState) {
    this.sessionState = startState.state;
    this.network.sendEsigningSigningSubmitted(this.sessionState, this.network.nextRequestNumber());
  }
  
  @Override
  public final ResponseEvent<EsigningConsentScreenAndSendOtpSmsResponse> complete(WebSocketResponse response) {
    response.toString();
    return super.complete(response);
  }
}
