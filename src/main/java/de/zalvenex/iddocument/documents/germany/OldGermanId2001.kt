/*
 * Describes the ID_D_2001 identity card as a TD2-format document with a fixed German name, no eID
 * core process support, and a release date parsed from a day.month.year string.
 */
package de.zalvenex.iddocument.documents.germany

import de.zalvenex.iddocument.IdDocumentType
import de.zalvenex.iddocument.date.IdDocumentDate
import de.zalvenex.iddocument.documents.Td2

class OldGermanId2001 : Td2() {
    override val type: IdDocumentType
        get() = IdDocumentType.ID_D_2001

    override var isEidCoreProcessSupported : Boolean = false

    override val documentName: String
        get() = "Personalausweis"

    override val documentNameLocalized: String
        get() = "Personalausweis"

    override val releaseDate: IdDocumentDate? = IdDocumentDate.fromStandardDateString("01.04.1997")
}
