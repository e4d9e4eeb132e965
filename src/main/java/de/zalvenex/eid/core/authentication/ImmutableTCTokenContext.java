package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.core.authentication.tctoken.TCToken;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.tls.EserviceConnection;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Immutable value holder for TCTokenContext. Instances come only from the builder, copyOf or the
 * with-methods, so every field is non-null and certificates is always an unmodifiable list.
 */
@SuppressWarnings({"all"})
public final class ImmutableTCTokenContext implements TCTokenContext {

  private final Optional<TCToken> tCToken;
  private final List<TlsCertificate> certificates;
  private final Optional<EserviceConnection> eserviceConnection;

  // No checks or copies happen here. Callers must pass non-null values and an already unmodifiable
  // list.
  private ImmutableTCTokenContext(
      Optional<TCToken> tCToken,
      List<TlsCertificate> certificates,
      Optional<EserviceConnection> eserviceConnection) {
    this.tCToken = tCToken;
    this.certificates = certificates;
    this.eserviceConnection = eserviceConnection;
  }

  /**
   * @return The value of the {@code tCToken} attribute
   */
  @Override
  public Optional<TCToken> getTCToken() {
    return tCToken;
  }

  /**
   * @return The value of the {@code certificates} attribute
   */
  @Override
  public List<TlsCertificate> getCertificates() {
    // Returns the stored unmodifiable list itself. Callers cannot change it, so no defensive copy
    // is made; the certificate objects are shared.
    return certificates;
  }

