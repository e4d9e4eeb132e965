package de.zalvenex.library.api.model

/**
 * Its presence alone switches OCR on.
 */
internal data class RestOcrFeatureContext(
    val userEntry: Boolean? = null
)
