package de.zalvenex.eid.core.pace;

import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.passwords.Password;
import de.zalvenex.eid.core.callback.CallbackException;

/**
 * Asks for the password a PACE run needs, first plainly, then after a wrong entry.
 */
public interface PacePasswordCallbacks<P extends Password> {

    P password() throws CallbackException, StopException;

    P wrongPassword(PasswordCallback.TriesLeft triesLeft) throws CallbackException, StopException;
}
