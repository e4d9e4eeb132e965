/*
 * A card access number: a six-digit password that PACE uses under the CAN secret type.
 */
package de.zalvenex.eid.core.passwords;

import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;

public final class CardAccessNumberImpl extends DigitPassword implements CardAccessNumber {

    @Override
    UserSecretType getType() {
        return UserSecretType.CAN;
    }

    @Override
    int getSize() {
        return 6;
    }
}
