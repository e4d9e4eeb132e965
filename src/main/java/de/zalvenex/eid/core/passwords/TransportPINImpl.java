package de.zalvenex.eid.core.passwords;

import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.api.passwords.TransportPIN;

/**
 * The transport PIN is used in PACE under the PIN's key reference.
 */
public final class TransportPINImpl extends DigitPassword implements TransportPIN {

    @Override
    UserSecretType getType() {
        return UserSecretType.PIN;
    }

    @Override
    int getSize() {
        return 5;
    }
}
