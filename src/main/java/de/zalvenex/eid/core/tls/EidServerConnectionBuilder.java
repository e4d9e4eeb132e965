/*
 * Collects the settings for an eID server connection and passes them to
 * TlsConnectionFactory.eidServerConnection. Six attributes are required and tracked as bits in
 * initBits. Each setter clears its bit, and build refuses to run until all six are cleared. Proxy
 * usage is optional and starts as ENABLE.
 */
package de.zalvenex.eid.core.tls;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import de.zalvenex.eid.core.ConnectionBuilderException;
import de.zalvenex.eid.core.ProxyUsage;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class EidServerConnectionBuilder {
  private static final long INIT_BIT_CONNECTION_RETRIES = 0x2L;
  private static final long INIT_BIT_CONNECTION_RETRY_INTERVAL = 0x4L;
  private static final long INIT_BIT_CONNECTION_TIMEOUT_MS = 0x1L;
  private static final long INIT_BIT_ID = 0x10L;
  private static final long INIT_BIT_PRE_SHARED_KEY = 0x20L;
  private static final long INIT_BIT_TARGET_ADDRESS = 0x8L;
  /**
   * 0x3f has all six required bits set. Setting only targetAddress leaves 0x37, and build needs
   * exactly 0.
   */
  private long initBits = 0x3fL;

  private int connectionRetries;
  private long connectionRetryInterval;
  private int connectionTimeoutMs;
  private ProxyUsage proxyUsage;
  private InetSocketAddress targetAddress;
  private String id;
  private byte[] preSharedKey;

  public EidServerConnectionBuilder() {
    // Because enableProxyUsage is private, callers can only switch proxy usage off.
    proxyUsage(ProxyUsage.ENABLE);
  }

  @CanIgnoreReturnValue
  private final EidServerConnectionBuilder enableProxyUsage() {
    return proxyUsage(ProxyUsage.ENABLE);
  }

  @CanIgnoreReturnValue
 public final EidServerConnectionBuilder disableProxyUsage() {
    return proxyUsage(ProxyUsage.DISABLE);
  }

  @CanIgnoreReturnValue
 public final EidServerConnectionBuilder targetAddress(InetSocketAddress targetAddress) {
    this.targetAddress = Objects.requireNonNull(targetAddress, "targetAddress");
    // Calling a setter again replaces the value, and the bit stays cleared.
    initBits &= ~INIT_BIT_TARGET_ADDRESS;
    return this;
  }

  @CanIgnoreReturnValue
 public final EidServerConnectionBuilder id(String id) {
    this.id = Objects.requireNonNull(id, "id");
    initBits &= ~INIT_BIT_ID;
    return this;
  }

  @CanIgnoreReturnValue
 public final EidServerConnectionBuilder preSharedKey(byte... preSharedKey) {
    // The array is cloned, so later changes to the caller's array do not reach the connection. A
    // null array throws NullPointerException.
    this.preSharedKey = preSharedKey.clone();
    initBits &= ~INIT_BIT_PRE_SHARED_KEY;
    return this;
  }

  public EidServerConnection build() throws ConnectionBuilderException {
    checkRequiredAttributes();
    // The builder keeps its state, so build can be called again with the same values.
    return TlsConnectionFactory.eidServerConnection(
      connectionTimeoutMs,
      connectionRetries,
      connectionRetryInterval,
      proxyUsage,
      targetAddress,
      id,
      preSharedKey);
  }

  private void checkRequiredAttributes() {
    if (initBits != 0) {
      // The message names the missing attributes. With only id and preSharedKey set, it lists
      // connectionTimeoutMs, connectionRetries, connectionRetryInterval and targetAddress.
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    // Names appear in the order of these checks, not in bit order.
    if (!connectionTimeoutMsIsSet()) attributes.add("connectionTimeoutMs");
    if (!connectionRetriesIsSet()) attributes.add("connectionRetries");
    if (!connectionRetryIntervalIsSet()) attributes.add("connectionRetryInterval");
    if (!targetAddressIsSet()) attributes.add("targetAddress");
    if (!idIsSet()) attributes.add("id");
    if (!preSharedKeyIsSet()) attributes.add("preSharedKey");
    return "Cannot build eidServerConnection, some of required attributes are not set " + attributes;
  }

  private boolean connectionRetriesIsSet() {
    // Each IsSet helper reports whether its bit has been cleared.
    return (initBits & INIT_BIT_CONNECTION_RETRIES) == 0;
  }

  private boolean connectionRetryIntervalIsSet() {
    return (initBits & INIT_BIT_CONNECTION_RETRY_INTERVAL) == 0;
  }

  private boolean connectionTimeoutMsIsSet() {
    return (initBits & INIT_BIT_CONNECTION_TIMEOUT_MS) == 0;
  }

  private boolean idIsSet() {
    return (initBits & INIT_BIT_ID) == 0;
  }

  private boolean preSharedKeyIsSet() {
    return (initBits & INIT_BIT_PRE_SHARED_KEY) == 0;
  }

  @CanIgnoreReturnValue
  private final EidServerConnectionBuilder proxyUsage(final ProxyUsage proxyUsage) {
    this.proxyUsage = proxyUsage;
    return this;
  }

  private boolean targetAddressIsSet() {
    return (initBits & INIT_BIT_TARGET_ADDRESS) == 0;
  }

  @CanIgnoreReturnValue
 public final EidServerConnectionBuilder connectionRetries(int connectionRetries) {
    // There is no range check here; the factory receives the value unchanged.
    this.connectionRetries = connectionRetries;
    initBits &= ~INIT_BIT_CONNECTION_RETRIES;
    return this;
  }

  @CanIgnoreReturnValue
 public final EidServerConnectionBuilder connectionRetryInterval(long connectionRetryInterval) {
    this.connectionRetryInterval = connectionRetryInterval;
    initBits &= ~INIT_BIT_CONNECTION_RETRY_INTERVAL;
    return this;
  }

  @CanIgnoreReturnValue
 public final EidServerConnectionBuilder connectionTimeoutMs(int connectionTimeoutMs) {
    this.connectionTimeoutMs = connectionTimeoutMs;
    initBits &= ~INIT_BIT_CONNECTION_TIMEOUT_MS;
    return this;
  }
}
