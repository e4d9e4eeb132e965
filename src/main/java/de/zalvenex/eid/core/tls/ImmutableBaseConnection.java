package de.zalvenex.eid.core.tls;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable host, port and socket triple. The constructor is private, so instances come only from
 * Builder, copyOf and the with methods, all of which reject a null host or socket.
 */
final class ImmutableBaseConnection extends BaseConnectionFactory.BaseConnection {
  private final Socket socket;
  private final String host;
  private final int port;

  private ImmutableBaseConnection(String host, int port, Socket socket) {
    this.host = host;
    this.port = port;
    this.socket = socket;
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
   * Copy the current immutable object by setting a value for the {@link BaseConnectionFactory.BaseConnection#getHost() host} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for host
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBaseConnection withHost(String value) {
    // Compares with equals, so an equal but distinct string also returns this. A null value is not
    // equal, so requireNonNull then throws NullPointerException.
    if (this.host.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "host");
    return new ImmutableBaseConnection(newValue, this.port, this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BaseConnectionFactory.BaseConnection#getPort() port} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for port
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBaseConnection withPort(int value) {
    // Any int is accepted; no port range check is made.
    if (this.port == value) return this;
    return new ImmutableBaseConnection(this.host, value, this.socket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BaseConnectionFactory.BaseConnection#getSocket() socket} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for socket
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBaseConnection withSocket(Socket value) {
    // Compares by reference, so a distinct socket yields a new copy even if it is equal.
    if (this.socket == value) return this;
    Socket newValue = Objects.requireNonNull(value, "socket");
    return new ImmutableBaseConnection(this.host, this.port, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableBaseConnection} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableBaseConnection
        && equalTo((ImmutableBaseConnection) another);
  }

  private boolean equalTo(ImmutableBaseConnection another) {
    // For a plain java.net.Socket, which keeps Object's equals, two instances match only when they
    // share the same socket object.
    return host.equals(another.host)
        && port == another.port
        && socket.equals(another.socket);
  }

  /**
   * Computes a hash code from attributes: {@code host}, {@code port}, {@code socket}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step is h = h * 33 + value, since h + (h << 5) equals 33h. The first step gives 5381 *
    // 33 = 177573 plus the host's hash. Overflow wraps silently. It uses the same three fields as
    // equals, so equal instances hash alike.
    int h = 5381;
    h += (h << 5) + host.hashCode();
    h += (h << 5) + port;
    h += (h << 5) + socket.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code BaseConnection} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Includes the socket's own toString output.
    return "BaseConnection{"
        + "host=" + host
        + ", port=" + port
        + ", socket=" + socket
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link BaseConnectionFactory.BaseConnection} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable BaseConnection instance
   */
  public static ImmutableBaseConnection copyOf(BaseConnectionFactory.BaseConnection instance) {
    // Input that is not immutable goes through the strict builder, so a null host or socket from
    // the accessors throws NullPointerException, as does a null instance.
    if (instance instanceof ImmutableBaseConnection) {
      return (ImmutableBaseConnection) instance;
    }
    return ImmutableBaseConnection.builder()
        .host(instance.getHost())
        .port(instance.getPort())
        .socket(instance.getSocket())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableBaseConnection ImmutableBaseConnection}.
   * @return A new ImmutableBaseConnection builder
   */
  public static ImmutableBaseConnection.Builder builder() {
    return new ImmutableBaseConnection.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableBaseConnection ImmutableBaseConnection}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_HOST = 0x1L;
    private static final long INIT_BIT_PORT = 0x2L;
    private static final long INIT_BIT_SOCKET = 0x4L;
    /**
     * Bits are host 0x1, port 0x2 and socket 0x4, so 0x7 means none is set yet.
     */
    private long initBits = 0x7L;

    private String host;
    private int port;
    private Socket socket;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link BaseConnectionFactory.BaseConnection#getHost() host} attribute.
     * @param host The value for host 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder host(String host) {
      // Order matters here. A second call throws IllegalStateException first, and a null value
      // throws before the bit is cleared, so the attribute can still be set afterwards.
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
    public final Builder port(int port) {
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
    public final Builder socket(Socket socket) {
      checkNotIsSet(socketIsSet(), "socket");
      this.socket = Objects.requireNonNull(socket, "socket");
      initBits &= ~INIT_BIT_SOCKET;
      return this;
    }

    /**
     * Builds a new {@link ImmutableBaseConnection ImmutableBaseConnection}.
     * @return An immutable instance of BaseConnection
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableBaseConnection build() {
      // The builder is not reset, so a second build returns an equal instance and all setters keep
      // throwing.
      checkRequiredAttributes();
      return new ImmutableBaseConnection(host, port, socket);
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
      if (isSet) throw new IllegalStateException("Builder of BaseConnection is strict, attribute is already set: ".concat(name));
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      // For example, with only host set the list is [port, socket].
      if (!hostIsSet()) attributes.add("host");
      if (!portIsSet()) attributes.add("port");
      if (!socketIsSet()) attributes.add("socket");
      return "Cannot build BaseConnection, some of required attributes are not set " + attributes;
    }
  }
}
