package de.zalvenex.library.api.authentication

/**
 * Thrown in case the PIN authentication did not succeed.
 */
class PinAuthenticationNotSucceededException(
    override val message: String
) : Exception()
