/*
 * Lists the backend steps of one authentication and the callback each step reports on.
 * startNewAuthentication answers with a BackendSessionConfig, which tells which features the
 * session has: document, eID, OCR, completion conditions and consent. Every callback extends
 * BasicHttpErrorsCallback, so any step can end in a timeout, a general HTTP error, an exhausted
 * general HTTP error or a wrong certificate hash, in addition to its own outcomes.
 */
package de.zalvenex.library.api.network

import de.zalvenex.library.api.ConnectionTimeoutCallback
import de.zalvenex.library.api.documents.IdDocumentFieldContent
import de.zalvenex.library.api.documents.IdImage
import de.zalvenex.library.api.documents.UploadableIdDocumentWithFields
import de.zalvenex.library.api.model.RefreshAddress
import java.net.URL

/**
 * The backend session of one authentication: start, TC token use, eID completion, uploads and
 * result.
 */
interface BackendCommunicator : RefreshAddressWithErrorCaller {

    fun startNewAuthentication(mobileToken: String, startAuthenticationCallback: StartAuthenticationCallback, reuseExistingSession: Boolean)

    fun tcTokenUsed()

    fun sendEidCompleteCall(refreshAddress: RefreshAddress, eidCompleteCallback: EidCompleteCallback)

    fun finishAuthentication(finishAuthenticationCallback: FinishAuthenticationCallback)

    fun uploadDocuments(idDocument: UploadableIdDocumentWithFields?, images: List<IdImage>, uploadDocumentsCallback: UploadDataProgressCallback)

    fun sendDefectFields(nationality: IdDocumentFieldContent?, birthName: IdDocumentFieldContent?, defectFieldsCallback: UploadDataCallback)

    /**
     * With its defaults this describes a session with no document or eID feature, OCR off, no
     * completion conditions or return URL, and user consent required.
     */
    data class BackendSessionConfig(
        val businessUseCase: String = "",
        val documentFeatureInfo: DocumentFeatureInfo? = null,
        val eidFeatureInfo: EidFeatureInfo? = null,
        val ocrFeatureEnabled: Boolean = false,
        val completionConditions: List<List<String>>? = null,
        val returnUrl: URL? = null,
        val requiresUserConsent: Boolean = true
    )

    interface BasicHttpErrorsCallback : ConnectionTimeoutCallback {
        fun onGeneralHttpError()
        fun onExhaustedGeneralHttpError()
        fun onWrongCertificateHash()
    }

    interface StartAuthenticationCallback : BasicHttpErrorsCallback {
        fun onSuccess(sessionConfiguration: BackendSessionConfig)
        fun onNewMobileTokenNeeded()
        fun onInvalidMobileToken()
        fun onIncompatibleClientVersion()
        fun onInvalidProcessRequirements()
    }

    interface EidCompleteCallback : BasicHttpErrorsCallback {
        fun onSuccess(documentType: String?)
        fun onEidAuthenticateError()
        fun onEidSessionExpired()
        fun onInvalidDocument()
    }

    interface FinishAuthenticationCallback : BasicHttpErrorsCallback {
        fun onSuccess(resultToken: String?)
    }

    /**
     * Besides success, the upload calls can report that no tries are left.
     */
    interface UploadDataCallback : BasicHttpErrorsCallback {
        fun onSuccess()
        fun onNoTriesLeft()
    }

    /**
     * uploadDocuments reports through this callback and also gets progress; sendDefectFields only
     * gets the plain UploadDataCallback.
     */
    interface UploadDataProgressCallback : UploadDataCallback {
        fun onProgressChanged(newProgress: Int)
    }
}
