/*
 * Runs a card check between the optional callback's onBefore and onAfter. It sends SELECT MF the
 * configured number of times, pausing intervalMs after each answer, and then, if asked, reads
 * EF.DIR through FileReader and looks for the eID application id. Card processing failures end the
 * check with false, while an interrupted pause ends it with CardLostException.
 */
package de.zalvenex.eid.card;

import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardConnectionVerifier;
import de.zalvenex.eid.card.api.CardConnectionVerifierCallback;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.asn1.EFDir;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1InputStream;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Probes a new card with SELECT MF a number of times in a row, so that a card only brushing the
 * reader is not used, and optionally checks in EF.DIR that it carries the eID application.
 */
public class DefaultCardConnectionVerifier implements CardConnectionVerifier {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCardConnectionVerifier.class);

    private static final byte EF_DIR_SFI = 0x1E;
    private static final String EID_APPLICATION = "E80704007F00070302";

    private final long intervalMs;
    private final int iterations;
    private final boolean checkEidApplication;
    private final Optional<CardConnectionVerifierCallback> callback;

    public DefaultCardConnectionVerifier(long intervalMs, int iterations, boolean checkEidApplication,
            Optional<CardConnectionVerifierCallback> callback) {
        this.intervalMs = intervalMs;
        this.iterations = iterations;
        this.checkEidApplication = checkEidApplication;
        this.callback = callback;
    }

    /**
     * Returns false for a card that answers but is no eID card. A card that leaves during the
     * probes throws CardLostException.
     */
    @Override
    public boolean verify(Card card) throws CardLostException {
        // Called before the try, so onAfter in the finally block follows only once onBefore has
        // returned.
        callback.ifPresent(CardConnectionVerifierCallback::onBefore);
        try {
            // With zero iterations no probe is sent, and the result depends only on the EF.DIR
            // check, or is true when that check is off.
            for (int i = 0; i < iterations; i++) {
                card.transceive(new CommandAPDUBuilder<Void>()
                    .ins(Instruction.SELECT_MASTERFILE)
                    .cla(CLA.PLAIN)
                    .responseAPDUHandler(r -> {
                        // The cast is needed because getSW returns a short: 0x9000 is 36864 as an
                        // int and -28672 as a short. Any other status word becomes a
                        // StatusWordException, which the catch below turns into false.
                        if (r.getSW() != (short) 0x9000) {
                            throw new StatusWordException(r.getSW());
                        }
                        return null;
                    })
                    .build());
                // Also sleeps after the last probe, so a check of n probes takes at least n times
                // intervalMs.
                sleep();
            }
            // Short circuits, so with the check off EF.DIR is never read.
            return !checkEidApplication || new FileReader(card).read(EF_DIR_SFI, file -> {
                try (ASN1InputStream in = new ASN1InputStream(file)) {
                    return EFDir.getInstance(in).contains(EID_APPLICATION);
                } catch (IOException e) {
                    throw new CardProcessingException("Invalid EF.DIR", e);
                }
            });
        } catch (CardProcessingException e) {
            LOGGER.info("Card connection check failed", e);
            return false;
        } finally {
            callback.ifPresent(CardConnectionVerifierCallback::onAfter);
        }
    }

    private void sleep() throws CardLostException {
        try {
            Thread.sleep(intervalMs);
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the catch, so callers up the stack still see
            // the interrupt.
            Thread.currentThread().interrupt();
            throw new CardLostException(e);
        }
    }
}
