package de.zalvenex.library.api.documents

/**
 * Where a field's content came from: read from the document, or typed by the user.
 */
enum class FieldSource {
    OCR,
    USER_INPUT
}
