package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;

/**
 * Steps begin in start and wrap their response in complete.
 */
public interface ServiceStep {
  void start(StartStateData startState);
  
  ResponseEvent complete(WebSocketResponse response);
}
