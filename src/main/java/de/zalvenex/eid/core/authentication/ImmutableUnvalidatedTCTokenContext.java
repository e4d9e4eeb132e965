package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.core.authentication.tctoken.UnvalidatedTCToken;
import de.zalvenex.eid.core.tls.EserviceConnection;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Immutable UnvalidatedTCTokenContext. Token and connection are plain required values rather than
 * Optionals. All fields are non-null, and certificates is always an unmodifiable list.
 */
@SuppressWarnings({"all"})
public final class ImmutableUnvalidatedTCTokenContext extends UnvalidatedTCTokenContext {

  private final UnvalidatedTCToken unvalidatedTCToken;
  private final List<TlsCertificate> certificates;
  private final EserviceConnection eserviceConnection;

  // No checks or copies happen here. Every caller passes non-null values and an unmodifiable list.
  private ImmutableUnvalidatedTCTokenContext(
      UnvalidatedTCToken unvalidatedTCToken,
      List<TlsCertificate> certificates,
      EserviceConnection eserviceConnection) {
    this.unvalidatedTCToken = unvalidatedTCToken;
    this.certificates = certificates;
    this.eserviceConnection = eserviceConnection;
  }

  /**
   * @return The value of the {@code unvalidatedTCToken} attribute
   */
  @Override
  public UnvalidatedTCToken getUnvalidatedTCToken() {
    return unvalidatedTCToken;
  }

  /**
   * @return The value of the {@code certificates} attribute
   */
  @Override
  List<TlsCertificate> getCertificates() {
    // This getter is package-private like the abstract accessor, so only this package can read the
    // certificates and the connection.
    return certificates;
  }

