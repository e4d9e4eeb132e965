/*
 * Issues MSE:Set AT once the certificate chain has been transferred. Both the mechanism reference
 * and the key reference come from the terminal certificate held in TransferCertificatesContext, so
 * that context must be the one the transfer step returned. The resulting MSESetATContext drops the
 * certificate and keeps only the shared TA context, which is enough for External Authenticate to
 * reach the card.
 */
package de.zalvenex.eid.card.ta.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.KeyReference;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.card.ta.TerminalAuthenticationException;
import de.zalvenex.eid.card.ta.apdus.MseSetATBuilder;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MSESetATTAStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(MSESetATTAStep.class);

    public MSESetATContext processStep(CompressedEphemeralPublicKey compressedEphemeralPublicKey,
                                       TransferCertificatesTAStep.TransferCertificatesContext context)
            throws CardLostException, TerminalAuthenticationException {

        try {
            // The key reference is the encoded CHR of the terminal certificate. The mechanism is
            // the OID of that certificate's public key usage. Auxiliary data is an Optional and
            // may be absent.
            CommandAPDU<Void> apdu = new MseSetATBuilder()
                    .compressedEphemeralPublicKey(compressedEphemeralPublicKey)
                    .cryptographicMechanismReference(context.getTerminalCMR())
                    .publicKeyReference(new KeyReference(ImmutableByteArray.of(context.getTerminalCHR().getEncoded())))
                    .auxData(context.auxData())
                    .build();
            LOGGER.info("Select TerminalAuthenticationInfo parameters with MSE:Set AT for Terminal Authentication");
            context.card().transceive(apdu);

            return new MSESetATContext(context);
        } catch (CardProcessingException | IOException e) {
            throw new TerminalAuthenticationException("Error during msesetat", e);
        }

    }

    public final static class MSESetATContext extends TAContextHolder {

        private MSESetATContext(TransferCertificatesTAStep.TransferCertificatesContext context) {
            super(context.getTaContext());
        }

        Card card() {
            return getTaContext().getCard();
        }
    }

}
