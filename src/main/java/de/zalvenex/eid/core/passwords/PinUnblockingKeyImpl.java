/*
 * The PUK: a ten-digit password, so all ten digit setters apply, used in PACE under the PUK secret
 * type.
 */
package de.zalvenex.eid.core.passwords;

import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey;

public final class PinUnblockingKeyImpl extends DigitPassword implements PinUnblockingKey {

    @Override
    UserSecretType getType() {
        return UserSecretType.PUK;
    }

    @Override
    int getSize() {
        return 10;
    }
}
