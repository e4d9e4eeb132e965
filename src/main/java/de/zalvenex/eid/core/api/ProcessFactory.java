/*
 * Hands out fresh builders for the five core processes: PIN and CAN authentication, PIN and
 * transport PIN change, and PIN unblocking. Each builder collects the shared settings through the
 * generic setters of BaseBuilder and adds its own callbacks. build() copies everything into an
 * immutable context and gives it to CoreProcessImpl with a lambda that creates the concrete
 * process from a process context, so the process object exists only once CoreProcessImpl calls
 * that lambda. The builders keep their values after build(), so a further build() yields a
 * separate process from the current settings.
 */
package de.zalvenex.eid.core.api;

import de.zalvenex.eid.callback.CallbackDispatcher;
import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.core.CanAuthProcess;
import de.zalvenex.eid.core.ChangePasswordProcess;
import de.zalvenex.eid.core.CoreProcessImpl;
import de.zalvenex.eid.core.PinAuthProcess;
import de.zalvenex.eid.core.UnblockPinProcess;
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback;
import de.zalvenex.eid.core.api.callbacks.AuthenticationResultCallback;
import de.zalvenex.eid.core.api.callbacks.CardStatusCallback;
import de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback;
import de.zalvenex.eid.core.api.callbacks.NewPinCallback;
import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.callbacks.ResultCallback;
import de.zalvenex.eid.core.api.callbacks.UnblockCallback;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber;
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey;
import de.zalvenex.eid.core.api.passwords.TransportPIN;
import de.zalvenex.eid.core.api.process.Config;
import de.zalvenex.eid.core.api.process.CoreProcess;
import de.zalvenex.eid.core.api.process.ImmutableCanAuthContext;
import de.zalvenex.eid.core.api.process.ImmutableChangePinContext;
import de.zalvenex.eid.core.api.process.ImmutableChangeTransportPinContext;
import de.zalvenex.eid.core.api.process.ImmutablePinAuthContext;
import de.zalvenex.eid.core.api.process.ImmutableUnblockPinContext;

import java.net.URL;

/**
 * Builders for the five processes of the core. Each builder collects the context of its process;
 * build() creates the process, which runs once started.
 */
public final class ProcessFactory {

    ProcessFactory() {
    }

    /**
     * Every call returns a new builder, so settings made for one process never reach another.
     */
    public PinAuthenticationBuilder pinAuthentication() {
        return new PinAuthenticationBuilder();
    }

    public CanAuthenticationBuilder canAuthentication() {
        return new CanAuthenticationBuilder();
    }

    public ChangePinBuilder changePin() {
        return new ChangePinBuilder();
    }

    public ChangeTransportPinBuilder changeTransportPin() {
        return new ChangeTransportPinBuilder();
    }

    public UnblockPinBuilder unblockPin() {
        return new UnblockPinBuilder();
    }

    /**
     * The settings every process needs.
     */
    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B, R>, R extends ResultCallback> {
        /**
         * Fields are package-private so the builders of this file can read them in build(). Any
         * setter that was never called leaves its field null when it is copied into the context.
         */
        Config config;
        CardProvider cardProvider;
        CallbackDispatcher callbackDispatcher;
        CardStatusCallback cardStatusCallback;
        /**
         * Typed by R, so the authentication builders accept only an AuthenticationResultCallback
         * while the other three take a plain ResultCallback.
         */
        R resultCallback;

        public B config(Config config) {
            this.config = config;
            // The unchecked cast holds because each concrete builder names itself as B. This lets
            // a chain such as config(...).passwordCallback(...) keep the subclass type and reach
            // the subclass's own setters.
            return (B) this;
        }

        public B cardProvider(CardProvider cardProvider) {
            this.cardProvider = cardProvider;
            return (B) this;
        }

        public B callbackDispatcher(CallbackDispatcher callbackDispatcher) {
            this.callbackDispatcher = callbackDispatcher;
            return (B) this;
        }

        public B cardStatusCallback(CardStatusCallback cardStatusCallback) {
            this.cardStatusCallback = cardStatusCallback;
            return (B) this;
        }

        public B resultCallback(R resultCallback) {
            this.resultCallback = resultCallback;
            return (B) this;
        }

        /**
         * Each subclass builds its own context type and process. Calling build() again builds a
         * new context from the fields as they are at that moment.
         */
        public abstract CoreProcess build();
    }

    /**
     * Settings of an online authentication.
     */
    @SuppressWarnings("unchecked")
    public abstract static class AuthenticationBuilder<B extends AuthenticationBuilder<B>> extends BaseBuilder<B, AuthenticationResultCallback> {
        /**
         * Shared by PIN and CAN authentication; both builders copy it into the tCTokenURL of their
         * context.
         */
        URL tcTokenUrl;
        AuthenticationCallback authenticationCallback;

        public B tcTokenUrl(URL tcTokenUrl) {
            this.tcTokenUrl = tcTokenUrl;
            return (B) this;
        }

        public B authenticationCallback(AuthenticationCallback authenticationCallback) {
            this.authenticationCallback = authenticationCallback;
            return (B) this;
        }
    }

    public static final class PinAuthenticationBuilder extends AuthenticationBuilder<PinAuthenticationBuilder> {
        /**
         * Extended so that the process can also ask for the CAN; the CAN authentication builder
         * needs only the plain callback.
         */
        private ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback;

        public PinAuthenticationBuilder passwordCallback(ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback) {
            this.passwordCallback = passwordCallback;
            return this;
        }

