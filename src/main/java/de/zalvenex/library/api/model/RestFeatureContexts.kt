package de.zalvenex.library.api.model

/**
 * The features of a session; an absent one is not enabled.
 */
internal data class RestFeatureContexts(
    val eid: RestEidFeatureContext? = null,
    val document: RestDocumentFeatureContext? = null,
    val ocr: RestOcrFeatureContext? = null,
    val transactionInfo: RestTransactionInfo? = null,
    val appTracking: RestAppTrackingFeatureContext? = null
)
