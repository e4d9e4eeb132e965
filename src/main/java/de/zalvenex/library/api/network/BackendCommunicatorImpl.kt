/*
 * Talks to the identification backend through a RestCaller. It starts a mobile session from a
 * mobile token, completes the eID step through a refresh address, fetches the result token,
 * uploads document data and images, and sends defect fields. startNewAuthentication must succeed
 * first: it stores mobileSessionToken, which the later calls append to their paths, and it caches
 * the returned session config so that a repeat start with the same token can skip the network.
 * Most calls map each exception type to a specific callback method. Errors without a specific
 * callback raise a shared counter, which any successful call resets to zero; after too many in a
 * row the caller is told the retries are exhausted.
 */
package de.zalvenex.library.api.network

import de.zalvenex.library.api.documents.FieldSource
import de.zalvenex.library.api.documents.IdDocumentFieldContent
import de.zalvenex.library.api.documents.IdImage
import de.zalvenex.library.api.documents.UploadableIdDocumentWithFields
import de.zalvenex.library.api.model.RefreshAddress
import de.zalvenex.library.api.model.RestDataValues
import de.zalvenex.library.api.model.RestDefectFields
import de.zalvenex.library.api.model.RestDocumentData
import de.zalvenex.library.api.model.RestEidMobileCompleteContext
import de.zalvenex.library.api.model.RestMobileContext
import de.zalvenex.library.api.model.RestMobileContextResult
import de.zalvenex.library.api.model.RestServerResponseError
import de.zalvenex.library.api.util.JsonAdapterBuilder
import de.zalvenex.library.api.util.LogUtil
import java.net.URL

/**
 * certHashes and userAgentInfo are used only to build the default RestCaller. eidAccessType
 * decides which eID access type and which completion conditions a mobile context must have before
 * it is accepted.
 */
