/*
 * Runs one authentication session from start to finish. It opens a backend session, passes the
 * returned token URL to the core communicator for PIN authentication, and then handles core
 * callbacks. After the backend confirms the EID step, it either asks for additional data, asks for
 * document images, or finishes directly. The fields cardProvider, sessionData,
 * customerCallbacksWrapper and currentState are shared by every callback, and sessionData carries
 * the backend configuration and EID results between steps. currentState enforces the call order
 * with exceptions: start(), then pinAuthentication() after the start callback succeeds, then
 * uploadAdditionalData() or uploadDocuments() once the matching callback arrives.
 */
package de.zalvenex.library.api.authentication

import de.zalvenex.eid.callback.CallbackDispatcher
import de.zalvenex.eid.card.api.CardProvider
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber
import de.zalvenex.library.api.ZalvenexAuthenticationLibraryConfig
import de.zalvenex.library.api.Can
import de.zalvenex.library.api.CheckFailedReason
import de.zalvenex.library.api.IdentKodeinSetup
import de.zalvenex.library.api.StartOnlyBackendCallback
import de.zalvenex.library.api.StartOnlyBackendTerminationReason
import de.zalvenex.library.api.UploadAdditionalDataTerminationReason
import de.zalvenex.library.api.UploadDocumentsError
import de.zalvenex.library.api.UploadTerminationReason
import de.zalvenex.library.api.authentication.document.IdDocument
import de.zalvenex.library.api.core.CardProviderFactory
import de.zalvenex.library.api.core.CoreCommunicator
import de.zalvenex.library.api.core.SecretGenerator
import de.zalvenex.library.api.defectfields.DefectFields
import de.zalvenex.library.api.document.FieldId
import de.zalvenex.library.api.documents.FieldSource
import de.zalvenex.library.api.documents.IdDocumentFieldContent
import de.zalvenex.library.api.documents.IdDocumentIdentImpl
import de.zalvenex.library.api.documents.IdImage
import de.zalvenex.library.api.documents.IdentifierVerifier
import de.zalvenex.library.api.documents.UploadableIdDocumentWithFields
import de.zalvenex.library.api.ident.DocumentBuilderIdentImpl
import de.zalvenex.library.api.model.RefreshAddress
import de.zalvenex.library.api.network.BackendCommunicator
import de.zalvenex.library.api.network.DefectFieldsFeatureMode
import de.zalvenex.library.api.nfc.AndroidCardProvider
import de.zalvenex.library.api.nfc.TagCatcher
import de.zalvenex.library.api.util.LogUtil
import de.zalvenex.library.api.util.MainThreadSwitcher
import kotlin.math.roundToInt
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.slf4j.Logger

/**
 * The class is open so subclasses can override startOnlyBackendSession and
 * getDetectedDocumentTypeDetectedDuringNfc. It serves both as the public Authentication and as the
 * CoreCommunicatorCallback that receives core events, which is why it passes itself into the
 * Kodein setup.
 */
