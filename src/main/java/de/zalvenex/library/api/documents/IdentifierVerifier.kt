package de.zalvenex.library.api.documents

/**
 * Checks the photos against the image identifiers the session allows.
 */
internal object IdentifierVerifier {
    /**
     * Throws IllegalArgumentException for a photo whose identifier is not allowed. Without an
     * allowed list, every identifier is wrong.
     */
    fun throwExceptionIfImageIdentifierWrong(photos: List<IdImage>, allowedImageIdentifiers: List<String>?) {
        photos.firstOrNull { allowedImageIdentifiers?.contains(it.photoIdentifier) != true }?.let {
            throw IllegalArgumentException("Image identifier ${it.photoIdentifier} is not allowed. Allowed: $allowedImageIdentifiers")
        }
    }
}
