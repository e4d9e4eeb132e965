/*
 * Td3 template that overrides only the type, PO_D_2007, and the display name "Dienstpass".
 */
package de.zalvenex.iddocument.documents.germany.passports

import de.zalvenex.iddocument.IdDocumentType
import de.zalvenex.iddocument.documents.Td3

class GermanPassportService2007 : Td3() {
    override val type: IdDocumentType
        get() = IdDocumentType.PO_D_2007

    override val documentName: String
        get() = "Dienstpass"
}
