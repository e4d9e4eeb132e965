package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.callback.CallbackDispatcher;
import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback;
import de.zalvenex.eid.core.api.callbacks.AuthenticationResultCallback;
import de.zalvenex.eid.core.api.callbacks.CardStatusCallback;
import de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback;
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable value holding everything a PIN-based authentication run needs. All eight attributes
 * are never null, because the only ways to create an instance are the builder and the
 * with-methods, and both reject null. equals, hashCode and toString depend on this.
 */
public final class ImmutablePinAuthContext implements PinAuthContext {

  private final URL tCTokenURL;
  private final AuthenticationCallback authenticationCallback;
  private final Config config;
  private final CardProvider cardProvider;
  private final CallbackDispatcher callbackHandler;
  private final CardStatusCallback cardStatusCallback;
  private final AuthenticationResultCallback resultCallback;
  private final ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback;

  /**
   * Does no null or completeness checks of its own. Every caller has already validated the
   * arguments, so any new creation path must enforce non-null itself.
   */
  private ImmutablePinAuthContext(
      URL tCTokenURL,
      AuthenticationCallback authenticationCallback,
      Config config,
      CardProvider cardProvider,
      CallbackDispatcher callbackHandler,
      CardStatusCallback cardStatusCallback,
      AuthenticationResultCallback resultCallback,
      ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback) {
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
   * @return The value of the {@code tCTokenURL} attribute
   */
  @Override
  public URL getTCTokenURL() {
    return tCTokenURL;
  }

  /**
   * @return The value of the {@code authenticationCallback} attribute
   */
  @Override
  public AuthenticationCallback getAuthenticationCallback() {
    return authenticationCallback;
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
  public AuthenticationResultCallback resultCallback() {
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
   * Copy the current immutable object by setting a value for the {@link PinAuthContext#getTCTokenURL() tCTokenURL} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for tCTokenURL
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePinAuthContext withTCTokenURL(URL value) {
    // The identity check runs before the null check. A stored field is never null, so a null
    // argument never matches here and always reaches requireNonNull. Passing the instance already
    // held returns this and allocates nothing.
    if (this.tCTokenURL == value) return this;
    // Throws NullPointerException naming the attribute. The current object is not modified either
    // way.
    URL newValue = Objects.requireNonNull(value, "tCTokenURL");
    return new ImmutablePinAuthContext(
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
   * Copy the current immutable object by setting a value for the {@link PinAuthContext#getAuthenticationCallback() authenticationCallback} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for authenticationCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePinAuthContext withAuthenticationCallback(AuthenticationCallback value) {
    // Same pattern as withTCTokenURL: identity short-cut first, then the null check, then a copy
    // with only this attribute replaced.
    if (this.authenticationCallback == value) return this;
    AuthenticationCallback newValue = Objects.requireNonNull(value, "authenticationCallback");
    return new ImmutablePinAuthContext(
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
   * Copy the current immutable object by setting a value for the {@link PinAuthContext#config() config} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for config
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePinAuthContext withConfig(Config value) {
    if (this.config == value) return this;
    Config newValue = Objects.requireNonNull(value, "config");
    return new ImmutablePinAuthContext(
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
   * Copy the current immutable object by setting a value for the {@link PinAuthContext#cardProvider() cardProvider} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cardProvider
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePinAuthContext withCardProvider(CardProvider value) {
    if (this.cardProvider == value) return this;
    CardProvider newValue = Objects.requireNonNull(value, "cardProvider");
    return new ImmutablePinAuthContext(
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
   * Copy the current immutable object by setting a value for the {@link PinAuthContext#callbackHandler() callbackHandler} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for callbackHandler
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePinAuthContext withCallbackHandler(CallbackDispatcher value) {
    if (this.callbackHandler == value) return this;
    CallbackDispatcher newValue = Objects.requireNonNull(value, "callbackHandler");
    return new ImmutablePinAuthContext(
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
   * Copy the current immutable object by setting a value for the {@link PinAuthContext#cardStatusCallback() cardStatusCallback} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cardStatusCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePinAuthContext withCardStatusCallback(CardStatusCallback value) {
    if (this.cardStatusCallback == value) return this;
    CardStatusCallback newValue = Objects.requireNonNull(value, "cardStatusCallback");
    return new ImmutablePinAuthContext(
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
   * Copy the current immutable object by setting a value for the {@link PinAuthContext#resultCallback() resultCallback} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resultCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePinAuthContext withResultCallback(AuthenticationResultCallback value) {
    if (this.resultCallback == value) return this;
    AuthenticationResultCallback newValue = Objects.requireNonNull(value, "resultCallback");
    return new ImmutablePinAuthContext(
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
   * Copy the current immutable object by setting a value for the {@link PinAuthContext#passwordCallback() passwordCallback} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for passwordCallback
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePinAuthContext withPasswordCallback(ExtendedPasswordCallback<PersonalIdentificationNumber> value) {
    if (this.passwordCallback == value) return this;
    ExtendedPasswordCallback<PersonalIdentificationNumber> newValue = Objects.requireNonNull(value, "passwordCallback");
    return new ImmutablePinAuthContext(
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
   * This instance is equal to all instances of {@code ImmutablePinAuthContext} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // Only ImmutablePinAuthContext instances can compare equal. Another PinAuthContext
    // implementation holding the same attribute values is not equal to this one.
    if (this == another) return true;
    return another instanceof ImmutablePinAuthContext
        && equalTo((ImmutablePinAuthContext) another);
  }

  private boolean equalTo(ImmutablePinAuthContext another) {
    // Compares each attribute with its own equals, without null guards, since fields are never
    // null. Callback objects that do not override equals are compared by identity, so two contexts
    // are equal only if they share the same callback instances.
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
    // Each step computes h = h * 33 + attributeHash, because h + (h << 5) equals 33 * h. Overflow
    // wraps silently as int arithmetic. Example: after the first attribute, h = 5381 * 33 +
    // tCTokenURL.hashCode() = 177573 + tCTokenURL.hashCode().
    int h = 5381;
    // The order of these lines determines the resulting value. Reordering stays consistent with
    // equals but changes every hash code produced.
    h += (h << 5) + tCTokenURL.hashCode();
    h += (h << 5) + authenticationCallback.hashCode();
    h += (h << 5) + config.hashCode();
    h += (h << 5) + cardProvider.hashCode();
    h += (h << 5) + callbackHandler.hashCode();
    h += (h << 5) + cardStatusCallback.hashCode();
    h += (h << 5) + resultCallback.hashCode();
    h += (h << 5) + passwordCallback.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PinAuthContext} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "PinAuthContext{"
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
   * Creates an immutable copy of a {@link PinAuthContext} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PinAuthContext instance
   */
  public static ImmutablePinAuthContext copyOf(PinAuthContext instance) {
    // An instance that is already immutable is returned as it is, not copied. The caller may
    // receive the very object passed in.
    if (instance instanceof ImmutablePinAuthContext) {
      return (ImmutablePinAuthContext) instance;
    }
    // Reads each accessor once and passes it through the strict builder. If any accessor returns
    // null, this throws NullPointerException naming that attribute, and no partial copy is
    // produced.
    return ImmutablePinAuthContext.builder()
        .tCTokenURL(instance.getTCTokenURL())
        .authenticationCallback(instance.getAuthenticationCallback())
        .config(instance.config())
        .cardProvider(instance.cardProvider())
        .callbackHandler(instance.callbackHandler())
        .cardStatusCallback(instance.cardStatusCallback())
        .resultCallback(instance.resultCallback())
        .passwordCallback((ExtendedPasswordCallback<PersonalIdentificationNumber>) instance.passwordCallback())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePinAuthContext ImmutablePinAuthContext}.
   * <pre>
   * ImmutablePinAuthContext.builder()
   *    .tCTokenURL(java.net.URL) // required {@link PinAuthContext#getTCTokenURL() tCTokenURL}
   *    .authenticationCallback(de.zalvenex.eid.core.api.callbacks.AuthenticationCallback) // required {@link PinAuthContext#getAuthenticationCallback() authenticationCallback}
   *    .config(Config) // required {@link PinAuthContext#config() config}
   *    .cardProvider(de.zalvenex.eid.card.api.CardProvider) // required {@link PinAuthContext#cardProvider() cardProvider}
   *    .callbackHandler(de.zalvenex.eid.callback.CallbackDispatcher) // required {@link PinAuthContext#callbackHandler() callbackHandler}
   *    .cardStatusCallback(de.zalvenex.eid.core.api.callbacks.CardStatusCallback) // required {@link PinAuthContext#cardStatusCallback() cardStatusCallback}
   *    .resultCallback(de.zalvenex.eid.core.api.callbacks.AuthenticationResultCallback) // required {@link PinAuthContext#resultCallback() resultCallback}
   *    .passwordCallback(de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback&lt;de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber&gt;) // required {@link PinAuthContext#passwordCallback() passwordCallback}
   *    .build();
   * </pre>
   * @return A new ImmutablePinAuthContext builder
   */
  public static ImmutablePinAuthContext.Builder builder() {
    return new ImmutablePinAuthContext.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePinAuthContext ImmutablePinAuthContext}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * One bit per required attribute. A new attribute needs the next free bit (0x100), and
     * initBits must be widened to include it.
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
     * All eight bits start set, meaning nothing has been initialised. Each setter clears its bit,
     * and build requires the value to be zero. Example: after tCTokenURL and config are set,
     * initBits is 0xff & ~0x1 & ~0x4 = 0xfa.
     */
    private long initBits = 0xffL;

    private URL tCTokenURL;
    private AuthenticationCallback authenticationCallback;
    private Config config;
    private CardProvider cardProvider;
    private CallbackDispatcher callbackHandler;
    private CardStatusCallback cardStatusCallback;
    private AuthenticationResultCallback resultCallback;
    private ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link PinAuthContext#getTCTokenURL() tCTokenURL} attribute.
     * @param tCTokenURL The value for tCTokenURL 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder tCTokenURL(URL tCTokenURL) {
      // Each attribute may be set only once. A second call throws IllegalStateException, even when
      // it passes the same value.
      checkNotIsSet(tCTokenURLIsSet(), "tCTokenURL");
      // The null check comes before the bit is cleared. A rejected null therefore leaves the
      // attribute unset, and the setter can still be called again with a valid value.
      this.tCTokenURL = Objects.requireNonNull(tCTokenURL, "tCTokenURL");
      initBits &= ~INIT_BIT_T_C_TOKEN_U_R_L;
      return this;
    }

    /**
     * Initializes the value for the {@link PinAuthContext#getAuthenticationCallback() authenticationCallback} attribute.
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
     * Initializes the value for the {@link PinAuthContext#config() config} attribute.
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
     * Initializes the value for the {@link PinAuthContext#cardProvider() cardProvider} attribute.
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
     * Initializes the value for the {@link PinAuthContext#callbackHandler() callbackHandler} attribute.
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
     * Initializes the value for the {@link PinAuthContext#cardStatusCallback() cardStatusCallback} attribute.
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
     * Initializes the value for the {@link PinAuthContext#resultCallback() resultCallback} attribute.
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
     * Initializes the value for the {@link PinAuthContext#passwordCallback() passwordCallback} attribute.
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
     * Builds a new {@link ImmutablePinAuthContext ImmutablePinAuthContext}.
     * @return An immutable instance of PinAuthContext
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutablePinAuthContext build() {
      // Throws before constructing anything if any bit is still set. build does not reset the
      // builder: calling it again returns another equal instance, but the setters stay locked.
      checkRequiredAttributes();
      return new ImmutablePinAuthContext(
          tCTokenURL,
          authenticationCallback,
          config,
          cardProvider,
          callbackHandler,
          cardStatusCallback,
          resultCallback,
          passwordCallback);
    }

    private static void checkNotIsSet(boolean isSet, String name) {
      // String.concat is used on a literal receiver with a name that is always a non-null constant
      // at the call sites.
      if (isSet) throw new IllegalStateException("Builder of PinAuthContext is strict, attribute is already set: ".concat(name));
    }

    private void checkRequiredAttributes() {
      // Only the zero test decides success. The message text is assembled solely on the failure
      // path, so a successful build creates no list.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      // Missing attributes are listed in declaration order. With only config and passwordCallback
      // unset, the message ends with "[config, passwordCallback]".
      List<String> attributes = new ArrayList<>();
      if (!tCTokenURLIsSet()) attributes.add("tCTokenURL");
      if (!authenticationCallbackIsSet()) attributes.add("authenticationCallback");
      if (!configIsSet()) attributes.add("config");
      if (!cardProviderIsSet()) attributes.add("cardProvider");
      if (!callbackHandlerIsSet()) attributes.add("callbackHandler");
      if (!cardStatusCallbackIsSet()) attributes.add("cardStatusCallback");
      if (!resultCallbackIsSet()) attributes.add("resultCallback");
      if (!passwordCallbackIsSet()) attributes.add("passwordCallback");
      return "Cannot build PinAuthContext, some of required attributes are not set " + attributes;
    }

    private boolean tCTokenURLIsSet() {
      // A cleared bit means the attribute has been set. This inverted sense must be kept in all
      // eight IsSet helpers and in the setters.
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
  }
}
