/*
 * Wraps the two password requests of a password callback provider: each builds an action that
 * hands the password object given by the callback manager to the provider's callback, lets the
 * manager run it and return the password, then passes that result through
 * PasswordUtils.copyAndClear.
 */
package de.zalvenex.eid.core.callback;

import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.callbacks.PasswordCallbackProvider;
import de.zalvenex.eid.core.api.passwords.Password;
import de.zalvenex.eid.core.passwords.PasswordUtils;

/**
 * Asks the context's password callback for a password and waits for it. The process works on a
 * copy; the app's object is cleared.
 */
public class PasswordCallbackHelper<P extends Password> {

    private final CallbackManager callbackManager;
    private final PasswordCallbackProvider<? extends PasswordCallback<P>> provider;

    public PasswordCallbackHelper(CallbackManager callbackManager, PasswordCallbackProvider<? extends PasswordCallback<P>> provider) {
        this.callbackManager = callbackManager;
        this.provider = provider;
    }

    CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * The provider is asked for its callback inside the action, so the lookup happens when the
     * manager runs it, not when this helper is built.
     */
    public P askForPassword() throws StopException, CallbackException {
        return PasswordUtils.copyAndClear(callbackManager.<P>call(password -> () -> provider.passwordCallback().onPasswordRequired(password)));
    }

    /**
     * Same path as askForPassword, but the callback also receives triesLeft.
     */
    public P passwordWrong(PasswordCallback.TriesLeft triesLeft) throws StopException, CallbackException {
        return PasswordUtils.copyAndClear(callbackManager.<P>call(password -> () -> provider.passwordCallback().onWrongPassword(triesLeft, password)));
    }
}
