package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.callback.CallbackDispatcher;
import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.core.api.callbacks.CardStatusCallback;
import de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback;
import de.zalvenex.eid.core.api.callbacks.NewPinCallback;
import de.zalvenex.eid.core.api.callbacks.ResultCallback;
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable ChangePinContext with seven required attributes. Instances come only from the builder
 * or the with methods, and both reject null, so every field is non-null for the life of the
 * object.
 */
@SuppressWarnings("all")
public final class ImmutableChangePinContext implements ChangePinContext {
  /**
   * Never null after construction. equalTo, hashCode and toString call into these fields without
   * null checks and depend on that.
   */
  private final NewPinCallback newPinCallback;
  private final Config config;
  private final CardProvider cardProvider;
  private final CallbackDispatcher callbackHandler;
  private final CardStatusCallback cardStatusCallback;
  private final ResultCallback resultCallback;
  private final ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback;

  /**
   * Does no null checks itself. Every caller must pass values that have already been through
   * Objects.requireNonNull or that come from an existing instance.
   */
  private ImmutableChangePinContext(
      NewPinCallback newPinCallback,
      Config config,
      CardProvider cardProvider,
      CallbackDispatcher callbackHandler,
      CardStatusCallback cardStatusCallback,
      ResultCallback resultCallback,
      ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback) {
    this.newPinCallback = newPinCallback;
    this.config = config;
    this.cardProvider = cardProvider;
    this.callbackHandler = callbackHandler;
    this.cardStatusCallback = cardStatusCallback;
    this.resultCallback = resultCallback;
    this.passwordCallback = passwordCallback;
  }

  /**
   * @return The value of the {@code newPinCallback} attribute
   */
  @Override
  public NewPinCallback newPinCallback() {
    return newPinCallback;
  }

  /**
   * @return The value of the {@code config} attribute
   */
  @Override
  public Config config() {
    return config;
  }

  /**
   * @return The value of the {@code cardProvider} attribute
   */
  @Override
  public CardProvider cardProvider() {
    return cardProvider;
  }

  /**
   * @return The value of the {@code callbackHandler} attribute
   */
  @Override
  public CallbackDispatcher callbackHandler() {
    return callbackHandler;
  }

  /**
   * @return The value of the {@code cardStatusCallback} attribute
   */
  @Override
  public CardStatusCallback cardStatusCallback() {
    return cardStatusCallback;
  }

  /**
   * @return The value of the {@code resultCallback} attribute
   */
  @Override
  public ResultCallback resultCallback() {
    return resultCallback;
  }

