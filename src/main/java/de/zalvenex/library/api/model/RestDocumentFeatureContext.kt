/*
 * Module-internal settings where every field is required except documentsExcludes, which defaults
 * to null.
 */
package de.zalvenex.library.api.model

internal data class RestDocumentFeatureContext(
    val allowedImages: List<String>,
    val documents: List<String>,
    val fields: List<String>,
    val tries: Int,
    val documentsExcludes: List<String>? = null,
    val userEntry: Boolean
)
