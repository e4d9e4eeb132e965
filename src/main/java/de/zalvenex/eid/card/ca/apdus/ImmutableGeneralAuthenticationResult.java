package de.zalvenex.eid.card.ca.apdus;

import de.zalvenex.eid.card.asn1.ca.AuthenticationToken;
import de.zalvenex.eid.card.asn1.ca.Nonce;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable holder whose two values are never null: the constructor is private, and the builder
 * and with-methods reject null.
 */
@SuppressWarnings({"all"})
public final class ImmutableGeneralAuthenticationResult
    implements GeneralAuthenticationResult {
  private final Nonce nonce;
  private final AuthenticationToken authenticationToken;

  private ImmutableGeneralAuthenticationResult(Nonce nonce, AuthenticationToken authenticationToken) {
    this.nonce = nonce;
    this.authenticationToken = authenticationToken;
  }

  /**
   * @return The value of the {@code nonce} attribute
   */
  @Override
  public Nonce getNonce() {
    return nonce;
  }

  /**
   * @return The value of the {@code authenticationToken} attribute
   */
  @Override
  public AuthenticationToken getAuthenticationToken() {
    return authenticationToken;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeneralAuthenticationResult#getNonce() nonce} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for nonce
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeneralAuthenticationResult withNonce(Nonce value) {
    // The reference check comes before the null check, so the same value returns this without
    // copying, and null throws NullPointerException.
    if (this.nonce == value) return this;
    Nonce newValue = Objects.requireNonNull(value, "nonce");
    return new ImmutableGeneralAuthenticationResult(newValue, this.authenticationToken);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeneralAuthenticationResult#getAuthenticationToken() authenticationToken} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for authenticationToken
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeneralAuthenticationResult withAuthenticationToken(AuthenticationToken value) {
    // Same rule as withNonce: the same reference returns this, and null throws
    // NullPointerException.
    if (this.authenticationToken == value) return this;
    AuthenticationToken newValue = Objects.requireNonNull(value, "authenticationToken");
    return new ImmutableGeneralAuthenticationResult(this.nonce, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGeneralAuthenticationResult} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // Only instances of this class can be equal; another GeneralAuthenticationResult
    // implementation with the same values is not.
    if (this == another) return true;
    return another instanceof ImmutableGeneralAuthenticationResult
        && equalTo((ImmutableGeneralAuthenticationResult) another);
  }

  // The fields are never null, so equals is called on them directly.
  private boolean equalTo(ImmutableGeneralAuthenticationResult another) {
    return nonce.equals(another.nonce)
        && authenticationToken.equals(another.authenticationToken);
  }

  /**
   * Computes a hash code from attributes: {@code nonce}, {@code authenticationToken}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + field hash. With both field hashes 0, h goes 5381, 177573,
    // 5859909. Overflow wraps, and field order matters.
    int h = 5381;
    h += (h << 5) + nonce.hashCode();
    h += (h << 5) + authenticationToken.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "GeneralAuthenticationResult{"
        + "nonce=" + nonce
        + ", authenticationToken=" + authenticationToken
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GeneralAuthenticationResult} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GeneralAuthenticationResult instance
   */
  public static ImmutableGeneralAuthenticationResult copyOf(GeneralAuthenticationResult instance) {
    // Another implementation is copied through the builder, which throws NullPointerException if a
    // getter returns null.
    if (instance instanceof ImmutableGeneralAuthenticationResult) {
      return (ImmutableGeneralAuthenticationResult) instance;
    }
    return ImmutableGeneralAuthenticationResult.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGeneralAuthenticationResult ImmutableGeneralAuthenticationResult}.
   * <pre>
   * ImmutableGeneralAuthenticationResult.builder()
   *    .nonce(de.zalvenex.eid.card.asn1.ca.Nonce) // required {@link GeneralAuthenticationResult#getNonce() nonce}
   *    .authenticationToken(de.zalvenex.eid.card.asn1.ca.AuthenticationToken) // required {@link GeneralAuthenticationResult#getAuthenticationToken() authenticationToken}
   *    .build();
   * </pre>
   * @return A new ImmutableGeneralAuthenticationResult builder
   */
  public static ImmutableGeneralAuthenticationResult.Builder builder() {
    return new ImmutableGeneralAuthenticationResult.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGeneralAuthenticationResult ImmutableGeneralAuthenticationResult}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * A set bit means the attribute is still missing; initBits starts at 0x3 (both missing).
     */
    private static final long INIT_BIT_NONCE = 0x1L;
    private static final long INIT_BIT_AUTHENTICATION_TOKEN = 0x2L;
    private long initBits = 0x3L;

    private Nonce nonce;
    private AuthenticationToken authenticationToken;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GeneralAuthenticationResult} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GeneralAuthenticationResult instance) {
      Objects.requireNonNull(instance, "instance");
      // Goes through the setters, so each value is null-checked and its bit is cleared.
      nonce(instance.getNonce());
      authenticationToken(instance.getAuthenticationToken());
      return this;
    }

    /**
     * Initializes the value for the {@link GeneralAuthenticationResult#getNonce() nonce} attribute.
     * @param nonce The value for nonce 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder nonce(Nonce nonce) {
      this.nonce = Objects.requireNonNull(nonce, "nonce");
      // Setting the value again is allowed, and the last value wins.
      initBits &= ~INIT_BIT_NONCE;
      return this;
    }

    /**
     * Initializes the value for the {@link GeneralAuthenticationResult#getAuthenticationToken() authenticationToken} attribute.
     * @param authenticationToken The value for authenticationToken 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder authenticationToken(AuthenticationToken authenticationToken) {
      this.authenticationToken = Objects.requireNonNull(authenticationToken, "authenticationToken");
      initBits &= ~INIT_BIT_AUTHENTICATION_TOKEN;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGeneralAuthenticationResult ImmutableGeneralAuthenticationResult}.
     * @return An immutable instance of GeneralAuthenticationResult
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGeneralAuthenticationResult build() {
      // Example: if only authenticationToken was set, initBits is 0x1 and the message names nonce.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableGeneralAuthenticationResult(nonce, authenticationToken);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_NONCE) != 0) attributes.add("nonce");
      if ((initBits & INIT_BIT_AUTHENTICATION_TOKEN) != 0) attributes.add("authenticationToken");
      return "Cannot build GeneralAuthenticationResult, some of required attributes are not set " + attributes;
    }
  }
}
