/*
 * Rejects digit secrets whose length differs from the expected one or which hold any value outside
 * 0..9.
 */
package de.zalvenex.library.api

object SecretValidator {
    fun verifySecretProperlyFormatted(secret: IntArray, secretLength: Int, secretName: String) {
        // For example, [1,2,10] with length 3 fails on the value 10.
        var secretMatchesCorrectFormat = secret.size == secretLength
        for (i in secret) {
            if (i < 0 || i > 9) secretMatchesCorrectFormat = false
        }
        if (!secretMatchesCorrectFormat) throw WrongSecretFormatException("$secretName object needs to consist of $secretLength integers in 0..9 range")
    }
}
