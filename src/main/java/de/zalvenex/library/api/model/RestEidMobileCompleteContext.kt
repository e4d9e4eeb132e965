package de.zalvenex.library.api.model

/**
 * Answer of the refresh address: the type of the document read in the eID run (e.g. "ID").
 */
internal data class RestEidMobileCompleteContext(
    val documentType: String?
)
