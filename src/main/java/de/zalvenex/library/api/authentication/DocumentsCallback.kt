package de.zalvenex.library.api.authentication

import de.zalvenex.library.api.UploadDocumentsError
import de.zalvenex.library.api.UploadProgressCallback
import de.zalvenex.library.api.UploadTerminationReason

/**
 * Callback interface to communicate back to the application on the results of starting the
 * document/supporting document uploads via ZALVENEX in an authentication process.
 */
@Suppress("SwallowedException")
interface DocumentsCallback : UploadProgressCallback, SessionFinishedCallback {

    /**
     * Informs of an error during the document upload.
     *
     * @param error additional detail about the error with that it was informed.
     */
    fun onError(error: UploadDocumentsError)

    /**
     * Informs that the document upload session ended unsuccessfully.
     *
     * @param uploadTerminationReason additional reason of unsuccessful document upload.
     */
    fun onProcessTerminated(uploadTerminationReason: UploadTerminationReason)
}
