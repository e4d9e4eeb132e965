/*
 * Chains the five PACE steps on one context, each step taking the previous step's output, and
 * returns the result built by the last step.
 */
package de.zalvenex.eid.card.pace;

import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.pace.apdus.InvalidSecretException;
import de.zalvenex.eid.card.pace.steps.CardAccessRetrieverPACEStep;
import de.zalvenex.eid.card.pace.steps.DomainParameterAgreementPACEStep;
import de.zalvenex.eid.card.pace.steps.KeyAgreementPACEStep;
import de.zalvenex.eid.card.pace.steps.MutualAuthenticationPACEStep;
import de.zalvenex.eid.card.pace.steps.PACEContext;
import de.zalvenex.eid.card.pace.steps.SecretTypeAndSelectPACEInfoPACEStep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs PACE on the card of the given context: read EF.CardAccess, select the PACEInfo and the
 * password, agree on ephemeral domain parameters, agree on a key, authenticate mutually.
 */
public class PACE {

    private static final Logger LOGGER = LoggerFactory.getLogger(PACE.class);

    private final PACEContext context;

    public PACE(PACEContext context) {
        this.context = context;
    }

    public PACEResult process()
            throws PACEException, CardLostException, InvalidSecretException, InvalidSecretStateException {
        LOGGER.info("Start PACE");
        // The innermost call runs first, so EF.CardAccess is read before the PACEInfo and password
        // are chosen, and mutual authentication runs last. Any exception stops the chain and no
        // later step runs. Password problems leave as their own exception types, declared apart
        // from PACEException.
        return new MutualAuthenticationPACEStep().processStep(
            new KeyAgreementPACEStep().processStep(
                new DomainParameterAgreementPACEStep().processStep(
                    new SecretTypeAndSelectPACEInfoPACEStep().processStep(
                        new CardAccessRetrieverPACEStep().processStep(context)))))
            .result();
    }
}
