package de.zalvenex.library.api.authentication

/**
 * Overall reason for the failure to terminate the process of authenticating and scanning the document(s).
 */
enum class PinTerminationReason {
    /**
     * Maximum number of allowed wrong eID PIN entries of card exceeded. Card is blocked.
     */
    CARD_BLOCKED,

    /**
     * The card is reported as lost and cannot be used.
     */
    CARD_LOST,

    /**
     * Certificate pinning failed.
     */
    CERTIFICATE_PINNING_FAILED,

    /**
     * Covers general communication errors invoked by HTTP errors.
     */
    GENERAL_HTTP_ERROR,

    /**
     * eID Library reported an error during the authentication.
     */
    EID_AUTHENTICATE_ERROR,

    /**
     * The eID is invalid.
     */
    EID_INVALID,

    /**
     * The eID session expired.
     */
    EID_SESSION_EXPIRED,

    /**
     * Extended length is not supported.
     */
    EXTENDED_LENGTH_UNSUPPORTED,

    /**
     * The card is deactivated.
     */
    CARD_DEACTIVATED
}
