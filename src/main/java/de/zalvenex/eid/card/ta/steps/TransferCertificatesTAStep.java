/*
 * Sends the terminal's certificate chain to the card one certificate at a time, after the
 * challenge has been fetched. For each certificate, MSE:Set DST first selects the key named by its
 * CAR, and PSO:Verify Certificate then asks the card to check it. The returned context keeps the
 * terminal certificate and derives from it the references that MSE:Set AT needs.
 */
package de.zalvenex.eid.card.ta.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.CryptographicMechanismReference;
import de.zalvenex.eid.card.asn1.KeyReference;
import de.zalvenex.eid.card.asn1.ta.AuthenticatedAuxiliaryData;
import de.zalvenex.eid.card.ta.TerminalAuthenticationException;
import de.zalvenex.eid.card.ta.apdus.MseSetDSTBuilder;
import de.zalvenex.eid.card.ta.apdus.PsoVerifyCertificateBuilder;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.eac.CertificateHolderReference;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferCertificatesTAStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransferCertificatesTAStep.class);

    public TransferCertificatesContext processStep(Iterable<CVCertificate> certificates, GetChallengeTAStep.GetChallengeContext context)
            throws CardLostException, TerminalAuthenticationException {
        try {
            LOGGER.info("Transfer certificates to card to check for validity");
            // Certificates are sent in iteration order. Each one is checked against the key its
            // CAR names, so the card must already know that key. An empty iterable sends nothing
            // and still returns a context. If a command fails, the certificates before it have
            // already been sent.
            for (CVCertificate certificate : certificates) {
                CommandAPDU<Void> mseSetDstApdu = new MseSetDSTBuilder()
                        .publicKeyReference(new KeyReference(ImmutableByteArray.of(certificate.getCvCertificateBody().getCAR().getEncoded())))
                        .build();
                // DST must precede the verify command, because it tells the card which public key
                // checks the next certificate.
                context.card().transceive(mseSetDstApdu);
                CommandAPDU<Void> psoVerifyApdu = new PsoVerifyCertificateBuilder()
                        .cvCertificate(certificate)
                        .build();
                context.card().transceive(psoVerifyApdu);
            }
            return new TransferCertificatesContext(context);
        } catch (IOException | CardProcessingException e) {
            throw new TerminalAuthenticationException("Failed to transfer certificates to card", e);
        }
    }

    public final static class TransferCertificatesContext extends TAContextHolder {

        private final CVCertificate terminalCertificate;

        private TransferCertificatesContext(GetChallengeTAStep.GetChallengeContext context) {
            super(context.getTaContext());
            this.terminalCertificate = context.getTerminalCertificate();
        }

        Card card() {
            return getTaContext().getCard();
        }

        Optional<AuthenticatedAuxiliaryData> auxData() {
            return getTaContext().getAuthenticatedAuxiliaryData();
        }

        /**
         * Built from the terminal certificate's public key usage OID, the same value
         * ValidationTAStep accepted.
         */
        CryptographicMechanismReference getTerminalCMR() {
            return new CryptographicMechanismReference(terminalCertificate.getCvCertificateBody().getPublicKeyData().getUsage());
        }

        CertificateHolderReference getTerminalCHR() {
            return terminalCertificate.getCvCertificateBody().getCHR();
        }
    }
}
