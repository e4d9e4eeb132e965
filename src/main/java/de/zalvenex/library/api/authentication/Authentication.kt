package de.zalvenex.library.api.authentication

import de.zalvenex.library.api.CanReceiver
import de.zalvenex.library.api.Stoppable
import de.zalvenex.library.api.authentication.document.IdDocument

/**
 * Interface to be instantiated and used for an  ZALVENEX authentication processes.
 */
interface Authentication : CanReceiver, Stoppable {
    /**
     * Starts the PIN authentication call which might lead to several registered callback methods call dependent on the results.
     *
     * **Implementation Note:** the call does not directly return and instead leads to
     * callbacks on the given callback.
     *
     * <pre>
     * pin                       the PIN entered by the user.
     * authenticationCallback    receives the results.
     * </pre>
     */
    fun pinAuthentication(
        pin: Pin,
        authenticationCallback: AuthenticationCallback
    )

    /**
     * Starts the Mobile Session Token processing
     *
     *
     * **Implementation Note:** the call does not directly return and instead leads to
     * callbacks on the given callback.
     *
     * <pre>
     * mobileTokenString      the mobile session token.
     * </pre>
     */
    fun start(
        mobileTokenString: String,
        startCallback: StartCallback
    )

    /**
     * Returns nothing; the upload outcome reaches the caller only through uploadDocumentsCallback.
     */
    fun uploadDocuments(document: IdDocument, uploadDocumentsCallback: DocumentsCallback)

    /**
     * Both fields default to null, and the callback comes last, so callers who omit either field
     * must pass additionalDataCallback by name.
     */
    fun uploadAdditionalData(
        birthName: String? = null,
        nationality: String? = null,
        additionalDataCallback: AdditionalDataCallback)
}
