/*
 * Turns a certificate description into a label-to-text map for display, keyed by fixed German
 * labels. The map is built once when the object is constructed and stored in certificateMap, so
 * later changes to the description are not reflected. Missing values become empty strings rather
 * than being left out, so every label is always present.
 */
package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.CertificateDescription
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Translates the [CertificateDescription] into a [HashMap] for further human readable processing
 */

class CertificateDescriptionTranslator(private val certificateDescription: CertificateDescription) {

    private companion object {

        const val YMD_FORMAT = "yyyy-MM-dd"
        const val EMPTY_STRING = ""

        const val TERMS_OF_USAGE = "Nutzungsbedingungen"
        const val SUBJECT_NAME = "Diensteanbieter"
        const val SUBJECT_URL = "URL des Diensteanbieters"
        const val ISSUER_NAME = "Zertifikatsaussteller"
        const val ISSUER_URL = "URL des Zertifikatsausstellers"
        const val TRANSACTION_INFO = "Transaktionszweck"
        const val EFFECTIVE_DATE = "Beginn der Gültigkeit des Zertifikats"
        const val EXPIRATION_DATE = "Ende der Gültigkeit des Zertifikats"
    }

    /**
     * Declared as HashMap but holds the LinkedHashMap built below, so iteration follows the label
     * order listed there.
     */
    var certificateMap: java.util.HashMap<String, String> = constructCertificateMap()

    private fun constructCertificateMap(): java.util.HashMap<String, String> {
        // Transaction info arrives as an Optional and the dates may be null, so each falls back to
        // an empty string in its own way.
        val certInfoMap = linkedMapOf(
            TERMS_OF_USAGE to (certificateDescription.termsOfUsage ?: EMPTY_STRING),
            SUBJECT_NAME to (certificateDescription.subjectName ?: EMPTY_STRING),
            SUBJECT_URL to (certificateDescription.subjectUrl ?: EMPTY_STRING),
            ISSUER_NAME to (certificateDescription.issuerName ?: EMPTY_STRING),
            ISSUER_URL to (certificateDescription.issuerUrl ?: EMPTY_STRING),
            TRANSACTION_INFO to (certificateDescription.transactionInfo.orElse(EMPTY_STRING)),
            EFFECTIVE_DATE to (certificateDescription.getEffectiveDate()?.inYrMntDateFormat() ?: EMPTY_STRING),
            EXPIRATION_DATE to (certificateDescription.getExpirationDate()?.inYrMntDateFormat() ?: EMPTY_STRING)
        )
        certificateMap = certInfoMap
        return certificateMap
    }

    private fun Date.inYrMntDateFormat(): String {
        // Produces zero-padded year-month-day text using the device default locale, creating a new
        // formatter on every call.
        return SimpleDateFormat(YMD_FORMAT, Locale.getDefault()).format(this)
    }
}
