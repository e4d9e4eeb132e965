/*
 * Pairs a required documentIdentifier with an optional mutable map of RestDataValues keyed by
 * string.
 */
package de.zalvenex.library.api.model

internal data class RestDocumentData(
    val documentIdentifier: String,
    val additionalData: MutableMap<String, RestDataValues>?
)