internal open class AuthenticationImpl(private val aalConfig: ZalvenexAuthenticationLibraryConfig) : Authentication,
    CoreCommunicator.CoreCommunicatorCallback, KodeinAware {

    private val logger: Logger = LogUtil.getLogger(javaClass)

    /**
     * The container is built lazily from aalConfig and this instance, and the instance()
     * properties below resolve from it. Because backendCommunicator is initialised with
     * direct.instance() during construction, the lazy setup actually runs inside the constructor.
     */
    override val kodein: Kodein by lazy { IdentKodeinSetup.setup(aalConfig, this) }
    private val cardProviderFactory: CardProviderFactory by instance()
    /**
     * This is declared var and internal, so code in the same module can replace the communicator
     * after construction.
     */
    internal var backendCommunicator: BackendCommunicator = direct.instance()
    internal val coreCommunicator: CoreCommunicator<PersonalIdentificationNumber> by instance()
    private val callbackDispatcher: CallbackDispatcher by instance()

    /**
     * The card provider is created on the first start() and reused by later starts until stop()
     * sets it back to null.
     */
    private var cardProvider: CardProvider? = null
    /**
     * Holds per-session results: the backend config, the document type reported after EID, and the
     * detected defect fields. start() and stop() replace it with a fresh instance.
     */
    private var sessionData = SessionData()
    /**
     * Holds the wrapped start and authentication callbacks. Several handlers below choose between
     * them by checking whether authenticationCallback is still null.
     */
    internal var customerCallbacksWrapper = CustomerCallbacksWrapper()
    /**
     * Gatekeeper for the public methods. Each of pinAuthentication, uploadAdditionalData and
     * uploadDocuments throws unless this holds the state it expects.
     */
    private var currentState = State.NOT_STARTED

    /**
     * Transitions in this class: NOT_STARTED becomes STARTED in onChatAndCertAvailable. STARTED
     * becomes one of the two INCOMPLETE states after EID completes. ADDITIONAL_DATA_REQUIRED can
     * move on to DOCUMENTS_REQUIRED. Every successful finish and every stop() returns to
     * NOT_STARTED.
     */
    private enum class State {
        NOT_STARTED,
        STARTED,
        AUTHENTICATION_INCOMPLETE_ADDITIONAL_DATA_REQUIRED,
        AUTHENTICATION_INCOMPLETE_DOCUMENTS_REQUIRED,
    }

    /**
     * Callbacks and session data are reset before anything else, so events from an earlier session
     * cannot reach the new start callback or read stale config.
     */
    override fun start(mobileTokenString: String, startCallback: StartCallback) {
        customerCallbacksWrapper = CustomerCallbacksWrapper()
        customerCallbacksWrapper.startCallback =
            MainThreadSwitcher.wrapStartCallsInMainThread(callbackDispatcher, startCallback)
        sessionData = SessionData()

        // The lambda reports NFC_NOT_ACTIVE through the start callback whenever the factory
        // invokes it. It reads customerCallbacksWrapper at call time, so it always reaches the
        // current wrapper.
        if (cardProvider == null) cardProvider = cardProviderFactory.create(aalConfig.activity) {
            customerCallbacksWrapper.startCallback?.onProcessTerminated(StartTerminationReason.NFC_NOT_ACTIVE)
        }

        // If the factory returned null, start() ends here without opening a backend session.
        if (cardProvider != null) {
            // Only an AndroidCardProvider gets the TagCatcher NFC listener; any other provider
            // type skips this step.
            val androidCardProvider = cardProvider as? AndroidCardProvider
            if (androidCardProvider != null) TagCatcher.startNfcListener(androidCardProvider, aalConfig.activity)

            // When the backend succeeds, the core is started. Every backend failure is passed to
            // the customer as a StartTerminationReason with the same name.
            startOnlyBackendSession(mobileTokenString, object : StartOnlyBackendCallback {
                override fun onSuccess() {
                    logger.info("Opened ZALVENEX backend session successfully")
                    startCoreForAuthentication()
                }

                override fun onConnectionTimeout() {
                    customerCallbacksWrapper.startCallback?.onConnectionTimeout()
                }

                override fun onProcessTerminated(terminationReason: StartOnlyBackendTerminationReason) {
                    customerCallbacksWrapper.startCallback?.onProcessTerminated(
                        when (terminationReason) {
                            StartOnlyBackendTerminationReason.GENERAL_HTTP_ERROR -> StartTerminationReason.GENERAL_HTTP_ERROR
                            StartOnlyBackendTerminationReason.CERTIFICATE_PINNING_FAILED -> StartTerminationReason.CERTIFICATE_PINNING_FAILED
                            StartOnlyBackendTerminationReason.NEW_MOBILE_TOKEN_NEEDED -> StartTerminationReason.NEW_MOBILE_TOKEN_NEEDED
                            StartOnlyBackendTerminationReason.INVALID_MOBILE_TOKEN -> StartTerminationReason.INVALID_MOBILE_TOKEN
                            StartOnlyBackendTerminationReason.INVALID_PROCESS_REQUIREMENTS -> StartTerminationReason.INVALID_PROCESS_REQUIREMENTS
                            StartOnlyBackendTerminationReason.INCOMPATIBLE_CLIENT_VERSION -> StartTerminationReason.INCOMPATIBLE_CLIENT_VERSION
                        }
                    )
                }
            })
        }
    }

    /**
     * Returns the document type stored after onRefreshAddressDetermined succeeds. It is null
     * before that point and after start() or stop() resets sessionData.
     */
    protected open fun getDetectedDocumentTypeDetectedDuringNfc(): String? {
        return sessionData.determinedDocumentTypeFromEid
    }

    /**
     * The backend config is stored in sessionData before success is signalled, because
     * startCoreForAuthentication reads tcTokenUrl from it right afterwards.
     */
    protected open fun startOnlyBackendSession(mobileTokenString: String, startOnlyBackendCallback: StartOnlyBackendCallback) {
        backendCommunicator.startNewAuthentication(mobileTokenString, object :
            BackendCommunicator.StartAuthenticationCallback {
            override fun onSuccess(sessionConfiguration: BackendCommunicator.BackendSessionConfig) {
                // Both values use safe calls, so a config without eidFeatureInfo logs null instead
                // of throwing here.
                logger.info("Successfully started new mobile session with backend. tcTokenUrl: ${sessionConfiguration.eidFeatureInfo?.tcTokenUrl?.toExternalForm()}")
                sessionData.backendSessionConfig = sessionConfiguration
                logger.info("defect fields feature on? ${sessionConfiguration.eidFeatureInfo?.uploadDefectFieldsFeatureEnabled}")
                logger.info("document feature restrictions: ${sessionConfiguration.documentFeatureInfo}")
                startOnlyBackendCallback.onSuccess()
            }

            override fun onConnectionTimeout() {
                startOnlyBackendCallback.onConnectionTimeout()
            }

            // Both the plain and the exhausted general HTTP errors end up as GENERAL_HTTP_ERROR.
            override fun onGeneralHttpError() {
                startOnlyBackendCallback.onProcessTerminated(StartOnlyBackendTerminationReason.GENERAL_HTTP_ERROR)
            }

            override fun onExhaustedGeneralHttpError() {
                //doing the same as for a normal general http error
                startOnlyBackendCallback.onProcessTerminated(StartOnlyBackendTerminationReason.GENERAL_HTTP_ERROR)
            }

            override fun onWrongCertificateHash() {
                startOnlyBackendCallback.onProcessTerminated(StartOnlyBackendTerminationReason.CERTIFICATE_PINNING_FAILED)
            }

            override fun onNewMobileTokenNeeded() {
                startOnlyBackendCallback.onProcessTerminated(StartOnlyBackendTerminationReason.NEW_MOBILE_TOKEN_NEEDED)
            }

            override fun onInvalidMobileToken() {
                startOnlyBackendCallback.onProcessTerminated(StartOnlyBackendTerminationReason.INVALID_MOBILE_TOKEN)
            }

            override fun onIncompatibleClientVersion() {
                startOnlyBackendCallback.onProcessTerminated(StartOnlyBackendTerminationReason.INCOMPATIBLE_CLIENT_VERSION)
            }

            override fun onInvalidProcessRequirements() {
                startOnlyBackendCallback.onProcessTerminated(StartOnlyBackendTerminationReason.INVALID_PROCESS_REQUIREMENTS)
            }
        }, true)
    }

    /**
     * The backend is told the token is used before the core starts. The double-bang requires
     * backendSessionConfig and its eidFeatureInfo to be set and throws a NullPointerException
     * otherwise.
     */
    private fun startCoreForAuthentication() {
        logger.info("Will now start eIDCore")
        backendCommunicator.tcTokenUsed()
        // If cardProvider is null at this point, the core is not started.
        cardProvider?.let {
            coreCommunicator.startPinAuthenticate(
                sessionData.backendSessionConfig!!.eidFeatureInfo!!.tcTokenUrl,
                it,
                callbackDispatcher
            )
        }
    }

    /**
     * The core calls this once certificate and read data are known. Moving to STARTED here is what
     * unlocks pinAuthentication(). A missing businessUseCase is passed on as an empty string.
     */
    override fun onChatAndCertAvailable(
        certificateInfo: HashMap<String, String>,
        dataToBeRead: Array<String>
    ) {
        currentState = State.STARTED

        customerCallbacksWrapper.startCallback?.onSuccess(
            sessionData.backendSessionConfig?.businessUseCase ?: "",
            certificateInfo,
            dataToBeRead
        )
    }

    /**
     * Once pinAuthentication() has registered its callback, timeouts go there; before that they go
     * to the start callback; with neither set, nothing is reported.
     */
    override fun onConnectionTimeout() {
        val connectionTimeoutCallback =
            customerCallbacksWrapper.authenticationCallback ?: customerCallbacksWrapper.startCallback
        connectionTimeoutCallback?.onConnectionTimeout()
    }

    /**
     * The card events below reach the customer only after pinAuthentication() has set
     * authenticationCallback; any event arriving earlier is dropped.
     */
    override fun onEidCardFound() {
        customerCallbacksWrapper.authenticationCallback?.onEidCardFound()
    }

    override fun onEidCardLost() {
        customerCallbacksWrapper.authenticationCallback?.onEidCardLost()
    }

    override fun onEidCardPermanentlyLostError() {
        customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.CARD_LOST)
    }

    override fun onCardBlockedError() {
        customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.CARD_BLOCKED)
    }

    /**
     * A wrong card is reported through onEidCardCheckFailed rather than onProcessTerminated.
     */
    override fun onWrongCard() {
        customerCallbacksWrapper.authenticationCallback?.onEidCardCheckFailed(CheckFailedReason.NO_EID_CARD)
    }

    override fun onCardDeactivated() {
        customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.CARD_DEACTIVATED)
    }

    /**
     * Throws unless onChatAndCertAvailable has moved the state to STARTED. Calling this again in
     * STARTED replaces the stored authentication callback and passes a new PIN.
     */
    override fun pinAuthentication(pin: Pin, authenticationCallback: AuthenticationCallback) {
        if (currentState != State.STARTED) throw StartNotSucceededException(
            "Authentication not yet started. You need to call start() before you can call pinAuthentication()"
        )
        customerCallbacksWrapper.authenticationCallback =
            MainThreadSwitcher.wrapAuthenticationCallsInMainThread(callbackDispatcher, authenticationCallback)
        coreCommunicator.setPasswordHandlingCallback(authenticationCallback)
        // The PIN digits are turned into a core secret by SecretGenerator; the core then proceeds
        // only if it can.
        coreCommunicator.setPasswordAndProceedIfPossible(SecretGenerator.pinFromIntArray(pin.pin))
    }

    /**
     * There is no state check here; the CAN digits are converted and handed straight to the core.
     */
    override fun setCan(can: Can) {
        coreCommunicator.setCanForRemoteIdent(SecretGenerator.canFromIntArray(can.can))
    }

    /**
     * The core calls this after the EID step. The backend is told the step is complete, and the
     * returned document type decides what comes next: additional data, document images, or a
     * direct finish.
     */
    override fun onRefreshAddressDetermined(
        refreshAddress: RefreshAddress,
        certificateSerialNumber: Int?
    ) {
        backendCommunicator.sendEidCompleteCall(refreshAddress, object : BackendCommunicator.EidCompleteCallback {
            override fun onSuccess(documentType: String?) {
                sessionData.determinedDocumentTypeFromEid = documentType

                // If the config or its eidFeatureInfo is null, the comparison is null != DISABLED,
                // which is true. In that case the defect check still runs. Only an explicit
                // DISABLED skips it.
                val showDefectFields =
                    sessionData.backendSessionConfig?.eidFeatureInfo?.uploadDefectFieldsFeatureEnabled != DefectFieldsFeatureMode.DISABLED
                if (showDefectFields) {
                    // The result is kept in sessionData so uploadAdditionalData can check the
                    // user's input against it.
                    sessionData.defectFieldsDetected =
                        DefectFields.getDefectFields(certificateSerialNumber, documentType)

                    // Example: any result other than NONE stops here, waiting for
                    // uploadAdditionalData(). With NONE and allowedImageIdentifiers non-empty,
                    // images are requested. With NONE and an empty or missing list, the session
                    // finishes.
                    if (sessionData.defectFieldsDetected != DefectFields.RequiredFields.NONE) {
                        currentState = State.AUTHENTICATION_INCOMPLETE_ADDITIONAL_DATA_REQUIRED
                        customerCallbacksWrapper.authenticationCallback?.onAdditionalDataRequired(
                            DefectFields.convertRequiredFieldEnum(
                                sessionData.defectFieldsDetected
                            )
                        )
                    } else {
                        if (areImagesRequired()) {
                            currentState = State.AUTHENTICATION_INCOMPLETE_DOCUMENTS_REQUIRED
                            customerCallbacksWrapper.authenticationCallback?.onImagesRequired(createDocumentBuilderImpl())
                        } else {
                            //document feature off, so finish flow directly
                            finishSessionDirectlyAfterEid()
                        }
                    }
                } else {
                    if (areImagesRequired()) {
                        currentState = State.AUTHENTICATION_INCOMPLETE_DOCUMENTS_REQUIRED
                        customerCallbacksWrapper.authenticationCallback?.onImagesRequired(createDocumentBuilderImpl())
                    } else {
                        //defect feature, document feature off, so finish flow directly
                        finishSessionDirectlyAfterEid()
                    }
                }
            }

            // Backend failures in this step end the session through the authentication callback as
            // the matching PinTerminationReason.
            override fun onEidSessionExpired() {
                customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.EID_SESSION_EXPIRED)
            }

            override fun onInvalidDocument() {
                customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.EID_INVALID)
            }

            override fun onEidAuthenticateError() {
                customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.EID_AUTHENTICATE_ERROR)
            }

            override fun onConnectionTimeout() {
                customerCallbacksWrapper.authenticationCallback?.onConnectionTimeout()
            }

            override fun onWrongCertificateHash() {
                customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.CERTIFICATE_PINNING_FAILED)
            }

            override fun onGeneralHttpError() {
                customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.GENERAL_HTTP_ERROR)
            }

            override fun onExhaustedGeneralHttpError() {
                customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.GENERAL_HTTP_ERROR)
            }
        })
    }

    /**
     * True only when config, documentFeatureInfo and allowedImageIdentifiers all exist and the
     * list has at least one entry. Any null or empty link gives false.
     */
    private fun areImagesRequired() = sessionData.backendSessionConfig?.documentFeatureInfo?.allowedImageIdentifiers?.isNotEmpty() == true

    /**
     * Missing feature info gives two empty lists. A required field name that matches no FieldId
     * constant exactly (valueOf is case-sensitive) is skipped rather than failing the whole build.
     */
    private fun createDocumentBuilderImpl(): DocumentBuilderIdentImpl {
        val allowedDocumentIdentifiers: List<String> =
            sessionData.backendSessionConfig?.documentFeatureInfo?.allowedDocumentIdentifiers ?: emptyList()
        val mandatoryFieldIds: List<FieldId> =
            sessionData.backendSessionConfig?.documentFeatureInfo?.requiredFields
                ?.mapNotNull {
                    try {
                        FieldId.valueOf(it)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } ?: emptyList()
        return DocumentBuilderIdentImpl(allowedDocumentIdentifiers, mandatoryFieldIds)
    }

    /**
     * On success the state goes back to NOT_STARTED. The return URL, if present, is delivered
     * before onSuccess, and a null result token becomes an empty string.
     */
    private fun finishSessionDirectlyAfterEid() {
        backendCommunicator.finishAuthentication(object : BackendCommunicator.FinishAuthenticationCallback {
            override fun onSuccess(resultToken: String?) {
                currentState = State.NOT_STARTED

                sessionData.backendSessionConfig?.returnUrl?.let {
                    customerCallbacksWrapper.authenticationCallback?.onReturnUrl(it)
                }

                customerCallbacksWrapper.authenticationCallback?.onSuccess(resultToken ?: "")
            }

            override fun onConnectionTimeout() {
                customerCallbacksWrapper.authenticationCallback?.onConnectionTimeout()
            }

            override fun onWrongCertificateHash() {
                customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.CERTIFICATE_PINNING_FAILED)
            }

            override fun onGeneralHttpError() {
                customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.GENERAL_HTTP_ERROR)
            }

            override fun onExhaustedGeneralHttpError() {
                customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.GENERAL_HTTP_ERROR)
            }
        })
    }

    /**
     * A PAOS error before pinAuthentication() ends the start phase. After it, the same error ends
     * the PIN phase instead.
     */
    override fun onCorePaosError() {
        if (customerCallbacksWrapper.authenticationCallback == null)
            customerCallbacksWrapper.startCallback?.onProcessTerminated(StartTerminationReason.EID_AUTHENTICATE_ERROR)
        else
            customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.EID_AUTHENTICATE_ERROR)
    }

    override fun onElNotSupportedError() {
        customerCallbacksWrapper.authenticationCallback?.onProcessTerminated(PinTerminationReason.EXTENDED_LENGTH_UNSUPPORTED)
    }

    /**
     * Valid only in AUTHENTICATION_INCOMPLETE_ADDITIONAL_DATA_REQUIRED. NOT_STARTED throws
     * StartNotSucceededException; STARTED or DOCUMENTS_REQUIRED throws
     * PinAuthenticationNotSucceededException.
     */
    override fun uploadAdditionalData(
        birthName: String?,
        nationality: String?,
        additionalDataCallback: AdditionalDataCallback
    ) {
        if (currentState != State.AUTHENTICATION_INCOMPLETE_ADDITIONAL_DATA_REQUIRED) {
            if (currentState == State.NOT_STARTED) throw StartNotSucceededException(
                "Authentication not yet started or already completed. You need to call start() before you can use other methods"
            ) else throw PinAuthenticationNotSucceededException(
                "Authentication not yet completed. You need to call pinAuthentication() before you can use this method"
            )
        }

        // A null input stays null; a non-null value is marked as USER_INPUT.
        val optionalBirthname = birthName?.let { IdDocumentFieldContent(it, FieldSource.USER_INPUT) }
        val optionalNationality = nationality?.let { IdDocumentFieldContent(it, FieldSource.USER_INPUT) }

        // The input is checked against the defect fields found after EID before anything is sent.
        DefectFields.verifyCorrectAdditionalDataProvided(
            optionalBirthname,
            optionalNationality,
            sessionData.defectFieldsDetected
        )

        // This wrapped callback stays local and is not stored in customerCallbacksWrapper. Core
        // events therefore still go to the authentication callback.
        val callback =
            MainThreadSwitcher.wrapAdditionalDataCallsInMainThread(callbackDispatcher, additionalDataCallback)
        // The argument order here is nationality first, then birth name.
        backendCommunicator.sendDefectFields(
            optionalNationality,
            optionalBirthname,
            object : BackendCommunicator.UploadDataCallback {
                // Running out of tries is reported as a general HTTP error on this path.
                override fun onNoTriesLeft() {
                    callback.onProcessTerminated(UploadAdditionalDataTerminationReason.GENERAL_HTTP_ERROR)
                }

                // Branches the same way as after EID: images are requested if required, otherwise
                // the session finishes, with all results going to this method's callback.
                override fun onSuccess() {
                    if (areImagesRequired()) {
                        currentState = State.AUTHENTICATION_INCOMPLETE_DOCUMENTS_REQUIRED
                        callback.onImagesRequired(createDocumentBuilderImpl())
                    } else {
                        //defect feature on, document feature off, so call finishAuthentication directly
                        backendCommunicator.finishAuthentication(object : BackendCommunicator.FinishAuthenticationCallback {
                            // Same finish handling as finishSessionDirectlyAfterEid, but reported
                            // through the additional-data callback.
                            override fun onSuccess(resultToken: String?) {
                                currentState = State.NOT_STARTED
                                sessionData.backendSessionConfig?.returnUrl?.let {
                                    callback.onReturnUrl(it)
                                }
                                callback.onSuccess(resultToken ?: "")
                            }

                            override fun onConnectionTimeout() {
                                callback.onConnectionTimeout()
                            }

                            override fun onWrongCertificateHash() {
                                callback.onProcessTerminated(UploadAdditionalDataTerminationReason.CERTIFICATE_PINNING_FAILED)
                            }

                            override fun onGeneralHttpError() {
                                callback.onProcessTerminated(UploadAdditionalDataTerminationReason.GENERAL_HTTP_ERROR)
                            }

                            override fun onExhaustedGeneralHttpError() {
                                callback.onProcessTerminated(UploadAdditionalDataTerminationReason.GENERAL_HTTP_ERROR)
                            }
                        })
                    }
                }

                override fun onConnectionTimeout() {
                    callback.onConnectionTimeout()
                }

                override fun onWrongCertificateHash() {
                    callback.onProcessTerminated(UploadAdditionalDataTerminationReason.CERTIFICATE_PINNING_FAILED)
                }

                override fun onGeneralHttpError() {
                    callback.onProcessTerminated(UploadAdditionalDataTerminationReason.GENERAL_HTTP_ERROR)
                }

                override fun onExhaustedGeneralHttpError() {
                    callback.onProcessTerminated(UploadAdditionalDataTerminationReason.GENERAL_HTTP_ERROR)
                }
            })
    }

    /**
     * Core progress is passed through unchanged; only upload progress below is scaled.
     */
    override fun onProgressChanged(newProgress: Int) {
        customerCallbacksWrapper.authenticationCallback?.onAuthenticationProgress(newProgress)
    }

    /**
     * Photos are read only from an IdDocumentIdentImpl, each map entry becoming an IdImage of key
     * and value; any other IdDocument gives an empty list. The feature check runs before the state
     * check, so a token without document support always gets
     * UploadDocumentFeatureNotEnabledException.
     */
    override fun uploadDocuments(document: IdDocument, uploadDocumentsCallback: DocumentsCallback) {
        val photos = (document as? IdDocumentIdentImpl)?.photos?.map { IdImage(it.key, it.value) } ?: emptyList()
        if (sessionData.backendSessionConfig?.documentFeatureInfo == null) throw UploadDocumentFeatureNotEnabledException(
            "Uploading images is not supported for this MobileToken."
        )
        if (currentState != State.AUTHENTICATION_INCOMPLETE_DOCUMENTS_REQUIRED) throw DocumentUploadNotYetEnabledException(
            "Authentication not yet completed. Complete the authentication first and wait for the onImagesRequired() callback."
        )
        // Image identifiers are checked against the allowed ones before the document type is
        // adjusted or anything is uploaded.
        IdentifierVerifier.throwExceptionIfImageIdentifierWrong(
            photos,
            sessionData.backendSessionConfig?.documentFeatureInfo?.allowedImageIdentifiers
        )

        val documentWithUpdatedDocType = ensureIdDocumentHasValidDocType(document)

        val callback = MainThreadSwitcher.wrapUploadDocumentsCallsInMainThread(callbackDispatcher, uploadDocumentsCallback)
        backendCommunicator.uploadDocuments(
            documentWithUpdatedDocType,
            photos,
            object : BackendCommunicator.UploadDataProgressCallback {
                // A finished upload is immediately followed by finishAuthentication, and the
                // customer sees both steps through one callback.
                override fun onSuccess() {
                    backendCommunicator.finishAuthentication(object : BackendCommunicator.FinishAuthenticationCallback {
                        override fun onSuccess(resultToken: String?) {
                            currentState = State.NOT_STARTED
                            sessionData.backendSessionConfig?.returnUrl?.let {
                                callback.onReturnUrl(it)
                            }
                            callback.onSuccess(resultToken ?: "")
                        }

                        override fun onConnectionTimeout() {
                            callback.onConnectionTimeout()
                        }

                        override fun onWrongCertificateHash() {
                            callback.onError(UploadDocumentsError.CERTIFICATE_PINNING_FAILED)
                        }

                        override fun onGeneralHttpError() {
                            callback.onError(UploadDocumentsError.GENERAL_HTTP_ERROR)
                        }

                        override fun onExhaustedGeneralHttpError() {
                            callback.onError(UploadDocumentsError.GENERAL_HTTP_ERROR)
                        }
                    })
                }

                override fun onProgressChanged(newProgress: Int) {
                    // Upload progress is scaled to at most 90. For example, 50 becomes 45, 100
                    // becomes 90, and 5 gives 4.5, which roundToInt turns into 5.
                    callback.onUploadProgress((newProgress * 0.9).roundToInt())
                }

                override fun onConnectionTimeout() {
                    callback.onConnectionTimeout()
                }

                override fun onWrongCertificateHash() {
                    callback.onError(UploadDocumentsError.CERTIFICATE_PINNING_FAILED)
                }

                override fun onGeneralHttpError() {
                    callback.onError(UploadDocumentsError.GENERAL_HTTP_ERROR)
                }

                override fun onExhaustedGeneralHttpError() {
                    callback.onError(UploadDocumentsError.GENERAL_HTTP_ERROR)
                }

                // Unlike uploadAdditionalData, running out of tries here ends the process with
                // NEW_MOBILE_TOKEN_NEEDED.
                override fun onNoTriesLeft() {
                    callback.onProcessTerminated(UploadTerminationReason.NEW_MOBILE_TOKEN_NEEDED)
                }
            }
        )
    }

    /**
     * A document whose type is already in the allowed list is returned unchanged. Otherwise an
     * IdDocumentIdentImpl gets a type derived from the EID result, and the error-logging lambda is
     * passed to setDocumentType. Either way the same instance is returned, or null if the document
     * is not an UploadableIdDocumentWithFields.
     */
    private fun ensureIdDocumentHasValidDocType(document: IdDocument): UploadableIdDocumentWithFields? {
        val validDocumentTypes =
            sessionData.backendSessionConfig?.documentFeatureInfo?.allowedDocumentIdentifiers ?: emptyList()
        val doc = (document as? UploadableIdDocumentWithFields)
        // When doc is null or its type is null, contains looks for null and finds nothing, so the
        // else branch runs.
        if (validDocumentTypes.contains(doc?.documentType)) {
            return doc
        } else (doc as? IdDocumentIdentImpl)?.setDocumentType(
            getFullDocumentIdentifierForEidResult(
                sessionData.determinedDocumentTypeFromEid
            )
        ) { logger.error("Could not find a possible doc type before upload") }
        return doc
    }

    /**
     * Only the three exact codes shown get their own identifier; anything else, including null,
     * falls back to "ID_D_2010". For example, "AR" gives "AR_D_2011" and "XY" gives "ID_D_2010".
     */
    private fun getFullDocumentIdentifierForEidResult(eidDocType: String?): String {
        return when (eidDocType) {
            "AF" -> "AF_D_2011"
            "AR" -> "AR_D_2011"
            "AS" -> "AS_D_2011"
            else -> "ID_D_2010"
        }
    }

    /**
     * Delegates to the inherited default implementation without adding anything.
     */
    override fun onReadyToScan() {
        super.onReadyToScan()
    }

    /**
     * The core is stopped before the shared fields are cleared. The state is set explicitly
     * because clearVariables leaves currentState untouched.
     */
    override fun stop() {
        coreCommunicator.stop()
        clearVariables()
        currentState = State.NOT_STARTED
    }

    /**
     * Dropping cardProvider makes the next start() ask the factory for a new one. Fresh wrapper
     * and session objects drop all stored callbacks and results.
     */
    private fun clearVariables() {
        cardProvider = null
        customerCallbacksWrapper = CustomerCallbacksWrapper()
        sessionData = SessionData()
    }
}
