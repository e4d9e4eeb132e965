/*
 * Base for card-using processes that run under a CardLostLooper. process passes this object to the
 * looper, which is built from the stop flag, card provider, callback helper and connection
 * verifier, and the looper calls back into the loop method that subclasses implement.
 * Card-provider failures and missing extended-length support end the run with matching callbacks.
 * StopException passes up to CoreProcessRunnable, which reports the stop.
 */
package de.zalvenex.eid.core;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProviderException;
import de.zalvenex.eid.card.api.ELNotSupportedException;
import de.zalvenex.eid.core.api.callbacks.ResultCallback;
import de.zalvenex.eid.core.api.process.BaseContext;
import de.zalvenex.eid.core.callback.CallbackHelper;
import de.zalvenex.eid.core.card.CardLostLooper;
import de.zalvenex.eid.core.support.ThrowingSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class CardLoopingRunnable extends CoreProcessRunnable implements CardLostLooper.CardLooper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CardLoopingRunnable.class);

    /**
     * Built from the base context and shared with the looper, so looper callbacks and subclass
     * callbacks go through one helper.
     */
    private final CallbackHelper callbackHelper;
    private final CardLostLooper cardLostLooper;


    CardLoopingRunnable(final CoreProcessImpl.ProcessContext processContext, final BaseContext<? extends ResultCallback> baseContext) {
        callbackHelper = new CallbackHelper(processContext.getCallbackManager(), baseContext);
        cardLostLooper = new CardLostLooper(processContext.getStoppable(), baseContext.cardProvider(), callbackHelper, baseContext.config()
                .getCardConnectionVerifier());
    }

    /**
     * Executors get their card from this supplier, so they obtain the card through the looper
     * rather than from the provider directly.
     */
    ThrowingSupplier<Card, CardLostException> getCardSupplier() {
        return cardLostLooper.getCardSupplier();
    }


    @Override
    void process() throws StopException {
        // StopException is not caught here, so CoreProcessRunnable turns it into a stopped
        // callback.
        try {
            cardLostLooper.run(this);
        } catch (CardProviderException e) {
            LOGGER.error("CardLostLooper received unrecoverable card provider exception", e);
            callbackHelper.callError();
        } catch (ELNotSupportedException e) {
            LOGGER.error("Extended Length not supported by device", e);
            callbackHelper.callExtendedLengthNotSupported();
        }
    }

    @Override
    CallbackHelper getCallbackHelper() {
        return callbackHelper;
    }

}
