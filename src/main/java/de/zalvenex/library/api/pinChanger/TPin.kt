/*
 * Wraps a transport PIN, whose digits are validated against a size of five at construction.
 */
package de.zalvenex.library.api.pinChanger

import de.zalvenex.library.api.SecretValidator

class TPin(val tpin: IntArray) {

    init {
        SecretValidator.verifySecretProperlyFormatted(tpin, TPIN_SIZE, "Transport PIN")
    }

    companion object {
        private const val TPIN_SIZE = 5
    }
}
