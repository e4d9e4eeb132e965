/*
 * Holds a PUK int array, checked by SecretValidator against size 10 at construction.
 */
package de.zalvenex.library.api.unblock

import de.zalvenex.library.api.SecretValidator

class Puk(val puk: IntArray) {
    companion object {
        private const val PUK_SIZE = 10
    }

    init {
        SecretValidator.verifySecretProperlyFormatted(puk, PUK_SIZE, "PUK")
    }
}
