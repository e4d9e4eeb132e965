package de.zalvenex.library.api

/**
 * Data the user must enter because the card's own data is known to be faulty.
 */
enum class RequiredData {
    BIRTH_NAME,
    NATIONALITY,
    BIRTH_NAME_AND_NATIONALITY
}
