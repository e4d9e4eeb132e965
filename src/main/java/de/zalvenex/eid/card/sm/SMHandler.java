/*
 * Turns a plain command APDU into a secure messaging one: the class byte is switched to its secure
 * form, the body becomes a cryptogram object, Le becomes a protected Le object, and a checksum
 * over the padded header and these objects is appended. The checksum uses the next send sequence
 * counter value. The counter is advanced only once the APDU has been built, so a failure while
 * building leaves it unchanged.
 */
package de.zalvenex.eid.card.sm;

import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.Case;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ResponseAPDU;
import de.zalvenex.eid.card.asn1.sm.ProtectedLe;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.RuntimeCryptoException;
import org.spongycastle.util.Arrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class SMHandler {

    private final SMCryptoProvider smCryptoProvider;
    private final SMApduFactory smApduFactory;

    SMHandler(SMCryptoProvider smCryptoProvider) {
        this.smCryptoProvider = smCryptoProvider;
        this.smApduFactory = new SMApduFactory(smCryptoProvider);
    }

    /**
     * Converts a plain command APDU to an SM APDU (cla is replaced and the payload transformed)
     *
     * @param commandAPDU which gets encrypted
     * @return secure messaging command APDU
     * @throws CardProcessingException if the SM APDU data cannot be created
     */
    <R> CommandAPDU<ResponseAPDU> encrypt(CommandAPDU<R> commandAPDU) throws CardProcessingException {
        var rawCommandAPDU = commandAPDU.getBytes();

        var apduBytes = rawCommandAPDU.getBytes();
        // A CLA outside the four handled by mapCLA throws IllegalArgumentException here, not
        // CardProcessingException.
        var secureCLA = mapCLA(commandAPDU.getCLA());
        // This is set before encryptData runs, so the padded header in the checksum input already
        // carries the secure class byte.
        apduBytes[0] = secureCLA.getClassByte();

        var apduIsEncoded = commandAPDU.isExtendedLength();

        CommandAPDU<ResponseAPDU> encoded = encryptData(apduBytes, commandAPDU.getCase(), apduIsEncoded, secureCLA);

        // This is reached only when encryptData succeeds; afterwards the counter's bytes() equal
        // the nextBytes() value that went into the checksum.
        smCryptoProvider.getSendSequenceCounter().increment();

        return encoded;
    }

    private CommandAPDU<ResponseAPDU> encryptData(byte[] commandAPDU, Case cardCase, boolean extendedLength, CLA secureCLA) throws CardProcessingException {
        try (var dataOutputStream = new ByteArrayOutputStream();
             var commandDataStream = new ByteArrayOutputStream()) {

            // The header is padded in every case, also for a command without body or Le.
            commandDataStream.write(smCryptoProvider.padHeader(Arrays.copyOfRange(commandAPDU, 0, 4)));

            if (cardCase == Case.SENDING_DATA || cardCase == Case.TRANSCEIVING_DATA) {
                var cmdData = extractBody(commandAPDU, extendedLength, cardCase == Case.TRANSCEIVING_DATA);
                var bytes = smCryptoProvider.computeCryptogram(cmdData).getEncoded();
                dataOutputStream.write(bytes);
                commandDataStream.write(bytes);
            }
            // Le follows the cryptogram, in the same order in the APDU data and in the checksum
            // input.
            if (cardCase == Case.RECEIVING_DATA || cardCase == Case.TRANSCEIVING_DATA) {
                var le = extractLe(commandAPDU, extendedLength);
                var bytes = new ProtectedLe(le).getEncoded();
                dataOutputStream.write(bytes);
                commandDataStream.write(bytes);
            }

            // The checksum object is added to the APDU data but is not part of its own input.
            var checksum = smCryptoProvider.calcChecksum(smCryptoProvider.getSendSequenceCounter().nextBytes(), commandDataStream.toByteArray());
            dataOutputStream.write(checksum.getEncoded());

            return smApduFactory.create(extendedLength, cardCase, secureCLA, commandAPDU, dataOutputStream.toByteArray());
        } catch (RuntimeCryptoException | IOException | InvalidCipherTextException e) {
            throw new CardProcessingException("Failed to create SM APDU data", e);
        }
    }

    /**
     * A short APDU has 4 header bytes and a one-byte Lc, so the body starts at 5; an extended one
     * has the header, a zero byte and a two-byte Lc, so it starts at 7. A trailing Le of 1 or 2
     * bytes is cut off; a 9-byte short APDU with Le yields bytes 5 to 7.
     */
    private byte[] extractBody(byte[] commandAPDU, boolean extendedLength, boolean withLe) {
        if (extendedLength) {
            return Arrays.copyOfRange(commandAPDU, 7, !withLe ? commandAPDU.length : commandAPDU.length - 2);
        } else {
            return Arrays.copyOfRange(commandAPDU, 5, !withLe ? commandAPDU.length : commandAPDU.length - 1);
        }
    }

    private byte[] extractLe(byte[] commandAPDU, boolean extendedLength) {
        return extendedLength ? Arrays.copyOfRange(commandAPDU, commandAPDU.length - 2, commandAPDU.length) :
                Arrays.copyOfRange(commandAPDU, commandAPDU.length - 1, commandAPDU.length);
    }

    /**
     * Classes that are already secure map to themselves, so an APDU with a secure CLA keeps its
     * class byte.
     */
    private CLA mapCLA(CLA cla) {
        if (cla == CLA.PLAIN) {
            return CLA.SECURE;
        } else if (cla == CLA.PLAIN_CHAINING) {
            return CLA.SECURE_CHAINING;
        } else if (cla == CLA.SECURE || cla == CLA.SECURE_CHAINING) {
            return cla;
        } else {
            throw new IllegalArgumentException("Invalid CLA");
        }
    }

}
