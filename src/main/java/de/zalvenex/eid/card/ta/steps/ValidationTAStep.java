/*
 * Checks, before any command is sent, that both the card and the terminal support the expected
 * Terminal Authentication. The card must list a TAInfo that passes TAInfoValidator. The terminal
 * certificate's key usage must be an allowed TA protocol OID. Either failure throws
 * TerminalAuthenticationException. On success, the chain of contexts starts with a
 * ValidatedTAContext holding the TA context and the terminal certificate.
 */
package de.zalvenex.eid.card.ta.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.ta.TAContext;
import de.zalvenex.eid.card.ta.TerminalAuthenticationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationTAStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidationTAStep.class);

    public ValidatedTAContext processStep(TAContext context) throws TerminalAuthenticationException {
        LOGGER.info("Check for support of Terminal Authentication version 2, validate TerminalAuthenticationInfo");
        // Only the presence of a valid entry matters. The TAInfo found is not kept.
        new TAInfoValidator(context.getTAInfos()).firstValid()
                .orElseThrow(() -> new TerminalAuthenticationException("Card does not support Terminal Authentication version 2"));

        LOGGER.info("Validate TA protocol from terminal certificate");
        CVCertificate terminalCertificate = context.getTerminalCertificate();
        validateTAProtocol(terminalCertificate);
        return new ValidatedTAContext(context, terminalCertificate);
    }

    private void validateTAProtocol(CVCertificate cvCertificate)
            throws TerminalAuthenticationException {
        // The usage must equal the single OID in VALID_TA_PROTOCOLS. Any other value, including
        // another branch of the TA protocol, is rejected.
        if (!ObjectIdentifiers.VALID_TA_PROTOCOLS.contains(cvCertificate.getCvCertificateBody().getPublicKeyData().getUsage())) {
            throw new TerminalAuthenticationException("Unsupported TA Protocol");
        }
    }

    /**
     * Its constructor is private, so only processStep can create this context, and the later steps
     * depend on it.
     */
    public final static class ValidatedTAContext extends TAContextHolder {

        private final CVCertificate terminalCertificate;

        Card card() {
            return getTaContext().getCard();
        }

        private ValidatedTAContext(TAContext context, CVCertificate certificate) {
            super(context);
            this.terminalCertificate = certificate;
        }

        CVCertificate getTerminalCertificate() {
            return terminalCertificate;
        }
    }
}
