/*
 * A base for reading dates out of OCR text, where subclasses set dateFormatters and
 * dateCharacterSet and override the line-search hooks. The hooks return null by default.
 * findAndRepairDateLineInString splits the text into lines, picks a hook by field name through
 * findAndRepairDateLineInLines, and retries once with all lines joined.
 */
package de.zalvenex.iddocument.date

import de.zalvenex.iddocument.CharacterSet
import de.zalvenex.iddocument.field.FieldName
import de.zalvenex.iddocument.filteredStringWithCharacterSet
import java.text.DateFormat
import java.util.Date

abstract class IdDocumentDateInterpreter {

    /**
     * Tried in list order, and a null or empty list makes convertTextToDate return null.
     */
    var dateFormatters: List<DateFormat>? = null ; protected set
    var dateCharacterSet: CharacterSet = CharacterSet("0123456789") ; protected set

    protected open fun birthDateFromLines(components: List<String>): IdDocumentDateLineResult? {
        return null
    }

    protected open fun issueDateFromLines(components: List<String>): IdDocumentDateLineResult? {
        return null
    }

    protected open fun dateFromLines(components: List<String>): IdDocumentDateLineResult? {
        return null
    }

    open fun convertDateToText(date: IdDocumentDate, fieldName: FieldName): String? {
        return null
    }

    /**
     * The first formatter that parses wins, and its exceptions are swallowed so the next one can
     * be tried. The result goes through fromDate, so it is always a fully numeric date.
     */
    open fun convertTextToDate(dateString: String, fieldName: FieldName): IdDocumentDate? {
        val dateFormatters = this.dateFormatters
        if (dateFormatters == null || dateFormatters.isEmpty()) return null
        for (formatter in dateFormatters) {
            try {
                val date = formatter.parse(dateString)
                if (date is Date) {
                    return IdDocumentDate.fromDate(date)
                }
            } catch (e: Throwable) {
            }
        }
        return null
    }

    fun removeInvalidDateCharactersFromString(text: String): String {
        return filteredStringWithCharacterSet(text, dateCharacterSet)
    }

    /**
     * Replaces uppercase letters that resemble digits, such as 'O' to '0'. Lowercase letters are
     * left as they are.
     */
    open fun standardDateRepairsForOcrString(text: String?): String? {
        if (text == null) return null
        return (text.replace('O', '0')
            .replace('Q', '0')
            .replace('I', '1')
            .replace('B', '8')
            .replace('S', '5')
            .replace('A', '4'))
    }

    fun findAndRepairDateLineInLines(lines: List<String>, fieldName: FieldName): IdDocumentDateLineResult? {
        if (lines.size <= 0) return null
        return when (fieldName) {
            FieldName.DATE_OF_BIRTH -> birthDateFromLines(lines)
            FieldName.DATE_OF_ISSUE -> issueDateFromLines(lines)
            else -> dateFromLines(lines)
        }
    }

    fun findAndRepairDateLineInString(text: String, fieldName: FieldName): String? {
        // Only the date text is returned, and the line index is dropped.
        var result = findAndRepairDateLineInLines(text.split("\n"), fieldName)
        if (result == null) {
            // retry with all lines joined into one
            val singleLine = text.replace("\n", " ")
            // The retry happens only when the text actually contained a line break.
            if (singleLine != text) {
                result = findAndRepairDateLineInLines(listOf(singleLine), fieldName)
            }
        }
        return result?.dateText
    }


}
