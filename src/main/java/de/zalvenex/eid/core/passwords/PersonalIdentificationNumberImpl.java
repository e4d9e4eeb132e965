/*
 * The PIN: a six-digit password used in PACE under the PIN secret type, the same type the
 * transport PIN uses.
 */
package de.zalvenex.eid.core.passwords;

import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber;

public final class PersonalIdentificationNumberImpl extends DigitPassword implements PersonalIdentificationNumber {

    @Override
    UserSecretType getType() {
        return UserSecretType.PIN;
    }

    @Override
    int getSize() {
        return 6;
    }
}
