/*
 * Declares an identity document filled step by step: a document type, page pictures keyed by
 * identifier, and OCR text per field.
 */
package de.zalvenex.library.api.authentication.document

import de.zalvenex.library.api.document.FieldId

interface IdDocument {

    fun setDocumentType(docType: String, onNotAllowedCallback: () -> Unit)

    val requiredFields: List<FieldId>

    fun setPictureForPage(
        photoIdentifier: String, picture: ByteArray
    )

    fun setOcrEntryForField(
        field: FieldId, content: String? = null, onWrongFieldCallback: (() -> Unit)? = null
    )

}
