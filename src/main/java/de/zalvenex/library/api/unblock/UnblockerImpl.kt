/*
 * Runs a PIN-unblocking process on the eID card and turns the core's callbacks into
 * UnblockerCallback events. unblock stores the caller's callback and builds the result, password
 * and card-status callbacks from the PUK. It then asks the card provider factory for a card
 * provider; if one is returned, it builds and starts the core process with those callbacks. The
 * callbacks must exist before the builder runs, which is why init comes before
 * startCoreForUnblock. stop halts the process and drops the password callback.
 */
package de.zalvenex.library.api.unblock

import android.app.Activity

import de.zalvenex.eid.callback.CallbackDispatcher
import de.zalvenex.eid.core.api.FactoryProvider
import de.zalvenex.eid.core.api.callbacks.ResultCallback
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey
import de.zalvenex.eid.core.api.process.CoreProcess
import de.zalvenex.library.api.GlobalKodein
import de.zalvenex.library.api.core.CardProviderFactory
import de.zalvenex.library.api.core.CardStatusCallbackImpl
import de.zalvenex.library.api.core.CoreCommunicator
import de.zalvenex.library.api.core.SecretGenerator
import de.zalvenex.library.api.core.UnblockPasswordCallbackImpl
import de.zalvenex.library.api.util.LogUtil

import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

internal class UnblockerImpl : Unblocker, KodeinAware {

    /**
     * Resolved on first access, so the injected fields below are looked up in the global container
     * only when they are first used.
     */
    override val kodein by lazy { GlobalKodein.kodein }
    private val callbackDispatcher: CallbackDispatcher by instance()
    private val cardProviderFactory: CardProviderFactory by instance()

    /**
     * Set on each unblock call; the lambdas below read this property when they fire, so they
     * report to the most recent caller.
     */
    private lateinit var unblockerCallback: UnblockerCallback
    internal var coreProcess: CoreProcess? = null
    internal var resultCallback: ResultCallback? = null
    internal var cardStatusCallback: CardStatusCallbackImpl? = null
    internal var unblockPasswordCallback: UnblockPasswordCallbackImpl? = null

    private val logger = LogUtil.getLogger(this::class.java)

    override fun unblock(puk: Puk, activity: Activity, unblockerCallback: UnblockerCallback) {
        this.unblockerCallback = unblockerCallback
        // Converts the PUK digits into the core's PinUnblockingKey before the callbacks that carry
        // it are built.
        init(SecretGenerator.pukFromIntArray(puk.puk))
        startCoreForUnblock(activity, unblockerCallback)
    }

    private fun init(pinUnblockingKey: PinUnblockingKey) {
        initResultCallback()
        initUnblockPasswordCallback(pinUnblockingKey)
        initCardStatusCallback()
    }

    private fun initResultCallback() {
        resultCallback = object : ResultCallback {
            override fun onSuccess() {
                unblockerCallback.onSuccess()
            }

            override fun onELNotSupported() {
                unblockerCallback.onProcessTerminated(UnblockerTerminationReason.EXTENDED_LENGTH_UNSUPPORTED)
            }

            override fun onError() {
                unblockerCallback.onProcessTerminated(UnblockerTerminationReason.GENERAL_ERROR)
            }

            // A stop from the core is only logged; the caller gets no notification.
            override fun onStopped() {
                logger.warn("onStopped from core during Unbocker. no cb called.")
            }
        }
    }

    private fun initUnblockPasswordCallback(pinUnblockingKey: PinUnblockingKey) {
        unblockPasswordCallback = UnblockPasswordCallbackImpl(
            pinUnblockingKey,
            {
                // On a wrong PUK the process is halted before the caller is told.
                stop()
                unblockerCallback.onPukWrong()
            },
            {
                unblockerCallback.onEidCardNotBlocked()
            }
        )
    }

    private fun initCardStatusCallback() {
        cardStatusCallback =
            CardStatusCallbackImpl(
                { unblockerCallback.onEidCardLost() },
                { unblockerCallback.onEidCardFound() },
                { unblockerCallback.onEidCardCheckFailed(UnblockerCheckFailedReason.NO_EID_CARD) },
                {},
                {
                    // A deactivated card ends the process and is reported as a termination rather
                    // than a check failure.
                    stop()
                    unblockerCallback.onProcessTerminated(UnblockerTerminationReason.CARD_DEACTIVATED)
                }
            )
    }

    private fun startCoreForUnblock(activity: Activity, unblockerCallback: UnblockerCallback) {
        // When create returns null, no process is built or started. The lambda passed in reports
        // NFC_NOT_ACTIVE, and the same password callback instance serves both the unblock and
        // password slots.
        cardProviderFactory.create(activity) { unblockerCallback.onProcessTerminated(UnblockerTerminationReason.NFC_NOT_ACTIVE) }?.let { cardProvider ->
            coreProcess = FactoryProvider.createProcessFactory().unblockPin()
                .config(CoreCommunicator.getCoreConfig(cardProvider))
                .unblockCallback(unblockPasswordCallback)
                .cardProvider(cardProvider)
                .callbackDispatcher(callbackDispatcher)
                .cardStatusCallback(cardStatusCallback)
                .resultCallback(resultCallback)
                .passwordCallback(unblockPasswordCallback)
                .build()
            coreProcess?.start()
        }
    }

    override fun stop() {
        coreProcess?.stop()
        // After this, a later unblock builds a fresh password callback through init.
        unblockPasswordCallback = null
    }
}
