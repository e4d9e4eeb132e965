/*
 * Td1 template that overrides only the type, AF_D_2011, and the display name "Aufenthaltskarte
 * (AF)".
 */
package de.zalvenex.iddocument.documents.germany

import de.zalvenex.iddocument.IdDocumentType
import de.zalvenex.iddocument.documents.Td1

class GermanAf2011 : Td1() {
    override val type: IdDocumentType
        get() = IdDocumentType.AF_D_2011

    override val documentName: String
        get() = "Aufenthaltskarte (AF)"
}
