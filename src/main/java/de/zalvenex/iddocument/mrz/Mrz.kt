package de.zalvenex.iddocument.mrz

import de.zalvenex.iddocument.MrzType
import de.zalvenex.iddocument.containsOnlyDigits
import de.zalvenex.iddocument.date.IdDocumentDate
import java.text.Normalizer
import java.util.Calendar

/**
 * A machine readable zone (ICAO 9303) read from its text lines. Document code and issuing state
 * keep their fillers ("P<", "D<<"); the names have them turned into spaces.
 */
class Mrz private constructor(val mrzType: MrzType, val lines: List<String>) {

    val documentCode: String? = lines[0].substring(0, 2)
    val issuingStateOrOrganization: String? = lines[0].substring(2, 5)
    val documentNumber: String?
    val dateOfBirth: IdDocumentDate?
    val dateOfExpiry: IdDocumentDate?
    private val names: String

    init {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        if (mrzType == MrzType.TD1) {
            documentNumber = lines[0].substring(5, 14).trimEnd('<')
            dateOfBirth = dateFromMrz(lines[1].substring(0, 6), year)
            dateOfExpiry = dateFromMrz(lines[1].substring(8, 14), year + 50)
            names = lines[2]
        } else {
            documentNumber = lines[1].substring(0, 9).trimEnd('<')
            dateOfBirth = dateFromMrz(lines[1].substring(13, 19), year)
            dateOfExpiry = dateFromMrz(lines[1].substring(21, 27), year + 50)
            names = lines[0].substring(5)
        }
    }

    fun getSurname(): String? = namePart(names.substringBefore("<<"))

    fun getGivenNames(): String? = if (names.contains("<<")) namePart(names.substringAfter("<<")) else null

    private fun namePart(part: String): String? =
        part.split('<').filter { it.isNotEmpty() }.joinToString(" ").ifEmpty { null }

    companion object {
        private val MRZ_CHARS = Regex("[A-Z0-9<]+")

        /**
         * Reads the lines of a TD1 (3x30), TD2 (2x36) or TD3 (2x44) MRZ; null when the text has
         * none of these shapes, holds other characters or a check digit does not match.
         */
        fun fromString(text: String): Mrz? {
            val lines = text.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
            val type = when {
                lines.size == 3 && lines.all { it.length == 30 } -> MrzType.TD1
                lines.size == 2 && lines.all { it.length == 36 } -> MrzType.TD2
                lines.size == 2 && lines.all { it.length == 44 } -> MrzType.TD3
                else -> return null
            }
            if (!lines.all { MRZ_CHARS.matches(it) }) return null
            val l1 = lines[0]
            val l2 = lines[1]
            val valid = when (type) {
                MrzType.TD1 -> checks(l1, 5, 14) && checks(l2, 0, 6) && checks(l2, 8, 14) &&
                        checkDigitMatches(l1.substring(5) + l2.substring(0, 7) + l2.substring(8, 15) + l2.substring(18, 29), l2[29])
                MrzType.TD2 -> checks(l2, 0, 9) && checks(l2, 13, 19) && checks(l2, 21, 27) &&
                        checkDigitMatches(l2.substring(0, 10) + l2.substring(13, 20) + l2.substring(21, 35), l2[35])
                else -> checks(l2, 0, 9) && checks(l2, 13, 19) && checks(l2, 21, 27) && checks(l2, 28, 42) &&
                        checkDigitMatches(l2.substring(0, 10) + l2.substring(13, 20) + l2.substring(21, 43), l2[43])
            }
            return if (valid) Mrz(type, lines) else null
        }

        /** The field line[start, end) against the check digit right after it. */
        private fun checks(line: String, start: Int, end: Int) = checkDigitMatches(line.substring(start, end), line[end])

        /** A field of fillers only may have a filler as check digit. */
        private fun checkDigitMatches(field: String, digit: Char): Boolean =
            if (digit == '<') field.all { it == '<' } else checkDigit(field) == digit - '0'

        /** ICAO 9303 check digit: weights 7, 3, 1; digits count as such, A-Z as 10-35, '<' as 0. */
        fun checkDigit(field: String): Int = field.withIndex().sumOf { (i, c) ->
            val value = when (c) {
                in '0'..'9' -> c - '0'
                in 'A'..'Z' -> c - 'A' + 10
                else -> 0
            }
            value * intArrayOf(7, 3, 1)[i % 3]
        } % 10

        /**
         * YYMMDD with the century that puts the year at latestYear or before it; "<<" marks an
         * unknown day or month.
         */
        private fun dateFromMrz(yymmdd: String, latestYear: Int): IdDocumentDate? {
            val yy = yymmdd.substring(0, 2)
            if (!containsOnlyDigits(yy)) return null
            var year = latestYear / 100 * 100 + yy.toInt()
            if (year > latestYear) year -= 100
            return IdDocumentDate.of(
                yymmdd.substring(4, 6).replace("<<", "XX"),
                yymmdd.substring(2, 4).replace("<<", "XX"),
                year.toString()
            )
        }

        /**
         * How letters outside A-Z are written in an MRZ (ICAO 9303 part 3): German umlauts and ß
         * as two letters, other accented letters as their base letter, space and hyphen as '<'.
         */
        fun standardConversionDictForMRZChars(): Map<String, String> {
            val dict = mutableMapOf<String, String>()
            for (c in '\u00C0'..'\u017F') {
                val base = Normalizer.normalize(c.toString(), Normalizer.Form.NFD).filter { it in 'A'..'Z' }
                if (base.length == 1) dict[c.toString()] = base
            }
            dict += mapOf(
                "Ä" to "AE", "Ö" to "OE", "Ü" to "UE", "ß" to "SS", "ẞ" to "SS", "Å" to "AA", "Æ" to "AE",
                "Ø" to "OE", "Œ" to "OE", "Þ" to "TH", "Ĳ" to "IJ", "Ð" to "D", "Đ" to "D", "Ł" to "L",
                " " to "<", "-" to "<", "'" to "", "." to "", "," to ""
            )
            return dict
        }

        /**
         * Writes an upper-cased text the way the MRZ holds it; null when a character has no MRZ
         * form.
         */
        fun convertUppercasedStringToMRZString(text: String, conversionDict: Map<String, String>): String? {
            val result = StringBuilder()
            for (c in text) {
                if (c in 'A'..'Z' || c in '0'..'9' || c == '<') result.append(c)
                else result.append(conversionDict[c.toString()] ?: return null)
            }
            return result.toString()
        }
    }
}
