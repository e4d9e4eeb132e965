package de.zalvenex.library.api.document

/**
 * Fields of an identity document the backend can ask the user to read or enter.
 */
enum class FieldId {
    DOCUMENT_NUMBER,
    SURNAME,
    GIVEN_NAMES,
    BIRTH_NAME,
    DATE_OF_BIRTH,
    PLACE_OF_BIRTH,
    NATIONALITY,
    DATE_OF_ISSUE,
    DATE_OF_EXPIRY,
    ISSUING_AUTHORITY,
    ADDRESS
}
