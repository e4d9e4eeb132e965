/*
 * Holds one required returnURL as a plain String, not as a URL object.
 */
package de.zalvenex.library.api.model

internal data class RestDeeplink(
    val returnURL: String
)
