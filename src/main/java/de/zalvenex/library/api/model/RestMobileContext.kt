package de.zalvenex.library.api.model

/**
 * Answer of the backend's mobile start: the session token, the features the session has and the
 * conditions under which it counts as complete.
 */
internal data class RestMobileContext(
    val mobileSessionToken: String,
    val featureContexts: RestFeatureContexts? = null,
    val deeplink: RestDeeplink? = null,
    val requiresUserConsent: Boolean = true,
    val completionConditions: List<List<String>>? = null
)
