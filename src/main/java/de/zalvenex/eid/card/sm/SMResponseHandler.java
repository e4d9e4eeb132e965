/*
 * Checks and unwraps a secure messaging response. handle advances the send sequence counter and
 * rejects the two SM error status words. It then parses the data as an optional cryptogram object
 * (tag 7), a processing status and a checksum, with nothing after them. The status word inside
 * must equal the response's own, and the checksum is recomputed over the cryptogram and status
 * with the advanced counter. Only then is the cryptogram decrypted. The result carries the
 * original status word and the decrypted data, or no data when no cryptogram was sent.
 */
package de.zalvenex.eid.card.sm;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.ImmutableResponseAPDU;
import de.zalvenex.eid.card.api.ResponseAPDU;
import de.zalvenex.eid.card.api.ResponseAPDUHandler;
import de.zalvenex.eid.card.asn1.sm.CryptographicChecksum;
import de.zalvenex.eid.card.asn1.sm.PaddingContentIndicatorWithCryptogram;
import de.zalvenex.eid.card.asn1.sm.ProcessingStatus;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.RuntimeCryptoException;
import org.spongycastle.util.Arrays;
import org.spongycastle.util.Encodable;

import java.io.IOException;
import java.util.Objects;

class SMResponseHandler implements ResponseAPDUHandler<ResponseAPDU> {

    private final SMCryptoProvider smCryptoProvider;

    SMResponseHandler(SMCryptoProvider smCryptoProvider) {
        this.smCryptoProvider = smCryptoProvider;
    }

    @Override
    public final ResponseAPDU handle(ResponseAPDU response) throws CardProcessingException {
        // The increment comes first, so checksum() reads the advanced value through bytes(); a
        // counter at 1 before this call makes the checksum use 2.
        smCryptoProvider.getSendSequenceCounter().increment();
        checkSW(response.getSW());
        return handleSMResponse(response);
    }

    private void checkSW(short sw) throws CardProcessingException {
        // 0x6987: expected SM data objects missing
        if (sw == 0x6987) {
            throw new CardProcessingException("Missing SM Data");
        }
        // 0x6988: SM data objects incorrect
        if (sw == 0x6988) {
            throw new CardProcessingException("Invalid SM Data");
        }
    }

    private ResponseAPDU handleSMResponse(ResponseAPDU response) throws CardProcessingException {
        // A response without data fails here, even with a success status word, because the status
        // and checksum objects must always be present.
        final byte[] secureData = response.getData()
                .orElseThrow(() -> new CardProcessingException("SM Data is missing"));

        Optional<PaddingContentIndicatorWithCryptogram> paddingIndicator;
        ProcessingStatus status;
        CryptographicChecksum checksum;
        try (var inputStream = new ASN1InputStream(secureData)) {
            var firstElement = inputStream.readObject();

            ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(firstElement);
            // Tag number 7 marks the cryptogram; any other first object is taken as the processing
            // status, so a response without a cryptogram starts with the status.
            if (taggedObject.getTagNo() == 0x07) {
                paddingIndicator = Optional.of(PaddingContentIndicatorWithCryptogram.getInstance(firstElement));
                status = ProcessingStatus.getInstance(inputStream.readObject());
            } else {
                paddingIndicator = Optional.empty();
                status = ProcessingStatus.getInstance(firstElement);
            }
            checksum = CryptographicChecksum.getInstance(inputStream.readObject());
            // Trailing bytes after the checksum are rejected rather than ignored.
            if (inputStream.available() > 0) {
                throw new CardProcessingException("Extra data detected in stream");
            }
        } catch (IOException e) {
            throw new CardProcessingException("Error while parsing sm data", e);
        }

        // Decryption runs only after both checks pass, so a cryptogram that fails either check is
        // never decrypted.
        checkStatusWord(response, status);
        validateChecksum(paddingIndicator, status, checksum);

        var decryptedData = paddingIndicator.isPresent()
                ? Optional.of(decryptData(paddingIndicator.get()).getBytes()) : Optional.<byte[]>empty();

        return ImmutableResponseAPDU.builder()
                .sW(response.getSW())
                .data(decryptedData)
                .build();
    }

    private ByteArray decryptData(PaddingContentIndicatorWithCryptogram data) throws CardProcessingException {
        try {
            return smCryptoProvider.decryptCryptogram(data);
        } catch (RuntimeCryptoException | InvalidCipherTextException e) {
            throw new CardProcessingException("Error while decrypting cryptogram", e);
        }
    }

    private void checkStatusWord(ResponseAPDU response, ProcessingStatus status) throws CardProcessingException {
        var sw = response.getSW();
        // The processing status is covered by the checksum, so this comparison accepts the
        // response's plain status word only if it matches the protected one.
        if (status.getStatusWord() != sw) {
            throw new CardProcessingException("Invalid ProcessingStatus");
        }
    }

    /**
     * The input is the encoded cryptogram object followed by the encoded status, or the status
     * alone; the received checksum object is not part of it.
     */
    private CryptographicChecksum checksum(Optional<PaddingContentIndicatorWithCryptogram> paddingContent, Encodable processingStatus) throws IOException {
        if (paddingContent.isPresent()) {
            return smCryptoProvider.calcChecksum(smCryptoProvider.getSendSequenceCounter().bytes(),
                    Arrays.concatenate(paddingContent.get().getEncoded(), processingStatus.getEncoded()));
        } else {
            return smCryptoProvider.calcChecksum(smCryptoProvider.getSendSequenceCounter().bytes(),
                    processingStatus.getEncoded());
        }
    }

    void validateChecksum(Optional<PaddingContentIndicatorWithCryptogram> paddingContent, ProcessingStatus status, CryptographicChecksum checksum) throws CardProcessingException {
        try {
            if (!Objects.equals(checksum, checksum(paddingContent, status))) {
                throw new CardProcessingException("Invalid cryptographic checksum");
            }
        } catch (IOException e) {
            throw new CardProcessingException("Failed to create checksum", e);
        }
    }

}
