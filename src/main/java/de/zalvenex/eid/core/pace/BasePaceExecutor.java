/*
 * Holds the shared step for the PACE executors: it turns a password, an optional CHAT and a card
 * into a PACE context and runs the card-level PACE protocol once. It is a stop receiver built from
 * a stop supplier, so subclasses can poll shouldStop() between attempts. The one SecureRandom it
 * holds is handed to every context it builds. Subclasses implement execute() as a retry loop
 * around executePace() and translate its exceptions into their own results and errors.
 */
package de.zalvenex.eid.core.pace;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.pace.InvalidSecretStateException;
import de.zalvenex.eid.card.pace.PACE;
import de.zalvenex.eid.card.pace.PACEException;
import de.zalvenex.eid.card.pace.PACEResult;
import de.zalvenex.eid.card.pace.apdus.InvalidSecretException;
import de.zalvenex.eid.card.pace.steps.ImmutablePACEContext;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.Stoppable;
import de.zalvenex.eid.core.api.passwords.Password;
import de.zalvenex.eid.core.passwords.PasswordUtils;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.support.Supplier;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasePaceExecutor
        extends Stoppable.StopReceiver
{

    private static final Logger LOGGER = LoggerFactory.getLogger(BasePaceExecutor.class);

    /**
     * Passed unchanged into every PACE context, so one generator serves all attempts made by this
     * executor.
     */
    private final SecureRandom secureRandom;

    BasePaceExecutor(Supplier<Boolean> stopSupplier, SecureRandom secureRandom)
    {
        super(stopSupplier);
        this.secureRandom = secureRandom;
    }

    /**
     * Runs exactly one PACE attempt and returns its result; nothing is retried here. The secret
     * type and the secret both come from the same password through PasswordUtils. acceptOneTryLeft
     * is copied into the context's isStateOneTryAccepted flag. Wrong-secret, secret-state,
     * card-loss and protocol failures all propagate to the caller.
     */
    PACEResult executePace(Card card, Password password, boolean acceptOneTryLeft,
            Optional<CertificateHolderAuthorizationTemplate> chat)
            throws PACEException, CardLostException, InvalidSecretException,
            InvalidSecretStateException
    {

        LOGGER.info("Executing PACE");

        ImmutablePACEContext context = ImmutablePACEContext.builder()
                                                           .card(card)
                                                           .chat(chat)
                                                           .userSecretType(
                                                                   PasswordUtils.getSecretType(
                                                                           password))
                                                           .userSecret(
                                                                   PasswordUtils.getSecret(
                                                                           password))
                                                           .secureRandom(secureRandom)
                                                           .isStateOneTryAccepted(
                                                                   acceptOneTryLeft)
                                                           .build();

        return new PACE(context).process();
    }

    public abstract PaceExecutionResult execute()
            throws CardLostException, PaceExecutionException, StopException;
}
