/*
 * Adapts card status events into plain lambdas: each event is logged and then forwarded to the
 * matching callback supplied at construction. Lost, found, wrong, blocked and deactivated events
 * have required callbacks, while waiting for a card is optional.
 */
package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.CardStatusCallback
import de.zalvenex.library.api.util.LogUtil
import org.slf4j.Logger

class CardStatusCallbackImpl(
    private val cardLostCallback: () -> Unit,
    private val cardFoundCallback: () -> Unit,
    private val wrongCardCallback: () -> Unit,
    private val cardBlockedCallback: () -> Unit,
    private val cardDeactivatedCallback: () -> Unit,
    private val waitingForCardCallback: (() -> Unit)? = null
) : CardStatusCallback {

    private val logger: Logger = LogUtil.getLogger(this::class.java)


    override fun onCardFound() {
        logger.info("onCardFound")
        cardFoundCallback.invoke()
    }

    override fun onWaitingForCard() {
        logger.info("onWaitingForCard")
        // Without a waiting callback this event is only logged.
        waitingForCardCallback?.invoke()
    }

    override fun onCardLost() {
        logger.info("onEidCardLost")
        cardLostCallback.invoke()
    }

    override fun onWrongCard() {
        logger.warn("onWrongCard")
        wrongCardCallback.invoke()
    }

    override fun onCardBlocked() {
        logger.warn("onCardBlocked")
        cardBlockedCallback.invoke()
    }

    override fun onCardDeactivated() {
        // Deactivation is logged at error level, wrong and blocked cards at warn, and the rest at
        // info.
        logger.error("onCardDeactivated")
        cardDeactivatedCallback.invoke()
    }
}