class BackendCommunicatorImpl(
    private val endpoint: URL,
    certHashes: List<String>,
    private val eidAccessType: Companion.EidAccessType,
    userAgentInfo: UserAgentInfo
) : BackendCommunicator {
    private val logger = LogUtil.getLogger(javaClass)

    /**
     * This is a var so that setRestCaller can replace the transport. Every request in this class
     * goes through whichever caller is set at the time of the call.
     */
    private var restCaller: RestCaller = RestCallerImpl(endpoint, certHashes, userAgentInfo)
    /**
     * This is set only when a suitable mobile context arrives in startNewAuthentication, and
     * clearCacheOfLastCall does not reset it. finishAuthentication, uploadDocuments and
     * sendDefectFields build their request paths from it.
     */
    private var mobileSessionToken: String? = null

    /**
     * This is the key of the local session cache. An empty value means nothing is cached, because
     * clearCacheOfLastCall resets it to "".
     */
    private var lastQueriedMobileToken: String = ""

    /**
     * This field and the ones below hold the parts of the last BackendSessionConfig, so that a
     * cache hit can return the same config without a network call.
     */
    private var lastReturnedBusinessUseCase: String = ""
    private var lastReturnedDocumentFeatureInfo: DocumentFeatureInfo? = null
    private var lastReturnedRequiresUserConsent: Boolean = true
    private var lastReturnedEidFeatureInfo: EidFeatureInfo? = null
    private var lastIsOcrFeatureEnabled = false
    private var lastReturnedReturnUrl: URL? = null
    private var lastReturnedCompletionConditions: List<List<String>>? = null
    /**
     * The count of consecutive errors that had no specific callback, shared by every request
     * method. callWasSuccessfulResetHttpErrorCounter sets it back to 0.
     */
    private var generalHttpErrorCounter = 0

    /**
     * The counter is raised before the comparison. With a limit of 4, the first to fourth errors
     * in a row call onGeneralHttpError, and the fifth and every later one call
     * onExhaustedGeneralHttpError until some call succeeds and resets the counter.
     */
    private fun performOnGeneralHttpErrorAndIncrementCounter(basicHttpErrorsCallback: BackendCommunicator.BasicHttpErrorsCallback) {
        generalHttpErrorCounter++

        if (generalHttpErrorCounter > HTTP_GENERAL_ERROR_MAX_RETRY_TIMES) {
            basicHttpErrorsCallback.onExhaustedGeneralHttpError()
        } else {
            basicHttpErrorsCallback.onGeneralHttpError()
        }
    }

    /**
     * Answers from the cache only when all three conditions hold: the token equals the last
     * successfully queried one, at least one TC token try is left, and the caller allows reuse.
     * Otherwise it clears the cache and requests a new mobile context.
     */
    override fun startNewAuthentication(
        mobileToken: String,
        startAuthenticationCallback: BackendCommunicator.StartAuthenticationCallback,
        reuseExistingSession: Boolean
    ) {
        // With no cached eID info the tries count as 0, so the cache is never used before a
        // successful start. For example, token "A" with 2 tries left and reuse set to true is a
        // cache hit; the same token with 0 tries left goes to the network.
        val tcTokenTriesLeft: Int = lastReturnedEidFeatureInfo?.tcTokenTriesLeft ?: 0

        if (mobileToken == lastQueriedMobileToken && tcTokenTriesLeft > 0 && reuseExistingSession) {
            logger.info("Gave MobileContext from local cache without network call")
            // A cache hit counts as a successful call, so it also resets the error counter.
            callWasSuccessfulResetHttpErrorCounter()
            startAuthenticationCallback.onSuccess(
                BackendCommunicator.BackendSessionConfig(
                    businessUseCase = lastReturnedBusinessUseCase,
                    documentFeatureInfo = lastReturnedDocumentFeatureInfo,
                    eidFeatureInfo = lastReturnedEidFeatureInfo,
                    ocrFeatureEnabled = lastIsOcrFeatureEnabled,
                    completionConditions = lastReturnedCompletionConditions,
                    returnUrl = lastReturnedReturnUrl,
                    requiresUserConsent = lastReturnedRequiresUserConsent
                )
            )
        } else {
            logger.info("Will issue network call for MobileContext")
            // The cache is cleared before the request. If the request fails or the context is
            // rejected, the next start with the same token does not hit stale data.
            clearCacheOfLastCall()

            restCaller.get(
                RestMobileContext::class.java,
                MOBILE_START_PATH + mobileToken,
                object : RestCaller.AnswerCallback<RestMobileContext> {

                    override fun onSuccess(answer: RestMobileContext) {
                        callWasSuccessfulResetHttpErrorCounter()

                        // Only a context with the right access type and completion conditions is
                        // cached. A rejected context leaves the cache empty and reports
                        // onInvalidProcessRequirements.
                        if (isMobileContextSuitableForRightEidAccessType(answer)) {
                            lastQueriedMobileToken = mobileToken
                            mobileSessionToken = answer.mobileSessionToken

                            // When the eID context gives no eservice URL, the backend endpoint
                            // itself is used as the base for the TC token URL.
                            val eserviceURL =
                                answer.featureContexts?.eid?.eserviceURL ?: endpoint.toExternalForm()
                            lastReturnedBusinessUseCase =
                                answer.featureContexts?.transactionInfo?.businessUseCase
                                    ?: ""
                            // This stays null when the answer has no document feature context. A
                            // missing exclude list becomes an empty list.
                            lastReturnedDocumentFeatureInfo =
                                answer.featureContexts?.document?.run {
                                    DocumentFeatureInfo(
                                        fields,
                                        allowedImages,
                                        documents,
                                        documentsExcludes ?: emptyList(),
                                        userEntry
                                    )
                                }
                            // The parts are joined as plain strings with no separator added, so
                            // the TC token path is attached directly to the end of eserviceURL,
                            // followed by the mobile session token.
                            val eidTcTokenURL =
                                URL(eserviceURL + TC_TOKEN_PATH + answer.mobileSessionToken)
                            lastReturnedEidFeatureInfo =
                                EidFeatureInfo.newInstance(
                                    eidTcTokenURL,
                                    answer.featureContexts?.eid
                                )

                            // A return URL that cannot be parsed is logged and becomes null, so it
                            // does not fail the whole session start.
                            lastReturnedReturnUrl =
                                answer.deeplink?.returnURL?.let {
                                    try {
                                        URL(it)
                                    } catch (e: Exception) {
                                        logger.warn("Problems parsing deeplink returnUrl", e)
                                        null
                                    }
                                }

                            lastReturnedRequiresUserConsent = answer.requiresUserConsent

                            // OCR counts as enabled just because an OCR context is present; its
                            // content is not checked.
                            lastIsOcrFeatureEnabled = answer.featureContexts?.ocr != null
                            lastReturnedCompletionConditions = answer.completionConditions

                            startAuthenticationCallback.onSuccess(
                                BackendCommunicator.BackendSessionConfig(
                                    businessUseCase = lastReturnedBusinessUseCase,
                                    documentFeatureInfo = lastReturnedDocumentFeatureInfo,
                                    eidFeatureInfo = lastReturnedEidFeatureInfo,
                                    ocrFeatureEnabled = lastIsOcrFeatureEnabled,
                                    completionConditions = lastReturnedCompletionConditions,
                                    returnUrl = lastReturnedReturnUrl,
                                    requiresUserConsent = lastReturnedRequiresUserConsent
                                )
                            )
                        } else {
                            startAuthenticationCallback.onInvalidProcessRequirements()
                        }
                    }

                    override fun onError(exception: Exception) {
                        logger.error(
                            "Exception during RestCall to start new authentication " +
                                    "session", exception
                        )

                        when (exception) {
                            is NetworkTimeoutException ->
                                startAuthenticationCallback.onConnectionTimeout()
                            is UnexpectedBackendResponseException ->
                                performOnGeneralHttpErrorAndIncrementCounter(
                                    startAuthenticationCallback
                                )
                            is CertificatePinningException ->
                                startAuthenticationCallback.onWrongCertificateHash()
                            is RestServerResponseError -> {
                                // These three backend codes have their own callbacks. Any other
                                // server error code is treated as a general HTTP error.
                                if (exception.code == BackendError.NO_TRIES_LEFT.code) {
                                    startAuthenticationCallback.onNewMobileTokenNeeded()
                                } else if (exception.code == BackendError.INVALID_MOBILE_TOKEN.code) {
                                    startAuthenticationCallback.onInvalidMobileToken()
                                } else if (exception.code == BackendError.INCOMPATIBLE_CLIENT_VERSION.code) {
                                    startAuthenticationCallback.onIncompatibleClientVersion()
                                } else {
                                    performOnGeneralHttpErrorAndIncrementCounter(
                                        startAuthenticationCallback
                                    )
                                }
                            }
                            else -> {
                                performOnGeneralHttpErrorAndIncrementCounter(
                                    startAuthenticationCallback
                                )
                                logger.error("Unknown exception during BackendCommunicator.startNewAuthentication: $exception.message")
                            }
                        }
                    }
                })
        }
    }

    /**
     * Uses up one TC token try. When the count reaches 0, the next startNewAuthentication with the
     * same token goes to the network again. The !! throws a NullPointerException if no eID info is
     * cached, for example before a successful start or after clearCacheOfLastCall.
     */
    override fun tcTokenUsed() {
        lastReturnedEidFeatureInfo!!.tcTokenTriesLeft--
    }

    /**
     * Resets the cache key and the cached config values. The OCR flag, the completion conditions
     * and mobileSessionToken are not reset here.
     */
    private fun clearCacheOfLastCall() {
        lastQueriedMobileToken = ""
        lastReturnedBusinessUseCase = ""
        lastReturnedDocumentFeatureInfo = null
        lastReturnedEidFeatureInfo = null
        lastReturnedReturnUrl = null
        lastReturnedRequiresUserConsent = true
    }

    /**
     * The access type string in the eID context must exactly equal the required one ("PIN" or
     * "CAN"). PIN then checks the ident rules for completion conditions, and CAN checks the onsite
     * rules.
     */
    private fun isMobileContextSuitableForRightEidAccessType(answer: RestMobileContext): Boolean {
        return if (answer.featureContexts?.eid?.accessType == eidAccessType.requiredEidAccessType) {
            if (eidAccessType == EidAccessType.PIN)
                areCompletionConditionsSuitableForIdent(
                    answer.completionConditions
                )
            else
                areCompletionConditionsSuitableForOnsite(
                    answer.completionConditions
                )
        } else {
            logger.error(
                "Invalid MobileContext: Only ${eidAccessType.requiredEidAccessType} supported as eid " +
                        "accessType. Found: ${answer.featureContexts?.eid?.accessType}"
            )
            false
        }
    }

    /**
     * An inner list matches only if it equals one of the allowed lists exactly, including order;
     * this is why both orders of EID and DOCUMENT_IMAGES are listed. For example,
     * [["EID","DOCUMENT_IMAGES"],["X"]] passes, [["EID","X"]] fails, and null fails because it
     * becomes an empty set.
     */
    private fun areCompletionConditionsSuitableForIdent(completionConditions: List<List<String>>?): Boolean {
        val allowed = setOf(
            listOf("EID"),
            listOf("EID", "DOCUMENT_IMAGES"),
            listOf("DOCUMENT_IMAGES", "EID")
        )
        val intersection = (completionConditions?.toSet() ?: emptySet()).intersect(allowed)

        return if (intersection.isNotEmpty()) {
            true
        } else {
            logger.error("Invalid MobileContext: wrong completion conditions. Received conditions:$completionConditions")
            false
        }
    }

    /**
     * This rule is looser than the ident rule: any inner list that contains "EID" is enough. For
     * example, [["EID","X"]] passes here, while null or an empty list fails.
     */
    private fun areCompletionConditionsSuitableForOnsite(completionConditions: List<List<String>>?): Boolean {
        if (completionConditions?.any { "EID" in it } == true) {
            return true
        }

        logger.error("Invalid MobileContext: wrong completion conditions. Received conditions:$completionConditions")
        return false
    }

    /**
     * Calls the refresh address returned by the eID step. On success it clears the session cache,
     * so a later start with the same mobile token always queries the backend, and then it passes
     * the reported document type on.
     */
    override fun sendEidCompleteCall(
        refreshAddress: RefreshAddress,
        eidCompleteCallback: BackendCommunicator.EidCompleteCallback
    ) {

        restCaller.get(
            RestEidMobileCompleteContext::class.java,
            refreshAddress.url,
            object : RestCaller.AnswerCallback<RestEidMobileCompleteContext> {

                override fun onSuccess(answer: RestEidMobileCompleteContext) {
                    callWasSuccessfulResetHttpErrorCounter()
                    logger.info("Document Type: " + answer.documentType)
                    clearCacheOfLastCall()
                    eidCompleteCallback.onSuccess(answer.documentType)
                }

                override fun onError(exception: Exception) {
                    logger.error("Exception during RestCall to refresh address", exception)

                    when (exception) {
                        is NetworkTimeoutException ->
                            eidCompleteCallback.onConnectionTimeout()
                        is UnexpectedBackendResponseException ->
                            performOnGeneralHttpErrorAndIncrementCounter(eidCompleteCallback)
                        is CertificatePinningException ->
                            eidCompleteCallback.onWrongCertificateHash()
                        is RestServerResponseError -> {
                            // Session and refresh-result errors go to onEidAuthenticateError, an
                            // invalid eservice session goes to onEidSessionExpired, and an invalid
                            // document goes to onInvalidDocument. NOT_ENABLED, unknown eID server
                            // errors and every other code count as general errors.
                            when {
                                exception.code == BackendError.INVALID_MOBILE_SESSION_TOKEN.code -> {
                                    eidCompleteCallback.onEidAuthenticateError()
                                }
                                exception.code == BackendError.NOT_ENABLED.code -> {
                                    performOnGeneralHttpErrorAndIncrementCounter(eidCompleteCallback)
                                }
                                exception.code == BackendError.UNKNOWN_EID_SERVER_EXCEPTION.code -> {
                                    performOnGeneralHttpErrorAndIncrementCounter(eidCompleteCallback)
                                }
                                exception.code == BackendError.REFRESH_ADDR_RESULT_HAS_ERROR.code -> {
                                    eidCompleteCallback.onEidAuthenticateError()
                                }
                                exception.code == BackendError.ESERVICE_RETURNS_SESSION_INVALID.code -> {
                                    eidCompleteCallback.onEidSessionExpired()
                                }
                                exception.code == BackendError.INVALID_DOCUMENT.code -> {
                                    eidCompleteCallback.onInvalidDocument()
                                }
                                else -> {
                                    performOnGeneralHttpErrorAndIncrementCounter(
                                        eidCompleteCallback
                                    )
                                }
                            }
                        }
                        else -> {
                            logger.error("Unknown exception during BackendCommunicator.sendEidCompleteCall: $exception.message")
                            performOnGeneralHttpErrorAndIncrementCounter(eidCompleteCallback)
                        }
                    }
                }
            })
    }

    /**
     * Fetches the result token for the current mobile session. No server error code has its own
     * callback here; each one counts as a general HTTP error.
     */
    override fun finishAuthentication(finishAuthenticationCallback: BackendCommunicator.FinishAuthenticationCallback) {
        restCaller.get(
            RestMobileContextResult::class.java,
            MOBILE_RESULT_PATH + mobileSessionToken,
            object : RestCaller.AnswerCallback<RestMobileContextResult> {

                override fun onSuccess(answer: RestMobileContextResult) {
                    callWasSuccessfulResetHttpErrorCounter()
                    logger.info("ResultToken received")
                    finishAuthenticationCallback.onSuccess(answer.resultToken)
                }

                override fun onError(exception: Exception) {
                    logger.error("Exception during RestCall to mobile result", exception)

                    when (exception) {
                        is NetworkTimeoutException -> finishAuthenticationCallback.onConnectionTimeout()
                        is UnexpectedBackendResponseException -> performOnGeneralHttpErrorAndIncrementCounter(
                            finishAuthenticationCallback
                        )
                        is CertificatePinningException -> finishAuthenticationCallback.onWrongCertificateHash()
                        is RestServerResponseError -> performOnGeneralHttpErrorAndIncrementCounter(
                            finishAuthenticationCallback
                        )
                        else -> {
                            performOnGeneralHttpErrorAndIncrementCounter(
                                finishAuthenticationCallback
                            )
                            logger.error("Unknown exception during BackendCommunicator.finishAuthentication: $exception.message")
                        }
                    }
                }
            })
    }

    /**
     * Builds one upload task list: the JSON document data first, when a document is given, then
     * one binary task for each image in list order. postMultiple runs the list, reports progress
     * and gives one final success or error. With no document and no images the list is empty.
     */
    override fun uploadDocuments(
        idDocument: UploadableIdDocumentWithFields?,
        images: List<IdImage>,
        uploadDocumentsCallback: BackendCommunicator.UploadDataProgressCallback
    ) {
        val adapter = JsonAdapterBuilder.getJsonAdapter(RestDocumentData::class.java)

        val uploadTasks = ArrayList<UploadTask>()

        if (idDocument != null) {
            val dataUploadTask = JsonUploadTask(
                FEATURE_DOCUMENT_DATA_UPLOAD + mobileSessionToken,
                adapter.toJson(transformIdDocumentToBackendFormat(idDocument))
            )
            uploadTasks.add(dataUploadTask)
        }

        // The photo identifier becomes the last segment of the path, so each image goes to its own
        // URL under the session.
        for (idImage in images) {
            val imageUploadTask = BinaryUploadTask(
                FEATURE_IMAGE_UPLOAD_PATH + mobileSessionToken + "/" + idImage.photoIdentifier,
                idImage.binaryContent
            )
            uploadTasks.add(imageUploadTask)
        }

        restCaller.postMultiple(uploadTasks, object : RestCaller.PostMultipleCallback {
            override fun onSuccess() {
                callWasSuccessfulResetHttpErrorCounter()
                logger.info("All upload documents POST calls completed.")
                uploadDocumentsCallback.onSuccess()
            }

            override fun onProgressChanged(newProgress: Int) {
                logger.info("POST chain, new progress $newProgress")
                uploadDocumentsCallback.onProgressChanged(newProgress)
            }

            override fun onError(exception: Exception) {
                logger.error(
                    "Exception during upload documents POST call: " + exception
                )

                when (exception) {
                    is NetworkTimeoutException ->
                        uploadDocumentsCallback.onConnectionTimeout()
                    is UnexpectedBackendResponseException ->
                        performOnGeneralHttpErrorAndIncrementCounter(uploadDocumentsCallback)
                    is CertificatePinningException ->
                        uploadDocumentsCallback.onWrongCertificateHash()
                    is RestServerResponseError -> {
                        // Only NO_TRIES_LEFT has its own callback; every other server code counts
                        // as a general error.
                        if (exception.code == BackendError.NO_TRIES_LEFT.code)
                            uploadDocumentsCallback.onNoTriesLeft()
                        else
                            performOnGeneralHttpErrorAndIncrementCounter(uploadDocumentsCallback)
                    }
                    else -> {
                        performOnGeneralHttpErrorAndIncrementCounter(uploadDocumentsCallback)
                        logger.error("Unknown exception during BackendCommunicator.uploadDocuments: $exception.message")
                    }
                }
            }
        })
    }

    /**
     * Each field key is converted to its string form and used as a JSON map key. The map is
     * created here, so the safe call on additionalData always finds it.
     */
    private fun transformIdDocumentToBackendFormat(idDocument: UploadableIdDocumentWithFields): RestDocumentData {
        val restDocumentData = RestDocumentData(
            idDocument.documentType,
            mutableMapOf<String, RestDataValues>()
        )
        idDocument.fields.forEach { (key, value) ->
            restDocumentData.additionalData?.put(key.toString(), value.toRestDataValues())
        }
        return restDocumentData
    }

    /**
     * Either field may be null and stays null in the payload. Note the constructor order: birth
     * name first, then nationality.
     */
    override fun sendDefectFields(
        nationality: IdDocumentFieldContent?,
        birthName: IdDocumentFieldContent?,
        defectFieldsCallback: BackendCommunicator.UploadDataCallback
    ) {
        val nationalityRestDataValues = nationality?.toRestDataValues()
        val birthNameRestDataValues = birthName?.toRestDataValues()

        val restDefectFields = RestDefectFields(birthNameRestDataValues, nationalityRestDataValues)

        val jsonAdapter = JsonAdapterBuilder.getJsonAdapter(RestDefectFields::class.java)

        restCaller.post(
            FEATURE_DEFECT_FIELDS_UPLOAD + mobileSessionToken,
            jsonAdapter.toJson(restDefectFields),
            object : RestCaller.AnswerCallback<Unit> {
                override fun onSuccess(answer: Unit) {
                    callWasSuccessfulResetHttpErrorCounter()
                    defectFieldsCallback.onSuccess()
                }

                override fun onError(exception: Exception) {
                    logger.error("Exception during sendDefectFields POST call: $exception")

                    when (exception) {
                        is NetworkTimeoutException ->
                            defectFieldsCallback.onConnectionTimeout()
                        is UnexpectedBackendResponseException ->
                            performOnGeneralHttpErrorAndIncrementCounter(defectFieldsCallback)
                        is CertificatePinningException ->
                            defectFieldsCallback.onWrongCertificateHash()
                        is RestServerResponseError -> {
                            if (exception.code == BackendError.NO_TRIES_LEFT.code)
                                defectFieldsCallback.onNoTriesLeft()
                            else
                                performOnGeneralHttpErrorAndIncrementCounter(defectFieldsCallback)
                        }
                        else -> {
                            performOnGeneralHttpErrorAndIncrementCounter(defectFieldsCallback)
                            logger.error("Unknown exception during sendDefectFields: $exception.message")
                        }
                    }
                }
            })
    }

    /**
     * Takes the OCR value and the user-input value of a field from its per-source content, in that
     * order, as the two RestDataValues entries.
     */
    private fun IdDocumentFieldContent.toRestDataValues(): RestDataValues {
        return RestDataValues(
            this[FieldSource.OCR],
            this[FieldSource.USER_INPUT]
        )
    }

    /**
     * Calls the refresh address expecting the server to answer with an error, and reports to no
     * caller. An error is only logged and does not change the error counter, while an unexpected
     * success still resets it.
     */
    override fun callRefreshAddressWithErrorExpected(refreshAddress: RefreshAddress) {
        restCaller.get(
            RestEidMobileCompleteContext::class.java,
            refreshAddress.url,
            object : RestCaller.AnswerCallback<RestEidMobileCompleteContext> {
                override fun onSuccess(answer: RestEidMobileCompleteContext) {
                    callWasSuccessfulResetHttpErrorCounter()
                    logger.warn("unExpected onSuccess response for RefreshAddress where error was expected")
                }

                override fun onError(exception: Exception) {
                    if (exception is RestServerResponseError) {
                        logger.info("Expected Error for Refresh Address Call received: $exception")
                    } else {
                        logger.info("Received error when calling RefreshAdress with Error expected: $exception.message")
                    }
                }
            })
    }

    /**
     * Returns the transport currently used by every request.
     */
    fun getRestCaller(): RestCaller {
        return restCaller
    }

    /**
     * Replaces the transport for all later requests. The cached session state and the error
     * counter are kept.
     */
    fun setRestCaller(restCaller: RestCaller) {
        this.restCaller = restCaller
    }

    /**
     * Called at the start of every success handler, and on a cache hit, so that the general error
     * count only ever measures consecutive failures.
     */
    private fun callWasSuccessfulResetHttpErrorCounter() {
        generalHttpErrorCounter = 0
    }

    /**
     * Relative request paths and limits. Paths that end in a slash get the mobile token or the
     * mobile session token appended directly.
     */
    companion object {
        private const val MOBILE_START_PATH = "mobile/start/"
        private const val MOBILE_RESULT_PATH = "mobile/result/"

        const val TC_TOKEN_PATH = "feature/eid/tctoken/"
        private const val FEATURE_DEFECT_FIELDS_UPLOAD = "feature/eid/defect/"
        private const val FEATURE_DOCUMENT_DATA_UPLOAD = "feature/document/data/"
        private const val FEATURE_IMAGE_UPLOAD_PATH = "feature/document/image/"
        /**
         * onExhaustedGeneralHttpError fires once the counter exceeds this value, that is, on the
         * fifth general error in a row.
         */
        const val HTTP_GENERAL_ERROR_MAX_RETRY_TIMES = 4

        /**
         * Numeric codes that the error handlers compare with RestServerResponseError.code to
         * choose a specific callback.
         */
        enum class BackendError(val code: Int) {
            COMPLETION_CONDITION_NOT_MET(20001),
            INVALID_MOBILE_TOKEN(20002),
            INVALID_MOBILE_SESSION_TOKEN(20003),
            NOT_ENABLED(30002),
            NO_TRIES_LEFT(40001),
            UNKNOWN_EID_SERVER_EXCEPTION(50002),
            REFRESH_ADDR_RESULT_HAS_ERROR(50003),
            ESERVICE_RETURNS_SESSION_INVALID(50004),
            INVALID_DOCUMENT(50005),
            INCOMPATIBLE_CLIENT_VERSION(9999)
        }

        /**
         * The string must equal the accessType of the eID feature context exactly for a mobile
         * context to be accepted.
         */
        enum class EidAccessType(val requiredEidAccessType: String) {
            PIN("PIN"),
            CAN("CAN");
        }
    }
}
