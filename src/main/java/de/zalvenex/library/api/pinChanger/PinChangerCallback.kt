/*
 * Callback for a PIN change: success or early termination, plus shared password-handling and
 * card-status events.
 */
package de.zalvenex.library.api.pinChanger

import de.zalvenex.library.api.SharedCardStatusCallback
import de.zalvenex.library.api.SharedPasswordHandlingCallback

interface PinChangerCallback : SharedPasswordHandlingCallback, SharedCardStatusCallback {
    fun onSuccess()
    fun onProcessTerminated(terminationReason: TerminationReason)
}
