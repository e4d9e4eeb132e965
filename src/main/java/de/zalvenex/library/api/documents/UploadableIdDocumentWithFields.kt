package de.zalvenex.library.api.documents

import de.zalvenex.library.api.document.FieldId

/**
 * A document whose type and field contents can go to the backend.
 */
interface UploadableIdDocumentWithFields {
    val documentType: String
    val fields: Map<FieldId, IdDocumentFieldContent>
}
