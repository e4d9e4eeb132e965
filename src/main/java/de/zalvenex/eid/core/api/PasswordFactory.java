/*
 * Creates a new, empty password object on each call for each of the four password kinds, behind
 * the public interfaces. The caller fills in the digits afterwards through the digit setters.
 */
package de.zalvenex.eid.core.api;

import de.zalvenex.eid.core.api.passwords.CardAccessNumber;
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber;
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey;
import de.zalvenex.eid.core.api.passwords.TransportPIN;
import de.zalvenex.eid.core.passwords.CardAccessNumberImpl;
import de.zalvenex.eid.core.passwords.PersonalIdentificationNumberImpl;
import de.zalvenex.eid.core.passwords.PinUnblockingKeyImpl;
import de.zalvenex.eid.core.passwords.TransportPINImpl;

/**
 * Creates empty passwords; the digits are set afterwards.
 */
public final class PasswordFactory {

    /**
     * Package-private, so instances come from FactoryProvider in the same package.
     */
    PasswordFactory() {
    }

    public PersonalIdentificationNumber pin() {
        return new PersonalIdentificationNumberImpl();
    }

    public TransportPIN transportPIN() {
        return new TransportPINImpl();
    }

    public CardAccessNumber can() {
        return new CardAccessNumberImpl();
    }

    public PinUnblockingKey puk() {
        return new PinUnblockingKeyImpl();
    }
}
