/*
 * Asks the app for a card access number through the provider's password callback and waits for the
 * answer via the inherited CallbackManager. Both methods use the answer-bearing call. The
 * CardAccessNumber the app supplies passes through PasswordUtils.copyAndClear, and that method's
 * result is what gets returned.
 */
package de.zalvenex.eid.core.callback;

import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback;
import de.zalvenex.eid.core.api.callbacks.PasswordCallbackProvider;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;
import de.zalvenex.eid.core.api.passwords.Password;
import de.zalvenex.eid.core.passwords.PasswordUtils;

/**
 * Adds the CAN requests to PasswordCallbackHelper.
 */
public class ExtendedPasswordCallbackHelper<P extends Password> extends PasswordCallbackHelper<P> {

    /**
     * Kept with the ExtendedPasswordCallback bound, since the superclass may not keep it with this
     * type, and onCanRequired and onCanWrong need it.
     */
    private final PasswordCallbackProvider<? extends ExtendedPasswordCallback<P>> provider;

    public ExtendedPasswordCallbackHelper(CallbackManager callbackManager,
            PasswordCallbackProvider<? extends ExtendedPasswordCallback<P>> provider) {
        super(callbackManager, provider);
        this.provider = provider;
    }

    public CardAccessNumber askForCan() throws StopException, CallbackException {
        // The explicit CardAccessNumber type argument fixes T for the answer-bearing call. Stop or
        // interruption raises StopException, and a missed timeout raises CallbackException, before
        // copyAndClear runs.
        return PasswordUtils.copyAndClear(getCallbackManager().<CardAccessNumber>call(can -> () -> provider.passwordCallback().onCanRequired(can)));
    }

    public CardAccessNumber canWrong() throws StopException, CallbackException {
        // Waits exactly as askForCan does, but dispatches through onCanWrong.
        return PasswordUtils.copyAndClear(getCallbackManager().<CardAccessNumber>call(can -> () -> provider.passwordCallback().onCanWrong(can)));
    }
}