  /**
   * @return The value of the {@code eserviceConnection} attribute
   */
  @Override
  public Optional<EserviceConnection> getEserviceConnection() {
    return eserviceConnection;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TCTokenContext#getTCToken() tCToken} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for tCToken
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTCTokenContext withTCToken(Optional<TCToken> value) {
    // The identity check runs before the null check and only skips work for the exact same
    // Optional object. An equal but distinct value still creates a new instance.
    if (this.tCToken == value) return this;
    Optional<TCToken> newValue = Objects.requireNonNull(value, "tCToken");
    return new ImmutableTCTokenContext(newValue, this.certificates, this.eserviceConnection);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link TCTokenContext#getCertificates() certificates}.
   * @param elements An array of certificates elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableTCTokenContext withCertificates(TlsCertificate... elements) {
    // Unlike the Iterable overload there is no identity shortcut, so this always returns a new
    // instance. A null element throws NullPointerException.
    List<TlsCertificate> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableTCTokenContext(this.tCToken, newValue, this.eserviceConnection);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link TCTokenContext#getCertificates() certificates}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * <p><em>If the same object is specified then {@code this} object is returned.</em>
   * @param elements An iterable of certificates elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableTCTokenContext withCertificates(Iterable<? extends TlsCertificate> elements) {
    // Returns this only when given the very list this instance holds, such as the one from
    // getCertificates(). A different list with equal elements is still copied.
    if (this.certificates == elements) return this;
    // createSafeList always yields a fresh list or the shared empty list, so it can be wrapped
    // without a second copy.
    List<TlsCertificate> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableTCTokenContext(this.tCToken, newValue, this.eserviceConnection);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TCTokenContext#getEserviceConnection() eserviceConnection} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eserviceConnection
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTCTokenContext withEserviceConnection(Optional<EserviceConnection> value) {
    if (this.eserviceConnection == value) return this;
    Optional<EserviceConnection> newValue = Objects.requireNonNull(value, "eserviceConnection");
    return new ImmutableTCTokenContext(this.tCToken, this.certificates, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTCTokenContext} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTCTokenContext
        && equalTo((ImmutableTCTokenContext) another);
  }

  // No null guards are needed because no field can be null. List equality is positional, so
  // certificate order matters.
  private boolean equalTo(ImmutableTCTokenContext another) {
    return tCToken.equals(another.tCToken)
        && certificates.equals(another.certificates)
        && eserviceConnection.equals(another.eserviceConnection);
  }

  /**
   * Computes a hash code from attributes: {@code tCToken}, {@code certificates}, {@code eserviceConnection}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + fieldHash, and int overflow wraps silently. With all three
    // field hashes zero: 5381 -> 177573 -> 5859909 -> 193376997.
    int h = 5381;
    h += (h << 5) + tCToken.hashCode();
    h += (h << 5) + certificates.hashCode();
    h += (h << 5) + eserviceConnection.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code TCTokenContext} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TCTokenContext{"
        + "tCToken=" + tCToken
        + ", certificates=" + certificates
        + ", eserviceConnection=" + eserviceConnection
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link TCTokenContext} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable TCTokenContext instance
   */
  public static ImmutableTCTokenContext copyOf(TCTokenContext instance) {
    // An existing immutable instance is returned without copying. Other implementations go through
    // the builder, which throws NullPointerException if either getter returns null or any
    // certificate is null.
    if (instance instanceof ImmutableTCTokenContext) {
      return (ImmutableTCTokenContext) instance;
    }
    return ImmutableTCTokenContext.builder()
        .tCToken(instance.getTCToken())
        .addAllCertificates(instance.getCertificates())
        .eserviceConnection(instance.getEserviceConnection())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTCTokenContext ImmutableTCTokenContext}.
   * <pre>
   * ImmutableTCTokenContext.builder()
   *    .tCToken(de.zalvenex.eid.core.support.Optional&lt;de.zalvenex.eid.core.authentication.tctoken.TCToken&gt;) // required {@link TCTokenContext#getTCToken() tCToken}
   *    .addCertificates|addAllCertificates(org.spongycastle.tls.crypto.TlsCertificate) // {@link TCTokenContext#getCertificates() certificates} elements
   *    .eserviceConnection(de.zalvenex.eid.core.support.Optional&lt;de.zalvenex.eid.core.tls.EserviceConnection&gt;) // required {@link TCTokenContext#getEserviceConnection() eserviceConnection}
   *    .build();
   * </pre>
   * @return A new ImmutableTCTokenContext builder
   */
  public static ImmutableTCTokenContext.Builder builder() {
    return new ImmutableTCTokenContext.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableTCTokenContext ImmutableTCTokenContext}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with both bits set (0x3), and each
     * setter clears its own bit. build() accepts only 0; for example, setting just tCToken leaves
     * 0x2 and the error names eserviceConnection.
     */
    private static final long INIT_BIT_T_C_TOKEN = 0x1L;
    private static final long INIT_BIT_ESERVICE_CONNECTION = 0x2L;
    private long initBits = 0x3L;

    private Optional<TCToken> tCToken;
    private final List<TlsCertificate> certificates = new ArrayList<TlsCertificate>();
    private Optional<EserviceConnection> eserviceConnection;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link TCTokenContext#getTCToken() tCToken} attribute.
     * @param tCToken The value for tCToken 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder tCToken(Optional<TCToken> tCToken) {
      // The builder is strict, so a second call for the same attribute throws
      // IllegalStateException. The bit is cleared only after the null check passes, so a null
      // argument leaves the attribute unset.
      checkNotIsSet(tCTokenIsSet(), "tCToken");
      this.tCToken = Objects.requireNonNull(tCToken, "tCToken");
      initBits &= ~INIT_BIT_T_C_TOKEN;
      return this;
    }

    /**
     * Adds one element to {@link TCTokenContext#getCertificates() certificates} list.
     * @param element A certificates element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addCertificates(TlsCertificate element) {
      this.certificates.add(Objects.requireNonNull(element, "certificates element"));
      return this;
    }

    /**
     * Adds elements to {@link TCTokenContext#getCertificates() certificates} list.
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
     * Adds elements to {@link TCTokenContext#getCertificates() certificates} list.
     * @param elements An iterable of certificates elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllCertificates(Iterable<? extends TlsCertificate> elements) {
      for (TlsCertificate element : elements) {
        this.certificates.add(Objects.requireNonNull(element, "certificates element"));
      }
      return this;
    }

    /**
     * Initializes the value for the {@link TCTokenContext#getEserviceConnection() eserviceConnection} attribute.
     * @param eserviceConnection The value for eserviceConnection 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder eserviceConnection(Optional<EserviceConnection> eserviceConnection) {
      checkNotIsSet(eserviceConnectionIsSet(), "eserviceConnection");
      this.eserviceConnection = Objects.requireNonNull(eserviceConnection, "eserviceConnection");
      initBits &= ~INIT_BIT_ESERVICE_CONNECTION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableTCTokenContext ImmutableTCTokenContext}.
     * @return An immutable instance of TCTokenContext
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableTCTokenContext build() {
      checkRequiredAttributes();
      // The list is copied here so that certificates added to this builder after build() do not
      // reach the built instance.
      return new ImmutableTCTokenContext(tCToken, createUnmodifiableList(true, certificates), eserviceConnection);
    }

    private boolean tCTokenIsSet() {
      return (initBits & INIT_BIT_T_C_TOKEN) == 0;
    }

    private boolean eserviceConnectionIsSet() {
      return (initBits & INIT_BIT_ESERVICE_CONNECTION) == 0;
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of TCTokenContext is strict, attribute is already set: ".concat(name));
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if (!tCTokenIsSet()) {
        attributes.add("tCToken");
      }
      if (!eserviceConnectionIsSet()) {
        attributes.add("eserviceConnection");
      }
      return "Cannot build TCTokenContext, some of required attributes are not set " + attributes;
    }
  }

  // A Collection reporting size 0 returns the shared immutable empty list at once. When skipNulls
  // is true, nulls are dropped before checkNulls is consulted. When only checkNulls is set, a null
  // throws NullPointerException.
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

  // Zero and one elements map to the compact immutable lists. With clone false, the given list is
  // trimmed and wrapped in place, so the caller must not keep or change it.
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
