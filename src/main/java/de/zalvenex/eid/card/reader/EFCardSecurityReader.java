/*
 * Reads the file with short identifier 0x1D through FileReader and parses its bytes as
 * EFCardSecurity in the same callback. Any parse failure reaches the caller as a
 * CardProcessingException.
 */
package de.zalvenex.eid.card.reader;

import de.zalvenex.eid.card.FileReader;
import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.asn1.ca.EFCardSecurity;
import org.spongycastle.asn1.ASN1InputStream;

import java.io.IOException;

/**
 * Reads and parses EF.CardSecurity (short file identifier 0x1D).
 */
public class EFCardSecurityReader {

    private static final byte EF_CARD_SECURITY_SFI = 0x1D;

    private final Card card;

    public EFCardSecurityReader(Card card) {
        this.card = card;
    }

    public EFCardSecurity read() throws CardLostException, CardProcessingException {
        return new FileReader(card).read(EF_CARD_SECURITY_SFI, file -> {
            // try-with-resources closes the ASN.1 stream whether parsing succeeds or throws.
            try (ASN1InputStream in = new ASN1InputStream(file)) {
                return EFCardSecurity.getInstance(in);
            } catch (IOException | RuntimeException e) {
                throw new CardProcessingException("Invalid EF.CardSecurity", e);
            }
        });
    }
}
