/*
 * Wraps CAN digits and, on construction, passes them to SecretValidator with an expected size of
 * six.
 */
package de.zalvenex.library.api

class Can(val can: IntArray) {
    companion object {
        private const val CAN_SIZE = 6
    }

    init {
        SecretValidator.verifySecretProperlyFormatted(can, CAN_SIZE, "CAN")
    }
}
