package de.zalvenex.eid.core.api.callbacks;

import de.zalvenex.eid.core.api.passwords.CardAccessNumber;
import de.zalvenex.eid.core.api.passwords.Password;
import de.zalvenex.eid.core.support.Consumer;

/**
 * Password callback that can also ask for the CAN, which the card wants before the last try of the
 * PIN.
 */
public interface ExtendedPasswordCallback<P extends Password> extends PasswordCallback<P> {

    void onCanRequired(Consumer<CardAccessNumber> canCallback);

    void onCanWrong(Consumer<CardAccessNumber> canCallback);
}
