/*
 * Module-internal holder of two nullable strings, ocr and user, so either may be null.
 */
package de.zalvenex.library.api.model

internal data class RestDataValues(
    val ocr: String?,
    val user: String?
)
