package de.zalvenex.eid.card.ca.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.asn1.ca.CAInfo;
import de.zalvenex.eid.card.asn1.ca.EphemeralPublicKey;
import de.zalvenex.eid.card.ca.ChipAuthenticationException;
import de.zalvenex.eid.card.ca.apdus.MSESetATBuilder;
import de.zalvenex.eid.core.support.Optional;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * First step of Chip Authentication handling. Executes <i>MSE:SET:AT</i>.
 * <p>
 * Picks a valid CA Info from ones read in the previous step.
 * Builds the MSE:Set:AT APDU using {@link MSESetATBuilder} based on information found in CAInfo and read EFCardSecurity.
 * Transceives prepared Apdu.
 */
public class MSESetATCAStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(MSESetATCAStep.class);

    public MSESetATCAStep() {
    }

    public MSESetATCAContext processStep(ReadCardSecurityCAStep.ReadCardSecurityCAContext oldContext)
            throws ChipAuthenticationException, CardLostException {
        // Shares the chip authentication context of the read step, so the card and the ephemeral
        // public key come from there.
        MSESetATCAContext context = new MSESetATCAContext(oldContext);

        LOGGER.info("Validating CAInfo");
        List<CAInfo> caInfos = oldContext.getCaInfos();
        // Uses the first CAInfo the validator accepts. An empty list, or one with no valid entry,
        // fails here before any APDU is sent.
        CAInfo caInfo = new CAInfoValidator(caInfos)
                .firstValid()
                .orElseThrow(() -> new ChipAuthenticationException("No valid CAInfo in EFCardSecurity"));

        try {
            LOGGER.info("Select CAInfo parameters with MSE:Set AT for Chip Authentication");
            Card card = oldContext.getCard();
            // The APDU yields no response data. Success shows only as the absence of an exception.
            card.transceive(buildMSESetAT(caInfos, caInfo));
        } catch (CardProcessingException | IOException e) {
            throw new ChipAuthenticationException("Error during CAInfo selection", e);
        }

        return context;
    }

    /**
     * The full list is passed only for its size, which decides whether a key id is sent. caInfo
     * supplies the mechanism reference and the key id.
     */
    private CommandAPDU<Void> buildMSESetAT(Collection<CAInfo> caInfos, CAInfo caInfo) throws IOException {
        MSESetATBuilder msa = new MSESetATBuilder()
                .cryptographicMechanismReference(caInfo.getCryptographicMechanismReference());
        // the key id is only sent when there is more than one CAInfo to choose from
        if (caInfos.size() > 1) {
            msa.caParameterId(caInfo.getKeyId());
        } else {
            msa.caParameterId(Optional.empty());
        }
        return msa.build();
    }

    public static final class MSESetATCAContext extends ChipAuthenticationContextHolder {

        private MSESetATCAContext(ReadCardSecurityCAStep.ReadCardSecurityCAContext old) {
            super(old.getChipAuthenticationContext());
        }

        EphemeralPublicKey getEphemeralPublicKey() {
            return getChipAuthenticationContext().getEphemeralPublicKey();
        }

        Card getCard() {
            return getChipAuthenticationContext().getCard();
        }
    }
}
