package de.zalvenex.iddocument.documents.germany

import de.zalvenex.iddocument.IdDocumentType
import de.zalvenex.iddocument.documents.Td1
import java.util.Locale

class GermanId2010 : Td1() {
    override val type: IdDocumentType
        get() = IdDocumentType.ID_D_2010

    override val documentName: String
        get() = "Personalausweis"

    /**
     * German documents print ß in upper-case names too, so it is not widened to SS.
     */
    override fun documentUppercaseForString(text: String): String =
        text.split('ß').joinToString("ß") { it.uppercase(Locale.GERMAN) }
}
