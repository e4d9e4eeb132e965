/*
 * Backend answer that carries a result token, which is null when the answer holds none.
 */
package de.zalvenex.library.api.model

internal data class RestMobileContextResult(
    val resultToken: String?
)
