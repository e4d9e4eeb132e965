package de.zalvenex.eid.core.api.callbacks;

import de.zalvenex.eid.core.api.passwords.Password;
import de.zalvenex.eid.core.support.Consumer;

/**
 * Asks the user for a password; the answer goes to the given consumer.
 */
public interface PasswordCallback<P extends Password> {

    void onPasswordRequired(Consumer<P> passwordCallback);

    void onWrongPassword(TriesLeft triesLeft, Consumer<P> passwordCallback);

    enum TriesLeft {
        ONE,
        TWO,
        UNLIMITED
    }
}
