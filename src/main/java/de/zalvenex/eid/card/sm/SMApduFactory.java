package de.zalvenex.eid.card.sm;

import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.Case;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.api.ImmutableCommandAPDU;
import de.zalvenex.eid.card.api.ResponseAPDU;

import java.io.ByteArrayOutputStream;

/**
 * Puts the SM data objects into a new command with the original header (secure CLA) and Le 00;
 * its response is checked and deciphered by SMResponseHandler.
 */
class SMApduFactory {

    private static final int MAX_SHORT_LENGTH = 255;

    private final SMCryptoProvider smCryptoProvider;

    SMApduFactory(SMCryptoProvider smCryptoProvider) {
        this.smCryptoProvider = smCryptoProvider;
    }

    CommandAPDU<ResponseAPDU> create(boolean extendedLength, Case cardCase, CLA secureCLA, byte[] commandAPDU, byte[] smData) {
        // The SM data objects may outgrow a short length field even when the plain command did not.
        final boolean extended = extendedLength || smData.length > MAX_SHORT_LENGTH;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(secureCLA.getClassByte());
        out.write(commandAPDU, 1, 3);
        if (extended) {
            out.write(0);
            out.write(smData.length >> 8);
        }
        out.write(smData.length);
        out.write(smData, 0, smData.length);
        out.write(0);
        if (extended) {
            out.write(0);
        }
        return ImmutableCommandAPDU.<ResponseAPDU>builder()
            .isExtendedLength(extended)
            .getCase(Case.TRANSCEIVING_DATA)
            .cLA(secureCLA)
            .bytes(ImmutableByteArray.of(out.toByteArray()))
            .responseHandler(new SMResponseHandler(smCryptoProvider))
            .build();
    }
}
