/*
 * Holds seven values as final fields and returns them through the UnblockPinContext accessors: an
 * unblock callback, a config, a card provider, a callback dispatcher, and card-status, result and
 * PIN-unblocking-key password callbacks. The constructor is private, so instances come only from
 * the nested Builder, from copyOf, or from a with-method on an existing instance. The Builder
 * setters and every with-method reject null, so every field of a built instance is non-null. That
 * is why equals, hashCode and toString call methods on the fields without null checks. A change
 * produces a new instance, and the existing one keeps its values.
 */
package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.callback.CallbackDispatcher;
import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.core.api.callbacks.CardStatusCallback;
import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.callbacks.ResultCallback;
import de.zalvenex.eid.core.api.callbacks.UnblockCallback;
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ImmutableUnblockPinContext implements UnblockPinContext {
    /**
     * All seven fields are final and set once in the constructor, so a shared instance cannot
     * change under another caller.
     */
    private final UnblockCallback unblockCallback;
    private final Config config;
    private final CardProvider cardProvider;
    private final CallbackDispatcher callbackHandler;
    private final CardStatusCallback cardStatusCallback;
    private final ResultCallback resultCallback;
    private final PasswordCallback<PinUnblockingKey> passwordCallback;

    /**
     * Performs no validation of its own: its only callers are build(), after every required bit is
     * cleared, and the with-methods, after requireNonNull, so null never reaches here.
     */
    private ImmutableUnblockPinContext(UnblockCallback unblockCallback, Config config, CardProvider cardProvider,
            CallbackDispatcher callbackHandler, CardStatusCallback cardStatusCallback, ResultCallback resultCallback,
            PasswordCallback<PinUnblockingKey> passwordCallback) {
        this.unblockCallback = unblockCallback;
        this.config = config;
        this.cardProvider = cardProvider;
        this.callbackHandler = callbackHandler;
        this.cardStatusCallback = cardStatusCallback;
        this.resultCallback = resultCallback;
        this.passwordCallback = passwordCallback;
    }

    @Override
    public UnblockCallback unblockCallback() {
        return this.unblockCallback;
    }

    @Override
    public Config config() {
        return this.config;
    }

    @Override
    public CardProvider cardProvider() {
        return this.cardProvider;
    }

    @Override
    public CallbackDispatcher callbackHandler() {
        return this.callbackHandler;
    }

    @Override
    public CardStatusCallback cardStatusCallback() {
        return this.cardStatusCallback;
    }

    @Override
    public ResultCallback resultCallback() {
        return this.resultCallback;
    }

    @Override
    public PasswordCallback<PinUnblockingKey> passwordCallback() {
        return this.passwordCallback;
    }

    /**
     * The reference comparison comes before the null check, so passing the current value returns
     * this without allocating. Because the field is never null, a null argument cannot match and
     * falls through to requireNonNull, which throws NullPointerException. Any other value yields a
     * copy in which only this field differs.
     */
    public final ImmutableUnblockPinContext withUnblockCallback(UnblockCallback value) {
        if (this.unblockCallback == value)
            return this;
        UnblockCallback newValue = Objects.requireNonNull(value, "unblockCallback");
        return new ImmutableUnblockPinContext(newValue, this.config, this.cardProvider, this.callbackHandler,
                this.cardStatusCallback, this.resultCallback, this.passwordCallback);
    }

    /**
     * Follows the same pattern as withUnblockCallback: same reference returns this, null throws,
     * anything else copies with config replaced.
     */
    public final ImmutableUnblockPinContext withConfig(Config value) {
        if (this.config == value)
            return this;
        Config newValue = Objects.requireNonNull(value, "config");
        return new ImmutableUnblockPinContext(this.unblockCallback, newValue, this.cardProvider, this.callbackHandler,
                this.cardStatusCallback, this.resultCallback, this.passwordCallback);
    }

    public final ImmutableUnblockPinContext withCardProvider(CardProvider value) {
        if (this.cardProvider == value)
            return this;
        CardProvider newValue = Objects.requireNonNull(value, "cardProvider");
        return new ImmutableUnblockPinContext(this.unblockCallback, this.config, newValue, this.callbackHandler,
                this.cardStatusCallback, this.resultCallback, this.passwordCallback);
    }

    public final ImmutableUnblockPinContext withCallbackHandler(CallbackDispatcher value) {
        if (this.callbackHandler == value)
            return this;
        CallbackDispatcher newValue = Objects.requireNonNull(value, "callbackHandler");
        return new ImmutableUnblockPinContext(this.unblockCallback, this.config, this.cardProvider, newValue,
                this.cardStatusCallback, this.resultCallback, this.passwordCallback);
    }

    public final ImmutableUnblockPinContext withCardStatusCallback(CardStatusCallback value) {
        if (this.cardStatusCallback == value)
            return this;
        CardStatusCallback newValue = Objects.requireNonNull(value, "cardStatusCallback");
        return new ImmutableUnblockPinContext(this.unblockCallback, this.config, this.cardProvider, this.callbackHandler,
                newValue, this.resultCallback, this.passwordCallback);
    }

    public final ImmutableUnblockPinContext withResultCallback(ResultCallback value) {
        if (this.resultCallback == value)
            return this;
        ResultCallback newValue = Objects.requireNonNull(value, "resultCallback");
        return new ImmutableUnblockPinContext(this.unblockCallback, this.config, this.cardProvider, this.callbackHandler,
                this.cardStatusCallback, newValue, this.passwordCallback);
    }

    /**
     * Also the same pattern, replacing only the password callback and keeping the other six
     * references.
     */
    public final ImmutableUnblockPinContext withPasswordCallback(PasswordCallback<PinUnblockingKey> value) {
        if (this.passwordCallback == value)
            return this;
        PasswordCallback<PinUnblockingKey> newValue = Objects.requireNonNull(value, "passwordCallback");
        return new ImmutableUnblockPinContext(this.unblockCallback, this.config, this.cardProvider, this.callbackHandler,
                this.cardStatusCallback, this.resultCallback, newValue);
    }

    /**
     * Two instances are equal only when both are ImmutableUnblockPinContext and all seven fields
     * are equal by their own equals. Another UnblockPinContext implementation with identical
     * values is therefore not equal.
     */
    @Override
    public boolean equals(Object another) {
        if (this == another)
            return true;
        return another instanceof ImmutableUnblockPinContext && equalTo((ImmutableUnblockPinContext) another);
    }

    /**
     * Calls equals on this side's fields without null guards, which relies on every field being
     * non-null. The && chain stops at the first field that differs.
     */
    private boolean equalTo(ImmutableUnblockPinContext another) {
        return unblockCallback.equals(another.unblockCallback) && config.equals(another.config)
                && cardProvider.equals(another.cardProvider) && callbackHandler.equals(another.callbackHandler)
                && cardStatusCallback.equals(another.cardStatusCallback)
                && resultCallback.equals(another.resultCallback) && passwordCallback.equals(another.passwordCallback);
    }

    /**
     * Uses the same seven fields as equalTo, so equal instances produce equal hash codes.
     */
    @Override
    public int hashCode() {
        int h = 5381;
        // Each step computes h = h * 33 + fieldHash, because h + (h << 5) equals 33h. For the
        // first field this gives 5381 * 33 = 177573 plus its hash. Later steps can overflow int
        // and wrap, which is harmless for a hash code.
        h += (h << 5) + unblockCallback.hashCode();
        h += (h << 5) + config.hashCode();
        h += (h << 5) + cardProvider.hashCode();
        h += (h << 5) + callbackHandler.hashCode();
        h += (h << 5) + cardStatusCallback.hashCode();
        h += (h << 5) + resultCallback.hashCode();
        h += (h << 5) + passwordCallback.hashCode();
        return h;
    }

    /**
     * Produces text that depends on each field's own toString, for example
     * "UnblockPinContext{unblockCallback=..., config=..., ...}".
     */
    @Override
    public String toString() {
        return "UnblockPinContext{" + "unblockCallback=" + unblockCallback + ", config=" + config + ", cardProvider="
                + cardProvider + ", callbackHandler=" + callbackHandler + ", cardStatusCallback=" + cardStatusCallback
                + ", resultCallback=" + resultCallback + ", passwordCallback=" + passwordCallback + "}";
    }

    /**
     * An instance that is already immutable is returned as is rather than copied. Any other
     * implementation is copied through the Builder. An accessor returning null therefore makes
     * requireNonNull throw NullPointerException. No attribute is set twice here, so the
     * strict-builder error cannot occur.
     */
    public static ImmutableUnblockPinContext copyOf(UnblockPinContext instance) {
        if (instance instanceof ImmutableUnblockPinContext) {
            return (ImmutableUnblockPinContext) instance;
        }
        return ImmutableUnblockPinContext.builder().unblockCallback(instance.unblockCallback())
                .config(instance.config()).cardProvider(instance.cardProvider())
                .callbackHandler(instance.callbackHandler()).cardStatusCallback(instance.cardStatusCallback())
                .resultCallback(instance.resultCallback()).passwordCallback(instance.passwordCallback()).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the seven values one at a time and then builds. The Builder is strict: each
     * attribute may be set only once, and build refuses to run until all seven are set. One
     * Builder is not guarded for use across threads.
     */
    public static final class Builder {
        /**
         * Each attribute has its own bit in initBits. The seven masks cover bits 0x1 through 0x40.
         */
        private static final long INIT_BIT_UNBLOCK_CALLBACK = 0x1L;
        private static final long INIT_BIT_CONFIG = 0x2L;
        private static final long INIT_BIT_CARD_PROVIDER = 0x4L;
        private static final long INIT_BIT_CALLBACK_HANDLER = 0x8L;
        private static final long INIT_BIT_CARD_STATUS_CALLBACK = 0x10L;
        private static final long INIT_BIT_RESULT_CALLBACK = 0x20L;
        private static final long INIT_BIT_PASSWORD_CALLBACK = 0x40L;
        /**
         * Starts with all seven bits set (0x7f) and clears one bit per attribute assigned. After
         * only config is set, the value is 0x7f & ~0x2 = 0x7d, so build still fails.
         */
        private long initBits = 0x7fL;

        private UnblockCallback unblockCallback;
        private Config config;
        private CardProvider cardProvider;
        private CallbackDispatcher callbackHandler;
        private CardStatusCallback cardStatusCallback;
        private ResultCallback resultCallback;
        private PasswordCallback<PinUnblockingKey> passwordCallback;

        private Builder() {
        }

        public final Builder unblockCallback(UnblockCallback unblockCallback) {
            // Checks for a second assignment before the null check. A repeated call throws
            // IllegalStateException even when the new value is the same.
            checkNotIsSet(unblockCallbackIsSet(), "unblockCallback");
            this.unblockCallback = Objects.requireNonNull(unblockCallback, "unblockCallback");
            // The bit is cleared only after requireNonNull succeeds. If a null argument is
            // rejected, the attribute stays unset and can still be supplied later.
            initBits &= ~INIT_BIT_UNBLOCK_CALLBACK;
            return this;
        }

        public final Builder config(Config config) {
            checkNotIsSet(configIsSet(), "config");
            this.config = Objects.requireNonNull(config, "config");
            initBits &= ~INIT_BIT_CONFIG;
            return this;
        }

        public final Builder cardProvider(CardProvider cardProvider) {
            checkNotIsSet(cardProviderIsSet(), "cardProvider");
            this.cardProvider = Objects.requireNonNull(cardProvider, "cardProvider");
            initBits &= ~INIT_BIT_CARD_PROVIDER;
            return this;
        }

        public final Builder callbackHandler(CallbackDispatcher callbackHandler) {
            checkNotIsSet(callbackHandlerIsSet(), "callbackHandler");
            this.callbackHandler = Objects.requireNonNull(callbackHandler, "callbackHandler");
            initBits &= ~INIT_BIT_CALLBACK_HANDLER;
            return this;
        }

        public final Builder cardStatusCallback(CardStatusCallback cardStatusCallback) {
            checkNotIsSet(cardStatusCallbackIsSet(), "cardStatusCallback");
            this.cardStatusCallback = Objects.requireNonNull(cardStatusCallback, "cardStatusCallback");
            initBits &= ~INIT_BIT_CARD_STATUS_CALLBACK;
            return this;
        }

        public final Builder resultCallback(ResultCallback resultCallback) {
            checkNotIsSet(resultCallbackIsSet(), "resultCallback");
            this.resultCallback = Objects.requireNonNull(resultCallback, "resultCallback");
            initBits &= ~INIT_BIT_RESULT_CALLBACK;
            return this;
        }

        public final Builder passwordCallback(PasswordCallback<PinUnblockingKey> passwordCallback) {
            checkNotIsSet(passwordCallbackIsSet(), "passwordCallback");
            this.passwordCallback = Objects.requireNonNull(passwordCallback, "passwordCallback");
            initBits &= ~INIT_BIT_PASSWORD_CALLBACK;
            return this;
        }

        /**
         * Either throws because some bit is still set or passes the non-null values straight to
         * the private constructor. Calling build again on the same Builder creates another
         * instance with the same references.
         */
        public ImmutableUnblockPinContext build() {
            checkRequiredAttributes();
            return new ImmutableUnblockPinContext(unblockCallback, config, cardProvider, callbackHandler,
                    cardStatusCallback, resultCallback, passwordCallback);
        }

        /**
         * Throws IllegalStateException naming the attribute, so two assignments of one attribute
         * fail at the second call rather than silently overwriting the first.
         */
        private static void checkNotIsSet(boolean isSet, String name) {
            if (isSet)
                throw new IllegalStateException(
                        "Builder of UnblockPinContext is strict, attribute is already set: " + name);
        }

        /**
         * A value of zero in initBits means every setter completed, so every field holds a
         * non-null reference.
         */
        private void checkRequiredAttributes() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
        }

        /**
         * Collects the names of unset attributes in declaration order, so the message lists every
         * missing attribute at once and not only the first.
         */
        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if (!unblockCallbackIsSet()) {
                attributes.add("unblockCallback");
            }
            if (!configIsSet()) {
                attributes.add("config");
            }
            if (!cardProviderIsSet()) {
                attributes.add("cardProvider");
            }
            if (!callbackHandlerIsSet()) {
                attributes.add("callbackHandler");
            }
            if (!cardStatusCallbackIsSet()) {
                attributes.add("cardStatusCallback");
            }
            if (!resultCallbackIsSet()) {
                attributes.add("resultCallback");
            }
            if (!passwordCallbackIsSet()) {
                attributes.add("passwordCallback");
            }
            // For example, a Builder with only config set reports [unblockCallback, cardProvider,
            // callbackHandler, cardStatusCallback, resultCallback, passwordCallback].
            return "Cannot build UnblockPinContext, some of required attributes are not set " + attributes;
        }

        /**
         * Each IsSet helper reads its attribute's bit, and a cleared bit means that attribute has
         * been assigned.
         */
        private boolean unblockCallbackIsSet() {
            return (initBits & INIT_BIT_UNBLOCK_CALLBACK) == 0;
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
