/*
 * Holds a fixed-length password as one decimal digit per int slot. The subclass fixes the size
 * through getSize() and the type through getType(). Digits are set one at a time, turned into an
 * ISO-8859-1 byte secret, and zeroed by clear().
 */
package de.zalvenex.eid.core.passwords;

import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.card.pace.ImmutableSecret;
import de.zalvenex.eid.card.pace.Secret;
import de.zalvenex.eid.core.api.passwords.Password;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

abstract class PasswordImpl implements Password {

    /**
     * The array is sized while the superclass is being constructed, before subclass fields exist,
     * so getSize() must return a constant.
     */
    private final int[] secretBytes = new int[getSize()];

    void setDigit(final int position, final int value) {
        if (value > 9 || value < 0) {
            throw new IllegalArgumentException("Invalid digit");
        }
        secretBytes[position] = value;
    }

    Secret getSecret() {
        // Each digit is appended as its character, so the digits 1, 2, 3 give the bytes 0x31 0x32
        // 0x33.
        final StringBuilder builder = new StringBuilder(secretBytes.length);
        for (final int secretByte : secretBytes) {
            builder.append(secretByte);
        }
        return ImmutableSecret.of(builder.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(secretBytes);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PasswordImpl)) {
            return false;
        }
        final PasswordImpl other = (PasswordImpl) obj;
        // Subclass and type are ignored, so any two instances holding the same digits are equal.
        return Arrays.equals(secretBytes, other.secretBytes);
    }

    abstract UserSecretType getType();

    void clear() {
        Arrays.fill(secretBytes, 0);
    }

    int[] getSecretBytes() {
        // Returns the live array, which copyAndClear writes into directly.
        return secretBytes;
    }

    abstract int getSize();

}
