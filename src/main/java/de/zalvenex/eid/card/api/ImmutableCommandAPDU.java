package de.zalvenex.eid.card.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable command value. Its builder forces every attribute to be set exactly once and in a
 * fixed order.
 */
public final class ImmutableCommandAPDU<R> implements CommandAPDU<R> {
  private final boolean isExtendedLength;
  private final Case getCase;
  private final CLA cLA;
  private final ByteArray bytes;
  private final ResponseAPDUHandler<R> responseHandler;

  /**
   * No checks happen here. The builder and the with-methods reject nulls before they call this
   * constructor.
   */
  private ImmutableCommandAPDU(
      boolean isExtendedLength,
      Case getCase,
      CLA cLA,
      ByteArray bytes,
      ResponseAPDUHandler<R> responseHandler) {
    this.isExtendedLength = isExtendedLength;
    this.getCase = getCase;
    this.cLA = cLA;
    this.bytes = bytes;
    this.responseHandler = responseHandler;
  }

  /**
   * @return The value of the {@code isExtendedLength} attribute
   */
  @Override
  public boolean isExtendedLength() {
    return isExtendedLength;
  }

  @Override
  public Case getCase() {
    return getCase;
  }

  @Override
  public CLA getCLA() {
    return cLA;
  }

  @Override
  public ByteArray getBytes() {
    return bytes;
  }

