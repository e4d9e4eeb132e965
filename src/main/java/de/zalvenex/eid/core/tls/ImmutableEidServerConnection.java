package de.zalvenex.eid.core.tls;

import org.spongycastle.tls.TlsProtocol;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable form of EidServerConnection, holding the TLS protocol, the peer certificate and the
 * host, port and socket. Instances come only from Builder, copyOf and the with methods, which all
 * reject null references.
 */
final class ImmutableEidServerConnection extends EidServerConnection {
  private final TlsProtocol tlsProtocol;
  private final TlsCertificate peerCertificate;
  private final String host;
  private final int port;
  private final Socket socket;

  /**
   * Performs no null checks itself; callers must pass values that are already checked.
   */
  private ImmutableEidServerConnection(
      TlsProtocol tlsProtocol,
      TlsCertificate peerCertificate,
      String host,
      int port,
      Socket socket) {
    this.tlsProtocol = tlsProtocol;
    this.peerCertificate = peerCertificate;
    this.host = host;
    this.port = port;
    this.socket = socket;
  }

  /**
   * @return The value of the {@code tlsProtocol} attribute
   */
  @Override
  TlsProtocol getTlsProtocol() {
    // Stays package-private. An override cannot narrow access, so the accessor it overrides in
    // EidServerConnection is package-private too, which keeps the protocol inside the package.
    return tlsProtocol;
  }

  /**
   * @return The value of the {@code peerCertificate} attribute
   */
  @Override
  public TlsCertificate getPeerCertificate() {
    return peerCertificate;
  }

  /**
   * @return The value of the {@code host} attribute
   */
  @Override
  public String getHost() {
    return host;
  }

  /**
   * @return The value of the {@code port} attribute
   */
  @Override
  public int getPort() {
    return port;
  }