  /**
   * @return The value of the {@code eserviceConnection} attribute
   */
  @Override
  EserviceConnection getEserviceConnection() {
    return eserviceConnection;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UnvalidatedTCTokenContext#getUnvalidatedTCToken() unvalidatedTCToken} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for unvalidatedTCToken
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUnvalidatedTCTokenContext withUnvalidatedTCToken(UnvalidatedTCToken value) {
    // This is an identity comparison only. The same object returns this, while an equal but
    // different token yields a new instance. A null value throws NullPointerException.
    if (this.unvalidatedTCToken == value) return this;
    UnvalidatedTCToken newValue = Objects.requireNonNull(value, "unvalidatedTCToken");
    return new ImmutableUnvalidatedTCTokenContext(newValue, this.certificates, this.eserviceConnection);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link UnvalidatedTCTokenContext#getCertificates() certificates}.
   * @param elements An array of certificates elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableUnvalidatedTCTokenContext withCertificates(TlsCertificate... elements) {
    // Always builds a new instance, even for the same certificates. A null element throws
    // NullPointerException.
    List<TlsCertificate> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableUnvalidatedTCTokenContext(this.unvalidatedTCToken, newValue, this.eserviceConnection);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link UnvalidatedTCTokenContext#getCertificates() certificates}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * <p><em>If the same object is specified then {@code this} object is returned.</em>
   * @param elements An iterable of certificates elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableUnvalidatedTCTokenContext withCertificates(Iterable<? extends TlsCertificate> elements) {
    // The shortcut applies only to the exact list held by this instance. Any other Iterable is
    // copied, even one with equal contents.
    if (this.certificates == elements) return this;
    // createSafeList returns a list nobody else references, so wrapping it without cloning is
    // enough.
    List<TlsCertificate> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableUnvalidatedTCTokenContext(this.unvalidatedTCToken, newValue, this.eserviceConnection);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UnvalidatedTCTokenContext#getEserviceConnection() eserviceConnection} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eserviceConnection
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUnvalidatedTCTokenContext withEserviceConnection(EserviceConnection value) {
    if (this.eserviceConnection == value) return this;
    EserviceConnection newValue = Objects.requireNonNull(value, "eserviceConnection");
    return new ImmutableUnvalidatedTCTokenContext(this.unvalidatedTCToken, this.certificates, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableUnvalidatedTCTokenContext} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableUnvalidatedTCTokenContext
        && equalTo((ImmutableUnvalidatedTCTokenContext) another);
  }

  // Every field can be dereferenced because none can be null. Lists compare element by element, in
  // order.
  private boolean equalTo(ImmutableUnvalidatedTCTokenContext another) {
    return unvalidatedTCToken.equals(another.unvalidatedTCToken)
        && certificates.equals(another.certificates)
        && eserviceConnection.equals(another.eserviceConnection);
  }

  /**
   * Computes a hash code from attributes: {@code unvalidatedTCToken}, {@code certificates}, {@code eserviceConnection}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // This equals h = h * 33 + fieldHash for each attribute in declaration order, wrapping on int
    // overflow. All-zero field hashes give 193376997.
    int h = 5381;
    h += (h << 5) + unvalidatedTCToken.hashCode();
    h += (h << 5) + certificates.hashCode();
    h += (h << 5) + eserviceConnection.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code UnvalidatedTCTokenContext} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "UnvalidatedTCTokenContext{"
        + "unvalidatedTCToken=" + unvalidatedTCToken
        + ", certificates=" + certificates
        + ", eserviceConnection=" + eserviceConnection
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link UnvalidatedTCTokenContext} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable UnvalidatedTCTokenContext instance
   */
  public static ImmutableUnvalidatedTCTokenContext copyOf(UnvalidatedTCTokenContext instance) {
    // Immutable instances pass through unchanged. Other implementations are copied through the
    // builder, which throws NullPointerException if the token, the connection or any certificate
    // is null.
    if (instance instanceof ImmutableUnvalidatedTCTokenContext) {
      return (ImmutableUnvalidatedTCTokenContext) instance;
    }
    return ImmutableUnvalidatedTCTokenContext.builder()
        .unvalidatedTCToken(instance.getUnvalidatedTCToken())
        .addAllCertificates(instance.getCertificates())
        .eserviceConnection(instance.getEserviceConnection())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableUnvalidatedTCTokenContext ImmutableUnvalidatedTCTokenContext}.
   * <pre>
   * ImmutableUnvalidatedTCTokenContext.builder()
   *    .unvalidatedTCToken(de.zalvenex.eid.core.authentication.tctoken.UnvalidatedTCToken) // required {@link UnvalidatedTCTokenContext#getUnvalidatedTCToken() unvalidatedTCToken}
   *    .addCertificates|addAllCertificates(org.spongycastle.tls.crypto.TlsCertificate) // {@link UnvalidatedTCTokenContext#getCertificates() certificates} elements
   *    .eserviceConnection(de.zalvenex.eid.core.tls.EserviceConnection) // required {@link UnvalidatedTCTokenContext#getEserviceConnection() eserviceConnection}
   *    .build();
   * </pre>
   * @return A new ImmutableUnvalidatedTCTokenContext builder
   */
  public static ImmutableUnvalidatedTCTokenContext.Builder builder() {
    return new ImmutableUnvalidatedTCTokenContext.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableUnvalidatedTCTokenContext ImmutableUnvalidatedTCTokenContext}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Bit 0x1 tracks the token and bit 0x2 the connection. initBits starts at 0x3 and must reach 0
     * before build() succeeds. Certificates carry no bit because an empty list is allowed.
     */
    private static final long INIT_BIT_UNVALIDATED_T_C_TOKEN = 0x1L;
    private static final long INIT_BIT_ESERVICE_CONNECTION = 0x2L;
    private long initBits = 0x3L;

    private UnvalidatedTCToken unvalidatedTCToken;
    private final List<TlsCertificate> certificates = new ArrayList<TlsCertificate>();
    private EserviceConnection eserviceConnection;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link UnvalidatedTCTokenContext#getUnvalidatedTCToken() unvalidatedTCToken} attribute.
     * @param unvalidatedTCToken The value for unvalidatedTCToken 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder unvalidatedTCToken(UnvalidatedTCToken unvalidatedTCToken) {
      // This setter is strict, so calling it twice throws IllegalStateException. The bit is
      // cleared only after requireNonNull succeeds.
      checkNotIsSet(unvalidatedTCTokenIsSet(), "unvalidatedTCToken");
      this.unvalidatedTCToken = Objects.requireNonNull(unvalidatedTCToken, "unvalidatedTCToken");
      initBits &= ~INIT_BIT_UNVALIDATED_T_C_TOKEN;
      return this;
    }

    /**
     * Adds one element to {@link UnvalidatedTCTokenContext#getCertificates() certificates} list.
     * @param element A certificates element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addCertificates(TlsCertificate element) {
      this.certificates.add(Objects.requireNonNull(element, "certificates element"));
      return this;
    }

    /**
     * Adds elements to {@link UnvalidatedTCTokenContext#getCertificates() certificates} list.
     * @param elements An array of certificates elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addCertificates(TlsCertificate... elements) {
      for (TlsCertificate element : elements) {
        this.certificates.add(Objects.requireNonNull(element, "certificates element"));
      }
      return this;
    }


    /**
     * Adds elements to {@link UnvalidatedTCTokenContext#getCertificates() certificates} list.
     * @param elements An iterable of certificates elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllCertificates(Iterable<? extends TlsCertificate> elements) {
      // Elements accumulate in iteration order. If a null is met, the elements before it are
      // already added when NullPointerException is thrown.
      for (TlsCertificate element : elements) {
        this.certificates.add(Objects.requireNonNull(element, "certificates element"));
      }
      return this;
    }

    /**
     * Initializes the value for the {@link UnvalidatedTCTokenContext#getEserviceConnection() eserviceConnection} attribute.
     * @param eserviceConnection The value for eserviceConnection 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder eserviceConnection(EserviceConnection eserviceConnection) {
      checkNotIsSet(eserviceConnectionIsSet(), "eserviceConnection");
      this.eserviceConnection = Objects.requireNonNull(eserviceConnection, "eserviceConnection");
      initBits &= ~INIT_BIT_ESERVICE_CONNECTION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableUnvalidatedTCTokenContext ImmutableUnvalidatedTCTokenContext}.
     * @return An immutable instance of UnvalidatedTCTokenContext
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableUnvalidatedTCTokenContext build() {
      checkRequiredAttributes();
      // Copies the builder's list, so later additions to this builder do not change the result.
      return new ImmutableUnvalidatedTCTokenContext(unvalidatedTCToken, createUnmodifiableList(true, certificates), eserviceConnection);
    }

    private boolean unvalidatedTCTokenIsSet() {
      return (initBits & INIT_BIT_UNVALIDATED_T_C_TOKEN) == 0;
    }

    private boolean eserviceConnectionIsSet() {
      return (initBits & INIT_BIT_ESERVICE_CONNECTION) == 0;
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of UnvalidatedTCTokenContext is strict, attribute is already set: ".concat(name));
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Names every missing required attribute, for example [unvalidatedTCToken, eserviceConnection]
     * when neither was set.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if (!unvalidatedTCTokenIsSet()) {
        attributes.add("unvalidatedTCToken");
      }
      if (!eserviceConnectionIsSet()) {
        attributes.add("eserviceConnection");
      }
      return "Cannot build UnvalidatedTCTokenContext, some of required attributes are not set " + attributes;
    }
  }

  // An empty Collection short-circuits to the shared empty list. checkNulls throws on a null
  // unless skipNulls has already dropped it.
  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<T>();
    } else {
      list = new ArrayList<T>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  // Sizes 0 and 1 become emptyList and singletonList. For larger lists, clone true makes a copy,
  // while clone false trims and wraps the passed list, which must not be modified afterwards.
  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptyList();
    case 1: return Collections.singletonList(list.get(0));
    default:
      if (clone) {
        return Collections.unmodifiableList(new ArrayList<T>(list));
      } else {
        if (list instanceof ArrayList<?>) {
          ((ArrayList<?>) list).trimToSize();
        }
        return Collections.unmodifiableList(list);
      }
    }
  }
}
