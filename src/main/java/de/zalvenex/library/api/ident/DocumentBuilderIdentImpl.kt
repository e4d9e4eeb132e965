/*
 * Each createNewDocument call returns a new IdDocumentIdentImpl built from the two lists passed at
 * construction.
 */
package de.zalvenex.library.api.ident

import de.zalvenex.library.api.authentication.document.DocumentBuilder
import de.zalvenex.library.api.authentication.document.IdDocument
import de.zalvenex.library.api.document.FieldId
import de.zalvenex.library.api.documents.IdDocumentIdentImpl

class DocumentBuilderIdentImpl(
    private val allowedDocIdentifiers: List<String>,
    private val requestedFields: List<FieldId>
) : DocumentBuilder {

    override fun createNewDocument(): IdDocument {
        // Passes the fields first and the identifiers second, the reverse of the constructor's
        // order.
        return IdDocumentIdentImpl(requestedFields, allowedDocIdentifiers)
    }
}
