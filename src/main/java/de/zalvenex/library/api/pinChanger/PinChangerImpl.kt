/*
 * Runs a card process that replaces a five-digit transport PIN with a six-digit PIN and reports
 * progress and outcome to a PinChangerCallback. changeFiveDigitPin first builds the card-status,
 * result and password callbacks from the caller's callback. Then, only if a card provider is
 * returned, it builds and starts a core process wired to those callbacks. The transport PIN is
 * handed to the password callback before the process exists, and a CAN can be set on it later.
 * stop halts the process and swaps in a fresh password callback, so secrets stored earlier are not
 * on the new instance.
 */
package de.zalvenex.library.api.pinChanger

import android.app.Activity

import de.zalvenex.eid.callback.CallbackDispatcher
import de.zalvenex.eid.core.api.FactoryProvider
import de.zalvenex.eid.core.api.callbacks.CardStatusCallback
import de.zalvenex.eid.core.api.callbacks.ResultCallback
import de.zalvenex.eid.core.api.passwords.TransportPIN
import de.zalvenex.eid.core.api.process.CoreProcess
import de.zalvenex.library.api.Can
import de.zalvenex.library.api.CheckFailedReason
import de.zalvenex.library.api.GlobalKodein
import de.zalvenex.library.api.SecretWrong
import de.zalvenex.library.api.SharedPasswordHandlingCallback
import de.zalvenex.library.api.authentication.Pin
import de.zalvenex.library.api.core.CardProviderFactory
import de.zalvenex.library.api.core.CardStatusCallbackImpl
import de.zalvenex.library.api.core.CoreCommunicator
import de.zalvenex.library.api.core.ExtendedPasswordCallbackImpl
import de.zalvenex.library.api.core.NewPinCallbackImpl
import de.zalvenex.library.api.core.SecretGenerator
import de.zalvenex.library.api.util.LogUtil

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

internal class PinChangerImpl : PinChanger, KodeinAware {

    override val kodein: Kodein by lazy { GlobalKodein.kodein }
    private val callbackDispatcher: CallbackDispatcher by instance()
    private val cardProviderFactory: CardProviderFactory by instance()
    /**
     * Null until a card provider is obtained; stop and the card-status handlers use safe calls, so
     * they do nothing while no process exists.
     */
    internal var coreProcess: CoreProcess? = null

    /**
     * Replaced on each stop, while a process built earlier keeps the instance it was given, so a
     * later setCan reaches only the replacement.
     */
    internal var passwordCallback = ExtendedPasswordCallbackImpl<TransportPIN>()
    internal var resultCallback: ResultCallback? = null
    internal var cardStatusCallback: CardStatusCallback? = null
    private val logger = LogUtil.getLogger(PinChangerImpl::class.java)

    override fun changeFiveDigitPin(oldFiveDigitPin: TPin, newSixDigitPin: Pin, activity: Activity, pinChangerCallback: PinChangerCallback) {
        initVariables(oldFiveDigitPin, pinChangerCallback)
        // The lambda given to the factory reports NFC_NOT_ACTIVE; if no provider comes back, no
        // process is built and the callbacks from initVariables go unused.
        val cardProvider = cardProviderFactory.create(activity) { pinChangerCallback.onProcessTerminated(TerminationReason.NFC_NOT_ACTIVE) }
        if (cardProvider != null) {
            // The callbacks passed here must already exist, which is why initVariables runs first;
            // the new six-digit PIN reaches the process only through NewPinCallbackImpl.
            coreProcess = FactoryProvider.createProcessFactory()
                .changeTransportPin()
                .config(CoreCommunicator.getCoreConfig(cardProvider))
                .newPinCallback(NewPinCallbackImpl(SecretGenerator.pinFromIntArray(newSixDigitPin.pin)))
                .cardProvider(cardProvider)
                .callbackDispatcher(callbackDispatcher)
                .cardStatusCallback(cardStatusCallback)
                .resultCallback(resultCallback)
                .passwordCallback(passwordCallback)
                .build()

            coreProcess?.start()
        }
    }

    /**
     * Rebuilds every callback on each call, so a second changeFiveDigitPin replaces the handlers
     * set up by the first.
     */
    private fun initVariables(fiveDigitPin: TPin, callback: PinChangerCallback) {
        cardStatusCallback = CardStatusCallbackImpl(
            cardLostCallback = { callback.onEidCardLost() },
            cardFoundCallback = { callback.onEidCardFound() },
            wrongCardCallback = { callback.onEidCardCheckFailed(CheckFailedReason.NO_EID_CARD) },
            cardBlockedCallback = {
                callback.onProcessTerminated(TerminationReason.CARD_BLOCKED)
                coreProcess?.stop()
            },
            cardDeactivatedCallback = {
                callback.onProcessTerminated(TerminationReason.CARD_DEACTIVATED)
                coreProcess?.stop()
            }
        )

        resultCallback = object : ResultCallback {
            override fun onSuccess() {
                callback.onSuccess()
            }

            // onError and onStopped only log, so the caller receives no callback in these two
            // cases.
            override fun onError() {
                logger.error("onError from core during PinChanger. no cb called.")
            }

            override fun onStopped() {
                logger.error("onStopped from core during PinChanger. no cb called.")
            }

            override fun onELNotSupported() {
                callback.onProcessTerminated(TerminationReason.EXTENDED_LENGTH_UNSUPPORTED)
            }

        }
        initPasswordHandlingCallback(callback, SecretGenerator.transportPinFromIntArray(fiveDigitPin.tpin))
    }

    private fun initPasswordHandlingCallback(callback: PinChangerCallback, transportPinObject: TransportPIN) {
        passwordCallback.passwordHandlingCallback = object : SharedPasswordHandlingCallback {
            // A wrong secret and a failed card check both notify the caller first and then call
            // stop, which halts the process and discards this password callback with its stored
            // secrets.
            override fun onSecretWrong(triesLeft: SecretWrong) {
                callback.onSecretWrong(triesLeft)
                stop()
            }

            override fun onEidCardCheckFailed(failedReason: CheckFailedReason) {
                callback.onEidCardCheckFailed(failedReason)
                stop()
            }
        }
        passwordCallback.setPasswordAndProceedIfPossible(transportPinObject)
    }

    override fun setCan(can: Can) {
        // Writes to whichever password callback is current when called.
        passwordCallback.can = SecretGenerator.canFromIntArray(can.can)
    }

    override fun stop() {
        coreProcess?.stop()
        passwordCallback = ExtendedPasswordCallbackImpl()
    }

}
