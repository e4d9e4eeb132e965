/*
 * Each method delegates straight to its function and holds no state of its own. The own interfaces
 * let those functions throw the checked CallbackException and StopException, which a plain
 * supplier or function cannot.
 */
package de.zalvenex.eid.core.pace;

import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.passwords.Password;
import de.zalvenex.eid.core.callback.CallbackException;

/**
 * PacePasswordCallbacks from two functions, typically the ask and wrong methods of a callback
 * helper.
 */
public class PacePasswordSupplier<P extends Password> implements PacePasswordCallbacks<P> {

    private final PasswordRequest<P> passwordRequest;
    private final WrongPasswordRequest<P> wrongPasswordRequest;

    public PacePasswordSupplier(PasswordRequest<P> passwordRequest, WrongPasswordRequest<P> wrongPasswordRequest) {
        this.passwordRequest = passwordRequest;
        this.wrongPasswordRequest = wrongPasswordRequest;
    }

    @Override
    public P password() throws CallbackException, StopException {
        return passwordRequest.get();
    }

    @Override
    public P wrongPassword(PasswordCallback.TriesLeft triesLeft) throws CallbackException, StopException {
        return wrongPasswordRequest.apply(triesLeft);
    }

    /**
     * Matches the signature of PasswordCallbackHelper.askForPassword, so that method can be passed
     * by reference.
     */
    public interface PasswordRequest<P> {
        P get() throws CallbackException, StopException;
    }

    /**
     * Matches PasswordCallbackHelper.passwordWrong in the same way.
     */
    public interface WrongPasswordRequest<P> {
        P apply(PasswordCallback.TriesLeft triesLeft) throws CallbackException, StopException;
    }
}
