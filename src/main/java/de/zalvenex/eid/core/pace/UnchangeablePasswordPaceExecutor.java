/*
 * Runs PACE with a password that cannot be changed, asking the callback for a new entry after
 * every wrong one, with no try limit. The card is fetched once per execute() call and reused for
 * each attempt, and acceptOneTryLeft is always passed as false. A successful attempt yields a
 * result whose card wraps that same card with the new secure-messaging keys. A deactivated card,
 * any other secret-state error, a protocol failure or a missing callback answer ends the run with
 * an exception.
 */
package de.zalvenex.eid.core.pace;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.pace.InvalidSecretStateException;
import de.zalvenex.eid.card.pace.PACEException;
import de.zalvenex.eid.card.pace.PACEResult;
import de.zalvenex.eid.card.pace.SecretState;
import de.zalvenex.eid.card.pace.apdus.InvalidSecretException;
import de.zalvenex.eid.card.sm.SMAdapter;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.PasswordCallback;
import de.zalvenex.eid.core.api.passwords.UnchangeablePassword;
import de.zalvenex.eid.core.callback.CallbackException;
import de.zalvenex.eid.core.card.CardDeactivatedException;
import de.zalvenex.eid.core.support.Supplier;
import de.zalvenex.eid.core.support.ThrowingSupplier;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnchangeablePasswordPaceExecutor<P extends UnchangeablePassword>
        extends BasePaceExecutor
{

    private static final Logger LOGGER = LoggerFactory.getLogger(UnchangeablePasswordPaceExecutor.class);

    private final ThrowingSupplier<Card, CardLostException> eidCardProvider;

    private final PaceChatSupplier paceChatSupplier;

    private final PacePasswordCallbacks<P> passwordCallbacks;

    /**
     * The last entered password. It survives across execute() calls, so the callback is asked up
     * front only while this is still null.
     */
    private P can;

    public UnchangeablePasswordPaceExecutor(
            ThrowingSupplier<Card, CardLostException> eidCardProvider,
            Supplier<Boolean> stopSupplier,
            PaceChatSupplier pacePaceChatSupplier,
            PacePasswordCallbacks<P> passwordCallbacks,
            SecureRandom secureRandom)
    {

        super(stopSupplier, secureRandom);
        this.eidCardProvider = eidCardProvider;
        this.paceChatSupplier = pacePaceChatSupplier;
        this.passwordCallbacks = passwordCallbacks;
    }

    @Override
    public PaceExecutionResult execute()
            throws CardLostException, PaceExecutionException, StopException
    {
        LOGGER.info("Executing unchangeable password PACE");

        try {
            Card card = eidCardProvider.get();

            initCan();

            // A stop ends the loop, after which the method throws a PaceExecutionException.
            while (!shouldStop()) {
                try {
                    return buildPaceExecutionResult(card, executePace(card, can, false,
                            paceChatSupplier.chat()));
                } catch (InvalidSecretException e) {
                    LOGGER.info("unchangeable password was wrong");
                } catch (PACEException e) {
                    LOGGER.info("Exception during unchangeable password PACE", e);
                    throw new PaceExecutionException(e);
                } catch (InvalidSecretStateException e) {
                    // This handler always throws, so the updateCan() below is reached only after a
                    // wrong password.
                    handleInvalidSecretState(e);
                }

                // Asks the user again with TriesLeft.UNLIMITED. The callback may throw
                // StopException or CallbackException, and the latter becomes a
                // PaceExecutionException.
                updateCan();
            }
        } catch (CallbackException e) {
            LOGGER.error("Received no password from callback");
            throw new PaceExecutionException(e);
        }

        throw new PaceExecutionException("Unknown Error");
    }

    /**
     * The result card wraps the card fetched at the start of execute() with the keys from this
     * PACE result.
     */
    private ImmutablePaceExecutionResult buildPaceExecutionResult(Card card, PACEResult result)
    {
        return ImmutablePaceExecutionResult.builder()
                                           .card(new SMAdapter(card, result.getSMKeys()))
                                           .eFCardAccess(result.getEFCardAccess())
                                           .iDPICC(result.getIDPICC())
                                           .newCAR(result.getNewCAR())
                                           .oldCAR(result.getOldCAR())
                                           .build();
    }

    /**
     * DEACTIVATED maps to CardDeactivatedException. Every other reported state is wrapped as a
     * PaceExecutionException, including one-try-left, which this executor never accepts.
     */
    private void handleInvalidSecretState(InvalidSecretStateException e)
            throws PaceExecutionException, CardDeactivatedException
    {

        if (e.getSecretState() == SecretState.DEACTIVATED) {
            LOGGER.info("Card deactivated", e);
            throw new CardDeactivatedException();
        } else {
            LOGGER.info("Unknown secret state error", e);
            throw new PaceExecutionException(e);
        }
    }

    private void updateCan()
            throws CallbackException, StopException
    {
        can = passwordCallbacks.wrongPassword(PasswordCallback.TriesLeft.UNLIMITED);
    }

    private void initCan()
            throws CallbackException, StopException
    {
        if (null == can) {
            can = passwordCallbacks.password();
        }
    }
}
