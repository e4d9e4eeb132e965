package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.callback.CallbackDispatcher;
import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.core.api.callbacks.CardStatusCallback;
import de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback;
import de.zalvenex.eid.core.api.callbacks.NewPinCallback;
import de.zalvenex.eid.core.api.callbacks.ResultCallback;
import de.zalvenex.eid.core.api.passwords.TransportPIN;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable implementation of {@link ChangeTransportPinContext}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableChangeTransportPinContext.builder()}
 */
@SuppressWarnings("all")
public final class ImmutableChangeTransportPinContext implements ChangeTransportPinContext {
  /**
   * Never null once an instance exists. The builder and every with method apply
   * Objects.requireNonNull before construction, so equalTo, hashCode and toString use the fields
   * directly.
   */
  private final NewPinCallback newPinCallback;
  private final Config config;
  private final CardProvider cardProvider;
  private final CallbackDispatcher callbackHandler;
  private final CardStatusCallback cardStatusCallback;
  private final ResultCallback resultCallback;
  /**
   * Bound to TransportPIN, unlike the change-PIN context. The with method and builder setter for
   * this attribute accept only that type parameter.
   */
  private final ExtendedPasswordCallback<TransportPIN> passwordCallback;

  /**
   * Performs no validation of its own. Callers must supply non-null values, either checked
   * beforehand or taken from an existing instance.
   */
  private ImmutableChangeTransportPinContext(
      NewPinCallback newPinCallback,
      Config config,
      CardProvider cardProvider,
      CallbackDispatcher callbackHandler,
      CardStatusCallback cardStatusCallback,
      ResultCallback resultCallback,
      ExtendedPasswordCallback<TransportPIN> passwordCallback) {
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
  public ExtendedPasswordCallback<TransportPIN> passwordCallback() {
    return passwordCallback;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangeTransportPinContext#newPinCallback() newPinCallback} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for newPinCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangeTransportPinContext withNewPinCallback(NewPinCallback value) {
    // Compared by reference. Passing the current object returns this without allocating, while an
    // equal but different object still produces a copy. A null argument can never match the
    // non-null field and goes on to the next check.
    if (this.newPinCallback == value) return this;
    // Null is rejected here with NullPointerException named "newPinCallback", so no instance with
    // a missing attribute can arise. Every other with method repeats this check-then-copy pattern.
    NewPinCallback newValue = Objects.requireNonNull(value, "newPinCallback");
    return new ImmutableChangeTransportPinContext(
        newValue,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangeTransportPinContext#config() config} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for config
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangeTransportPinContext withConfig(Config value) {
    if (this.config == value) return this;
    Config newValue = Objects.requireNonNull(value, "config");
    return new ImmutableChangeTransportPinContext(
        this.newPinCallback,
        newValue,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangeTransportPinContext#cardProvider() cardProvider} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cardProvider
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangeTransportPinContext withCardProvider(CardProvider value) {
    if (this.cardProvider == value) return this;
    CardProvider newValue = Objects.requireNonNull(value, "cardProvider");
    return new ImmutableChangeTransportPinContext(
        this.newPinCallback,
        this.config,
        newValue,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangeTransportPinContext#callbackHandler() callbackHandler} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for callbackHandler
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangeTransportPinContext withCallbackHandler(CallbackDispatcher value) {
    if (this.callbackHandler == value) return this;
    CallbackDispatcher newValue = Objects.requireNonNull(value, "callbackHandler");
    return new ImmutableChangeTransportPinContext(
        this.newPinCallback,
        this.config,
        this.cardProvider,
        newValue,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangeTransportPinContext#cardStatusCallback() cardStatusCallback} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cardStatusCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangeTransportPinContext withCardStatusCallback(CardStatusCallback value) {
    if (this.cardStatusCallback == value) return this;
    CardStatusCallback newValue = Objects.requireNonNull(value, "cardStatusCallback");
    return new ImmutableChangeTransportPinContext(
        this.newPinCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        newValue,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangeTransportPinContext#resultCallback() resultCallback} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resultCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangeTransportPinContext withResultCallback(ResultCallback value) {
    if (this.resultCallback == value) return this;
    ResultCallback newValue = Objects.requireNonNull(value, "resultCallback");
    return new ImmutableChangeTransportPinContext(
        this.newPinCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        newValue,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ChangeTransportPinContext#passwordCallback() passwordCallback} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for passwordCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableChangeTransportPinContext withPasswordCallback(ExtendedPasswordCallback<TransportPIN> value) {
    if (this.passwordCallback == value) return this;
    ExtendedPasswordCallback<TransportPIN> newValue = Objects.requireNonNull(value, "passwordCallback");
    return new ImmutableChangeTransportPinContext(
        this.newPinCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableChangeTransportPinContext} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // Equality is limited to this class. Another ChangeTransportPinContext implementation with
    // identical attributes is not equal, and a null argument fails instanceof.
    if (this == another) return true;
    return another instanceof ImmutableChangeTransportPinContext
        && equalTo((ImmutableChangeTransportPinContext) another);
  }

  /**
   * Both sides hold only non-null fields, so each attribute's equals is called directly. Callbacks
   * without their own equals compare by identity.
   */
  private boolean equalTo(ImmutableChangeTransportPinContext another) {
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
    // Must agree with equalTo: equal instances need equal hashes, so attributes have to be added
    // or removed in both places together.
    int h = 5381;
    // Each step computes h = h * 33 + hashCode in int arithmetic, with silent overflow. Starting
    // from 5381 with all attributes hashing to 0, h runs 177573, 5859909, 193376997 and wraps on
    // the fourth step. Changing the order of these lines changes the resulting values.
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
   * Prints the immutable value {@code ChangeTransportPinContext} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Concatenates every attribute's toString, passwordCallback included, so the output carries
    // whatever those objects print.
    return "ChangeTransportPinContext{newPinCallback=" + newPinCallback
        + ", config=" + config
        + ", cardProvider=" + cardProvider
        + ", callbackHandler=" + callbackHandler
        + ", cardStatusCallback=" + cardStatusCallback
        + ", resultCallback=" + resultCallback
        + ", passwordCallback=" + passwordCallback
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ChangeTransportPinContext} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ChangeTransportPinContext instance
   */
  public static ImmutableChangeTransportPinContext copyOf(ChangeTransportPinContext instance) {
    // An instance of this class is handed back unchanged. It is immutable, so the caller sees no
    // difference from a fresh copy.
    if (instance instanceof ImmutableChangeTransportPinContext) {
      return (ImmutableChangeTransportPinContext) instance;
    }
    // Other implementations are copied through the strict builder. A null instance fails with
    // NullPointerException at the first accessor, and any accessor returning null fails with
    // NullPointerException naming that attribute.
    return ImmutableChangeTransportPinContext.builder()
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
   * Creates a builder for {@link ImmutableChangeTransportPinContext ImmutableChangeTransportPinContext}.
   * <pre>
   * ImmutableChangeTransportPinContext.builder()
   *    .newPinCallback(de.zalvenex.eid.core.api.callbacks.NewPinCallback) // required NewPinCallback
   *    .config(de.zalvenex.eid.core.api.process.Config) // required Config
   *    .cardProvider(de.zalvenex.eid.card.api.CardProvider) // required CardProvider
   *    .callbackHandler(de.zalvenex.eid.callback.CallbackDispatcher) // required CallbackDispatcher
   *    .cardStatusCallback(de.zalvenex.eid.core.api.callbacks.CardStatusCallback) // required CardStatusCallback
   *    .resultCallback(de.zalvenex.eid.core.api.callbacks.ResultCallback) // required ResultCallback
   *    .passwordCallback(de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback&lt;TransportPIN&gt;) // required ExtendedPasswordCallback&lt;TransportPIN&gt;
   *    .build();
   * </pre>
   * @return A new ImmutableChangeTransportPinContext builder
   */
  public static ImmutableChangeTransportPinContext.Builder builder() {
    return new ImmutableChangeTransportPinContext.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableChangeTransportPinContext ImmutableChangeTransportPinContext}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit. Adding an attribute means taking 0x80 and widening the
     * starting mask to match.
     */
    private static final long INIT_BIT_NEW_PIN_CALLBACK = 0x1L;
    private static final long INIT_BIT_CONFIG = 0x2L;
    private static final long INIT_BIT_CARD_PROVIDER = 0x4L;
    private static final long INIT_BIT_CALLBACK_HANDLER = 0x8L;
    private static final long INIT_BIT_CARD_STATUS_CALLBACK = 0x10L;
    private static final long INIT_BIT_RESULT_CALLBACK = 0x20L;
    private static final long INIT_BIT_PASSWORD_CALLBACK = 0x40L;
    /**
     * All seven bits set means every required attribute is still missing. build succeeds only once
     * setters have cleared the mask to 0.
     */
    private long initBits = 0x7fL;

    private NewPinCallback newPinCallback;
    private Config config;
    private CardProvider cardProvider;
    private CallbackDispatcher callbackHandler;
    private CardStatusCallback cardStatusCallback;
    private ResultCallback resultCallback;
    private ExtendedPasswordCallback<TransportPIN> passwordCallback;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link ChangeTransportPinContext#newPinCallback() newPinCallback} attribute.
     * @param newPinCallback The value for newPinCallback 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder newPinCallback(NewPinCallback newPinCallback) {
      // Setting the same attribute twice throws IllegalStateException. The check comes first, so
      // the earlier value survives the failed call.
      checkNotIsSet(newPinCallbackIsSet(), "newPinCallback");
      // Null is rejected before the bit is touched. After a NullPointerException the attribute
      // still counts as unset and may be supplied again. All setters keep this order.
      this.newPinCallback = Objects.requireNonNull(newPinCallback, "newPinCallback");
      // This step records the attribute as present. The matching isSet helper tests (initBits &
      // bit) == 0.
      initBits &= ~INIT_BIT_NEW_PIN_CALLBACK;
      return this;
    }

    /**
     * Initializes the value for the {@link ChangeTransportPinContext#config() config} attribute.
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
     * Initializes the value for the {@link ChangeTransportPinContext#cardProvider() cardProvider} attribute.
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
     * Initializes the value for the {@link ChangeTransportPinContext#callbackHandler() callbackHandler} attribute.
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
     * Initializes the value for the {@link ChangeTransportPinContext#cardStatusCallback() cardStatusCallback} attribute.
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
     * Initializes the value for the {@link ChangeTransportPinContext#resultCallback() resultCallback} attribute.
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
     * Initializes the value for the {@link ChangeTransportPinContext#passwordCallback() passwordCallback} attribute.
     * @param passwordCallback The value for passwordCallback 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder passwordCallback(ExtendedPasswordCallback<TransportPIN> passwordCallback) {
      checkNotIsSet(passwordCallbackIsSet(), "passwordCallback");
      this.passwordCallback = Objects.requireNonNull(passwordCallback, "passwordCallback");
      initBits &= ~INIT_BIT_PASSWORD_CALLBACK;
      return this;
    }

    /**
     * Builds a new {@link ImmutableChangeTransportPinContext ImmutableChangeTransportPinContext}.
     * @return An immutable instance of ChangeTransportPinContext
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableChangeTransportPinContext build() {
      // Fails with IllegalStateException naming every attribute still missing. The builder keeps
      // its state afterwards. Repeated build calls give separate instances with the same values,
      // while any setter call now throws because all bits are clear.
      checkRequiredAttributes();
      return new ImmutableChangeTransportPinContext(newPinCallback, config, cardProvider, callbackHandler, cardStatusCallback, resultCallback, passwordCallback);
    }

    /**
     * Common guard behind every setter. The name argument serves only to build the exception
     * message.
     */
    private static void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of ChangeTransportPinContext is strict, attribute is already set: ".concat(name));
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
     * Any bit still set marks a required attribute that no setter has supplied.
     */
    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Names are collected in declaration order, not call order. Example: if only cardProvider and
     * resultCallback were skipped, initBits is 0x24 and the message ends with [cardProvider,
     * resultCallback].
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
      return "Cannot build ChangeTransportPinContext, some of required attributes are not set " + attributes;
    }
  }
}
