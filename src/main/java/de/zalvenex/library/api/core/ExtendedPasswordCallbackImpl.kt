/*
 * Holds a password and a CAN supplied from outside and hands them to the card library's consumers
 * when it asks for them. If a secret is not known yet, the consumer is parked instead.
 * onPasswordRequired and onCanRequired either answer at once or store the consumer.
 * setPasswordAndProceedIfPossible later stores the password, feeds any parked password consumer
 * and replays a parked CAN request. The wrong-secret callbacks park the retry consumer and report
 * through passwordHandlingCallback or onsiteCanWrongCallback, so the caller supplies a new secret
 * and calls setPasswordAndProceedIfPossible again.
 */
package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback
import de.zalvenex.eid.core.api.callbacks.PasswordCallback.TriesLeft
import de.zalvenex.eid.core.api.passwords.CardAccessNumber
import de.zalvenex.eid.core.api.passwords.Password
import de.zalvenex.eid.core.support.Consumer
import de.zalvenex.library.api.CheckFailedReason
import de.zalvenex.library.api.SecretWrong
import de.zalvenex.library.api.SharedPasswordHandlingCallback
import de.zalvenex.library.api.util.LogUtil

/**
 * Custom [Password]-Callback, provides a [password] object or a [can] object
 */
internal class ExtendedPasswordCallbackImpl<P : Password> : ExtendedPasswordCallback<P>{
    private val logger = LogUtil.getLogger(this::class.java)
    // supplied via setPasswordAndProceedIfPossible
    var password: P? = null
        private set

    // supply a can object here
    var can: CardAccessNumber? = null

    // consumer waiting for a CAN that was not known or was wrong
    internal var consumerWaitingForCorrectCanForIdent: Consumer<CardAccessNumber>? = null

    var onsiteCanWrongCallback: (() -> Unit)? = null
    var passwordHandlingCallback: SharedPasswordHandlingCallback? = null

    private var consumerWaitingForPassword: Consumer<P>? = null


    override fun onPasswordRequired(passwordCallback: Consumer<P>) {
        // Answers at once with the stored password; otherwise the consumer is parked until
        // setPasswordAndProceedIfPossible supplies one.
        password?.let {
            logger.info("Password is required and is known, will proceed")
            passwordCallback.accept(it)
        } ?: run {
            consumerWaitingForPassword = passwordCallback
            logger.info("Password is required but not yet known, will not proceed")
        }
    }

    override fun onWrongPassword(triesLeft: TriesLeft, passwordCallback: Consumer<P>) {
        // Parked before reporting, so the next setPasswordAndProceedIfPossible call answers this
        // retry with the new password.
        consumerWaitingForPassword = passwordCallback
        // remaining number of PIN attempts have reached 1, CAN required
        when (triesLeft) {
            TriesLeft.ONE -> {
                logger.warn("${TriesLeft.ONE} try left.")
                passwordHandlingCallback?.onSecretWrong(SecretWrong.PIN_WRONG_ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED)
            }
            // this is called, when the pin process has to be done again
            TriesLeft.TWO -> {
                logger.warn("${TriesLeft.TWO} try left. Pin process to be called again.")
                passwordHandlingCallback?.onSecretWrong(SecretWrong.PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED)
            }

            // With UNLIMITED tries the secret is treated as a CAN, so the failure goes to
            // onsiteCanWrongCallback rather than passwordHandlingCallback; any other value only
            // parks the consumer.
            TriesLeft.UNLIMITED -> {
                logger.warn("Unlimited tries left for CAN as password")
                onsiteCanWrongCallback?.invoke()
            }

            else -> {}
        }
    }

    override fun onCanRequired(canCallback: Consumer<CardAccessNumber>) {
        can?.let {
            logger.info("CAN was requested and is known, will proceed")
            canCallback.accept(it)
        } ?: run {
            // Parked until setPasswordAndProceedIfPossible replays the request, which is answered
            // only if can has been assigned by then.
            consumerWaitingForCorrectCanForIdent = canCallback
            logger.info("CAN is required by card, but was not set before.")
            passwordHandlingCallback?.onEidCardCheckFailed(CheckFailedReason.ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED)
        }
    }

    override fun onCanWrong(canCallback: Consumer<CardAccessNumber>) {
        logger.warn("Incorrect CAN determined, will request correct CAN")
        consumerWaitingForCorrectCanForIdent = canCallback
        passwordHandlingCallback?.onSecretWrong(SecretWrong.CAN_WRONG_CAN_PIN_REQUIRED)
    }

    fun setPasswordAndProceedIfPossible(password: P) {
        this.password = password
        // The waiting consumer is used once and then dropped; with none waiting, the password is
        // kept for the next onPasswordRequired.
        consumerWaitingForPassword?.accept(password)
        consumerWaitingForPassword = null
        consumerWaitingForCorrectCanForIdent?.let {
            // Cleared before the replay because onCanRequired parks the same consumer again while
            // can is still null; clearing it afterwards would lose it.
            consumerWaitingForCorrectCanForIdent = null
            onCanRequired(it)
        }
    }
}
