/*
 * Checks that GermanNames puts back umlauts and ß that OCR lost, by matching each read word
 * against its MRZ spelling, where Ü is written UE and ß is written SS. Without an MRZ, or for a
 * word that has no MRZ form, the text is kept as read. In the cases shown, passing true yields
 * upper case.
 */
package de.zalvenex.iddocument.documents.germany

import de.zalvenex.iddocument.mrz.Mrz
import org.junit.Assert.assertEquals
import org.junit.Test

class GermanNamesTest {

    /**
     * The first two MRZ lines are fixed, and the third holds the names: the surname comes before
     * "<<", the given names after it, and a single "<" separates words.
     */
    private fun mrz(names: String) = Mrz.fromString("IDD<<L01X00T471<<<<<<<<<<<<<<<\n6408125F3107313D<<<<<<<<<<<<<8\n$names")

    @Test
    fun umlautsAndSharpSLostByOcrAreRestoredFromTheMrz() {
        val mrz = mrz("MUELLER<LUEDENSCHEIDT<<JUERGEN")
        // The hyphen in the read surname lines up with the "<" between the two MRZ surname words.
        assertEquals("MÜLLER-LÜDENSCHEIDT", GermanNames.repairSurname("Muller-Ludenscheidt", mrz, true))
        assertEquals("Jürgen", GermanNames.repairGivenNames("Jurgen", mrz, false))
        // OCR read ß as B, and the MRZ spelling SS marks that spot for ß.
        assertEquals("GROßMANN", GermanNames.repairSurname("GROBMANN", mrz("GROSSMANN<<ANNA<<<<<<<<<<<<<<<"), true))
        // With no MRZ nothing is restored, so the result is only upper-cased.
        assertEquals("MULLER", GermanNames.repairSurname("Muller", null, true))
        // a word with no MRZ form (an en dash) is kept as read
        assertEquals("Kurt–Uwe Jürgen", GermanNames.repairGivenNames("Kurt–Uwe Jurgen", mrz("MUELLER<<KURT<UWE<JUERGEN<<<<<"), false))
    }
}
