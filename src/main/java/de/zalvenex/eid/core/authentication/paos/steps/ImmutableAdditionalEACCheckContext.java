package de.zalvenex.eid.core.authentication.paos.steps;

import de.zalvenex.eid.card.asn1.CVCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable holder of one terminal certificate. The field is never null, because the constructor
 * is private and both the builder and withTerminalCertificate reject null.
 */
public final class ImmutableAdditionalEACCheckContext implements AdditionalEACCheckStep.AdditionalEACCheckContext {

  /**
   * @return The value of the {@code terminalCertificate} attribute
   */
  @Override
  public CVCertificate getTerminalCertificate() {
    return this.terminalCertificate;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AdditionalEACCheckStep.AdditionalEACCheckContext#getTerminalCertificate() terminalCertificate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for terminalCertificate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAdditionalEACCheckContext withTerminalCertificate(final CVCertificate value) {
    // The shortcut uses reference identity, not equals, so an equal but distinct certificate still
    // yields a new instance. A null argument never matches the non-null field and fails in
    // requireNonNull.
    if (this.terminalCertificate == value) {
      return this;
    }
    final CVCertificate newValue = Objects.requireNonNull(value, "terminalCertificate");
    return new ImmutableAdditionalEACCheckContext(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAdditionalEACCheckContext} that have equal attribute values.
   *
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(final Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableAdditionalEACCheckContext
        && equalTo((ImmutableAdditionalEACCheckContext) another);
  }

  private boolean equalTo(final ImmutableAdditionalEACCheckContext another) {
    // No null check is needed because the field is never null.
    return this.terminalCertificate.equals(another.terminalCertificate);
  }

  /**
   * Computes a hash code from attributes: {@code terminalCertificate}.
   *
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // Each step computes h * 33 + field hash in int arithmetic, and overflow wraps. From the seed
    // 5381 the result is 177573 plus the certificate hash.
    h += (h << 5) + this.terminalCertificate.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code AdditionalEACCheckContext} with attribute values.
   *
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "AdditionalEACCheckContext{"
        + "terminalCertificate=" + this.terminalCertificate
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link AdditionalEACCheckStep.AdditionalEACCheckContext} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If the value is already an immutable instance of {@code ImmutableAdditionalEACCheckContext}, the value will be returned as is.
   *
   * @param instance The instance to copy
   * @return A copied immutable ImmutableAdditionalEACCheckContext instance
   */
  public static ImmutableAdditionalEACCheckContext copyOf(final AdditionalEACCheckStep.AdditionalEACCheckContext instance) {
    // An instance of this class is returned without copying. Any other implementation goes through
    // the builder, so a null certificate from it throws NullPointerException.
    if (instance instanceof ImmutableAdditionalEACCheckContext) {
      return (ImmutableAdditionalEACCheckContext) instance;
    }
    return ImmutableAdditionalEACCheckContext.builder()
        .terminalCertificate(instance.getTerminalCertificate())
        .build();
  }

  private final CVCertificate terminalCertificate;

  private ImmutableAdditionalEACCheckContext(
      final CVCertificate terminalCertificate) {
    this.terminalCertificate = terminalCertificate;
  }

  /**
   * Creates a builder for {@link ImmutableAdditionalEACCheckContext ImmutableAdditionalEACCheckContext}.
   *
   * @return A new ImmutableAdditionalEACCheckContext builder
   */
  public static ImmutableAdditionalEACCheckContext.Builder builder() {
    return new ImmutableAdditionalEACCheckContext.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAdditionalEACCheckContext ImmutableAdditionalEACCheckContext}. Initialize attributes and then invoke the
   * {@link #build()} method to create an immutable instance.
   * <p>
   * <em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  static final class Builder {
    /**
     * A set bit in initBits marks a required attribute that is still missing. The builder starts
     * with its only required bit set and clears it when the value arrives.
     */
    private static final long INIT_BIT_TERMINAL_CERTIFICATE = 0x1L;
    private long initBits = 0x1L;

    private CVCertificate terminalCertificate;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link AdditionalEACCheckStep.AdditionalEACCheckContext#getTerminalCertificate() terminalCertificate} attribute.
     *
     * @param terminalCertificate The value for terminalCertificate
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder terminalCertificate(final CVCertificate terminalCertificate) {
      // The builder is strict: a second call throws IllegalStateException even with the same
      // value. That check runs before the null check, so a repeated null reports the duplicate.
      checkNotIsSet(terminalCertificateIsSet(), "terminalCertificate");
      this.terminalCertificate = Objects.requireNonNull(terminalCertificate, "terminalCertificate");
      this.initBits &= ~INIT_BIT_TERMINAL_CERTIFICATE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableAdditionalEACCheckContext ImmutableAdditionalEACCheckContext}.
     *
     * @return An immutable instance of AdditionalEACCheckContext
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableAdditionalEACCheckContext build() {
      checkRequiredAttributes();
      return new ImmutableAdditionalEACCheckContext(
          this.terminalCertificate);
    }

    private static void checkNotIsSet(final boolean isSet, final String name) {
      if (isSet) {
        throw new IllegalStateException("Builder of AdditionalEACCheckContext is strict, attribute is already set: ".concat(name));
      }
    }

    private boolean terminalCertificateIsSet() {
      return (this.initBits & INIT_BIT_TERMINAL_CERTIFICATE) == 0;
    }

    private void checkRequiredAttributes() {
      // Any bit left in initBits means a required attribute was never set.
      if (this.initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      final List<String> attributes = new ArrayList<>();
      if (!terminalCertificateIsSet()) {
        attributes.add("terminalCertificate");
      }
      return "Cannot build AdditionalEACCheckContext, some of required attributes are not set " + attributes;
    }
  }
}
