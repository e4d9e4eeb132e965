/*
 * Td3 template that overrides only the type, PT_D_2007, and the display name "Reiseausweis";
 * nothing else is overridden.
 */
package de.zalvenex.iddocument.documents.germany.passports

import de.zalvenex.iddocument.IdDocumentType
import de.zalvenex.iddocument.documents.Td3

class GermanPassportTravelDoc2007 : Td3() {
    override val type: IdDocumentType
        get() = IdDocumentType.PT_D_2007

    override val documentName: String
        get() = "Reiseausweis"
}
