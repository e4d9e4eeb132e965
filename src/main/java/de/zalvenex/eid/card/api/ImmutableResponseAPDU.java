package de.zalvenex.eid.card.api;

import de.zalvenex.eid.core.support.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable response value holding a status word and optional data.
 */
public final class ImmutableResponseAPDU implements ResponseAPDU {
  private final short sW;
  /**
   * getData returns this Optional and its array exactly as stored. Nothing in this class copies
   * them.
   */
  private final Optional<byte[]> data;

  private ImmutableResponseAPDU(short sW, Optional<byte[]> data) {
    this.sW = sW;
    this.data = data;
  }

  /**
   * @return The value of the {@code sW} attribute
   */
  @Override
  public short getSW() {
    return sW;
  }

  @Override
  public Optional<byte[]> getData() {
    return data;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ResponseAPDU#getSW() sW} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sW
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableResponseAPDU withSW(short value) {
      // A primitive comparison, so an equal status word returns this instance.
      if (this.sW == value) return this;
    return new ImmutableResponseAPDU(value, this.data);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ResponseAPDU#getData() data} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for data (should not be null)
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableResponseAPDU withData(Optional<byte[]> value) {
    // This is only a reference check. An equal but distinct Optional still produces a new copy.
    if (this.data == value) return this;
    Optional<byte[]> newValue = Objects.requireNonNull(value, "data");
    return new ImmutableResponseAPDU(this.sW, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableResponseAPDU} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableResponseAPDU
        && equalTo((ImmutableResponseAPDU) another);
  }

  private boolean equalTo(ImmutableResponseAPDU another) {
    return sW == another.sW
        && data.equals(another.data);
  }

  /**
   * Computes a hash code from attributes: {@code sW}, {@code data}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 177573;
    // The short is sign-extended when added. For example, 0x9000 adds -28672.
    h += sW;
    // This is h = 33 * h + data.hashCode(), with int overflow wrapping.
    h += (h << 5) + data.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ResponseAPDU} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ResponseAPDU{"
        + "sW=" + sW
        + ", data=" + data
        + "}";
  }

  /**
   * Creates a new {@code ResponseAPDU} builder.
   * @return A new ImmutableResponseAPDU builder
   */
  public static SWBuildStage builder() {
    return new Builder();
  }

  /**
   * Creates an immutable copy of a {@link ResponseAPDU} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ResponseAPDU instance
   */
  public static ImmutableResponseAPDU copyOf(ResponseAPDU instance) {
    // An instance that is already immutable is returned unchanged, without building a copy.
    if (instance instanceof ImmutableResponseAPDU) {
      return (ImmutableResponseAPDU) instance;
    }
    return ImmutableResponseAPDU.builder()
        .sW(instance.getSW())
        .data(instance.getData())
        .build();
  }

  public interface BuildFinal {
    ImmutableResponseAPDU build();
  }

  public interface DataBuildStage {
    BuildFinal data(Optional<byte[]> data);
  }

  public interface SWBuildStage {
    DataBuildStage sW(short sW);
  }

  /**
   * Builds instances of type {@link ImmutableResponseAPDU ImmutableResponseAPDU}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder implements SWBuildStage, DataBuildStage, BuildFinal {
    private static final long INIT_BIT_S_W = 0x1L;
    private static final long INIT_BIT_DATA = 0x2L;
    /**
     * Both bits start set (0x3). sW clears 0x1 and data clears 0x2, and build requires zero.
     */
    private long initBits = 0x3L;

    private short sW;
    private Optional<byte[]> data;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link ResponseAPDU#getSW() sW} attribute.
     * @param sW The value for sW 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder sW(short sW) {
      // Setting sW twice throws IllegalStateException. The stage interfaces already prevent this
      // unless the Builder type is used directly.
      checkNotIsSet(sWIsSet(), "sW");
      this.sW = sW;
      initBits &= ~INIT_BIT_S_W;
      return this;
    }

    /**
     * Initializes the value for the {@link ResponseAPDU#getData() data} attribute.
     * @param data The value for data 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder data(Optional<byte[]> data) {
      checkNotIsSet(dataIsSet(), "data");
      // The null check runs before the bit is cleared, so a rejected null leaves data unset.
      // Absent data must be passed as an empty Optional.
      this.data = Objects.requireNonNull(data, "data");
      initBits &= ~INIT_BIT_DATA;
      return this;
    }

    /**
     * Builds a new {@link ImmutableResponseAPDU ImmutableResponseAPDU}.
     * @return An immutable instance of ResponseAPDU
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    @Override
    public ImmutableResponseAPDU build() {
      // Throws IllegalStateException and names every attribute still unset, for example "[data]".
      checkRequiredAttributes();
      return new ImmutableResponseAPDU(sW, data);
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of ResponseAPDU is strict, attribute is already set: ".concat(name));
    }

    private boolean dataIsSet() {
      return (initBits & INIT_BIT_DATA) == 0;
    }

    private boolean sWIsSet() {
      return (initBits & INIT_BIT_S_W) == 0;
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if (!sWIsSet()) attributes.add("sW");
      if (!dataIsSet()) attributes.add("data");
      return "Cannot build ResponseAPDU, some of required attributes are not set " + attributes;
    }
  }
}
