/*
 * Module-internal data class of two nullable Boolean flags, so either may be absent.
 */
package de.zalvenex.library.api.model

internal data class RestAppTrackingFeatureContext(
    val matomo: Boolean?,
    val sentry: Boolean?
)
