/*
 * Collects connection timeout, retry count, retry interval, target address and proxy usage, then
 * passes them to TlsConnectionFactory.eserviceConnection in build. The four values other than
 * proxy usage are required and tracked in one bitmask. build refuses to run until each of the four
 * has been set at least once. Proxy usage defaults to enabled, and callers can only switch it off.
 */
package de.zalvenex.eid.core.tls;

import de.zalvenex.eid.core.ConnectionBuilderException;
import de.zalvenex.eid.core.ProxyUsage;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class EserviceConnectionBuilder {
  private static final long INIT_BIT_TARGET_ADDRESS = 0x8L;
  private static final long INIT_BIT_CONNECTION_RETRIES = 0x2L;
  private static final long INIT_BIT_CONNECTION_RETRY_INTERVAL = 0x4L;
  private static final long INIT_BIT_CONNECTION_TIMEOUT_MS = 0x1L;
  /**
   * Holds one bit per required attribute, with all four set at the start. Each setter clears its
   * own bit, and build needs the mask at zero. Example: setting only targetAddress (0x8) and
   * connectionTimeoutMs (0x1) leaves 0xf & ~0x8 & ~0x1 = 0x6.
   */
  private long initBits = 0xfL;

  private long connectionRetryInterval;
  private ProxyUsage proxyUsage;
  private int connectionTimeoutMs;
  private int connectionRetries;
  private InetSocketAddress targetAddress;

  public EserviceConnectionBuilder() {
    this.proxyUsage(ProxyUsage.ENABLE);
  }

  private EserviceConnectionBuilder proxyUsage(ProxyUsage proxyUsage) {
    this.proxyUsage = proxyUsage;
    return this;
  }

  private EserviceConnectionBuilder enableProxyUsage() {
    return proxyUsage(ProxyUsage.ENABLE);
  }

  public final EserviceConnectionBuilder disableProxyUsage() {
    return proxyUsage(ProxyUsage.DISABLE);
  }

  public final EserviceConnectionBuilder targetAddress(InetSocketAddress targetAddress) {
    // A null address fails here with a NullPointerException naming targetAddress, and the bit
    // stays set.
    this.targetAddress = Objects.requireNonNull(targetAddress, "targetAddress");
    initBits &= ~INIT_BIT_TARGET_ADDRESS;
    return this;
  }

  /**
   * Setters may be called again to overwrite a value, since clearing an already cleared bit
   * changes nothing. No range check is made, so zero or negative counts and durations are accepted
   * as set.
   */
  public final EserviceConnectionBuilder connectionRetries(int connectionRetries) {
    this.connectionRetries = connectionRetries;
    initBits &= ~INIT_BIT_CONNECTION_RETRIES;
    return this;
  }

  public final EserviceConnectionBuilder connectionRetryInterval(long connectionRetryInterval) {
    this.connectionRetryInterval = connectionRetryInterval;
    initBits &= ~INIT_BIT_CONNECTION_RETRY_INTERVAL;
    return this;
  }

  public final EserviceConnectionBuilder connectionTimeoutMs(int connectionTimeoutMs) {
    this.connectionTimeoutMs = connectionTimeoutMs;
    initBits &= ~INIT_BIT_CONNECTION_TIMEOUT_MS;
    return this;
  }

  /**
   * Builds a new {@link EserviceConnection EserviceConnection}.
   * @return An instance of EserviceConnection
   * @throws java.lang.IllegalStateException if any required attributes are missing
   */
  public EserviceConnection build() throws ConnectionBuilderException {
    // An incomplete builder throws IllegalStateException here, before the factory is reached. A
    // ConnectionBuilderException can only come from the factory call.
    checkRequiredAttributes();
    return TlsConnectionFactory.eserviceConnection(connectionTimeoutMs, connectionRetries, connectionRetryInterval, proxyUsage, targetAddress);
  }

  private void checkRequiredAttributes() {
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<String>();
    // Names are checked in a fixed order, so the 0x6 mask from the example yields
    // [connectionRetries, connectionRetryInterval].
    if (!connectionTimeoutMsIsSet()) attributes.add("connectionTimeoutMs");
    if (!connectionRetriesIsSet()) attributes.add("connectionRetries");
    if (!connectionRetryIntervalIsSet()) attributes.add("connectionRetryInterval");
    if (!targetAddressIsSet()) attributes.add("targetAddress");
    return "Cannot build eserviceConnection, some of required attributes are not set " + attributes;
  }

  private boolean connectionTimeoutMsIsSet() {
    return (initBits & INIT_BIT_CONNECTION_TIMEOUT_MS) == 0;
  }

  private boolean connectionRetriesIsSet() {
    return (initBits & INIT_BIT_CONNECTION_RETRIES) == 0;
  }

  private boolean connectionRetryIntervalIsSet() {
    return (initBits & INIT_BIT_CONNECTION_RETRY_INTERVAL) == 0;
  }

  private boolean targetAddressIsSet() {
    return (initBits & INIT_BIT_TARGET_ADDRESS) == 0;
  }
}
