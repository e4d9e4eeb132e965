/*
 * Supplies the default settings: a ten-minute callback timeout, three connection retries one
 * second apart, a one-minute connection timeout, no card connection verifier, and strict CAN mode
 * on. Subclasses override getters to change values. getDefault builds through ConfigBuilder, whose
 * subclass falls back to these getters for every value left unset.
 */
package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.card.api.CardConnectionVerifier;
import de.zalvenex.eid.core.support.Optional;

/**
 * Configuration options allowing to set retry counts and other timeouts
 * influencing the behavior of the underlying processes.
 */
public abstract class Config {

  /**
   * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
   */
  private static final int DEFAULT_CALLBACK_TIMEOUT_MS = 10 * 60 * 1000;
  private static final int DEFAULT_CONNECTION_RETRIES = 3;
  private static final int DEFAULT_CONNECTION_RETRY_INTERVAL_MS = 1000;
  private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 60 * 1000;

  public Optional<CardConnectionVerifier> getCardConnectionVerifier() {
    return Optional.empty();
  }

  public static Config getDefault() {
    return new ConfigBuilder().build();
  }

  public long getCallbackTimeoutMs() {
    return DEFAULT_CALLBACK_TIMEOUT_MS;
  }

  public int getConnectionRetries() {
    return DEFAULT_CONNECTION_RETRIES;
  }

  public long getConnectionRetryIntervalMs() {
    return DEFAULT_CONNECTION_RETRY_INTERVAL_MS;
  }

  public int getConnectionTimeoutMS() {
    return DEFAULT_CONNECTION_TIMEOUT_MS;
  }

  public boolean isStrictCANMode() {
    return true;
  }
}
