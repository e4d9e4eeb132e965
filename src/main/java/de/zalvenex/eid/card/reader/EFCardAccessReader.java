/*
 * Reads the file with short identifier 0x1C through FileReader and parses its bytes as
 * EFCardAccess in the same callback. Any parse failure reaches the caller as a
 * CardProcessingException.
 */
package de.zalvenex.eid.card.reader;

import de.zalvenex.eid.card.FileReader;
import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.asn1.EFCardAccess;
import org.spongycastle.asn1.ASN1InputStream;

import java.io.IOException;

/**
 * Reads and parses EF.CardAccess (short file identifier 0x1C).
 */
public class EFCardAccessReader {

    private static final byte EF_CARD_ACCESS_SFI = 0x1C;

    private final Card card;

    public EFCardAccessReader(Card card) {
        this.card = card;
    }

    public EFCardAccess read() throws CardLostException, CardProcessingException {
        return new FileReader(card).read(EF_CARD_ACCESS_SFI, file -> {
            // try-with-resources closes the ASN.1 stream whether parsing succeeds or throws.
            try (ASN1InputStream in = new ASN1InputStream(file)) {
                return EFCardAccess.getInstance(in);
            } catch (IOException | RuntimeException e) {
                throw new CardProcessingException("Invalid EF.CardAccess", e);
            }
        });
    }
}
