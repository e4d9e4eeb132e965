package de.zalvenex.eid.core.authentication.paos.steps;

import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.Case;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.api.ImmutableCommandAPDU;
import de.zalvenex.eid.card.api.ResponseAPDU;
import de.zalvenex.eid.core.authentication.paos.PAOSException;
import de.zalvenex.eid.paos.models.input.InputAPDUInfo;
import de.zalvenex.eid.paos.models.input.Transmit;
import org.spongycastle.util.Arrays;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the eID server's APDUs to the card unchanged: after Chip Authentication the server
 * protects them itself, so they go to the card behind the PACE session. Stops at the first answer
 * whose status word the server did not list as acceptable.
 */
public class TransmitStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransmitStep.class);

    public List<byte[]> processStep(Transmit transmit, TransmitContext context) throws CardLostException, PAOSException {
        final List<byte[]> outputAPDUs = new ArrayList<>();
        for (InputAPDUInfo info : transmit.getInputAPDUInfos()) {
            final byte[] output = context.transmit(info.getInputAPDU());
            outputAPDUs.add(output);
            if (!isAcceptable(output, info.getAcceptableStatusCodes())) {
                LOGGER.info("Status word not acceptable, ending this transmit");
                break;
            }
        }
        return outputAPDUs;
    }

    private static boolean isAcceptable(byte[] output, List<byte[]> acceptableStatusCodes) {
        if (acceptableStatusCodes.isEmpty()) {
            return true;
        }
        final byte[] statusWord = Arrays.copyOfRange(output, output.length - 2, output.length);
        for (byte[] acceptable : acceptableStatusCodes) {
            if (Arrays.areEqual(acceptable, statusWord)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The raw card of the authentication, taken from the EAC1 context.
     */
    public static final class TransmitContext {

        private final Card card;

        public TransmitContext(EAC1Step.EAC1Context eac1Context) {
            this.card = eac1Context.getCard(this);
        }

        byte[] transmit(byte[] inputAPDU) throws CardLostException, PAOSException {
            try {
                return card.transceive(ImmutableCommandAPDU.<byte[]>builder()
                    .isExtendedLength(inputAPDU.length > 5 && inputAPDU[4] == 0)
                    .getCase(Case.TRANSCEIVING_DATA)
                    .cLA((inputAPDU[0] & 0x0c) == 0x0c ? CLA.SECURE : CLA.PLAIN)
                    .bytes(ImmutableByteArray.of(inputAPDU))
                    .responseHandler(TransmitContext::toBytes)
                    .build());
            } catch (CardProcessingException e) {
                throw new PAOSException("Failed to transmit apdu", e);
            }
        }

        /**
         * The answer as the card sent it: data, then the status word.
         */
        private static byte[] toBytes(ResponseAPDU response) {
            final short sw = response.getSW();
            return Arrays.concatenate(response.getData().orElse(new byte[0]), new byte[] {(byte) (sw >> 8), (byte) sw});
        }
    }
}
