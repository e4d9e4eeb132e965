package de.zalvenex.eid.core.tls;

import org.spongycastle.tls.TlsProtocol;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable value of EserviceConnection. The builder and every with-method reject null, so all
 * reference fields are non-null. That lets equals, hashCode and the with-methods dereference the
 * fields without null checks.
 */
@SuppressWarnings("all")
public final class ImmutableEserviceConnection
    extends EserviceConnection {
  private final TlsProtocol tlsProtocol;
  private final TlsCertificate peerCertificate;
  private final String host;
  private final int port;
  private final Socket socket;

  /**
   * Does no validation of its own. Only the builder and the with-methods call it, and each of
   * those checks for null first.
   */
  private ImmutableEserviceConnection(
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
   * Copy the current immutable object by setting a value for the {@link EserviceConnection#getTlsProtocol() tlsProtocol} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for tlsProtocol
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEserviceConnection withTlsProtocol(TlsProtocol value) {
    // The identity check runs before requireNonNull. Passing the current instance returns this
    // unchanged, and null fails with a NullPointerException naming "tlsProtocol".
    if (this.tlsProtocol == value) return this;
    TlsProtocol newValue = Objects.requireNonNull(value, "tlsProtocol");
    return new ImmutableEserviceConnection(
        newValue,
        this.peerCertificate,
        this.host,
        this.port,
        this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EserviceConnection#getPeerCertificate() peerCertificate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for peerCertificate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEserviceConnection withPeerCertificate(TlsCertificate value) {
    if (this.peerCertificate == value) return this;
    TlsCertificate newValue = Objects.requireNonNull(value, "peerCertificate");
    return new ImmutableEserviceConnection(
        this.tlsProtocol,
        newValue,
        this.host,
        this.port,
        this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EserviceConnection#getHost() host} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for host
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEserviceConnection withHost(String value) {
    // host is never null, so equals is safe here. A null argument is simply unequal and then fails
    // in requireNonNull. An equal but distinct string returns this.
    if (this.host.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "host");
    return new ImmutableEserviceConnection(
        this.tlsProtocol,
        this.peerCertificate,
        newValue,
        this.port,
        this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EserviceConnection#getPort() port} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for port
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEserviceConnection withPort(int value) {
    // port is primitive, so there is no null check, and there is no range check either: any int,
    // including 0 or negatives, is accepted.
    if (this.port == value) return this;
    return new ImmutableEserviceConnection(this.tlsProtocol, this.peerCertificate, this.host, value, this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EserviceConnection#getSocket() socket} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for socket
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEserviceConnection withSocket(Socket value) {
    if (this.socket == value) return this;
    Socket newValue = Objects.requireNonNull(value, "socket");
    return new ImmutableEserviceConnection(
        this.tlsProtocol,
        this.peerCertificate,
        this.host,
        this.port,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEserviceConnection} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableEserviceConnection
        && equalTo((ImmutableEserviceConnection) another);
  }

  /**
   * Every attribute takes part, so two connections to the same host and port are equal only when
   * their protocol, certificate and socket objects are also equal by their own equals.
   */
  private boolean equalTo(ImmutableEserviceConnection another) {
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
    // Each step computes h = h * 33 + field, starting from 5381. After the first field h is 5381 *
    // 33 + a = 177573 + a. Overflow just wraps around. The fields must stay the same ones equalTo
    // compares, or equal objects could hash differently.
    int h = 5381;
    h += (h << 5) + tlsProtocol.hashCode();
    h += (h << 5) + peerCertificate.hashCode();
    h += (h << 5) + host.hashCode();
    h += (h << 5) + port;
    h += (h << 5) + socket.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code EserviceConnection} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "EserviceConnection{"
        + "tlsProtocol=" + tlsProtocol
        + ", peerCertificate=" + peerCertificate
        + ", host=" + host
        + ", port=" + port
        + ", socket=" + socket
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link EserviceConnection} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EserviceConnection instance
   */
  public static ImmutableEserviceConnection copyOf(EserviceConnection instance) {
    // An existing immutable instance is shared, not copied. Any other instance goes through the
    // strict builder, so a null from any accessor throws a NullPointerException.
    if (instance instanceof ImmutableEserviceConnection) {
      return (ImmutableEserviceConnection) instance;
    }
    return ImmutableEserviceConnection.builder()
        .tlsProtocol(instance.getTlsProtocol())
        .peerCertificate(instance.getPeerCertificate())
        .host(instance.getHost())
        .port(instance.getPort())
        .socket(instance.getSocket())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableEserviceConnection ImmutableEserviceConnection}.
   * <pre>
   * ImmutableEserviceConnection.builder()
   *    .tlsProtocol(org.spongycastle.tls.TlsProtocol) // required {@link EserviceConnection#getTlsProtocol() tlsProtocol}
   *    .peerCertificate(org.spongycastle.tls.crypto.TlsCertificate) // required {@link EserviceConnection#getPeerCertificate() peerCertificate}
   *    .host(String) // required {@link EserviceConnection#getHost() host}
   *    .port(int) // required {@link EserviceConnection#getPort() port}
   *    .socket(java.net.Socket) // required {@link EserviceConnection#getSocket() socket}
   *    .build();
   * </pre>
   * @return A new ImmutableEserviceConnection builder
   */
  public static ImmutableEserviceConnection.Builder builder() {
    return new ImmutableEserviceConnection.Builder();
  }

  @Override
  public String getHost() {
    return host;
  }

  @Override
  public TlsCertificate getPeerCertificate() {
    return peerCertificate;
  }

  @Override
  public int getPort() {
    return port;
  }

  @Override
  public Socket getSocket() {
    return socket;
  }

  /**
   * Package-private on purpose. Code outside this package can reach the streams only through the
   * connection or the socket, not through the protocol object.
   */
  @Override
  TlsProtocol getTlsProtocol() {
    return tlsProtocol;
  }

  /**
   * Builds instances of type {@link ImmutableEserviceConnection ImmutableEserviceConnection}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  static final class Builder implements EserviceConnection.Builder {
    /**
     * One bit per required attribute. A bit is cleared once its attribute is set, so a zero
     * initBits means everything was set.
     */
    private static final long INIT_BIT_TLS_PROTOCOL = 0x1L;
    private static final long INIT_BIT_PEER_CERTIFICATE = 0x2L;
    private static final long INIT_BIT_HOST = 0x4L;
    private static final long INIT_BIT_PORT = 0x8L;
    private static final long INIT_BIT_SOCKET = 0x10L;
    /**
     * 0x1f covers all five bits, so a new builder counts every attribute as missing.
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
     * Initializes the value for the {@link EserviceConnection#getTlsProtocol() tlsProtocol} attribute.
     * @param tlsProtocol The value for tlsProtocol 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEserviceConnection.Builder tlsProtocol(TlsProtocol tlsProtocol) {
      // The builder is strict: setting an attribute a second time throws an IllegalStateException.
      // Because requireNonNull runs before the bit is cleared, a null first value leaves the
      // attribute still unset.
      checkNotIsSet(tlsProtocolIsSet(), "tlsProtocol");
      this.tlsProtocol = Objects.requireNonNull(tlsProtocol, "tlsProtocol");
      initBits &= ~INIT_BIT_TLS_PROTOCOL;
      return this;
    }

    /**
     * Initializes the value for the {@link EserviceConnection#getPeerCertificate() peerCertificate} attribute.
     * @param peerCertificate The value for peerCertificate 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEserviceConnection.Builder peerCertificate(TlsCertificate peerCertificate) {
      checkNotIsSet(peerCertificateIsSet(), "peerCertificate");
      this.peerCertificate = Objects.requireNonNull(peerCertificate, "peerCertificate");
      initBits &= ~INIT_BIT_PEER_CERTIFICATE;
      return this;
    }

    /**
     * Initializes the value for the {@link EserviceConnection#getHost() host} attribute.
     * @param host The value for host 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEserviceConnection.Builder host(String host) {
      checkNotIsSet(hostIsSet(), "host");
      this.host = Objects.requireNonNull(host, "host");
      initBits &= ~INIT_BIT_HOST;
      return this;
    }

    /**
     * Initializes the value for the {@link EserviceConnection#getPort() port} attribute.
     * @param port The value for port 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEserviceConnection.Builder port(int port) {
      // The default port of 0 cannot be told apart from an explicit 0, so only the init bit
      // records whether port was set.
      checkNotIsSet(portIsSet(), "port");
      this.port = port;
      initBits &= ~INIT_BIT_PORT;
      return this;
    }

    /**
     * Initializes the value for the {@link EserviceConnection#getSocket() socket} attribute.
     * @param socket The value for socket 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final ImmutableEserviceConnection.Builder socket(Socket socket) {
      checkNotIsSet(socketIsSet(), "socket");
      this.socket = Objects.requireNonNull(socket, "socket");
      initBits &= ~INIT_BIT_SOCKET;
      return this;
    }

    /**
     * Builds a new {@link ImmutableEserviceConnection ImmutableEserviceConnection}.
     * @return An immutable instance of EserviceConnection
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableEserviceConnection build() {
      // The constructor trusts its arguments, so missing attributes must be caught here. Otherwise
      // null fields would be built into the instance.
      checkRequiredAttributes();
      return new ImmutableEserviceConnection(tlsProtocol, peerCertificate, host, port, socket);
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of EserviceConnection is strict, attribute is already set: ".concat(name));
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Names the missing attributes in a fixed order. For example, with only host and socket unset
     * the message ends in "[host, socket]".
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if (!tlsProtocolIsSet()) attributes.add("tlsProtocol");
      if (!peerCertificateIsSet()) attributes.add("peerCertificate");
      if (!hostIsSet()) attributes.add("host");
      if (!portIsSet()) attributes.add("port");
      if (!socketIsSet()) attributes.add("socket");
      return "Cannot build EserviceConnection, some of required attributes are not set " + attributes;
    }

    private boolean hostIsSet() {
      return (initBits & INIT_BIT_HOST) == 0;
    }

    private boolean peerCertificateIsSet() {
      return (initBits & INIT_BIT_PEER_CERTIFICATE) == 0;
    }

    private boolean portIsSet() {
      return (initBits & INIT_BIT_PORT) == 0;
    }

    private boolean socketIsSet() {
      return (initBits & INIT_BIT_SOCKET) == 0;
    }

    private boolean tlsProtocolIsSet() {
      return (initBits & INIT_BIT_TLS_PROTOCOL) == 0;
    }
  }
}
