/*
 * Outcomes of an unblock attempt: success, wrong PUK, card not blocked, failed card check or
 * termination, plus card status.
 */
package de.zalvenex.library.api.unblock

import de.zalvenex.library.api.SharedCardStatusCallback

interface UnblockerCallback : SharedCardStatusCallback {
    fun onSuccess()
    fun onPukWrong()
    fun onEidCardNotBlocked()
    fun onEidCardCheckFailed(failedReason: UnblockerCheckFailedReason)
    fun onProcessTerminated(terminationReason: UnblockerTerminationReason)
}
