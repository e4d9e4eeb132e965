/*
 * Holds a date as fixed-width day, month and year strings, where "XX"/"00" and "XXXX"/"0000" mark
 * unknown parts. The single validDateValues check serves the factory, the constructor and the
 * string and Date converters. Equality treats both unknown markers as the same value, and hashCode
 * maps them to one form to stay consistent with that. date() parses strictly, so any unknown part
 * makes it null.
 */
package de.zalvenex.iddocument.date

import de.zalvenex.iddocument.containsOnlyDigits
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor never fails: on invalid input all three parts stay null. The factory of returns
 * null instead.
 */
class IdDocumentDate(day: String, month: String, year: String) {

    companion object {

        fun of(day: String, month: String, year: String): IdDocumentDate? {
            if (!validDateValues(day, month, year))
                return null
            return IdDocumentDate(day, month, year)
        }

        /**
         * Returns a new formatter on each call, so date() can turn off leniency without affecting
         * other callers.
         */
        fun standardDateFormatter(): DateFormat {
            return SimpleDateFormat("dd.MM.yyyy", Locale.US)
        }

        /**
         * Formatting first pads the day and month to two digits, so a Date goes through the same
         * string validation.
         */
        fun fromDate(date: Date): IdDocumentDate? {
            val formatter = standardDateFormatter()
            val dateString = formatter.format(date)
            return fromStandardDateString(dateString)
        }

        fun fromStandardDateString(dateString: String): IdDocumentDate? {
            // The length test alone is not enough: "1.2.345678" has length 10, and only
            // validDateValues then rejects its parts.
            if (dateString.length != 10) return null
            val array = dateString.split(".")
            if (array.size != 3) return null
            return IdDocumentDate.of(array[0], array[1], array[2])
        }

        /**
         * The digit checks run before toInt. Unknown markers may be mixed within one date, and
         * February allows day 29 in every year, because the year is never consulted.
         */
        private fun validDateValues(day: String, month: String, year: String): Boolean {
            if (day.length != 2 || month.length != 2 || year.length != 4) return false

            // year: must be XXXX or 0000 or digits
            val yearIsNumber = year == "XXXX" || year == "0000" || containsOnlyDigits(year)
            if (!yearIsNumber) return false

            // month: must be XX or 00 or valid number
            var monthNumber = -1
            if (month != "XX" && month != "00") {
                val monthIsNumber = containsOnlyDigits(month)
                if (!monthIsNumber) return false

                monthNumber = month.toInt()
                if (monthNumber < 1 || monthNumber > 12) return false
            }

            // day: must be XX or 00 or valid number
            var dayNumber = -1
            if (day != "XX" && day != "00") {
                val dayIsNumber = containsOnlyDigits(day)
                if (!dayIsNumber) return false

                dayNumber = day.toInt()
                if (dayNumber < 1 || dayNumber > 31) return false
            }

            // This check runs only when both day and month are known numbers, and it rejects day
            // 31 in April, June, September and November.
            if (monthNumber > 0 && dayNumber > 0) {
                if (monthNumber == 2 && dayNumber > 29) return false
                if (dayNumber > 30) {
                    if (monthNumber == 4) return false
                    else if (monthNumber == 6) return false
                    else if (monthNumber == 9) return false
                    else if (monthNumber == 11) return false
                }
            }

            return true
        }
    }

    /**
     * Each part is null only when the constructor's values failed validation.
     */
    var day: String? = null ; private set
    var month: String? = null ; private set
    var year: String? = null ; private set

    init {
        if (validDateValues(day, month, year)) {
            this.day = day
            this.month = month
            this.year = year
        }
    }

    fun standardDateString(): String? {
        val day = day ?: return null
        val month = month ?: return null
        val year = year ?: return null
        return "$day.$month.$year"
    }

    fun date(): Date? {
        val dateString = standardDateString() ?: return null
        return try {
            // Non-lenient parsing rejects unknown markers such as "00" and also Feb 29 in a
            // non-leap year, and both of these make the result null.
            standardDateFormatter().apply { isLenient = false }.parse(dateString)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Two null parts never match, while "XX" and "00" match each other in either order.
     */
    private fun equalParts(part1: String?, part2: String?): Boolean {
        if (part1 != null && part1 == part2) {
            return true
        }
        return (part2 == "XX" || part2 == "00") && (part1 == "XX" || part1 == "00")
    }

    override fun equals(other: Any?): Boolean {
        return if (other is IdDocumentDate) {
            isEqualToIdDocumentDate(other)
        } else {
            super.equals(other)
        }
    }

    /**
     * Maps "00" to "XX" and "0000" to "XXXX" so that dates equal under equalParts hash alike.
     */
    override fun hashCode(): Int {
        return listOf(
            if (day == "00") "XX" else day,
            if (month == "00") "XX" else month,
            if (year == "0000") "XXXX" else year
        ).hashCode()
    }

    fun isEqualToIdDocumentDate(date2: IdDocumentDate): Boolean {
        if (!equalParts(day, date2.day)) return false
        if (!equalParts(month, date2.month)) return false
        // Years match when the strings are equal, or when both are unknown markers.
        if (year != date2.year) {
            if (!(date2.year == "XXXX" || date2.year == "0000") ||
                !(year == "XXXX" || year == "0000")) return false
        }
        return true
    }

    /**
     * Compares only the last two year digits, so "1985" and "2085" match. An unknown year matches
     * only another unknown year.
     */
    fun isEqualToIdDocumentDateUsingOnlyLast2YearDigits(date2: IdDocumentDate): Boolean {
        if (!equalParts(day, date2.day)) return false
        if (!equalParts(month, date2.month)) return false

        val year1 = year
        val year2 = date2.year

        if (year1 == null || year1.length != 4 ||
            year2 == null || year2.length != 4) return false

        val shortYear1 = year1.substring(2)
        val shortYear2 = year2.substring(2)

        val unknownYear1 = year1 == "XXXX" || year1 == "0000"
        val unknownYear2 = year2 == "XXXX" || year2 == "0000"
        if (unknownYear1 != unknownYear2) return false
        if (!unknownYear1 && shortYear1 != shortYear2) return false

        return true
    }
}
