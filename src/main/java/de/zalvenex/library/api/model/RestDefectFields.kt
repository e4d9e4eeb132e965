/*
 * Groups birthName and nationality, each a nullable RestDataValues, so either may be missing.
 */
package de.zalvenex.library.api.model

internal data class RestDefectFields(
    val birthName: RestDataValues?,
    val nationality: RestDataValues?
)
