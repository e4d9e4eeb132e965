package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.callback.CallbackDispatcher;
import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback;
import de.zalvenex.eid.core.api.callbacks.AuthenticationResultCallback;
import de.zalvenex.eid.core.api.callbacks.CardStatusCallback;
import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable implementation of CanAuthContext. Every field is set once in the private constructor
 * and is never null, because both the builder and the with* methods reject null before
 * constructing. equals, hashCode and toString rely on that.
 */
@SuppressWarnings({"all"})
public final class ImmutableCanAuthContext
  implements CanAuthContext {
  // All eight fields are non-null for the lifetime of an instance. Code in this class dereferences
  // them without null guards.
  private final URL tCTokenURL;
  private final AuthenticationCallback authenticationCallback;
  private final Config config;
  private final CardProvider cardProvider;
  private final CallbackDispatcher callbackHandler;
  private final CardStatusCallback cardStatusCallback;
  private final AuthenticationResultCallback resultCallback;
  private final PasswordCallback<CardAccessNumber> passwordCallback;

  // Performs no validation of its own. Callers must pass eight non-null values: build() gets this
  // from checkRequiredAttributes, and the with* methods get it from requireNonNull.
  private ImmutableCanAuthContext(
      URL tCTokenURL,
      AuthenticationCallback authenticationCallback,
      Config config,
      CardProvider cardProvider,
      CallbackDispatcher callbackHandler,
      CardStatusCallback cardStatusCallback,
      AuthenticationResultCallback resultCallback,
      PasswordCallback<CardAccessNumber> passwordCallback) {
    this.tCTokenURL = tCTokenURL;
    this.authenticationCallback = authenticationCallback;
    this.config = config;
    this.cardProvider = cardProvider;
    this.callbackHandler = callbackHandler;
    this.cardStatusCallback = cardStatusCallback;
    this.resultCallback = resultCallback;
    this.passwordCallback = passwordCallback;
  }

  /**
   * @return the value of the {@code tCTokenURL} attribute
   */
  @Override
  public URL getTCTokenURL() {
    return tCTokenURL;
  }

  /**
   * @return the value of the {@code authenticationCallback} attribute
   */
  @Override
  public AuthenticationCallback getAuthenticationCallback() {
    return authenticationCallback;
  }

  /**
   * @return the value of the {@code config} attribute
   */
  @Override
  public Config config() {
    return config;
  }

  /**
   * @return the value of the {@code cardProvider} attribute
   */
  @Override
  public CardProvider cardProvider() {
    return cardProvider;
  }

  /**
   * @return the value of the {@code callbackHandler} attribute
   */
  @Override
  public CallbackDispatcher callbackHandler() {
    return callbackHandler;
  }

  /**
   * @return the value of the {@code cardStatusCallback} attribute
   */
  @Override
  public CardStatusCallback cardStatusCallback() {
    return cardStatusCallback;
  }

  /**
   * @return the value of the {@code resultCallback} attribute
   */
  @Override
  public AuthenticationResultCallback resultCallback() {
    return resultCallback;
  }

  /**
   * @return the value of the {@code passwordCallback} attribute
   */
  @Override
  public PasswordCallback<CardAccessNumber> passwordCallback() {
    return passwordCallback;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CanAuthContext#getTCTokenURL() tCTokenURL} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for tCTokenURL
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCanAuthContext withTCTokenURL(URL value) {
    // The identity check runs before the null check. Because the field is never null, a null
    // argument can never match it, so null always reaches requireNonNull and throws
    // NullPointerException. Passing the current reference returns this and allocates nothing. All
    // the with* methods below follow this same pattern.
    if (this.tCTokenURL == value) return this;
    URL newValue = Objects.requireNonNull(value, "tCTokenURL");
    // Only the replaced attribute changes. The other seven references are shared with this
    // instance, not copied.
    return new ImmutableCanAuthContext(
        newValue,
        this.authenticationCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CanAuthContext#getAuthenticationCallback() authenticationCallback} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for authenticationCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCanAuthContext withAuthenticationCallback(AuthenticationCallback value) {
    if (this.authenticationCallback == value) return this;
    AuthenticationCallback newValue = Objects.requireNonNull(value, "authenticationCallback");
    return new ImmutableCanAuthContext(
        this.tCTokenURL,
        newValue,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CanAuthContext#config() config} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for config
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCanAuthContext withConfig(Config value) {
    if (this.config == value) return this;
    Config newValue = Objects.requireNonNull(value, "config");
    return new ImmutableCanAuthContext(
        this.tCTokenURL,
        this.authenticationCallback,
        newValue,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CanAuthContext#cardProvider() cardProvider} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cardProvider
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCanAuthContext withCardProvider(CardProvider value) {
    if (this.cardProvider == value) return this;
    CardProvider newValue = Objects.requireNonNull(value, "cardProvider");
    return new ImmutableCanAuthContext(
        this.tCTokenURL,
        this.authenticationCallback,
        this.config,
        newValue,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CanAuthContext#callbackHandler() callbackHandler} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for callbackHandler
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCanAuthContext withCallbackHandler(CallbackDispatcher value) {
    if (this.callbackHandler == value) return this;
    CallbackDispatcher newValue = Objects.requireNonNull(value, "callbackHandler");
    return new ImmutableCanAuthContext(
        this.tCTokenURL,
        this.authenticationCallback,
        this.config,
        this.cardProvider,
        newValue,
        this.cardStatusCallback,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CanAuthContext#cardStatusCallback() cardStatusCallback} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cardStatusCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCanAuthContext withCardStatusCallback(CardStatusCallback value) {
    if (this.cardStatusCallback == value) return this;
    CardStatusCallback newValue = Objects.requireNonNull(value, "cardStatusCallback");
    return new ImmutableCanAuthContext(
        this.tCTokenURL,
        this.authenticationCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        newValue,
        this.resultCallback,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CanAuthContext#resultCallback() resultCallback} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resultCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCanAuthContext withResultCallback(AuthenticationResultCallback value) {
    if (this.resultCallback == value) return this;
    AuthenticationResultCallback newValue = Objects.requireNonNull(value, "resultCallback");
    return new ImmutableCanAuthContext(
        this.tCTokenURL,
        this.authenticationCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        newValue,
        this.passwordCallback);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CanAuthContext#passwordCallback() passwordCallback} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for passwordCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCanAuthContext withPasswordCallback(PasswordCallback<CardAccessNumber> value) {
    if (this.passwordCallback == value) return this;
    PasswordCallback<CardAccessNumber> newValue = Objects.requireNonNull(value, "passwordCallback");
    return new ImmutableCanAuthContext(
        this.tCTokenURL,
        this.authenticationCallback,
        this.config,
        this.cardProvider,
        this.callbackHandler,
        this.cardStatusCallback,
        this.resultCallback,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableCanAuthContext} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // The identity shortcut is only an optimisation. Any other ImmutableCanAuthContext with equal
    // attributes is also equal.
    if (this == another) return true;
    // Only instances of this exact final class can be equal. Another CanAuthContext implementation
    // holding the same values is not equal.
    return another instanceof ImmutableCanAuthContext
        && equalTo((ImmutableCanAuthContext) another);
  }

  private boolean equalTo(ImmutableCanAuthContext another) {
    // Compares all eight attributes with their own equals. These must stay the same attributes, in
    // the same set, as in hashCode so the two stay consistent. Any attribute added to the class
    // has to be added in both places.
    return tCTokenURL.equals(another.tCTokenURL)
        && authenticationCallback.equals(another.authenticationCallback)
        && config.equals(another.config)
        && cardProvider.equals(another.cardProvider)
        && callbackHandler.equals(another.callbackHandler)
        && cardStatusCallback.equals(another.cardStatusCallback)
        && resultCallback.equals(another.resultCallback)
        && passwordCallback.equals(another.passwordCallback);
  }

  /**
   * Computes a hash code from attributes: {@code tCTokenURL}, {@code authenticationCallback}, {@code config}, {@code cardProvider}, {@code callbackHandler}, {@code cardStatusCallback}, {@code resultCallback}, {@code passwordCallback}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Starts from 5381. Each step below computes h = h * 33 + attributeHash, because (h << 5) + h
    // equals 33 * h. For example, the first step gives 5381 * 33 + urlHash = 177573 + urlHash. The
    // int arithmetic wraps silently on overflow. Changing the order of the steps changes the
    // resulting value.
    int h = 5381;
    h += (h << 5) + tCTokenURL.hashCode();
    h += (h << 5) + authenticationCallback.hashCode();
    h += (h << 5) + config.hashCode();
    h += (h << 5) + cardProvider.hashCode();
    h += (h << 5) + callbackHandler.hashCode();
    h += (h << 5) + cardStatusCallback.hashCode();
    h += (h << 5) + resultCallback.hashCode();
    h += (h << 5) + passwordCallback.hashCode();
    // Every attribute contributes. Two contexts that differ only in one callback therefore hash
    // differently unless that callback's own hashCode collides.
    return h;
  }

  /**
   * Prints the immutable value {@code CanAuthContext} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Each attribute is rendered through its own toString, so the output contains whatever those
    // objects print.
    return "CanAuthContext{"
        + "tCTokenURL=" + tCTokenURL
        + ", authenticationCallback=" + authenticationCallback
        + ", config=" + config
        + ", cardProvider=" + cardProvider
        + ", callbackHandler=" + callbackHandler
        + ", cardStatusCallback=" + cardStatusCallback
        + ", resultCallback=" + resultCallback
        + ", passwordCallback=" + passwordCallback
        + "}";
  }

  /**
   * Creates an immutable copy of a {@code CanAuthContext} value, or returns it as is if already immutable.
   */
  public static ImmutableCanAuthContext copyOf(CanAuthContext instance) {
    // An existing ImmutableCanAuthContext is returned as the same instance, not a new copy. A null
    // instance fails the instanceof test and then throws NullPointerException at the first getter
    // call.
    if (instance instanceof ImmutableCanAuthContext) {
      return (ImmutableCanAuthContext) instance;
    }
    // Goes through the strict builder. A getter returning null throws NullPointerException naming
    // that attribute. build() only succeeds once all eight values have been supplied.
    return ImmutableCanAuthContext.builder()
        .tCTokenURL(instance.getTCTokenURL())
        .authenticationCallback(instance.getAuthenticationCallback())
        .config(instance.config())
        .cardProvider(instance.cardProvider())
        .callbackHandler(instance.callbackHandler())
        .cardStatusCallback(instance.cardStatusCallback())
        .resultCallback(instance.resultCallback())
        .passwordCallback(instance.passwordCallback())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableCanAuthContext CanAuthContext}.
   * <pre>
   * ImmutableCanAuthContext.builder()
   *    .tCTokenURL(java.net.URL) // required {@link CanAuthContext#getTCTokenURL() tCTokenURL}
   *    .authenticationCallback(de.zalvenex.eid.core.api.callbacks.AuthenticationCallback) // required {@link CanAuthContext#getAuthenticationCallback() authenticationCallback}
   *    .config(de.zalvenex.eid.core.api.process.Config) // required {@link CanAuthContext#config() config}
   *    .cardProvider(de.zalvenex.eid.card.api.CardProvider) // required {@link CanAuthContext#cardProvider() cardProvider}
   *    .callbackHandler(de.zalvenex.eid.callback.CallbackDispatcher) // required {@link CanAuthContext#callbackHandler() callbackHandler}
   *    .cardStatusCallback(de.zalvenex.eid.core.api.callbacks.CardStatusCallback) // required {@link CanAuthContext#cardStatusCallback() cardStatusCallback}
   *    .resultCallback(de.zalvenex.eid.core.api.callbacks.AuthenticationResultCallback) // required {@link CanAuthContext#resultCallback() resultCallback}
   *    .passwordCallback(de.zalvenex.eid.core.api.callbacks.PasswordCallback) // required {@link CanAuthContext#passwordCallback() passwordCallback}
   *    .build();
   * </pre>
   * @return A new ImmutableCanAuthContext builder
   */
  public static ImmutableCanAuthContext.Builder builder() {
    // Each call returns a fresh builder with all eight attributes unset.
    return new ImmutableCanAuthContext.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableCanAuthContext ImmutableCanAuthContext}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit. A set bit in initBits means that attribute has not
     * been supplied yet. New attributes need the next free bit, and the starting mask must be
     * widened to include it.
     */
    private static final long INIT_BIT_T_C_TOKEN_U_R_L = 0x1L;
    private static final long INIT_BIT_AUTHENTICATION_CALLBACK = 0x2L;
    private static final long INIT_BIT_CONFIG = 0x4L;
    private static final long INIT_BIT_CARD_PROVIDER = 0x8L;
    private static final long INIT_BIT_CALLBACK_HANDLER = 0x10L;
    private static final long INIT_BIT_CARD_STATUS_CALLBACK = 0x20L;
    private static final long INIT_BIT_RESULT_CALLBACK = 0x40L;
    private static final long INIT_BIT_PASSWORD_CALLBACK = 0x80L;
    /**
     * 0xff has all eight attribute bits set, meaning nothing has been supplied yet.
     */
    private long initBits = 0xffL;

    private URL tCTokenURL;
    private AuthenticationCallback authenticationCallback;
    private Config config;
    private CardProvider cardProvider;
    private CallbackDispatcher callbackHandler;
    private CardStatusCallback cardStatusCallback;
    private AuthenticationResultCallback resultCallback;
    private PasswordCallback<CardAccessNumber> passwordCallback;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link CanAuthContext#getTCTokenURL() tCTokenURL} attribute.
     * @param tCTokenURL The value for tCTokenURL 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder tCTokenURL(URL tCTokenURL) {
      // The builder is strict: supplying the same attribute twice throws IllegalStateException,
      // even if the value is identical. This check runs before the null check, so a second call
      // fails as already set even when it passes null.
      checkNotIsSet(tCTokenURLIsSet(), "tCTokenURL");
      // A null argument throws NullPointerException here, before the bit is cleared. The attribute
      // therefore stays unset and can still be supplied later.
      this.tCTokenURL = Objects.requireNonNull(tCTokenURL, "tCTokenURL");
      // Clears only this attribute's bit. For example, 0xff & ~0x1 = 0xfe, leaving the other seven
      // attributes marked as missing.
      initBits &= ~INIT_BIT_T_C_TOKEN_U_R_L;
      return this;
    }

    /**
     * Initializes the value for the {@link CanAuthContext#getAuthenticationCallback() authenticationCallback} attribute.
     * @param authenticationCallback The value for authenticationCallback 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder authenticationCallback(AuthenticationCallback authenticationCallback) {
      checkNotIsSet(authenticationCallbackIsSet(), "authenticationCallback");
      this.authenticationCallback = Objects.requireNonNull(authenticationCallback, "authenticationCallback");
      initBits &= ~INIT_BIT_AUTHENTICATION_CALLBACK;
      return this;
    }

    /**
     * Initializes the value for the {@link CanAuthContext#config() config} attribute.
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
     * Initializes the value for the {@link CanAuthContext#cardProvider() cardProvider} attribute.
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
     * Initializes the value for the {@link CanAuthContext#callbackHandler() callbackHandler} attribute.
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
     * Initializes the value for the {@link CanAuthContext#cardStatusCallback() cardStatusCallback} attribute.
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
     * Initializes the value for the {@link CanAuthContext#resultCallback() resultCallback} attribute.
     * @param resultCallback The value for resultCallback 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder resultCallback(AuthenticationResultCallback resultCallback) {
      checkNotIsSet(resultCallbackIsSet(), "resultCallback");
      this.resultCallback = Objects.requireNonNull(resultCallback, "resultCallback");
      initBits &= ~INIT_BIT_RESULT_CALLBACK;
      return this;
    }

    /**
     * Initializes the value for the {@link CanAuthContext#passwordCallback() passwordCallback} attribute.
     * @param passwordCallback The value for passwordCallback 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder passwordCallback(PasswordCallback<CardAccessNumber> passwordCallback) {
      checkNotIsSet(passwordCallbackIsSet(), "passwordCallback");
      this.passwordCallback = Objects.requireNonNull(passwordCallback, "passwordCallback");
      initBits &= ~INIT_BIT_PASSWORD_CALLBACK;
      return this;
    }

    /**
     * Builds a new {@link ImmutableCanAuthContext ImmutableCanAuthContext}.
     * @return An immutable instance of CanAuthContext
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableCanAuthContext build() {
      // Must run before construction, because the constructor does not validate anything and would
      // otherwise accept the null defaults of unset fields.
      checkRequiredAttributes();
      return new ImmutableCanAuthContext(
          tCTokenURL,
          authenticationCallback,
          config,
          cardProvider,
          callbackHandler,
          cardStatusCallback,
          resultCallback,
          passwordCallback);
    }

    private boolean tCTokenURLIsSet() {
      // A cleared bit means the attribute was supplied. This is the inverse of the bit meaning in
      // initBits.
      return (initBits & INIT_BIT_T_C_TOKEN_U_R_L) == 0;
    }

    private boolean authenticationCallbackIsSet() {
      return (initBits & INIT_BIT_AUTHENTICATION_CALLBACK) == 0;
    }

    private boolean configIsSet() {
      return (initBits & INIT_BIT_CONFIG) == 0;
    }

    private boolean cardProviderIsSet() {
      return (initBits & INIT_BIT_CARD_PROVIDER) == 0;
    }

    private boolean callbackHandlerIsSet() {
      return (initBits & INIT_BIT_CALLBACK_HANDLER) == 0;
    }

    private boolean cardStatusCallbackIsSet() {
      return (initBits & INIT_BIT_CARD_STATUS_CALLBACK) == 0;
    }

    private boolean resultCallbackIsSet() {
      return (initBits & INIT_BIT_RESULT_CALLBACK) == 0;
    }

    private boolean passwordCallbackIsSet() {
      return (initBits & INIT_BIT_PASSWORD_CALLBACK) == 0;
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      // Uses IllegalStateException, not IllegalArgumentException, because the fault is calling the
      // setter twice rather than the value passed.
      if (isSet) throw new IllegalStateException("Builder of CanAuthContext is strict, attribute is already set: ".concat(name));
    }

    private void checkRequiredAttributes() {
      // initBits reaches 0 only after all eight setters have each succeeded once. For example,
      // with only config and cardProvider supplied, initBits is 0xf3 and building fails.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Builds the message only on failure, so successful builds never allocate the list.
     */
    private String formatRequiredAttributesMessage() {
      // Missing attributes are listed in declaration order. For the 0xf3 case, the list contains
      // the six attributes other than config and cardProvider.
      List<String> attributes = new ArrayList<>();
      if (!tCTokenURLIsSet()) attributes.add("tCTokenURL");
      if (!authenticationCallbackIsSet()) attributes.add("authenticationCallback");
      if (!configIsSet()) attributes.add("config");
      if (!cardProviderIsSet()) attributes.add("cardProvider");
      if (!callbackHandlerIsSet()) attributes.add("callbackHandler");
      if (!cardStatusCallbackIsSet()) attributes.add("cardStatusCallback");
      if (!resultCallbackIsSet()) attributes.add("resultCallback");
      if (!passwordCallbackIsSet()) attributes.add("passwordCallback");
      // The list is rendered with List.toString, as comma-separated names inside square brackets.
      return "Cannot build CanAuthContext, some of required attributes are not set " + attributes;
    }
  }
}
