package de.zalvenex.library.api.authentication

import de.zalvenex.library.api.SecretValidator

/**
 * This class represents the pin entered by the user.
 */
class Pin(
    val pin: IntArray
) {
    companion object {
        private const val PIN_SIZE = 6
    }

    init {
        // Runs on every construction, so any existing Pin has passed the check against 6 entries.
        SecretValidator.verifySecretProperlyFormatted(pin, PIN_SIZE, "PIN")
    }
}
