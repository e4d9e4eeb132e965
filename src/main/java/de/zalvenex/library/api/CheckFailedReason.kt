package de.zalvenex.library.api

enum class CheckFailedReason {
    /**
     * The card in the field is no eID card.
     */
    NO_EID_CARD,

    /**
     * One PIN try is left; the CAN must be given (setCan) before it can be used.
     */
    ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED
}
