package de.zalvenex.library.api.authentication

/**
 * Thrown when documents are uploaded for a session whose mobile token has no document feature.
 */
class UploadDocumentFeatureNotEnabledException(
    override val message: String
) : Exception()
