package de.zalvenex.library.api.authentication

/**
 * Thrown in case an attempt was made to call the document upload functionality
 * while it is not yet enabled.
 */
class DocumentUploadNotYetEnabledException(
    override val message: String
) : Exception()
