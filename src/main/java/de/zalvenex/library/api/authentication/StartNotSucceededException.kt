package de.zalvenex.library.api.authentication

/**
 * Thrown in case the start of the authentication did not succeed.
 */
class StartNotSucceededException(
    override val message: String
) : Exception()
