package de.zalvenex.eid.core.card;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardConnectionVerifier;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProvider;
import de.zalvenex.eid.card.api.CardProviderException;
import de.zalvenex.eid.card.api.ELNotSupportedException;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.Stoppable;
import de.zalvenex.eid.core.callback.CallbackHelper;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.support.ThrowingSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs card work until it completes on one card: waits for a card, checks it, runs the work, and
 * when the card is lost on the way waits for the next card and runs the work again. A blocked or
 * deactivated card is reported and ends the process.
 */
public class CardLostLooper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CardLostLooper.class);

    private final Stoppable stoppable;
    private final CardProvider cardProvider;
    private final CallbackHelper callbackHelper;
    private final Optional<CardConnectionVerifier> cardConnectionVerifier;
    private Card card;

    public CardLostLooper(Stoppable stoppable, CardProvider cardProvider, CallbackHelper callbackHelper,
            Optional<CardConnectionVerifier> cardConnectionVerifier) {
        this.stoppable = stoppable;
        this.cardProvider = cardProvider;
        this.callbackHelper = callbackHelper;
        this.cardConnectionVerifier = cardConnectionVerifier;
    }

    /**
     * The card the current round of the work runs on.
     */
    public ThrowingSupplier<Card, CardLostException> getCardSupplier() {
        return () -> {
            if (card == null) {
                throw new CardLostException();
            }
            return card;
        };
    }

    public void run(CardLooper looper) throws StopException, CardProviderException, ELNotSupportedException {
        while (true) {
            checkStop();
            card = waitForCard();
            try {
                looper.loop();
                return;
            } catch (CardBlockedException e) {
                callbackHelper.cardBlocked();
                throw new StopException();
            } catch (CardDeactivatedException e) {
                callbackHelper.cardDeactivated();
                throw new StopException();
            } catch (CardLostException e) {
                checkStop();
                LOGGER.info("Card lost, waiting for the card to come back", e);
                callbackHelper.cardLost();
            }
        }
    }

    /**
     * A card counts as found as soon as the provider hands it out; the connection check follows.
     */
    private Card waitForCard() throws StopException, CardProviderException, ELNotSupportedException {
        while (true) {
            callbackHelper.waitingForCard();
            final Card newCard = getCard();
            callbackHelper.cardFound();
            try {
                if (!cardConnectionVerifier.isPresent() || cardConnectionVerifier.get().verify(newCard)) {
                    return newCard;
                }
                LOGGER.info("Card is no eID card");
                callbackHelper.wrongCard();
            } catch (CardLostException e) {
                LOGGER.info("Card left during the connection check");
                callbackHelper.cardLost();
            }
            checkStop();
        }
    }

    private Card getCard() throws StopException, CardProviderException, ELNotSupportedException {
        try {
            return cardProvider.get();
        } catch (CardProviderException e) {
            // a stopped process closes the provider, which ends the wait with this exception
            checkStop();
            throw e;
        }
    }

    private void checkStop() throws StopException {
        if (stoppable.isStop()) {
            throw new StopException();
        }
    }

    /**
     * The card work. A CardLostException makes the looper run it again on the next card.
     */
    public interface CardLooper {
        void loop() throws CardLostException, StopException;
    }
}
