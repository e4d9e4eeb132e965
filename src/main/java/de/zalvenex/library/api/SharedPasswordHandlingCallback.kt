/*
 * Told of a wrong PIN or CAN, with the tries left, or of a failed card check.
 */
package de.zalvenex.library.api

interface SharedPasswordHandlingCallback {
    fun onSecretWrong(triesLeft: SecretWrong)
    fun onEidCardCheckFailed(failedReason: CheckFailedReason)
}
