/*
 * Signals a certificate pinning failure, with an optional message.
 */
package de.zalvenex.library.api.network

class CertificatePinningException(override val message: String?) : Exception()
