/*
 * Td3 template that overrides only the type, P_D_2017, and the display name "Reisepass".
 */
package de.zalvenex.iddocument.documents.germany.passports

import de.zalvenex.iddocument.IdDocumentType
import de.zalvenex.iddocument.documents.Td3

class GermanPassport2017 : Td3() {
    override val type: IdDocumentType
        get() = IdDocumentType.P_D_2017

    override val documentName: String
        get() = "Reisepass"
}
