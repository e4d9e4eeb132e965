/*
 * Td1 template that overrides only the type, AR_D_2011, and the display name "Aufenthaltstitel
 * (AR)".
 */
package de.zalvenex.iddocument.documents.germany

import de.zalvenex.iddocument.IdDocumentType
import de.zalvenex.iddocument.documents.Td1

class GermanAr2011 : Td1() {
    override val type: IdDocumentType
        get() = IdDocumentType.AR_D_2011

    override val documentName: String
        get() = "Aufenthaltstitel (AR)"
}