  /**
   * @return The value of the {@code socket} attribute
   */
  @Override
  public Socket getSocket() {
    return socket;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EidServerConnection#getTlsProtocol() tlsProtocol} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for tlsProtocol
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEidServerConnection withTlsProtocol(TlsProtocol value) {
    // Compares by reference, so a distinct protocol object always yields a new copy. A null value
    // fails the check and then throws NullPointerException.
    if (this.tlsProtocol == value) return this;
    TlsProtocol newValue = Objects.requireNonNull(value, "tlsProtocol");
    return new ImmutableEidServerConnection(newValue, this.peerCertificate, this.host, this.port, this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EidServerConnection#getPeerCertificate() peerCertificate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for peerCertificate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEidServerConnection withPeerCertificate(TlsCertificate value) {
    // Same rule as withTlsProtocol: reference comparison first, then a null value is rejected.
    if (this.peerCertificate == value) return this;
    TlsCertificate newValue = Objects.requireNonNull(value, "peerCertificate");
    return new ImmutableEidServerConnection(this.tlsProtocol, newValue, this.host, this.port, this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BaseConnectionFactory.BaseConnection#getHost() host} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for host
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEidServerConnection withHost(String value) {
    // Compares with equals, so an equal but distinct string returns this. A null value is not
    // equal, and requireNonNull then throws NullPointerException.
    if (this.host.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "host");
    return new ImmutableEidServerConnection(this.tlsProtocol, this.peerCertificate, newValue, this.port, this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BaseConnectionFactory.BaseConnection#getPort() port} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for port
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEidServerConnection withPort(int value) {
    // Any int is accepted; no port range check is made.
    if (this.port == value) return this;
    return new ImmutableEidServerConnection(this.tlsProtocol, this.peerCertificate, this.host, value, this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BaseConnectionFactory.BaseConnection#getSocket() socket} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for socket
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEidServerConnection withSocket(Socket value) {
    // Reference comparison first, then a null value is rejected, as for the other object
    // attributes.
    if (this.socket == value) return this;
    Socket newValue = Objects.requireNonNull(value, "socket");
    return new ImmutableEidServerConnection(this.tlsProtocol, this.peerCertificate, this.host, this.port, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEidServerConnection} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableEidServerConnection
        && equalTo((ImmutableEidServerConnection) another);
  }

  private boolean equalTo(ImmutableEidServerConnection another) {
    // All five attributes must match. For a plain java.net.Socket equality is identity, so
    // connections over different sockets never compare equal.
    return tlsProtocol.equals(another.tlsProtocol)
        && peerCertificate.equals(another.peerCertificate)
        && host.equals(another.host)
        && port == another.port
        && socket.equals(another.socket);
  }

  /**
   * Computes a hash code from attributes: {@code tlsProtocol}, {@code peerCertificate}, {@code host}, {@code port}, {@code socket}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // h + (h << 5) equals 33h, so each step is h = h * 33 + value, folded in the order
    // tlsProtocol, peerCertificate, host, port, socket. For example, the first step gives 5381 *
    // 33 = 177573 plus the protocol's hash. Overflow wraps silently. Reordering the steps changes
    // every hash code but keeps it consistent with equals.
    int h = 5381;
    h += (h << 5) + tlsProtocol.hashCode();
    h += (h << 5) + peerCertificate.hashCode();
    h += (h << 5) + host.hashCode();
    h += (h << 5) + port;
    h += (h << 5) + socket.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code EidServerConnection} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Prints the protocol and certificate through their own toString methods.
    return "EidServerConnection{"
        + "tlsProtocol=" + tlsProtocol
        + ", peerCertificate=" + peerCertificate
        + ", host=" + host
        + ", port=" + port
        + ", socket=" + socket
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link EidServerConnection} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EidServerConnection instance
   */
  public static ImmutableEidServerConnection copyOf(EidServerConnection instance) {
    // Other implementations are copied through the strict builder, so any null accessor result
    // throws NullPointerException, as does a null instance.
    if (instance instanceof ImmutableEidServerConnection) {
      return (ImmutableEidServerConnection) instance;
    }
    return ImmutableEidServerConnection.builder()
        .tlsProtocol(instance.getTlsProtocol())
        .peerCertificate(instance.getPeerCertificate())
        .host(instance.getHost())
        .port(instance.getPort())
        .socket(instance.getSocket())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableEidServerConnection ImmutableEidServerConnection}.
   * <pre>
   * EidServerConnection.Builder builder = ImmutableEidServerConnection.builder();
   * </pre>
   * @return A new ImmutableEidServerConnection builder
   */
  public static ImmutableEidServerConnection.Builder builder() {
    return new ImmutableEidServerConnection.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableEidServerConnection ImmutableEidServerConnection}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  static final class Builder implements EidServerConnection.Builder {
    /**
     * Overrides return this concrete Builder type, so a chain started here can end in build().
     */
    private static final long INIT_BIT_TLS_PROTOCOL = 0x1L;
    private static final long INIT_BIT_PEER_CERTIFICATE = 0x2L;
    private static final long INIT_BIT_HOST = 0x4L;
    private static final long INIT_BIT_PORT = 0x8L;
    private static final long INIT_BIT_SOCKET = 0x10L;
    /**
     * Bits are tlsProtocol 0x1, peerCertificate 0x2, host 0x4, port 0x8 and socket 0x10, so 0x1f
     * means all five are still unset.
     */
    private long initBits = 0x1fL;

    private TlsProtocol tlsProtocol;
    private TlsCertificate peerCertificate;
    private String host;
    private int port;
    private Socket socket;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link EidServerConnection#getTlsProtocol() tlsProtocol} attribute.
     * @param tlsProtocol The value for tlsProtocol 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEidServerConnection.Builder tlsProtocol(TlsProtocol tlsProtocol) {
      // Order matters here. A repeated call throws IllegalStateException before anything changes,
      // and a null value throws before the bit is cleared, so the call can be retried.
      checkNotIsSet(tlsProtocolIsSet(), "tlsProtocol");
      this.tlsProtocol = Objects.requireNonNull(tlsProtocol, "tlsProtocol");
      initBits &= ~INIT_BIT_TLS_PROTOCOL;
      return this;
    }

    /**
     * Initializes the value for the {@link EidServerConnection#getPeerCertificate() peerCertificate} attribute.
     * @param peerCertificate The value for peerCertificate 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEidServerConnection.Builder peerCertificate(TlsCertificate peerCertificate) {
      checkNotIsSet(peerCertificateIsSet(), "peerCertificate");
      this.peerCertificate = Objects.requireNonNull(peerCertificate, "peerCertificate");
      initBits &= ~INIT_BIT_PEER_CERTIFICATE;
      return this;
    }

    /**
     * Initializes the value for the {@link BaseConnectionFactory.BaseConnection#getHost() host} attribute.
     * @param host The value for host 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEidServerConnection.Builder host(String host) {
      checkNotIsSet(hostIsSet(), "host");
      this.host = Objects.requireNonNull(host, "host");
      initBits &= ~INIT_BIT_HOST;
      return this;
    }

    /**
     * Initializes the value for the {@link BaseConnectionFactory.BaseConnection#getPort() port} attribute.
     * @param port The value for port 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEidServerConnection.Builder port(int port) {
      // Port is a primitive, so only the repeat check applies and any int is accepted.
      checkNotIsSet(portIsSet(), "port");
      this.port = port;
      initBits &= ~INIT_BIT_PORT;
      return this;
    }

    /**
     * Initializes the value for the {@link BaseConnectionFactory.BaseConnection#getSocket() socket} attribute.
     * @param socket The value for socket 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEidServerConnection.Builder socket(Socket socket) {
      checkNotIsSet(socketIsSet(), "socket");
      this.socket = Objects.requireNonNull(socket, "socket");
      initBits &= ~INIT_BIT_SOCKET;
      return this;
    }

    /**
     * Builds a new {@link ImmutableEidServerConnection ImmutableEidServerConnection}.
     * @return An immutable instance of EidServerConnection
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableEidServerConnection build() {
      // The builder keeps its values, so a second build returns an equal instance while every
      // setter keeps throwing.
      checkRequiredAttributes();
      return new ImmutableEidServerConnection(tlsProtocol, peerCertificate, host, port, socket);
    }

    private boolean tlsProtocolIsSet() {
      return (initBits & INIT_BIT_TLS_PROTOCOL) == 0;
    }

    private boolean peerCertificateIsSet() {
      return (initBits & INIT_BIT_PEER_CERTIFICATE) == 0;
    }

    private boolean hostIsSet() {
      return (initBits & INIT_BIT_HOST) == 0;
    }

    private boolean portIsSet() {
      return (initBits & INIT_BIT_PORT) == 0;
    }

    private boolean socketIsSet() {
      return (initBits & INIT_BIT_SOCKET) == 0;
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of EidServerConnection is strict, attribute is already set: ".concat(name));
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      // Names appear in a fixed order. For example, with only tlsProtocol and host set the list is
      // [peerCertificate, port, socket].
      if (!tlsProtocolIsSet()) attributes.add("tlsProtocol");
      if (!peerCertificateIsSet()) attributes.add("peerCertificate");
      if (!hostIsSet()) attributes.add("host");
      if (!portIsSet()) attributes.add("port");
      if (!socketIsSet()) attributes.add("socket");
      return "Cannot build EidServerConnection, some of required attributes are not set " + attributes;
    }
  }
}
