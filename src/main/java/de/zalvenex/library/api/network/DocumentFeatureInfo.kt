package de.zalvenex.library.api.network

/**
 * What the backend wants for the document feature of a session.
 */
data class DocumentFeatureInfo(
    val requiredFields: List<String>,
    val allowedImageIdentifiers: List<String>,
    val allowedDocumentIdentifiers: List<String>,
    val documentsExcludes: List<String>,
    val userEntry: Boolean
)
