package de.zalvenex.eid.core.authentication.paos.steps;

import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.sm.SMAdapter;
import de.zalvenex.eid.card.ta.TerminalAuthenticationChallengeStep;
import de.zalvenex.eid.core.callback.AuthenticationCallbackHelper;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.models.output.EAC1OutputTypeBuilder;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableEAC1Context extends EAC1Step.EAC1Context {

  private final EAC1OutputTypeBuilder eac1OutputTypeBuilder;
  private final CVCertificate terminalCertificate;
  private final AuthenticationCallbackHelper callbackHelper;
  private final List<CVCertificate> cvCertificates;
  private final TerminalAuthenticationChallengeStep taStep;
  private final SMAdapter card;
  private final Optional<CertificationAuthorityReference> newCAR;
  private final Optional<CertificationAuthorityReference> oldCAR;

  /**
   * Only build() calls this, after checkRequiredAttributes, so the required fields read here are
   * already non-null. For oldCAR the default is read through super explicitly. The overriding
   * getOldCAR would return this still unassigned field, and requireNonNull would throw.
   */
  private ImmutableEAC1Context(final ImmutableEAC1Context.Builder builder) {
    this.eac1OutputTypeBuilder = builder.eac1OutputTypeBuilder;
    this.terminalCertificate = builder.terminalCertificate;
    this.callbackHelper = builder.callbackHelper;
    // Cloning is needed because the builder keeps its own list and can still add to it after
    // build(). Without the copy, later additions would show through this instance.
    this.cvCertificates = createUnmodifiableList(true, builder.cvCertificates);
    this.taStep = builder.taStep;
    this.card = builder.card;
    this.newCAR = builder.newCAR;
    // oldCAR is optional; without a value the default of the base class is used
    this.oldCAR = builder.oldCARIsSet()
        ? builder.oldCAR
        : Objects.requireNonNull(super.getOldCAR(), "oldCAR");
  }

  @Override
  protected SMAdapter getCard() {
    return this.card;
  }

  @Override
  public Optional<CertificationAuthorityReference> getNewCAR() {
    return this.newCAR;
  }

  @Override
  public Optional<CertificationAuthorityReference> getOldCAR() {
    return this.oldCAR;
  }

  @Override
  public EAC1OutputTypeBuilder getEac1OutputTypeBuilder() {
    return this.eac1OutputTypeBuilder;
  }

  @Override
  CVCertificate getTerminalCertificate() {
    return this.terminalCertificate;
  }

  @Override
  AuthenticationCallbackHelper getCallbackHelper() {
    return this.callbackHelper;
  }

  @Override
  List<CVCertificate> getCvCertificates() {
    return this.cvCertificates;
  }

  @Override
  public TerminalAuthenticationChallengeStep getTaStep() {
    return this.taStep;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EAC1Step.EAC1Context#getEac1OutputTypeBuilder() eac1OutputTypeBuilder} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eac1OutputTypeBuilder
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEAC1Context withEac1OutputTypeBuilder(final EAC1OutputTypeBuilder value) {
    // All withX methods follow one rule. The shortcut uses reference identity, a null argument
    // throws NullPointerException, and every other attribute, including the already unmodifiable
    // certificate list, is carried over unchanged.
    if (this.eac1OutputTypeBuilder == value) {
      return this;
    }
    final EAC1OutputTypeBuilder newValue = Objects.requireNonNull(value, "eac1OutputTypeBuilder");
    return new ImmutableEAC1Context(newValue, this.terminalCertificate, this.callbackHelper, this.cvCertificates, this.taStep, this.card, this.newCAR, this.oldCAR);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EAC1Step.EAC1Context#getTerminalCertificate() terminalCertificate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for terminalCertificate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEAC1Context withTerminalCertificate(final CVCertificate value) {
    if (this.terminalCertificate == value) {
      return this;
    }
    final CVCertificate newValue = Objects.requireNonNull(value, "terminalCertificate");
    return new ImmutableEAC1Context(this.eac1OutputTypeBuilder, newValue, this.callbackHelper, this.cvCertificates, this.taStep, this.card, this.newCAR, this.oldCAR);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EAC1Step.EAC1Context#getCallbackHelper() callbackHelper} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for callbackHelper
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEAC1Context withCallbackHelper(final AuthenticationCallbackHelper value) {
    if (this.callbackHelper == value) {
      return this;
    }
    final AuthenticationCallbackHelper newValue = Objects.requireNonNull(value, "callbackHelper");
    return new ImmutableEAC1Context(this.eac1OutputTypeBuilder, this.terminalCertificate, newValue, this.cvCertificates, this.taStep, this.card, this.newCAR, this.oldCAR);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link EAC1Step.EAC1Context#getCvCertificates() cvCertificates}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEAC1Context withCvCertificates(final CVCertificate... elements) {
    // Unlike the Iterable overload, this always builds a new instance, and an empty array gives an
    // empty list. No clone is needed because createSafeList already returned a list nobody else
    // holds.
    final List<CVCertificate> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableEAC1Context(this.eac1OutputTypeBuilder, this.terminalCertificate, this.callbackHelper, newValue, this.taStep, this.card, this.newCAR, this.oldCAR);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link EAC1Step.EAC1Context#getCvCertificates() cvCertificates}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of cvCertificates elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableEAC1Context withCvCertificates(final Iterable<? extends CVCertificate> elements) {
    // The shortcut fires only for the very list returned by getCvCertificates of this instance. An
    // equal list with a different identity is copied again.
    if (this.cvCertificates == elements) {
      return this;
    }
    final List<CVCertificate> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableEAC1Context(this.eac1OutputTypeBuilder, this.terminalCertificate, this.callbackHelper, newValue, this.taStep, this.card, this.newCAR, this.oldCAR);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EAC1Step.EAC1Context#getTaStep() taStep} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for taStep
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEAC1Context withTaStep(final TerminalAuthenticationChallengeStep value) {
    if (this.taStep == value) {
      return this;
    }
    final TerminalAuthenticationChallengeStep newValue = Objects.requireNonNull(value, "taStep");
    return new ImmutableEAC1Context(this.eac1OutputTypeBuilder, this.terminalCertificate, this.callbackHelper, this.cvCertificates, newValue, this.card, this.newCAR, this.oldCAR);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EAC1Step.EAC1Context#getCard() card} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for card
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEAC1Context withCard(final SMAdapter value) {
    if (this.card == value) {
      return this;
    }
    final SMAdapter newValue = Objects.requireNonNull(value, "card");
    return new ImmutableEAC1Context(this.eac1OutputTypeBuilder, this.terminalCertificate, this.callbackHelper, this.cvCertificates, this.taStep, newValue, this.newCAR, this.oldCAR);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EAC1Step.EAC1Context#getNewCAR() newCAR} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for newCAR
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEAC1Context withNewCAR(final Optional<CertificationAuthorityReference> value) {
    // Optionals are compared by identity as well, so an equal but distinct Optional produces a new
    // instance.
    if (this.newCAR == value) {
      return this;
    }
    final Optional<CertificationAuthorityReference> newValue = Objects.requireNonNull(value, "newCAR");
    return new ImmutableEAC1Context(this.eac1OutputTypeBuilder, this.terminalCertificate, this.callbackHelper, this.cvCertificates, this.taStep, this.card, newValue, this.oldCAR);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EAC1Step.EAC1Context#getOldCAR() oldCAR} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A value for oldCAR
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEAC1Context withOldCAR(final Optional<CertificationAuthorityReference> value) {
    if (this.oldCAR == value) {
      return this;
    }
    final Optional<CertificationAuthorityReference> newValue = Objects.requireNonNull(value, "oldCAR");
    return new ImmutableEAC1Context(this.eac1OutputTypeBuilder, this.terminalCertificate, this.callbackHelper, this.cvCertificates, this.taStep, this.card, this.newCAR, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEAC1Context} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @java.lang.Override
  public boolean equals(final Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableEAC1Context
        && equalTo((ImmutableEAC1Context) another);
  }

  private boolean equalTo(final ImmutableEAC1Context another) {
    // All eight attributes take part, including callbackHelper, taStep and card, so equality
    // depends on how those classes define equals. The list comparison follows List.equals and is
    // order-sensitive.
    return this.eac1OutputTypeBuilder.equals(another.eac1OutputTypeBuilder)
        && this.terminalCertificate.equals(another.terminalCertificate)
        && this.callbackHelper.equals(another.callbackHelper)
        && this.cvCertificates.equals(another.cvCertificates)
        && this.taStep.equals(another.taStep)
        && this.card.equals(another.card)
        && this.newCAR.equals(another.newCAR)
        && this.oldCAR.equals(another.oldCAR);
  }

  /**
   * Computes a hash code from attributes: {@code eac1OutputTypeBuilder}, {@code terminalCertificate}, {@code callbackHelper}, {@code cvCertificates}, {@code taStep}, {@code card}, {@code newCAR}, {@code oldCAR}.
   * @return hashCode value
   */
  @java.lang.Override
  public int hashCode() {
    // Uses the same scheme as ImmutableAdditionalEACCheckContext: h = h * 33 + field hash for each
    // attribute in this fixed order, with int overflow wrapping. The first step gives 177573 plus
    // the hash of eac1OutputTypeBuilder.
    int h = 5381;
    h += (h << 5) + this.eac1OutputTypeBuilder.hashCode();
    h += (h << 5) + this.terminalCertificate.hashCode();
    h += (h << 5) + this.callbackHelper.hashCode();
    h += (h << 5) + this.cvCertificates.hashCode();
    h += (h << 5) + this.taStep.hashCode();
    h += (h << 5) + this.card.hashCode();
    h += (h << 5) + this.newCAR.hashCode();
    h += (h << 5) + this.oldCAR.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code EAC1Context} with attribute values.
   * @return A string representation of the value
   */
  @java.lang.Override
  public String toString() {
    return "EAC1Context{"
        + "eac1OutputTypeBuilder=" + this.eac1OutputTypeBuilder
        + ", terminalCertificate=" + this.terminalCertificate
        + ", callbackHelper=" + this.callbackHelper
        + ", cvCertificates=" + this.cvCertificates
        + ", taStep=" + this.taStep
        + ", card=" + this.card
        + ", newCAR=" + this.newCAR
        + ", oldCAR=" + this.oldCAR
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link EAC1Step.EAC1Context} value.
   * If the value is already an instance of {@code ImmutableEAC1Context}, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EAC1Context instance
   */
  public static ImmutableEAC1Context copyOf(final EAC1Step.EAC1Context instance) {
    // Another implementation is copied through the builder. oldCAR is always passed on, so the
    // result takes the source's value rather than the base-class default. A null from any getter,
    // or a null list element, throws NullPointerException.
    if (instance instanceof ImmutableEAC1Context) {
      return (ImmutableEAC1Context) instance;
    }
    return ImmutableEAC1Context.builder()
        .eac1OutputTypeBuilder(instance.getEac1OutputTypeBuilder())
        .terminalCertificate(instance.getTerminalCertificate())
        .callbackHelper(instance.getCallbackHelper())
        .addAllCvCertificates(instance.getCvCertificates())
        .taStep(instance.getTaStep())
        .card(instance.getCard())
        .newCAR(instance.getNewCAR())
        .oldCAR(instance.getOldCAR())
        .build();
  }

  /**
   * Construct a new immutable {@code EAC1Context} instance.
   * @param eac1OutputTypeBuilder The value for the {@code eac1OutputTypeBuilder} attribute
   * @param terminalCertificate The value for the {@code terminalCertificate} attribute
   * @param callbackHelper The value for the {@code callbackHelper} attribute
   * @param cvCertificates The value for the {@code cvCertificates} attribute
   * @param taStep The value for the {@code taStep} attribute
   * @param card The value for the {@code card} attribute
   * @param newCAR The value for the {@code newCAR} attribute
   * @param oldCAR The value for the {@code oldCAR} attribute
   */
  private ImmutableEAC1Context(
      final EAC1OutputTypeBuilder eac1OutputTypeBuilder,
      final CVCertificate terminalCertificate,
      final AuthenticationCallbackHelper callbackHelper,
      final List<CVCertificate> cvCertificates,
      final TerminalAuthenticationChallengeStep taStep,
      final SMAdapter card,
      final Optional<CertificationAuthorityReference> newCAR,
      final Optional<CertificationAuthorityReference> oldCAR) {
    // Used by the withX methods. It performs no checks, so callers must pass non-null values and a
    // list that is already unmodifiable and held nowhere for mutation.
    this.eac1OutputTypeBuilder = eac1OutputTypeBuilder;
    this.terminalCertificate = terminalCertificate;
    this.callbackHelper = callbackHelper;
    this.cvCertificates = cvCertificates;
    this.taStep = taStep;
    this.card = card;
    this.newCAR = newCAR;
    this.oldCAR = oldCAR;
  }

  /**
   * Creates a builder for {@link ImmutableEAC1Context ImmutableEAC1Context}.
   * <pre>
   * ImmutableEAC1Context.builder()
   *    .eac1OutputTypeBuilder(de.zalvenex.eid.paos.models.output.EAC1OutputTypeBuilder) // required {@link EAC1Step.EAC1Context#getEac1OutputTypeBuilder() eac1OutputTypeBuilder}
   *    .terminalCertificate(de.zalvenex.eid.card.asn1.CVCertificate) // required {@link EAC1Step.EAC1Context#getTerminalCertificate() terminalCertificate}
   *    .callbackHelper(de.zalvenex.eid.core.callback.AuthenticationCallbackHelper) // required {@link EAC1Step.EAC1Context#getCallbackHelper() callbackHelper}
   *    .addCvCertificates|addAllCvCertificates(de.zalvenex.eid.card.asn1.CVCertificate) // {@link EAC1Step.EAC1Context#getCvCertificates() cvCertificates} elements
   *    .taStep(de.zalvenex.eid.card.ta.TerminalAuthenticationChallengeStep) // required {@link EAC1Step.EAC1Context#getTaStep() taStep}
   *    .card(de.zalvenex.eid.card.sm.SMAdapter) // required {@link EAC1Step.EAC1Context#getCard() card}
   *    .newCAR(de.zalvenex.eid.core.support.Optional&lt;org.spongycastle.asn1.eac.CertificationAuthorityReference&gt;) // required {@link EAC1Step.EAC1Context#getNewCAR() newCAR}
   *    .oldCAR(Optional&lt;org.spongycastle.asn1.eac.CertificationAuthorityReference&gt;) // optional {@link EAC1Step.EAC1Context#getOldCAR() oldCAR}
   *    .build();
   * </pre>
   * @return A new ImmutableEAC1Context builder
   */
  public static ImmutableEAC1Context.Builder builder() {
    return new ImmutableEAC1Context.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableEAC1Context ImmutableEAC1Context}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  static final class Builder {
    /**
     * Each required attribute owns one bit, and a set bit in initBits means it is still missing.
     * Six bits give 0x3f (binary 111111) as the start value, and build() succeeds only when every
     * one of them has been cleared.
     */
    private static final long INIT_BIT_EAC1_OUTPUT_TYPE_BUILDER = 0x1L;
    private static final long INIT_BIT_TERMINAL_CERTIFICATE = 0x2L;
    private static final long INIT_BIT_CALLBACK_HELPER = 0x4L;
    private static final long INIT_BIT_TA_STEP = 0x8L;
    private static final long INIT_BIT_CARD = 0x10L;
    private static final long INIT_BIT_NEW_C_A_R = 0x20L;
    /**
     * oldCAR is tracked in the separate optBits field with the opposite meaning: a set bit means
     * provided. Reusing the value 0x1 therefore does not clash with
     * INIT_BIT_EAC1_OUTPUT_TYPE_BUILDER.
     */
    private static final long OPT_BIT_OLD_C_A_R = 0x1L;
    private long initBits = 0x3fL;
    private long optBits;

    private EAC1OutputTypeBuilder eac1OutputTypeBuilder;
    private CVCertificate terminalCertificate;
    private AuthenticationCallbackHelper callbackHelper;
    /**
     * Certificates accumulate across calls. The add methods are not strict: they keep order and
     * duplicates, and may be called any number of times, including none.
     */
    private final List<CVCertificate> cvCertificates = new ArrayList<CVCertificate>();
    private TerminalAuthenticationChallengeStep taStep;
    private SMAdapter card;
    private Optional<CertificationAuthorityReference> newCAR;
    private Optional<CertificationAuthorityReference> oldCAR;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link EAC1Step.EAC1Context#getEac1OutputTypeBuilder() eac1OutputTypeBuilder} attribute.
     * @param eac1OutputTypeBuilder The value for eac1OutputTypeBuilder
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder eac1OutputTypeBuilder(final EAC1OutputTypeBuilder eac1OutputTypeBuilder) {
      // Every single-value setter is strict: a second call throws IllegalStateException before the
      // argument is checked.
      checkNotIsSet(eac1OutputTypeBuilderIsSet(), "eac1OutputTypeBuilder");
      this.eac1OutputTypeBuilder = Objects.requireNonNull(eac1OutputTypeBuilder, "eac1OutputTypeBuilder");
      this.initBits &= ~INIT_BIT_EAC1_OUTPUT_TYPE_BUILDER;
      return this;
    }

    /**
     * Initializes the value for the {@link EAC1Step.EAC1Context#getTerminalCertificate() terminalCertificate} attribute.
     * @param terminalCertificate The value for terminalCertificate
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder terminalCertificate(final CVCertificate terminalCertificate) {
      checkNotIsSet(terminalCertificateIsSet(), "terminalCertificate");
      this.terminalCertificate = Objects.requireNonNull(terminalCertificate, "terminalCertificate");
      this.initBits &= ~INIT_BIT_TERMINAL_CERTIFICATE;
      return this;
    }

    /**
     * Initializes the value for the {@link EAC1Step.EAC1Context#getCallbackHelper() callbackHelper} attribute.
     * @param callbackHelper The value for callbackHelper
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder callbackHelper(final AuthenticationCallbackHelper callbackHelper) {
      checkNotIsSet(callbackHelperIsSet(), "callbackHelper");
      this.callbackHelper = Objects.requireNonNull(callbackHelper, "callbackHelper");
      this.initBits &= ~INIT_BIT_CALLBACK_HELPER;
      return this;
    }

    /**
     * Adds one element to {@link EAC1Step.EAC1Context#getCvCertificates() cvCertificates} list.
     * @param element A cvCertificates element
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder addCvCertificates(final CVCertificate element) {
      this.cvCertificates.add(Objects.requireNonNull(element, "cvCertificates element"));
      return this;
    }

    /**
     * Adds elements to {@link EAC1Step.EAC1Context#getCvCertificates() cvCertificates} list.
     * @param elements An array of cvCertificates elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder addCvCertificates(final CVCertificate... elements) {
      // Elements are added one at a time, here and in addAllCvCertificates. A null partway through
      // throws NullPointerException after the earlier elements are already in the builder.
      for (final CVCertificate element : elements) {
        this.cvCertificates.add(Objects.requireNonNull(element, "cvCertificates element"));
      }
      return this;
    }


    /**
     * Adds elements to {@link EAC1Step.EAC1Context#getCvCertificates() cvCertificates} list.
     * @param elements An iterable of cvCertificates elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder addAllCvCertificates(final Iterable<? extends CVCertificate> elements) {
      for (final CVCertificate element : elements) {
        this.cvCertificates.add(Objects.requireNonNull(element, "cvCertificates element"));
      }
      return this;
    }

    /**
     * Initializes the value for the {@link EAC1Step.EAC1Context#getTaStep() taStep} attribute.
     * @param taStep The value for taStep
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder taStep(final TerminalAuthenticationChallengeStep taStep) {
      checkNotIsSet(taStepIsSet(), "taStep");
      this.taStep = Objects.requireNonNull(taStep, "taStep");
      this.initBits &= ~INIT_BIT_TA_STEP;
      return this;
    }

    /**
     * Initializes the value for the {@link EAC1Step.EAC1Context#getCard() card} attribute.
     * @param card The value for card
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder card(final SMAdapter card) {
      checkNotIsSet(cardIsSet(), "card");
      this.card = Objects.requireNonNull(card, "card");
      this.initBits &= ~INIT_BIT_CARD;
      return this;
    }

    /**
     * Initializes the value for the {@link EAC1Step.EAC1Context#getNewCAR() newCAR} attribute.
     * @param newCAR The value for newCAR
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder newCAR(final Optional<CertificationAuthorityReference> newCAR) {
      checkNotIsSet(newCARIsSet(), "newCAR");
      this.newCAR = Objects.requireNonNull(newCAR, "newCAR");
      this.initBits &= ~INIT_BIT_NEW_C_A_R;
      return this;
    }

    /**
     * Initializes the optional value {@link EAC1Step.EAC1Context#getOldCAR() oldCAR} to oldCAR.
     * @param oldCAR The value for oldCAR
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableEAC1Context.Builder oldCAR(final Optional<CertificationAuthorityReference> oldCAR) {
      // Strict like the required setters, but it marks optBits instead. Leaving it out is allowed
      // and makes the constructor fall back to the base-class default.
      checkNotIsSet(oldCARIsSet(), "oldCAR");
      this.oldCAR = Objects.requireNonNull(oldCAR, "oldCAR");
      this.optBits |= OPT_BIT_OLD_C_A_R;
      return this;
    }

    /**
     * Builds a new {@link ImmutableEAC1Context ImmutableEAC1Context}.
     * @return An immutable instance of EAC1Context
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableEAC1Context build() {
      // Only initBits are checked, so a missing oldCAR or an empty certificate list does not fail
      // here.
      checkRequiredAttributes();
      return new ImmutableEAC1Context(this);
    }

    private static void checkNotIsSet(final boolean isSet, final String name) {
      if (isSet) {
        throw new IllegalStateException("Builder of EAC1Context is strict, attribute is already set: ".concat(name));
      }
    }

    private boolean terminalCertificateIsSet() {
      return (this.initBits & INIT_BIT_TERMINAL_CERTIFICATE) == 0;
    }

    private boolean callbackHelperIsSet() {
      return (this.initBits & INIT_BIT_CALLBACK_HELPER) == 0;
    }

    private boolean taStepIsSet() {
      return (this.initBits & INIT_BIT_TA_STEP) == 0;
    }

    private boolean cardIsSet() {
      return (this.initBits & INIT_BIT_CARD) == 0;
    }

    private boolean newCARIsSet() {
      return (this.initBits & INIT_BIT_NEW_C_A_R) == 0;
    }

    private boolean oldCARIsSet() {
      return (this.optBits & OPT_BIT_OLD_C_A_R) != 0;
    }

    private boolean eac1OutputTypeBuilderIsSet() {
      return (this.initBits & INIT_BIT_EAC1_OUTPUT_TYPE_BUILDER) == 0;
    }

    private void checkRequiredAttributes() {
      if (this.initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Names appear in a fixed order. With only taStep and card missing, the message ends in
     * [taStep, card].
     */
    private String formatRequiredAttributesMessage() {
      final List<String> attributes = new ArrayList<String>();
      if (!eac1OutputTypeBuilderIsSet()) {
        attributes.add("eac1OutputTypeBuilder");
      }
      if (!terminalCertificateIsSet()) {
        attributes.add("terminalCertificate");
      }
      if (!callbackHelperIsSet()) {
        attributes.add("callbackHelper");
      }
      if (!taStepIsSet()) {
        attributes.add("taStep");
      }
      if (!cardIsSet()) {
        attributes.add("card");
      }
      if (!newCARIsSet()) {
        attributes.add("newCAR");
      }
      return "Cannot build EAC1Context, some of required attributes are not set " + attributes;
    }
  }

  /**
   * Copies an iterable into a fresh ArrayList. An empty Collection returns the shared immutable
   * empty list instead, while an empty iterable of another kind still yields a new ArrayList.
   * skipNulls is tested first, so with both flags set nulls are dropped. The callers here pass
   * checkNulls only, so a null element throws NullPointerException with the message element.
   */
  private static <T> List<T> createSafeList(final Iterable<? extends T> iterable, final boolean checkNulls, final boolean skipNulls) {
    final ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      final int size = ((Collection<?>) iterable).size();
      if (size == 0) {
        return Collections.emptyList();
      }
      list = new ArrayList<T>();
    } else {
      list = new ArrayList<T>();
    }
    for (final T element : iterable) {
      if (skipNulls && element == null) {
        continue;
      }
      if (checkNulls) {
        Objects.requireNonNull(element, "element");
      }
      list.add(element);
    }
    return list;
  }

  /**
   * Wraps a list as unmodifiable. With clone false the given list itself is wrapped and trimmed,
   * so the caller must hand over sole ownership; a later change to that list would show through.
   * With clone true a copy is wrapped instead.
   */
  private static <T> List<T> createUnmodifiableList(final boolean clone, final List<T> list) {
    switch(list.size()) {
    case 0:
      return Collections.emptyList();
    case 1:
      // Zero and one elements give immutable empty and singleton lists whatever clone says, so the
      // input list is never kept for these sizes.
      return Collections.singletonList(list.get(0));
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
