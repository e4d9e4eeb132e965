/*
 * Runs PACE with a changeable password and asks the user again after each wrong entry, until PACE
 * succeeds, the card is blocked or deactivated, or the stop supplier signals a stop. When the card
 * reports one try left, it first runs a CAN PACE on the original card through an embedded
 * unchangeable-password executor. It then retries the password over the secure channel that CAN
 * PACE produced, with one-try-left accepted. The loop and its handlers share state through
 * instance fields that are changed without synchronization.
 */
package de.zalvenex.eid.core.pace;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.pace.InvalidSecretStateException;
import de.zalvenex.eid.card.pace.PACEException;
import de.zalvenex.eid.card.pace.PACEResult;
import de.zalvenex.eid.card.pace.apdus.InvalidSecretException;
import de.zalvenex.eid.card.sm.SMAdapter;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.passwords.CardAccessNumber;
import de.zalvenex.eid.core.api.passwords.ChangeablePassword;
import de.zalvenex.eid.core.callback.CallbackException;
import de.zalvenex.eid.core.card.CardBlockedException;
import de.zalvenex.eid.core.card.CardDeactivatedException;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.support.Supplier;
import de.zalvenex.eid.core.support.ThrowingSupplier;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeablePasswordPaceExecutor<P extends ChangeablePassword>
        extends BasePaceExecutor
{

    private static final Logger LOGGER = LoggerFactory.getLogger(ChangeablePasswordPaceExecutor.class);

    private final ThrowingSupplier<Card, CardLostException> eidCardProvider;

    private final PaceChatSupplier paceChatSupplier;

    private final PacePasswordCallbacks<P> passwordCallbacks;

    /**
     * Runs CAN PACE with no CHAT. Its card supplier reads originalCard at the moment it executes,
     * so it sees the card fetched by the latest init().
     */
    private final UnchangeablePasswordPaceExecutor<CardAccessNumber> canPaceExecutor;

    /**
     * Kept across execute() calls: init() asks the callback only while this is null, so a later
     * run reuses the last entered password.
     */
    private ChangeablePassword currentPassword;

    private Card originalCard;

    /**
     * The card used for the next password attempt. It starts equal to originalCard and is replaced
     * by the secure-messaging card returned from CAN PACE.
     */
    private Card currentCard;

    private boolean acceptOneTryLeft;

    /**
     * Used only in the attempt log message; init() does not reset it.
     */
    private int counter;

    public ChangeablePasswordPaceExecutor(
            ThrowingSupplier<Card, CardLostException> eidCardProvider,
            Supplier<Boolean> stopSupplier,
            PaceChatSupplier paceChatSupplier,
            PacePasswordCallbacks<P> passwordCallbacks,
            PacePasswordCallbacks<CardAccessNumber> canCallback,
            SecureRandom secureRandom)
    {

        super(stopSupplier, secureRandom);
        this.eidCardProvider = eidCardProvider;
        this.paceChatSupplier = paceChatSupplier;
        this.passwordCallbacks = passwordCallbacks;

        canPaceExecutor = new UnchangeablePasswordPaceExecutor<>(
                () -> originalCard, stopSupplier, Optional::empty, canCallback, secureRandom);
    }

    @Override
    public PaceExecutionResult execute()
            throws CardLostException, PaceExecutionException, StopException
    {
        LOGGER.info("Starting ChangeablePassword Pace Executor");

        try {
            init();

            // Each pass makes one attempt. The handlers either throw to end the run or update the
            // password, card and flag for the next pass. If a stop is signalled, the loop exits
            // and the method ends with a PaceExecutionException.
            while (!shouldStop()) {
                LOGGER.info("Password Pace try {}", counter + 1);

                try {
                    return buildPaceExecutionResult(
                            executePace(currentCard, currentPassword, acceptOneTryLeft,
                                    paceChatSupplier.chat()));
                } catch (InvalidSecretException e) {
                    handleInvalidSecret(e);
                } catch (InvalidSecretStateException e) {
                    handleInvalidSecretState(e);
                } catch (PACEException e) {
                    throw new PaceExecutionException(e);
                }

                counter += 1;
            }
        } catch (CallbackException e) {
            LOGGER.error("Received no password from callback");
            throw new PaceExecutionException(e);
        }
        throw new PaceExecutionException("Unknown Error");
    }

    /**
     * Order matters: the card must be fetched before any CAN PACE, because that executor reads
     * originalCard. acceptOneTryLeft starts false, so a one-try state first shows up as an
     * exception and goes through the CAN path.
     */
    private void init()
            throws CardLostException, CallbackException, StopException
    {

        acceptOneTryLeft = false;
        initCard();
        initCurrentPassword();
    }

    /**
     * The returned card wraps originalCard with the new keys, even when the attempt ran over the
     * CAN-secured currentCard.
     */
    private ImmutablePaceExecutionResult buildPaceExecutionResult(PACEResult result)
    {
        return ImmutablePaceExecutionResult.builder()
                                           .eFCardAccess(result.getEFCardAccess())
                                           .iDPICC(result.getIDPICC())
                                           .newCAR(result.getNewCAR())
                                           .oldCAR(result.getOldCAR())
                                           .card(new SMAdapter(originalCard, result.getSMKeys()))
                                           .build();
    }

    private void initCard()
            throws CardLostException
    {
        currentCard = eidCardProvider.get();
        originalCard = currentCard;
    }

    private void initCurrentPassword()
            throws CallbackException, StopException
    {
        if (null == currentPassword) {
            currentPassword = passwordCallbacks.password();
        }
    }

    private void updateWrongPassword(PasswordCallback.TriesLeft triesLeft)
            throws StopException, CallbackException
    {
        LOGGER.info("password was wrong, asking for correct password");
        currentPassword = passwordCallbacks.wrongPassword(triesLeft);
    }

    private void handleInvalidSecretState(InvalidSecretStateException e)
            throws CardLostException, PaceExecutionException, StopException
    {
        LOGGER.info("Handling invalid secret state");
        // For ONE_TRY the password is not asked for again: after CAN PACE the same password is
        // retried, now with one-try-left accepted.
        switch (e.getSecretState()) {
            case BLOCKED:
                LOGGER.info("Card is blocked");
                throw new CardBlockedException();
            case DEACTIVATED:
                LOGGER.info("Card is deactivated");
                throw new CardDeactivatedException();
            case ONE_TRY:
                LOGGER.info("One try left, will execute can pace");
                executeCan();
                acceptOneTryLeft = true;
                return;
            default:
                LOGGER.info("Unexpected password state exception", e);
                throw new PaceExecutionException(e);
        }
    }

    private void handleInvalidSecret(InvalidSecretException e)
            throws CardLostException, PaceExecutionException, CallbackException, StopException
    {

        LOGGER.info("Handling invalid secret exception, setting password was wrong");
        // ONE_TRY asks for a new password with one try left, then runs CAN PACE and accepts the
        // last try. TWO_TRIES and WRONG only ask again, telling the user two tries remain. Any
        // state not listed falls through, and the loop retries the same password.
        switch (e.getSecretState()) {
            case BLOCKED:
                LOGGER.info("Card got blocked because of invalid secret");
                throw new CardBlockedException();
            case DEACTIVATED:
                LOGGER.info("Unexpected password state deactivated", e);
                throw new CardDeactivatedException();
            case ONE_TRY:
                updateWrongPassword(PasswordCallback.TriesLeft.ONE);
                LOGGER.info("One password try left, starting can");
                executeCan();
                acceptOneTryLeft = true;
                break;
            case TWO_TRIES:
            case WRONG:
                LOGGER.info("Wrong password", e);
                updateWrongPassword(PasswordCallback.TriesLeft.TWO);
                break;
            case OK:
                LOGGER.info("Unexpected password state OK", e);
                throw new PaceExecutionException(e);
            default:
                break;
        }
    }

    /**
     * Swaps the attempt card for the secure-messaging card from a successful CAN PACE. CAN
     * failures, card loss and stops propagate out of the password loop.
     */
    private void executeCan()
            throws CardLostException, PaceExecutionException, StopException
    {
        currentCard = canPaceExecutor.execute().getCard();
    }
}
