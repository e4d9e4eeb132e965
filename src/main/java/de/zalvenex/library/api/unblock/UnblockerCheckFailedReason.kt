/*
 * Reason the card check of an unblock fails, given to onEidCardCheckFailed.
 */
package de.zalvenex.library.api.unblock

enum class UnblockerCheckFailedReason {
    NO_EID_CARD
}
