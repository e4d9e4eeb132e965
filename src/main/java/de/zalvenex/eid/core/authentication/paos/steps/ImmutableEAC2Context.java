/*
 * Holds the two values passed on after the EAC2 step: an optional certificate serial number and an
 * EAC2 output builder. Instances are made only through Builder, which uses a two-bit mask to track
 * which required value is still unset and refuses to build until both are given. equals and
 * hashCode compare both fields by value, and toString shows an empty serial number as null.
 */
package de.zalvenex.eid.core.authentication.paos.steps;

import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.models.output.EAC2OutputTypeBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable EAC2Context. The builder rejects null, so neither value is ever null.
 */
@SuppressWarnings({"all"})
public final class ImmutableEAC2Context implements EAC2Step.EAC2Context {
  private final Optional<Integer> certificateSerialNumber;
  private final EAC2OutputTypeBuilder eac2OutputTypeBuilder;

  private ImmutableEAC2Context(
      Optional<Integer> certificateSerialNumber,
      EAC2OutputTypeBuilder eac2OutputTypeBuilder) {
    this.certificateSerialNumber = certificateSerialNumber;
    this.eac2OutputTypeBuilder = eac2OutputTypeBuilder;
  }

  @Override
  public Optional<Integer> getCertificateSerialNumber() {
    return certificateSerialNumber;
  }

  @Override
  public EAC2OutputTypeBuilder getEac2OutputTypeBuilder() {
    return eac2OutputTypeBuilder;
  }

  @Override
  public boolean equals(Object another) {
    // instanceof is false for null, so equals(null) returns false without a separate check.
    if (this == another) return true;
    return another instanceof ImmutableEAC2Context
        && equalTo((ImmutableEAC2Context) another);
  }

  private boolean equalTo(ImmutableEAC2Context another) {
    // Both fields are known to be non-null because the builder rejects null, so no null checks are
    // needed here.
    return certificateSerialNumber.equals(another.certificateSerialNumber)
        && eac2OutputTypeBuilder.equals(another.eac2OutputTypeBuilder);
  }

  /**
   * h = h * 33 + field hash for each field in declaration order, starting at 5381.
   */
  @Override
  public int hashCode() {
    // Shifting left by five and adding is h*33. With both field hashes 0: 5381*33 = 177573, then
    // 177573*33 = 5859909; larger values wrap around in int arithmetic.
    int h = 5381;
    h += (h << 5) + certificateSerialNumber.hashCode();
    h += (h << 5) + eac2OutputTypeBuilder.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // orElse(null) prints an empty serial number as "certificateSerialNumber=null".
    return "EAC2Context{"
        + "certificateSerialNumber=" + certificateSerialNumber.orElse(null)
        + ", eac2OutputTypeBuilder=" + eac2OutputTypeBuilder
        + "}";
  }

  /**
   * Creates a builder for {@link ImmutableEAC2Context ImmutableEAC2Context}.
   * <pre>
   * ImmutableEAC2Context.builder()
   *    .certificateSerialNumber(Optional&lt;Integer&gt;) // required
   *    .eac2OutputTypeBuilder(EAC2OutputTypeBuilder) // required
   *    .build();
   * </pre>
   */
  public static ImmutableEAC2Context.Builder builder() {
    // Each call returns a new builder with both values unset.
    return new ImmutableEAC2Context.Builder();
  }

  /**
   * Builds instances of {@link ImmutableEAC2Context}. Setters may be called again; the later value
   * wins.
   */
  public static final class Builder {
    private static final long INIT_BIT_CERTIFICATE_SERIAL_NUMBER = 0x1L;
    private static final long INIT_BIT_EAC2_OUTPUT_TYPE_BUILDER = 0x2L;
    /**
     * Both bits start set, meaning neither value has been given; each setter clears its own bit.
     */
    private long initBits = 0x3L;

    private Optional<Integer> certificateSerialNumber;
    private EAC2OutputTypeBuilder eac2OutputTypeBuilder;

    private Builder() {
    }

    public final Builder certificateSerialNumber(Optional<Integer> certificateSerialNumber) {
      // A null argument throws NullPointerException with the attribute name as its message.
      this.certificateSerialNumber = Objects.requireNonNull(certificateSerialNumber, "certificateSerialNumber");
      initBits &= ~INIT_BIT_CERTIFICATE_SERIAL_NUMBER;
      return this;
    }

    public final Builder eac2OutputTypeBuilder(EAC2OutputTypeBuilder eac2OutputTypeBuilder) {
      this.eac2OutputTypeBuilder = Objects.requireNonNull(eac2OutputTypeBuilder, "eac2OutputTypeBuilder");
      initBits &= ~INIT_BIT_EAC2_OUTPUT_TYPE_BUILDER;
      return this;
    }

    /**
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableEAC2Context build() {
      // Any bit still set means a value was never given; e.g. setting only certificateSerialNumber
      // leaves 0x2, so the message lists eac2OutputTypeBuilder.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableEAC2Context(certificateSerialNumber, eac2OutputTypeBuilder);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Each set bit adds the name of its attribute, so a builder with neither value set reports
      // both names in declaration order.
      if ((initBits & INIT_BIT_CERTIFICATE_SERIAL_NUMBER) != 0) attributes.add("certificateSerialNumber");
      if ((initBits & INIT_BIT_EAC2_OUTPUT_TYPE_BUILDER) != 0) attributes.add("eac2OutputTypeBuilder");
      return "Cannot build EAC2Context, some of required attributes are not set " + attributes;
    }
  }
}
