package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.asn1.pace.AuthenticationToken;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Value object for the mutual authentication response; all three fields are always non-null, and
 * an absent reference is held as an empty Optional.
 */
public final class ImmutableMutualAuthenticationResult implements MutualAuthenticationResult {
  private final AuthenticationToken authenticationToken;
  private final Optional<CertificationAuthorityReference> firstReference;
  private final Optional<CertificationAuthorityReference> secondReference;

  /**
   * Does not check for null itself; every caller is the builder or a with method, and both reject
   * null first.
   */
  private ImmutableMutualAuthenticationResult(
      AuthenticationToken authenticationToken,
      Optional<CertificationAuthorityReference> firstReference,
      Optional<CertificationAuthorityReference> secondReference) {
    this.authenticationToken = authenticationToken;
    this.firstReference = firstReference;
    this.secondReference = secondReference;
  }

  @Override
  public AuthenticationToken getAuthenticationToken() {
    return authenticationToken;
  }

  @Override
  public Optional<CertificationAuthorityReference> getFirstReference() {
    return firstReference;
  }

  @Override
  public Optional<CertificationAuthorityReference> getSecondReference() {
    return secondReference;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MutualAuthenticationResult#getAuthenticationToken() authenticationToken} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for authenticationToken
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMutualAuthenticationResult withAuthenticationToken(AuthenticationToken value) {
    // The reference check runs before the null check, but since fields are never null, passing
    // null still reaches requireNonNull and throws NullPointerException.
    if (this.authenticationToken == value) return this;
    AuthenticationToken newValue = Objects.requireNonNull(value, "authenticationToken");
    return new ImmutableMutualAuthenticationResult(newValue, this.firstReference, this.secondReference);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MutualAuthenticationResult#getFirstReference() firstReference} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for firstReference
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMutualAuthenticationResult withFirstReference(Optional<CertificationAuthorityReference> value) {
    // Optionals are compared by reference here, so an equal but distinct Optional still produces a
    // new copy.
    if (this.firstReference == value) return this;
    Optional<CertificationAuthorityReference> newValue = Objects.requireNonNull(value, "firstReference");
    return new ImmutableMutualAuthenticationResult(this.authenticationToken, newValue, this.secondReference);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MutualAuthenticationResult#getSecondReference() secondReference} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for secondReference
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMutualAuthenticationResult withSecondReference(Optional<CertificationAuthorityReference> value) {
    if (this.secondReference == value) return this;
    Optional<CertificationAuthorityReference> newValue = Objects.requireNonNull(value, "secondReference");
    return new ImmutableMutualAuthenticationResult(this.authenticationToken, this.firstReference, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMutualAuthenticationResult} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // Only ImmutableMutualAuthenticationResult instances can be equal; another
    // MutualAuthenticationResult implementation with the same values compares unequal.
    if (this == another) return true;
    return another instanceof ImmutableMutualAuthenticationResult
        && equalTo((ImmutableMutualAuthenticationResult) another);
  }

  private boolean equalTo(ImmutableMutualAuthenticationResult another) {
    // Fields are dereferenced without null checks, relying on the non-null rule kept by the
    // builder and the with methods.
    return authenticationToken.equals(another.authenticationToken)
        && firstReference.equals(another.firstReference)
        && secondReference.equals(another.secondReference);
  }

  /**
   * Computes a hash code from attributes: {@code authenticationToken}, {@code firstReference}, {@code secondReference}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h * 33 + field hash, because h + (h << 5) equals 33 * h. With all three
    // field hashes 0: 5381, 177573, 5859909, 193376997. Larger values wrap silently on int
    // overflow.
    int h = 5381;
    h += (h << 5) + authenticationToken.hashCode();
    h += (h << 5) + firstReference.hashCode();
    h += (h << 5) + secondReference.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code MutualAuthenticationResult} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "MutualAuthenticationResult{"
        + "authenticationToken=" + authenticationToken
        + ", firstReference=" + firstReference
        + ", secondReference=" + secondReference
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link MutualAuthenticationResult} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable MutualAuthenticationResult instance
   */
  public static ImmutableMutualAuthenticationResult copyOf(MutualAuthenticationResult instance) {
    // Returned as is because instances cannot change; any other implementation is copied through
    // its getters, which must all return non-null.
    if (instance instanceof ImmutableMutualAuthenticationResult) {
      return (ImmutableMutualAuthenticationResult) instance;
    }
    return ImmutableMutualAuthenticationResult.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMutualAuthenticationResult ImmutableMutualAuthenticationResult}.
   * <pre>
   * ImmutableMutualAuthenticationResult.builder()
   *    .authenticationToken(de.zalvenex.eid.card.asn1.pace.AuthenticationToken) // required {@link MutualAuthenticationResult#getAuthenticationToken() authenticationToken}
   *    .firstReference(de.zalvenex.eid.core.support.Optional&lt;org.spongycastle.asn1.eac.CertificationAuthorityReference&gt;) // required {@link MutualAuthenticationResult#getFirstReference() firstReference}
   *    .secondReference(de.zalvenex.eid.core.support.Optional&lt;org.spongycastle.asn1.eac.CertificationAuthorityReference&gt;) // required {@link MutualAuthenticationResult#getSecondReference() secondReference}
   *    .build();
   * </pre>
   * @return A new ImmutableMutualAuthenticationResult builder
   */
  public static ImmutableMutualAuthenticationResult.Builder builder() {
    // Each call returns a fresh builder with all three attributes unset.
    return new ImmutableMutualAuthenticationResult.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMutualAuthenticationResult ImmutableMutualAuthenticationResult}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit; a set bit means that attribute has not been given yet.
     */
    private static final long INIT_BIT_AUTHENTICATION_TOKEN = 0x1L;
    private static final long INIT_BIT_FIRST_REFERENCE = 0x2L;
    private static final long INIT_BIT_SECOND_REFERENCE = 0x4L;
    /**
     * 0x7 is 0x1 | 0x2 | 0x4, so all three attributes start missing, and build succeeds only once
     * the setters have cleared this to 0.
     */
    private long initBits = 0x7L;

    private AuthenticationToken authenticationToken;
    private Optional<CertificationAuthorityReference> firstReference;
    private Optional<CertificationAuthorityReference> secondReference;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code MutualAuthenticationResult} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MutualAuthenticationResult instance) {
      // Sets every attribute, so values given earlier are fully overwritten; a getter returning
      // null makes the matching setter throw NullPointerException.
      Objects.requireNonNull(instance, "instance");
      authenticationToken(instance.getAuthenticationToken());
      firstReference(instance.getFirstReference());
      secondReference(instance.getSecondReference());
      return this;
    }

    /**
     * Initializes the value for the {@link MutualAuthenticationResult#getAuthenticationToken() authenticationToken} attribute.
     * @param authenticationToken The value for authenticationToken 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder authenticationToken(AuthenticationToken authenticationToken) {
      // Unlike the strict GeneralAuthenticate builders, repeated calls are allowed and the last
      // value wins.
      this.authenticationToken = Objects.requireNonNull(authenticationToken, "authenticationToken");
      initBits &= ~INIT_BIT_AUTHENTICATION_TOKEN;
      return this;
    }

    /**
     * Initializes the value for the {@link MutualAuthenticationResult#getFirstReference() firstReference} attribute.
     * @param firstReference The value for firstReference 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder firstReference(Optional<CertificationAuthorityReference> firstReference) {
      // Optional.empty() counts as set; only null is rejected, so an absent reference must still
      // be passed explicitly.
      this.firstReference = Objects.requireNonNull(firstReference, "firstReference");
      initBits &= ~INIT_BIT_FIRST_REFERENCE;
      return this;
    }

    /**
     * Initializes the value for the {@link MutualAuthenticationResult#getSecondReference() secondReference} attribute.
     * @param secondReference The value for secondReference 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder secondReference(Optional<CertificationAuthorityReference> secondReference) {
      this.secondReference = Objects.requireNonNull(secondReference, "secondReference");
      initBits &= ~INIT_BIT_SECOND_REFERENCE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMutualAuthenticationResult ImmutableMutualAuthenticationResult}.
     * @return An immutable instance of MutualAuthenticationResult
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMutualAuthenticationResult build() {
      // Completeness is judged only by initBits; any bit still set throws, naming each missing
      // attribute.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableMutualAuthenticationResult(authenticationToken, firstReference, secondReference);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Missing names are listed in declaration order. Example: with nothing set, the message ends
      // in [authenticationToken, firstReference, secondReference].
      if ((initBits & INIT_BIT_AUTHENTICATION_TOKEN) != 0) attributes.add("authenticationToken");
      if ((initBits & INIT_BIT_FIRST_REFERENCE) != 0) attributes.add("firstReference");
      if ((initBits & INIT_BIT_SECOND_REFERENCE) != 0) attributes.add("secondReference");
      return "Cannot build MutualAuthenticationResult, some of required attributes are not set " + attributes;
    }
  }
}