  @Override
  public ResponseAPDUHandler<R> getResponseHandler() {
    return responseHandler;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CommandAPDU#isExtendedLength() isExtendedLength} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isExtendedLength
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCommandAPDU<R> withIsExtendedLength(boolean value) {
      // An unchanged value returns this instance instead of a copy.
      if (this.isExtendedLength == value) return this;
    return new ImmutableCommandAPDU<>(
            value,
            this.getCase,
            this.cLA,
            this.bytes,
            this.responseHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CommandAPDU#getCase() case} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for case (should not be null)
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCommandAPDU<R> withCase(Case value) {
    // The reference check runs first. A null argument therefore throws only when the current value
    // is non-null, and the constructor guarantees it always is.
    if (this.getCase == value) return this;
    Case newValue = Objects.requireNonNull(value, "getCase");
    return new ImmutableCommandAPDU<>(
            this.isExtendedLength,
            newValue,
            this.cLA,
            this.bytes,
            this.responseHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CommandAPDU#getCLA() cLA} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cLA (should not be null)
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCommandAPDU<R> withCLA(CLA value) {
    if (this.cLA == value) return this;
    CLA newValue = Objects.requireNonNull(value, "cLA");
    return new ImmutableCommandAPDU<>(
            this.isExtendedLength,
            this.getCase,
            newValue,
            this.bytes,
            this.responseHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CommandAPDU#getBytes() bytes} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for bytes (should not be null)
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCommandAPDU<R> withBytes(ByteArray value) {
    if (this.bytes == value) return this;
    ByteArray newValue = Objects.requireNonNull(value, "bytes");
    return new ImmutableCommandAPDU<>(
            this.isExtendedLength,
            this.getCase,
            this.cLA,
            newValue,
            this.responseHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CommandAPDU#getResponseHandler() responseHandler} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for responseHandler (should not be null)
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCommandAPDU<R> withResponseHandler(ResponseAPDUHandler<R> value) {
    if (this.responseHandler == value) return this;
    ResponseAPDUHandler<R> newValue = Objects.requireNonNull(value, "responseHandler");
    return new ImmutableCommandAPDU<>(
            this.isExtendedLength,
            this.getCase,
            this.cLA,
            this.bytes,
            newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableCommandAPDU} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableCommandAPDU<?>
        && equalTo((ImmutableCommandAPDU<?>) another);
  }

  private boolean equalTo(ImmutableCommandAPDU<?> another) {
    // Includes responseHandler. A lambda or method reference normally equals only itself, so two
    // commands built with separate handler instances compare unequal.
    return isExtendedLength == another.isExtendedLength
        && getCase.equals(another.getCase)
        && cLA.equals(another.cLA)
        && bytes.equals(another.bytes)
        && responseHandler.equals(another.responseHandler);
  }

  /**
   * Computes a hash code from attributes: {@code isExtendedLength}, {@code case}, {@code cLA}, {@code bytes}, {@code responseHandler}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 177573;
    h += Boolean.hashCode(isExtendedLength);
    // Each step computes h = 33 * h + next, with int overflow wrapping. The order of the
    // attributes changes the result.
    h += (h << 5) + getCase.hashCode();
    h += (h << 5) + cLA.hashCode();
    h += (h << 5) + bytes.hashCode();
    h += (h << 5) + responseHandler.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code CommandAPDU} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "CommandAPDU{"
        + "isExtendedLength=" + isExtendedLength
        + ", case=" + getCase
        + ", cLA=" + cLA
        + ", bytes=" + bytes
        + ", responseHandler=" + responseHandler
        + "}";
  }

  /**
   * Creates a new {@code CommandAPDU} builder.
   * @return A new ImmutableCommandAPDU builder
   */
  public static <R> IsExtendedLengthBuildStage<R> builder() {
    return new Builder<>();
  }

  /**
   * Creates an immutable copy of a {@link CommandAPDU} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable CommandAPDU instance
   */
  public static <R> ImmutableCommandAPDU<R> copyOf(CommandAPDU<R> instance) {
    // An instance that is already immutable is returned as is, with an unchecked cast back to R.
    if (instance instanceof ImmutableCommandAPDU<?>) {
      return (ImmutableCommandAPDU<R>) instance;
    }
    // Any other implementation goes through the strict builder. A null attribute from its
    // accessors therefore throws NullPointerException.
    return ImmutableCommandAPDU.<R>builder()
        .isExtendedLength(instance.isExtendedLength())
        .getCase(instance.getCase())
        .cLA(instance.getCLA())
        .bytes(instance.getBytes())
        .responseHandler(instance.getResponseHandler())
        .build();
  }

  public interface BuildFinal<R> {
    ImmutableCommandAPDU<R> build();
  }

  public interface ResponseHandlerBuildStage<R> {
    BuildFinal<R> responseHandler(ResponseAPDUHandler<R> responseHandler);
  }

  public interface BytesBuildStage<R> {
    ResponseHandlerBuildStage<R> bytes(ByteArray bytes);
  }

  public interface CLABuildStage<R> {
    BytesBuildStage<R> cLA(CLA cLA);
  }

  public interface GetCaseBuildStage<R> {
    CLABuildStage<R> getCase(Case getCase);
  }

  /**
   * The stage interfaces fix the call order at compile time: isExtendedLength, getCase, cLA,
   * bytes, responseHandler, then build.
   */
  public interface IsExtendedLengthBuildStage<R> {
    GetCaseBuildStage<R> isExtendedLength(boolean isExtendedLength);
  }

  /**
   * Builds instances of type {@link ImmutableCommandAPDU ImmutableCommandAPDU}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder<R> implements IsExtendedLengthBuildStage<R>, GetCaseBuildStage<R>, CLABuildStage<R>, BytesBuildStage<R>, ResponseHandlerBuildStage<R>, BuildFinal<R> {
    /**
     * Each bit marks one attribute that is still unset. initBits starts at 0x1f, which has all
     * five set, and each setter clears its bit. build requires the value to be zero.
     */
    private static final long INIT_BIT_IS_EXTENDED_LENGTH = 0x1L;
    private static final long INIT_BIT_GET_CASE = 0x2L;
    private static final long INIT_BIT_C_L_A = 0x4L;
    private static final long INIT_BIT_BYTES = 0x8L;
    private static final long INIT_BIT_RESPONSE_HANDLER = 0x10L;
    private long initBits = 0x1fL;

    private boolean isExtendedLength;
    private Case getCase;
    private CLA cLA;
    private ByteArray bytes;
    private ResponseAPDUHandler<R> responseHandler;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link CommandAPDU#isExtendedLength() isExtendedLength} attribute.
     * @param isExtendedLength The value for isExtendedLength 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder<R> isExtendedLength(boolean isExtendedLength) {
      // Rejects a second call for the same attribute when the Builder is used through its own type
      // rather than the stage interfaces.
      checkNotIsSet(isExtendedLengthIsSet(), "isExtendedLength");
      this.isExtendedLength = isExtendedLength;
      initBits &= ~INIT_BIT_IS_EXTENDED_LENGTH;
      return this;
    }

    /**
     * Initializes the value for the {@link CommandAPDU#getCase() case} attribute.
     * @param getCase The value for case 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder<R> getCase(Case getCase) {
      checkNotIsSet(caseIsSet(), "case");
      // The null check runs before the bit is cleared, so a rejected null leaves the attribute
      // unset.
      this.getCase = Objects.requireNonNull(getCase, "getCase");
      initBits &= ~INIT_BIT_GET_CASE;
      return this;
    }

    /**
     * Initializes the value for the {@link CommandAPDU#getCLA() cLA} attribute.
     * @param cLA The value for cLA 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder<R> cLA(CLA cLA) {
      checkNotIsSet(cLAIsSet(), "cLA");
      this.cLA = Objects.requireNonNull(cLA, "cLA");
      initBits &= ~INIT_BIT_C_L_A;
      return this;
    }

    /**
     * Initializes the value for the {@link CommandAPDU#getBytes() bytes} attribute.
     * @param bytes The value for bytes 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder<R> bytes(ByteArray bytes) {
      checkNotIsSet(bytesIsSet(), "bytes");
      this.bytes = Objects.requireNonNull(bytes, "bytes");
      initBits &= ~INIT_BIT_BYTES;
      return this;
    }

    /**
     * Initializes the value for the {@link CommandAPDU#getResponseHandler() responseHandler} attribute.
     * @param responseHandler The value for responseHandler 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder<R> responseHandler(ResponseAPDUHandler<R> responseHandler) {
      checkNotIsSet(responseHandlerIsSet(), "responseHandler");
      this.responseHandler = Objects.requireNonNull(responseHandler, "responseHandler");
      initBits &= ~INIT_BIT_RESPONSE_HANDLER;
      return this;
    }

    /**
     * Builds a new {@link ImmutableCommandAPDU ImmutableCommandAPDU}.
     * @return An immutable instance of CommandAPDU
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    @Override
    public ImmutableCommandAPDU<R> build() {
      // The builder is not reset by build. Calling it again yields another instance with the same
      // values.
      checkRequiredAttributes();
      return new ImmutableCommandAPDU<>(
          this.isExtendedLength,
          this.getCase,
          this.cLA,
          this.bytes,
          this.responseHandler);
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of CommandAPDU is strict, attribute is already set: ".concat(name));
    }

    private boolean bytesIsSet() {
      return (initBits & INIT_BIT_BYTES) == 0;
    }

    private boolean cLAIsSet() {
      return (initBits & INIT_BIT_C_L_A) == 0;
    }

    private boolean caseIsSet() {
      return (initBits & INIT_BIT_GET_CASE) == 0;
    }

    private boolean isExtendedLengthIsSet() {
      return (initBits & INIT_BIT_IS_EXTENDED_LENGTH) == 0;
    }

    private boolean responseHandlerIsSet() {
      return (initBits & INIT_BIT_RESPONSE_HANDLER) == 0;
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Lists the unset names in setter order, for example "... not set [bytes, responseHandler]".
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if (!isExtendedLengthIsSet()) attributes.add("isExtendedLength");
      if (!caseIsSet()) attributes.add("case");
      if (!cLAIsSet()) attributes.add("cLA");
      if (!bytesIsSet()) attributes.add("bytes");
      if (!responseHandlerIsSet()) attributes.add("responseHandler");
      return "Cannot build CommandAPDU, some of required attributes are not set " + attributes;
    }
  }
}
