package de.zalvenex.library.api.model

/**
 * Error body of a 400 answer; code is one of the backend error codes.
 */
internal class RestServerResponseError(
    val code: Int,
    override val message: String? = null
) : Exception() {
    override fun toString(): String = "RestServerResponseError(code=$code, message=$message)"
}
