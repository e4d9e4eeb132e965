/*
 * Drives one eID authentication run at a time. It builds a PIN or CAN core process, wires that
 * process's card, authentication, password and result callbacks back into this object, and
 * forwards the events to a CoreCommunicatorCallback. A new start while an old process is still
 * running first stops the old one, and onStopped() then runs the pending start. Card-found state,
 * the refresh address and the certificate serial number are kept across callbacks. On success the
 * refresh address is handed to the caller; on failure it is called with an error expected.
 */
package de.zalvenex.library.api.core

import de.zalvenex.eid.callback.CallbackDispatcher
import de.zalvenex.eid.card.DefaultCardConnectionVerifier
import de.zalvenex.eid.card.api.CardConnectionVerifierCallback
import de.zalvenex.eid.card.api.CardProvider
import de.zalvenex.eid.core.api.FactoryProvider
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback
import de.zalvenex.eid.core.api.callbacks.AuthenticationResultCallback
import de.zalvenex.eid.core.api.callbacks.CertificateDescription
import de.zalvenex.eid.core.api.chat.CHAT
import de.zalvenex.eid.core.api.passwords.CardAccessNumber
import de.zalvenex.eid.core.api.passwords.Password
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber
import de.zalvenex.eid.core.api.process.Config
import de.zalvenex.eid.core.api.process.ConfigBuilder
import de.zalvenex.eid.core.api.process.CoreProcess
import de.zalvenex.eid.core.support.Optional
import de.zalvenex.library.api.GlobalKodein
import de.zalvenex.library.api.SharedPasswordHandlingCallback
import de.zalvenex.library.api.model.RefreshAddress
import de.zalvenex.library.api.nfc.AndroidCardProvider
import de.zalvenex.library.api.network.RefreshAddressWithErrorCaller
import de.zalvenex.library.api.util.LogUtil
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance
import java.net.URL
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * PasswordT is the password type accepted by setPasswordAndProceedIfPossible; the PIN and CAN
 * starts cast the shared password callback to their own type.
 */
