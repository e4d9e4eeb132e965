package de.zalvenex.library.api.authentication

import de.zalvenex.library.api.SharedAuthenticationCallback
import de.zalvenex.library.api.SharedCardStatusCallback
import de.zalvenex.library.api.SharedPasswordHandlingCallback

/**
 * Callback interface to communicate back to the application on the results of starting the
 * PIN authentication within an authentication process.
 */

@Suppress("SwallowedException")
interface AuthenticationCallback : SessionFinishedCallback, SharedPasswordHandlingCallback, SharedCardStatusCallback, SharedAuthenticationCallback, ImagesRequiredCallback {
    /**
     * Called in case of any fatal error to terminate the process.
     *
     * @param terminationReason overall reason for the failure to terminate the process of authenticating and scanning the documents
     */
    fun onProcessTerminated(terminationReason: PinTerminationReason)
}
