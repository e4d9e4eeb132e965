/*
 * Works out which extra values (birth name, nationality) a caller must supply for a document,
 * based on its document signer number and document type, and checks that the supplied values
 * match. getDefectFields produces the internal RequiredFields result. convertRequiredFieldEnum
 * maps that result to the public RequiredData. verifyCorrectAdditionalDataProvided takes the same
 * result and either returns or throws. No state is shared apart from the constant thresholds and
 * type lists.
 */
package de.zalvenex.library.api.defectfields

import de.zalvenex.library.api.RequiredData
import de.zalvenex.library.api.WrongAdditionalDataProvidedException
import de.zalvenex.library.api.documents.IdDocumentFieldContent

internal class DefectFields {

    enum class RequiredFields {
        NONE,
        BIRTH_NAME,
        NATIONALITY,
        BIRTH_NAME_AND_NATIONALITY
    }

    companion object {
        /**
         * Signer numbers up to and including this value need a birth name, but only for German eID
         * types or a missing or blank type.
         */
        private const val BIGGEST_DOCUMENT_SIGNER_AFFECTED_BY_BIRTH_NAME_PROBLEM = 112

        /**
         * Signer numbers up to and including this value need a nationality, but only for residence
         * permit types or a missing or blank type.
         */
        private const val BIGGEST_DOCUMENT_SIGNER_AFFECTED_BY_NATIONALITY_PROBLEM = 122

        // residence permit document types
        internal val DOCUMENT_TYPES_RESIDENCE_PERMITS = listOf(
            "AR",
            "AS",
            "AF",
            "TA"
        )

        // German eID card document types
        internal val DOCUMENT_TYPES_GERMAN_EID_CARD = listOf(
            "ID",
            "TP"
        )

        fun getDefectFields(documentSignerNumber: Int?, documentType: String?): RequiredFields {
            // With no signer number, nothing is required, whatever the document type.
            if (documentSignerNumber == null) {
                return RequiredFields.NONE
            }

            // Example: signer 110 with type "ID" needs a birth name. It does not need a
            // nationality, since "ID" is neither a permit type nor blank, so the result is
            // BIRTH_NAME. Signer 115 with a null type needs only a nationality (115 > 112, 115 <=
            // 122). Signer 100 with a blank type needs both.
            val requiredBirthName =
                documentSignerNumber <= BIGGEST_DOCUMENT_SIGNER_AFFECTED_BY_BIRTH_NAME_PROBLEM &&
                        (DOCUMENT_TYPES_GERMAN_EID_CARD.contains(documentType) || documentType.isNullOrBlank())

            val requiredNationality =
                documentSignerNumber <= BIGGEST_DOCUMENT_SIGNER_AFFECTED_BY_NATIONALITY_PROBLEM &&
                        (DOCUMENT_TYPES_RESIDENCE_PERMITS.contains(documentType) || documentType.isNullOrBlank())

            return when {
                requiredBirthName && requiredNationality -> RequiredFields.BIRTH_NAME_AND_NATIONALITY
                requiredBirthName && !requiredNationality -> RequiredFields.BIRTH_NAME
                !requiredBirthName && requiredNationality -> RequiredFields.NATIONALITY
                else -> RequiredFields.NONE
            }
        }

        fun convertRequiredFieldEnum(internalEnum: RequiredFields) =
            when (internalEnum) {
                RequiredFields.BIRTH_NAME -> RequiredData.BIRTH_NAME
                RequiredFields.NATIONALITY -> RequiredData.NATIONALITY
                RequiredFields.BIRTH_NAME_AND_NATIONALITY -> RequiredData.BIRTH_NAME_AND_NATIONALITY
                else -> RequiredData.BIRTH_NAME_AND_NATIONALITY
            }

        /**
         * Returns normally only when exactly the required values are non-null and every other
         * value is null; every other combination throws. For NONE, no branch returns, so the call
         * always throws.
         */
        fun verifyCorrectAdditionalDataProvided(birthName: IdDocumentFieldContent?, nationality: IdDocumentFieldContent?, defectFieldsDetected: RequiredFields) {
            when (defectFieldsDetected) {
                RequiredFields.NONE -> null
                RequiredFields.BIRTH_NAME ->
                    if (birthName != null && nationality == null) {
                        return
                    } else null
                RequiredFields.NATIONALITY ->
                    if (birthName == null && nationality != null) {
                        return
                    } else null
                RequiredFields.BIRTH_NAME_AND_NATIONALITY ->
                    if (birthName != null && nationality != null) {
                        return
                    } else null
            }

            // The error message depends on whether any value was required at all.
            if (defectFieldsDetected == RequiredFields.NONE) {
                throw WrongAdditionalDataProvidedException("No additional data must be sent.")
            } else {
                throw WrongAdditionalDataProvidedException("Please provide exactly the additional data values that are required. Required: $defectFieldsDetected. Please provide unrequired fields as null values")
            }
        }
    }
}