  /**
   * @return The value of the {@code passwordCallback} attribute
   */
  @Override
  public ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback() {
    return passwordCallback;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangePinContext#newPinCallback() newPinCallback} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for newPinCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangePinContext withNewPinCallback(NewPinCallback value) {
    // The short cut is decided by identity, not equals: an equal but distinct value still yields a
    // new instance. The field is never null, so a null argument never matches here and falls
    // through to the check below.
    if (this.newPinCallback == value) return this;
    // A null value throws NullPointerException with message "newPinCallback" rather than producing
    // an instance with a null field. The other with methods follow the same two steps for their
    // own attribute.
    NewPinCallback newValue = Objects.requireNonNull(value, "newPinCallback");
    return new ImmutableChangePinContext(
        newValue,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangePinContext#config() config} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for config
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangePinContext withConfig(Config value) {
    if (this.config == value) return this;
    Config newValue = Objects.requireNonNull(value, "config");
    return new ImmutableChangePinContext(
        this.newPinCallback,
        newValue,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangePinContext#cardProvider() cardProvider} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cardProvider
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangePinContext withCardProvider(CardProvider value) {
    if (this.cardProvider == value) return this;
    CardProvider newValue = Objects.requireNonNull(value, "cardProvider");
    return new ImmutableChangePinContext(
        this.newPinCallback,
        this.config,
        newValue,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangePinContext#callbackHandler() callbackHandler} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for callbackHandler
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangePinContext withCallbackHandler(CallbackDispatcher value) {
    if (this.callbackHandler == value) return this;
    CallbackDispatcher newValue = Objects.requireNonNull(value, "callbackHandler");
    return new ImmutableChangePinContext(
        this.newPinCallback,
        this.config,
        this.cardProvider,
        newValue,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangePinContext#cardStatusCallback() cardStatusCallback} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cardStatusCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangePinContext withCardStatusCallback(CardStatusCallback value) {
    if (this.cardStatusCallback == value) return this;
    CardStatusCallback newValue = Objects.requireNonNull(value, "cardStatusCallback");
    return new ImmutableChangePinContext(
        this.newPinCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        newValue,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangePinContext#resultCallback() resultCallback} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resultCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangePinContext withResultCallback(ResultCallback value) {
    if (this.resultCallback == value) return this;
    ResultCallback newValue = Objects.requireNonNull(value, "resultCallback");
    return new ImmutableChangePinContext(
        this.newPinCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        newValue,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangePinContext#passwordCallback() passwordCallback} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for passwordCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangePinContext withPasswordCallback(ExtendedPasswordCallback<PersonalIdentificationNumber> value) {
    if (this.passwordCallback == value) return this;
    ExtendedPasswordCallback<PersonalIdentificationNumber> newValue = Objects.requireNonNull(value, "passwordCallback");
    return new ImmutableChangePinContext(
        this.newPinCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableChangePinContext} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // Only another ImmutableChangePinContext can be equal. A different ChangePinContext
    // implementation with the same attribute values is not equal, and null fails the instanceof
    // test.
    if (this == another) return true;
    return another instanceof ImmutableChangePinContext
        && equalTo((ImmutableChangePinContext) another);
  }

  /**
   * Relies on the non-null invariant on both sides. Each attribute is compared with its own type's
   * equals, so for callbacks that do not override equals this amounts to reference equality.
   */
  private boolean equalTo(ImmutableChangePinContext another) {
    return newPinCallback.equals(another.newPinCallback)
        && config.equals(another.config)
        && cardProvider.equals(another.cardProvider)
        && callbackHandler.equals(another.callbackHandler)
        && cardStatusCallback.equals(another.cardStatusCallback)
        && resultCallback.equals(another.resultCallback)
        && passwordCallback.equals(another.passwordCallback);
  }

  /**
   * Computes a hash code from attributes: {@code newPinCallback}, {@code config}, {@code cardProvider}, {@code callbackHandler}, {@code cardStatusCallback}, {@code resultCallback}, {@code passwordCallback}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Must stay consistent with equalTo: an attribute added to one must be added to the other. The
    // result depends on the order of the steps below.
    int h = 5381;
    // h += (h << 5) + x is h = h * 33 + x in int arithmetic, and overflow wraps silently. Example
    // with every attribute hashing to 0: 5381 becomes 177573, then 5859909, then 193376997, and
    // the fourth step wraps past Integer.MAX_VALUE.
    h += (h << 5) + newPinCallback.hashCode();
    h += (h << 5) + config.hashCode();
    h += (h << 5) + cardProvider.hashCode();
    h += (h << 5) + callbackHandler.hashCode();
    h += (h << 5) + cardStatusCallback.hashCode();
    h += (h << 5) + resultCallback.hashCode();
    h += (h << 5) + passwordCallback.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ChangePinContext} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Built from each attribute's own toString, including passwordCallback and config, so whatever
    // those types print appears in the result.
    return "ChangePinContext{newPinCallback=" + newPinCallback
        + ", config=" + config
        + ", cardProvider=" + cardProvider
        + ", callbackHandler=" + callbackHandler
        + ", cardStatusCallback=" + cardStatusCallback
        + ", resultCallback=" + resultCallback
        + ", passwordCallback=" + passwordCallback
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ChangePinContext} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ChangePinContext instance
   */
  public static ImmutableChangePinContext copyOf(ChangePinContext instance) {
    // An existing ImmutableChangePinContext is returned as is, not copied. Because it cannot
    // change, sharing it is indistinguishable from a copy.
    if (instance instanceof ImmutableChangePinContext) {
      return (ImmutableChangePinContext) instance;
    }
    // Any other implementation goes through the strict builder. A null instance throws
    // NullPointerException at the first accessor call, and an accessor that returns null throws
    // NullPointerException naming that attribute.
    return ImmutableChangePinContext.builder()
        .newPinCallback(instance.newPinCallback())
        .config(instance.config())
        .cardProvider(instance.cardProvider())
        .callbackHandler(instance.callbackHandler())
        .cardStatusCallback(instance.cardStatusCallback())
        .resultCallback(instance.resultCallback())
        .passwordCallback(instance.passwordCallback())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableChangePinContext ImmutableChangePinContext}.
   * <pre>
   * ImmutableChangePinContext.builder()
   *    .newPinCallback(de.zalvenex.eid.core.api.callbacks.NewPinCallback) // required NewPinCallback
   *    .config(de.zalvenex.eid.core.api.process.Config) // required Config
   *    .cardProvider(de.zalvenex.eid.card.api.CardProvider) // required CardProvider
   *    .callbackHandler(de.zalvenex.eid.callback.CallbackDispatcher) // required CallbackDispatcher
   *    .cardStatusCallback(de.zalvenex.eid.core.api.callbacks.CardStatusCallback) // required CardStatusCallback
   *    .resultCallback(de.zalvenex.eid.core.api.callbacks.ResultCallback) // required ResultCallback
   *    .passwordCallback(de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback&lt;PersonalIdentificationNumber&gt;) // required ExtendedPasswordCallback&lt;PersonalIdentificationNumber&gt;
   *    .build();
   * </pre>
   * @return A new ImmutableChangePinContext builder
   */
  public static ImmutableChangePinContext.Builder builder() {
    // Each call returns a fresh builder with all required bits still set; builders are never
    // shared.
    return new ImmutableChangePinContext.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableChangePinContext ImmutableChangePinContext}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   */
  public static final class Builder {
    /**
     * One bit per required attribute. A new attribute needs the next free bit (0x80) and a
     * matching change to the initial mask below.
     */
    private static final long INIT_BIT_NEW_PIN_CALLBACK = 0x1L;
    private static final long INIT_BIT_CONFIG = 0x2L;
    private static final long INIT_BIT_CARD_PROVIDER = 0x4L;
    private static final long INIT_BIT_CALLBACK_HANDLER = 0x8L;
    private static final long INIT_BIT_CARD_STATUS_CALLBACK = 0x10L;
    private static final long INIT_BIT_RESULT_CALLBACK = 0x20L;
    private static final long INIT_BIT_PASSWORD_CALLBACK = 0x40L;
    /**
     * 0x7f sets exactly the seven bits above, meaning nothing has been set yet. Each setter clears
     * its bit, and build accepts the state only when the mask reaches 0.
     */
    private long initBits = 0x7fL;

    private NewPinCallback newPinCallback;
    private Config config;
    private CardProvider cardProvider;
    private CallbackDispatcher callbackHandler;
    private CardStatusCallback cardStatusCallback;
    private ResultCallback resultCallback;
    private ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link ChangePinContext#newPinCallback() newPinCallback} attribute.
     * @param newPinCallback The value for newPinCallback 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder newPinCallback(NewPinCallback newPinCallback) {
      // Strict builder: a second call for the same attribute throws IllegalStateException before
      // anything is assigned, so the first value stays.
      checkNotIsSet(newPinCallbackIsSet(), "newPinCallback");
      // The null check runs before the bit is cleared. A rejected null therefore leaves the
      // attribute unset, and a later call with a real value is still accepted. The other setters
      // keep the same order.
      this.newPinCallback = Objects.requireNonNull(newPinCallback, "newPinCallback");
      // Clearing the bit is what marks the attribute as set. The isSet helpers read it back as
      // (initBits & bit) == 0.
      initBits &= ~INIT_BIT_NEW_PIN_CALLBACK;
      return this;
    }

    /**
     * Initializes the value for the {@link ChangePinContext#config() config} attribute.
     * @param config The value for config 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder config(Config config) {
      checkNotIsSet(configIsSet(), "config");
      this.config = Objects.requireNonNull(config, "config");
      initBits &= ~INIT_BIT_CONFIG;
      return this;
    }

    /**
     * Initializes the value for the {@link ChangePinContext#cardProvider() cardProvider} attribute.
     * @param cardProvider The value for cardProvider 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder cardProvider(CardProvider cardProvider) {
      checkNotIsSet(cardProviderIsSet(), "cardProvider");
      this.cardProvider = Objects.requireNonNull(cardProvider, "cardProvider");
      initBits &= ~INIT_BIT_CARD_PROVIDER;
      return this;
    }

    /**
     * Initializes the value for the {@link ChangePinContext#callbackHandler() callbackHandler} attribute.
     * @param callbackHandler The value for callbackHandler 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder callbackHandler(CallbackDispatcher callbackHandler) {
      checkNotIsSet(callbackHandlerIsSet(), "callbackHandler");
      this.callbackHandler = Objects.requireNonNull(callbackHandler, "callbackHandler");
      initBits &= ~INIT_BIT_CALLBACK_HANDLER;
      return this;
    }

    /**
     * Initializes the value for the {@link ChangePinContext#cardStatusCallback() cardStatusCallback} attribute.
     * @param cardStatusCallback The value for cardStatusCallback 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder cardStatusCallback(CardStatusCallback cardStatusCallback) {
      checkNotIsSet(cardStatusCallbackIsSet(), "cardStatusCallback");
      this.cardStatusCallback = Objects.requireNonNull(cardStatusCallback, "cardStatusCallback");
      initBits &= ~INIT_BIT_CARD_STATUS_CALLBACK;
      return this;
    }

    /**
     * Initializes the value for the {@link ChangePinContext#resultCallback() resultCallback} attribute.
     * @param resultCallback The value for resultCallback 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder resultCallback(ResultCallback resultCallback) {
      checkNotIsSet(resultCallbackIsSet(), "resultCallback");
      this.resultCallback = Objects.requireNonNull(resultCallback, "resultCallback");
      initBits &= ~INIT_BIT_RESULT_CALLBACK;
      return this;
    }

    /**
     * Initializes the value for the {@link ChangePinContext#passwordCallback() passwordCallback} attribute.
     * @param passwordCallback The value for passwordCallback 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder passwordCallback(ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback) {
      checkNotIsSet(passwordCallbackIsSet(), "passwordCallback");
      this.passwordCallback = Objects.requireNonNull(passwordCallback, "passwordCallback");
      initBits &= ~INIT_BIT_PASSWORD_CALLBACK;
      return this;
    }

    /**
     * Builds a new {@link ImmutableChangePinContext ImmutableChangePinContext}.
     * @return An immutable instance of ChangePinContext
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableChangePinContext build() {
      // Throws IllegalStateException listing every missing attribute. The builder is not reset, so
      // calling build again returns another instance with the same values. Any further setter call
      // throws, because every bit is already clear.
      checkRequiredAttributes();
      return new ImmutableChangePinContext(newPinCallback, config, cardProvider, callbackHandler, cardStatusCallback, resultCallback, passwordCallback);
    }

    /**
     * Shared guard for all setters. The attribute name only feeds the exception message.
     */
    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of ChangePinContext is strict, attribute is already set: ".concat(name));
    }

    private boolean callbackHandlerIsSet() {
      return (initBits & INIT_BIT_CALLBACK_HANDLER) == 0;
    }

    private boolean cardProviderIsSet() {
      return (initBits & INIT_BIT_CARD_PROVIDER) == 0;
    }

    private boolean cardStatusCallbackIsSet() {
      return (initBits & INIT_BIT_CARD_STATUS_CALLBACK) == 0;
    }

    private boolean configIsSet() {
      return (initBits & INIT_BIT_CONFIG) == 0;
    }

    private boolean newPinCallbackIsSet() {
      return (initBits & INIT_BIT_NEW_PIN_CALLBACK) == 0;
    }

    private boolean passwordCallbackIsSet() {
      return (initBits & INIT_BIT_PASSWORD_CALLBACK) == 0;
    }

    private boolean resultCallbackIsSet() {
      return (initBits & INIT_BIT_RESULT_CALLBACK) == 0;
    }

    /**
     * A nonzero mask means at least one required attribute was never given a value.
     */
    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Missing attributes are listed in declaration order. Example: with only config and
     * passwordCallback unset, initBits is 0x42 and the message ends with [config,
     * passwordCallback].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if (!newPinCallbackIsSet()) attributes.add("newPinCallback");
      if (!configIsSet()) attributes.add("config");
      if (!cardProviderIsSet()) attributes.add("cardProvider");
      if (!callbackHandlerIsSet()) attributes.add("callbackHandler");
      if (!cardStatusCallbackIsSet()) attributes.add("cardStatusCallback");
      if (!resultCallbackIsSet()) attributes.add("resultCallback");
      if (!passwordCallbackIsSet()) attributes.add("passwordCallback");
      return "Cannot build ChangePinContext, some of required attributes are not set " + attributes;
    }
  }
}
