package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.callback.CallbackDispatcher;
import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.core.api.callbacks.CardStatusCallback;
import de.zalvenex.eid.core.api.callbacks.ResultCallback;

/**
 * Base interface exposing some fields of the context directly to users.
 *
 * @param <T> The result callback interface type that is handed to the user
 */
public interface BaseContext<T extends ResultCallback> {

  /**
   * The {@link CallbackDispatcher} for dispatching user-interaction based callbacks.
   */
  CallbackDispatcher callbackHandler();

  /**
   * The {@link CardProvider} instance
   */
  CardProvider cardProvider();

  /**
   * The callback notified about the card status
   */
  CardStatusCallback cardStatusCallback();

  /**
   * {@link Config} options, to control retries and timeouts
   */
  Config config();

  /**
   * The particular result callback supplied by a user when starting a process
   */
  T resultCallback();

}
