/*
 * Signals a backend answer of an unexpected kind; the message may be null.
 */
package de.zalvenex.library.api.network

class UnexpectedBackendResponseException(override val message: String?) : Exception()
