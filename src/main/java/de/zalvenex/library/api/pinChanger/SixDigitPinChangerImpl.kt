/*
 * Changes an eID card's six-digit PIN over NFC by building and starting a core change-PIN process.
 * changeSixDigitPin first builds card-status, result and password callbacks that pass core events
 * on to the caller's PinChangerCallback. It then asks the factory for a card provider for the
 * activity, and only when one is returned does it assemble the process with the new PIN and start
 * it. The old PIN goes to the password callback, and a CAN can be added there through setCan. stop
 * halts the process and swaps in a fresh password callback.
 */
package de.zalvenex.library.api.pinChanger

import android.app.Activity

import de.zalvenex.eid.callback.CallbackDispatcher
import de.zalvenex.eid.core.api.FactoryProvider
import de.zalvenex.eid.core.api.callbacks.CardStatusCallback
import de.zalvenex.eid.core.api.callbacks.ResultCallback
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber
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

import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

internal class SixDigitPinChangerImpl: SixDigitPinChanger, KodeinAware {

    override val kodein by lazy { GlobalKodein.kodein }
    private val callbackDispatcher: CallbackDispatcher by instance()
    private val cardProviderFactory: CardProviderFactory by instance()
    /**
     * These stay null until a change run sets them, so stop and the card callbacks use safe calls.
     */
    internal var coreProcess: CoreProcess? = null
    internal var cardStatusCallback: CardStatusCallback? = null
    internal var resultCallback: ResultCallback? = null
    /**
     * This is a var because stop replaces it, so each run after a stop gets an empty callback.
     */
    internal var passwordCallback: ExtendedPasswordCallbackImpl<PersonalIdentificationNumber> = ExtendedPasswordCallbackImpl()
    private val logger = LogUtil.getLogger(this::class.java)

    override fun changeSixDigitPin(oldSixDigitPin: Pin, newSixDigitPin: Pin, activity: Activity, pinChangerCallback: PinChangerCallback) {
        // This must run before the builder below, because the builder reads cardStatusCallback,
        // resultCallback and passwordCallback.
        initVariables(oldSixDigitPin, pinChangerCallback)
        // The lambda reports NFC_NOT_ACTIVE to the caller. When create yields null, nothing is
        // built or started.
        val cardProvider = cardProviderFactory.create(activity) {
            pinChangerCallback.onProcessTerminated(TerminationReason.NFC_NOT_ACTIVE)
        }
        cardProvider?.also {
            coreProcess = FactoryProvider.createProcessFactory().changePin()
                .config(CoreCommunicator.getCoreConfig(cardProvider))
                .newPinCallback(NewPinCallbackImpl(SecretGenerator.pinFromIntArray(newSixDigitPin.pin)))
                .cardProvider(cardProvider)
                .callbackDispatcher(callbackDispatcher)
                .cardStatusCallback(cardStatusCallback)
                .resultCallback(resultCallback)
                .passwordCallback(passwordCallback)
                .build()
            // The process is started only after build has wired in every callback.
            coreProcess?.start()
        }
    }

    private fun initVariables(oldSixDigitPin: Pin, pinChangerCallback: PinChangerCallback) {
        // Blocked and deactivated cards report the termination and then stop the process, while a
        // wrong card is only reported.
        cardStatusCallback = CardStatusCallbackImpl(
            cardLostCallback = { pinChangerCallback.onEidCardLost() },
            cardFoundCallback = { pinChangerCallback.onEidCardFound() },
            wrongCardCallback = {
                pinChangerCallback.onEidCardCheckFailed(CheckFailedReason.NO_EID_CARD)
            },
            cardBlockedCallback = {
                pinChangerCallback.onProcessTerminated(TerminationReason.CARD_BLOCKED)
                coreProcess?.stop()
            },
            cardDeactivatedCallback = {
                pinChangerCallback.onProcessTerminated(TerminationReason.CARD_DEACTIVATED)
                coreProcess?.stop()
            }
        )
        resultCallback = object : ResultCallback {
            override fun onSuccess() {
                pinChangerCallback.onSuccess()
            }

            override fun onELNotSupported() {
                pinChangerCallback.onProcessTerminated(TerminationReason.EXTENDED_LENGTH_UNSUPPORTED)
            }

            // Errors and stops from the core are only logged, so the caller gets no callback for
            // them.
            override fun onError() {
                logger.error("onError from core during PinChanger. no cb called.")
            }

            override fun onStopped() {
                logger.error("onStopped from core during PinChanger. no cb called.")
            }

        }
        // The old PIN is converted from its int array and handed over while the callbacks are
        // being set up, before the process exists.
        initPasswordHandlingCallback(pinChangerCallback, SecretGenerator.pinFromIntArray(oldSixDigitPin.pin))
    }

    private fun initPasswordHandlingCallback(pinChangerCallback: PinChangerCallback, pinObject: PersonalIdentificationNumber) {
        passwordCallback.passwordHandlingCallback = object : SharedPasswordHandlingCallback {
            override fun onSecretWrong(triesLeft: SecretWrong) {
                pinChangerCallback.onSecretWrong(triesLeft)
                // stop also replaces passwordCallback, so this handler's object is no longer the
                // field after it runs.
                stop()
            }

            override fun onEidCardCheckFailed(failedReason: CheckFailedReason) {
                pinChangerCallback.onEidCardCheckFailed(failedReason)
                stop()
            }
        }
        // Whether this proceeds at once is decided inside ExtendedPasswordCallbackImpl. Here it
        // only receives the old PIN.
        passwordCallback.setPasswordAndProceedIfPossible(pinObject)
    }

    override fun setCan(can: Can) {
        // The CAN is stored on the current callback object, so a CAN set before stop is dropped
        // when stop replaces it.
        passwordCallback.can = SecretGenerator.canFromIntArray(can.can)
    }

    override fun stop() {
        coreProcess?.stop()
        // a fresh callback so no password state carries over into the next run
        passwordCallback = ExtendedPasswordCallbackImpl()
    }
}