class CoreCommunicator<PasswordT : Password>(
    private val coreCommunicatorCallback: CoreCommunicatorCallback
) : AuthenticationResultCallback, ProgressCalculator.ProgressReceiver, KodeinAware {

    companion object {
        /**
         * The verifier gets a 125 ms interval and 12 iterations; together these span 125 × 12 =
         * 1500 ms.
         */
        private const val CARD_STABILITY_CHECK_INTERVAL_MS = 125L
        private const val CARD_STABILITY_CHECK_ITERATIONS = 12
        /**
         * The card timeout is kept short while the connection is pinged and raised to 5000 once
         * pinging ends.
         */
        private const val ISO_DEP_TIMEOUT_DURING_PINGING = 300
        private const val ISO_DEP_TIMEOUT_AFTER_PINGING = 5000
        /**
         * If this state arrives before any card-found event, onStateChanged() raises the event
         * itself.
         */
        private val FIRST_NEW_STATE_AFTER_ACTUAL_CARD_COMMUNICATION_STARTED = AuthenticationCallback.State.PACE_COMPLETED

        /**
         * Only an AndroidCardProvider gets its timeout changed; any other provider keeps its own.
         * In onAfter the optional callback runs before the timeout is raised back.
         */
        internal fun getCoreConfig(cardProvider: CardProvider, pingingCompletedCallback: (() -> Unit)? = null): Config {
            return ConfigBuilder()
                .cardConnectionVerifier(
                    Optional.of(
                        DefaultCardConnectionVerifier(
                            CARD_STABILITY_CHECK_INTERVAL_MS,
                            CARD_STABILITY_CHECK_ITERATIONS,
                            true,
                            Optional.of(
                                object : CardConnectionVerifierCallback {
                                    override fun onBefore() {
                                        (cardProvider as? AndroidCardProvider)?.setTimeout(ISO_DEP_TIMEOUT_DURING_PINGING)
                                    }

                                    override fun onAfter() {
                                        pingingCompletedCallback?.invoke()
                                        (cardProvider as? AndroidCardProvider)?.setTimeout(ISO_DEP_TIMEOUT_AFTER_PINGING)
                                    }
                                }
                            )
                        )
                    )
                )
                .build()
        }
    }

    /**
     * Lazy, so GlobalKodein is first read when an injected property below is accessed.
     */
    override val kodein: Kodein by lazy { GlobalKodein.kodein }

    private val logger = LogUtil.getLogger(javaClass)

    private val refreshAddressWithErrorCaller: RefreshAddressWithErrorCaller by instance()
    internal val progressCalculator: ProgressCalculator by instance()

    /**
     * Only startCanAuthenticate replaces this flag, so across PIN starts onReadyToScan is sent
     * just once.
     */
    private var waitingForCardAlreadySent = AtomicBoolean(false)

    private var coreProcess: CoreProcess? = null
    /**
     * Pending start of a new process. It clears itself after running, so later onStopped calls do
     * not restart anything.
     */
    private var startCoreTask: (() -> Unit)? = null

    /**
     * Gates card-lost reporting and the PACE-based found event. It is set by onCardFound and
     * cleared when a new password is set.
     */
    private var cardWasAlreadyFound = false
    var cardStatusCallbackImpl = CardStatusCallbackImpl(
        this::onCardLost,
        this::onCardFound,
        this::onWrongCard,
        {
            coreCommunicatorCallback.onCardBlockedError()
            coreProcess?.stop()
        },
        this::onCardDeactivated,
        this::onWaitingForCard
    )

    internal var passwordCallbackImpl: ExtendedPasswordCallbackImpl<PasswordT> = ExtendedPasswordCallbackImpl()

    var coreAuthenticationCallbackImpl = CoreAuthenticationCallbackImpl(
        this::onStateChanged,
        this::onCertificateAndChatObtained,
        { refreshAddress ->
            this.refreshAddress = refreshAddress
            logger.info("RefreshAddress determined")
        },
        { serialNumber -> certificateSerialNumber = serialNumber }
    )

    private var refreshAddress: RefreshAddress? = null
    private var certificateSerialNumber: Int? = null

    /**
     * Without a determined refresh address, success is not reported to the caller at all.
     */
    override fun onSuccess() {
        logger.info("onSuccess")
        refreshAddress?.let { coreCommunicatorCallback.onRefreshAddressDetermined(it, certificateSerialNumber) }
    }

    override fun onELNotSupported() {
        logger.warn("onELNotSupported")
        coreCommunicatorCallback.onElNotSupportedError()
        // Each error path reports its own error, then calls the stored refresh address, if any,
        // with an error expected.
        callRefreshAddressWithErrorIfAvailable()
    }

    override fun onConnectionError() {
        logger.warn("onConnectionError")
        coreCommunicatorCallback.onConnectionTimeout()
        callRefreshAddressWithErrorIfAvailable()
    }

    override fun onCardUnrecoverablyLost() {
        logger.warn("onCardUnrecoverablyLost")
        coreCommunicatorCallback.onEidCardPermanentlyLostError()
        callRefreshAddressWithErrorIfAvailable()
    }

    override fun onError() {
        logger.warn("onError")
        coreCommunicatorCallback.onCorePaosError()
        callRefreshAddressWithErrorIfAvailable()
    }

    /**
     * This is how startAuthenticate's deferred start completes: after an old process stops, the
     * pending task creates and starts the new one. With no pending task, only the error call is
     * made.
     */
    override fun onStopped() {
        logger.warn("onStopped")
        callRefreshAddressWithErrorIfAvailable()
        startCoreTask?.invoke()
    }

    override fun onNewProgress(newProgress: Int) {
        coreCommunicatorCallback.onProgressChanged(newProgress)
    }

    internal fun onStateChanged(newState: AuthenticationCallback.State) {
        // Example: PIN entry leads straight to PACE_COMPLETED with no card-status event. The found
        // event, and with it the progress start, is dispatched here once.
        if (newState == FIRST_NEW_STATE_AFTER_ACTUAL_CARD_COMMUNICATION_STARTED && !cardWasAlreadyFound) {
            logger.info("Dispatch onEidCardFound() cb because was not sent before")
            onCardFound()
        }

        // Progress changes come back through onNewProgress().
        progressCalculator.calculateNewProgressBasedOnState(newState)
    }

    internal fun onCertificateAndChatObtained(certificateDescription: CertificateDescription, chat: CHAT) {
        // Both translations are passed to the caller as a certificate map and a list of the data
        // to be read.
        val certificateInfo = CertificateDescriptionTranslator(certificateDescription).certificateMap
        val dataToBeRead = ChatDataTranslator(chat).translatedChat
        coreCommunicatorCallback.onChatAndCertAvailable(certificateInfo, dataToBeRead)
    }

    /**
     * Starts progress calculation, so progress only advances after a card has been seen.
     */
    fun onCardFound() {
        cardWasAlreadyFound = true
        coreCommunicatorCallback.onEidCardFound()
        progressCalculator.start()
    }

    fun onCardLost() {
        // A lost event before any found event is logged and swallowed.
        if (cardWasAlreadyFound) {
            coreCommunicatorCallback.onEidCardLost()
        } else {
            logger.info("Do not dispatch onCardLost() event from core as card was not yet found")
        }
    }

    fun onWrongCard() {
        coreCommunicatorCallback.onWrongCard()
    }

    internal fun onCardDeactivated() {
        coreCommunicatorCallback.onCardDeactivated()
        // The caller is told first, then the process is stopped, which leads to onStopped().
        coreProcess?.stop()
    }

    /**
     * The pinging-completed hook notifies progressCalculator before the card timeout is raised.
     */
    fun startPinAuthenticate(tcTokenUrl: URL, cardProvider: CardProvider, callbackDispatcher: CallbackDispatcher) {
        startAuthenticate {
            FactoryProvider.createProcessFactory().pinAuthentication()
                .config(getCoreConfig(cardProvider) { progressCalculator.pingingCompleted() })
                .tcTokenUrl(tcTokenUrl)
                .authenticationCallback(coreAuthenticationCallbackImpl)
                .cardProvider(cardProvider)
                .callbackDispatcher(callbackDispatcher)
                .cardStatusCallback(cardStatusCallbackImpl)
                .resultCallback(this)
                .passwordCallback(passwordCallbackImpl as ExtendedPasswordCallbackImpl<PersonalIdentificationNumber>)
                .build()
        }
    }

    fun startCanAuthenticate(tcTokenUrl: URL, cardProvider: CardProvider, callbackDispatcher: CallbackDispatcher) {
        // Re-armed so that each CAN run sends onReadyToScan at most once.
        waitingForCardAlreadySent = AtomicBoolean(false)
        startAuthenticate {
            FactoryProvider.createProcessFactory().canAuthentication()
                .config(getCoreConfig(cardProvider) { progressCalculator.pingingCompleted() })
                .tcTokenUrl(tcTokenUrl)
                .authenticationCallback(coreAuthenticationCallbackImpl)
                .cardProvider(cardProvider)
                .callbackDispatcher(callbackDispatcher)
                .cardStatusCallback(cardStatusCallbackImpl)
                .resultCallback(this)
                .passwordCallback(passwordCallbackImpl as ExtendedPasswordCallbackImpl<CardAccessNumber>)
                .build()
        }
    }

    /**
     * Example: if process A is running, A.stop() is called and the task waits until onStopped()
     * invokes it to create and start B. If no process is running, the task runs at once.
     */
    private fun startAuthenticate(coreProcessCreator: () -> CoreProcess) {
        startCoreTask = {
            logger.info("will start new core instance")
            coreProcess = coreProcessCreator()
            coreProcess?.start()
            startCoreTask = null
        }

        // A still running process is stopped first; the new one is then started from onStopped()
        val oldCoreProcess = coreProcess
        if (oldCoreProcess?.isRunning == true) {
            logger.info("Old core instance is still running, will stop it first")
            oldCoreProcess.stop()
        } else {
            startCoreTask?.invoke()
        }
    }

    /**
     * Stored on the current password callback only; stop() replaces that object, so this must be
     * set again afterwards.
     */
    fun setOnCanWrongForOnsiteCallback(callback: () -> Unit) {
        passwordCallbackImpl.onsiteCanWrongCallback = callback
    }

    fun setPasswordAndProceedIfPossible(password: PasswordT) {
        // Cleared so the next run must report a card, or reach PACE, before a card loss is
        // forwarded.
        cardWasAlreadyFound = false
        passwordCallbackImpl.setPasswordAndProceedIfPossible(password)
    }

    fun setPasswordHandlingCallback(passwordHandlingCallback: SharedPasswordHandlingCallback) {
        passwordCallbackImpl.passwordHandlingCallback = passwordHandlingCallback
    }

    fun setCanForRemoteIdent(can: CardAccessNumber) {
        passwordCallbackImpl.can = can
    }

    private fun onWaitingForCard() {
        // compareAndSet lets only the first waiting-for-card event through, even when events
        // arrive on several threads.
        if (waitingForCardAlreadySent.compareAndSet(false, true)) {
            coreCommunicatorCallback.onReadyToScan()
        }
    }

    private fun callRefreshAddressWithErrorIfAvailable() {
        refreshAddress?.let { refreshAddressWithErrorCaller.callRefreshAddressWithErrorExpected(it) }
    }

    /**
     * The fresh password callback drops any stored CAN, onsite callback and handling callback;
     * only processes built later receive it.
     */
    fun stop() {
        coreProcess?.stop()
        passwordCallbackImpl = ExtendedPasswordCallbackImpl()
    }

    interface CoreCommunicatorCallback {
        fun onCardBlockedError()
        fun onCardDeactivated()
        fun onChatAndCertAvailable(certificateInfo: HashMap<String, String>, dataToBeRead: Array<String>)
        fun onConnectionTimeout()
        fun onCorePaosError()
        fun onEidCardFound()
        fun onEidCardLost()
        fun onEidCardPermanentlyLostError()
        fun onElNotSupportedError()
        fun onProgressChanged(newProgress: Int)
        /**
         * Default no-op, so implementers need not handle the ready-to-scan event.
         */
        fun onReadyToScan() {}
        /**
         * The serial number may be null if the authentication callback never reported one.
         */
        fun onRefreshAddressDetermined(refreshAddress: RefreshAddress, certificateSerialNumber: Int?)
        fun onWrongCard()
    }
}
