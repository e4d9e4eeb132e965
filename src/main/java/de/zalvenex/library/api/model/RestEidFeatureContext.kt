/*
 * Module-internal settings where every field is required except eserviceURL, which defaults to
 * null when omitted.
 */
package de.zalvenex.library.api.model

internal data class RestEidFeatureContext(
    val accessType: String,
    val defectTriesLeft: Int,
    val enterDefectFields: Boolean,
    val tcTokenTriesLeft: Int,
    val eserviceURL: String? = null,
    val userEntry: Boolean
)
