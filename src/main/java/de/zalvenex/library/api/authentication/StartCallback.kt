package de.zalvenex.library.api.authentication

import de.zalvenex.library.api.ConnectionTimeoutCallback

interface StartCallback : ConnectionTimeoutCallback {
    /**
     * The session is open and the card reader is ready: the eService's certificate description
     * (German labels) and the data it wants to read are to be shown before the PIN is asked for.
     */
    fun onSuccess(businessUseCase: String, certificateInfo: HashMap<String, String>, dataToBeRead: Array<String>)

    fun onProcessTerminated(terminationReason: StartTerminationReason)
}
