package de.zalvenex.library.api

/**
 * Timeout notices come through the inherited ConnectionTimeoutCallback, not these two methods.
 */
interface StartOnlyBackendCallback : ConnectionTimeoutCallback {
    fun onSuccess() // invoked if everything executed successfully
    fun onProcessTerminated(terminationReason: StartOnlyBackendTerminationReason) // invoked if the process was terminated
}