        @Override
        public CoreProcess build() {
            // The dispatcher set through callbackDispatcher is stored under callbackHandler in the
            // context; all other fields keep their names.
            ImmutablePinAuthContext context = ImmutablePinAuthContext.builder()
                .tCTokenURL(tcTokenUrl)
                .authenticationCallback(authenticationCallback)
                .config(config)
                .cardProvider(cardProvider)
                .callbackHandler(callbackDispatcher)
                .cardStatusCallback(cardStatusCallback)
                .resultCallback(resultCallback)
                .passwordCallback(passwordCallback)
                .build();
            // The lambda captures this context and receives the process context from
            // CoreProcessImpl, which decides when the PinAuthProcess is created.
            return new CoreProcessImpl(context, processContext -> new PinAuthProcess(processContext, context));
        }
    }

    public static final class CanAuthenticationBuilder extends AuthenticationBuilder<CanAuthenticationBuilder> {
        /**
         * A plain callback is enough because the password asked for here is the CAN itself.
         */
        private PasswordCallback<CardAccessNumber> passwordCallback;

        public CanAuthenticationBuilder passwordCallback(PasswordCallback<CardAccessNumber> passwordCallback) {
            this.passwordCallback = passwordCallback;
            return this;
        }

        @Override
        public CoreProcess build() {
            // Same set of fields as the PIN authentication context; only the type of the password
            // callback differs.
            ImmutableCanAuthContext context = ImmutableCanAuthContext.builder()
                .tCTokenURL(tcTokenUrl)
                .authenticationCallback(authenticationCallback)
                .config(config)
                .cardProvider(cardProvider)
                .callbackHandler(callbackDispatcher)
                .cardStatusCallback(cardStatusCallback)
                .resultCallback(resultCallback)
                .passwordCallback(passwordCallback)
                .build();
            return new CoreProcessImpl(context, processContext -> new CanAuthProcess(processContext, context));
        }
    }

    public static final class ChangePinBuilder extends BaseBuilder<ChangePinBuilder, ResultCallback> {
        /**
         * Asks for the new PIN; the current PIN comes through passwordCallback.
         */
        private NewPinCallback newPinCallback;
        private ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback;

        public ChangePinBuilder newPinCallback(NewPinCallback newPinCallback) {
            this.newPinCallback = newPinCallback;
            return this;
        }

        public ChangePinBuilder passwordCallback(ExtendedPasswordCallback<PersonalIdentificationNumber> passwordCallback) {
            this.passwordCallback = passwordCallback;
            return this;
        }

        @Override
        public CoreProcess build() {
            // Unlike the authentication contexts, the change contexts get no TC token URL and no
            // authentication callback.
            ImmutableChangePinContext context = ImmutableChangePinContext.builder()
                .newPinCallback(newPinCallback)
                .config(config)
                .cardProvider(cardProvider)
                .callbackHandler(callbackDispatcher)
                .cardStatusCallback(cardStatusCallback)
                .resultCallback(resultCallback)
                .passwordCallback(passwordCallback)
                .build();
            // The diamond infers ChangePasswordProcess for PersonalIdentificationNumber from the
            // context; the transport PIN builder uses the same class with TransportPIN.
            return new CoreProcessImpl(context, processContext -> new ChangePasswordProcess<>(processContext, context));
        }
    }

    public static final class ChangeTransportPinBuilder extends BaseBuilder<ChangeTransportPinBuilder, ResultCallback> {
        private NewPinCallback newPinCallback;
        /**
         * The old password is the five digit transport PIN, while the new one asked for through
         * newPinCallback is a six digit PIN.
         */
        private ExtendedPasswordCallback<TransportPIN> passwordCallback;

        public ChangeTransportPinBuilder newPinCallback(NewPinCallback newPinCallback) {
            this.newPinCallback = newPinCallback;
            return this;
        }

        public ChangeTransportPinBuilder passwordCallback(ExtendedPasswordCallback<TransportPIN> passwordCallback) {
            this.passwordCallback = passwordCallback;
            return this;
        }

        @Override
        public CoreProcess build() {
            ImmutableChangeTransportPinContext context = ImmutableChangeTransportPinContext.builder()
                .newPinCallback(newPinCallback)
                .config(config)
                .cardProvider(cardProvider)
                .callbackHandler(callbackDispatcher)
                .cardStatusCallback(cardStatusCallback)
                .resultCallback(resultCallback)
                .passwordCallback(passwordCallback)
                .build();
            // Same process class as the PIN change; only the password type carried by the context
            // differs.
            return new CoreProcessImpl(context, processContext -> new ChangePasswordProcess<>(processContext, context));
        }
    }

    public static final class UnblockPinBuilder extends BaseBuilder<UnblockPinBuilder, ResultCallback> {
        private UnblockCallback unblockCallback;
        /**
         * The PUK is entered through a plain callback, which has no way to request the CAN.
         */
        private PasswordCallback<PinUnblockingKey> passwordCallback;

        public UnblockPinBuilder unblockCallback(UnblockCallback unblockCallback) {
            this.unblockCallback = unblockCallback;
            return this;
        }

        public UnblockPinBuilder passwordCallback(PasswordCallback<PinUnblockingKey> passwordCallback) {
            this.passwordCallback = passwordCallback;
            return this;
        }

        @Override
        public CoreProcess build() {
            ImmutableUnblockPinContext context = ImmutableUnblockPinContext.builder()
                .unblockCallback(unblockCallback)
                .config(config)
                .cardProvider(cardProvider)
                .callbackHandler(callbackDispatcher)
                .cardStatusCallback(cardStatusCallback)
                .resultCallback(resultCallback)
                .passwordCallback(passwordCallback)
                .build();
            return new CoreProcessImpl(context, processContext -> new UnblockPinProcess(processContext, context));
        }
    }
}
