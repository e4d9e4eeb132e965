/*
 * Collects an identity document's data: OCR text per field, page photos by identifier, and a
 * document type. Field text is kept only for fields in requiredFields. A type is kept only if it
 * appears in allowedDocIdentifiers. Rejections are reported through caller-supplied callbacks
 * rather than exceptions. While no allowed type is set, documentType falls back to the
 * unknown-free-doc constant.
 */
package de.zalvenex.library.api.documents

import de.zalvenex.library.api.authentication.document.IdDocument
import de.zalvenex.library.api.document.FieldId
import java.util.EnumMap

class IdDocumentIdentImpl(
    override val requiredFields: List<FieldId>,
    private val allowedDocIdentifiers: List<String>
) : IdDocument, UploadableIdDocumentWithFields {

    /**
     * A later OCR entry for the same field replaces the earlier one.
     */
    override val fields = EnumMap<FieldId, IdDocumentFieldContent>(FieldId::class.java)
    val photos = HashMap<String, ByteArray>()
    var docType: String? = null
        private set

    override fun setOcrEntryForField(field: FieldId, content: String?, onWrongFieldCallback: (() -> Unit)?) {
        if (requiredFields.contains(field)) {
            // Null content for a required field is ignored, leaving any earlier value in place,
            // and no callback runs.
            content?.let { fields[field] = IdDocumentFieldContent(it, FieldSource.OCR) }
        } else {
            onWrongFieldCallback?.invoke()
        }
    }

    override fun setDocumentType(docType: String, onNotAllowedCallback: () -> Unit) {
        if (allowedDocIdentifiers.contains(docType)) {
            this.docType = docType
        } else {
            // A rejected type clears any type accepted earlier, so documentType returns to the
            // fallback.
            this.docType = null
            onNotAllowedCallback()
        }
    }

    override val documentType get() = docType ?: IDENTIFIER_UNKNOWN_FREE_DOC

    override fun setPictureForPage(photoIdentifier: String, picture: ByteArray) {
        // A repeated identifier overwrites the earlier picture.
        photos[photoIdentifier] = picture
    }

    companion object {
        const val IDENTIFIER_UNKNOWN_TD1_DOC = "UNKNOWN_TD1_DOC"
        const val IDENTIFIER_UNKNOWN_TD3_DOC = "UNKNOWN_TD3_DOC"
        const val IDENTIFIER_UNKNOWN_FREE_DOC = "UNKNOWN_FREE_DOC"
    }
}
