/*
 * Exposes package-private password internals: it copies a password into a fresh instance while
 * zeroing the original, and reads its secret type and secret bytes. Every method casts its
 * argument to PasswordImpl.
 */
package de.zalvenex.eid.core.passwords;

import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.card.pace.Secret;
import de.zalvenex.eid.core.api.passwords.Password;

import java.lang.reflect.InvocationTargetException;

public final class PasswordUtils {

    private PasswordUtils() {
    }

    public static <T extends Password> T copyAndClear(final T password) {
        try {
            final PasswordImpl original = (PasswordImpl) password;
            // The concrete class needs a public no-argument constructor; otherwise
            // NoSuchMethodException becomes IllegalArgumentException.
            final PasswordImpl copy = (PasswordImpl) password.getClass()
                    .getConstructor()
                    .newInstance();
            System.arraycopy(original.getSecretBytes(), 0, copy.getSecretBytes(), 0, original.getSize());
            // The original is zeroed only after copying, so afterwards only the returned copy
            // holds the digits.
            original.clear();
            return (T) copy;
        } catch (InstantiationException | IllegalAccessException
                | InvocationTargetException | NoSuchMethodException e) {
            throw new IllegalArgumentException("Invalid password implementation", e);
        }
    }

    public static UserSecretType getSecretType(final Password password) {
        return ((PasswordImpl) password).getType();
    }

    public static Secret getSecret(final Password password) {
        return ((PasswordImpl) password).getSecret();
    }

}
