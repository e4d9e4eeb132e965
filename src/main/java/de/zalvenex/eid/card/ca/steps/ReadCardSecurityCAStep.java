/*
 * Reads EFCardSecurity from the card at the start of Chip Authentication and hands its CAInfo list
 * to the next step. processStep wraps the starting context, reads the file through
 * EFCardSecurityReader, and passes it to setEFCardSecurity. That method caches the CAInfo list in
 * the new context and stores the whole file in the shared result builder. The MSE:Set:AT step
 * later reads the list through getCaInfos.
 */
package de.zalvenex.eid.card.ca.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.asn1.ca.CAInfo;
import de.zalvenex.eid.card.asn1.ca.EFCardSecurity;
import de.zalvenex.eid.card.ca.ChipAuthenticationException;
import de.zalvenex.eid.card.reader.EFCardSecurityReader;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prework step for Chip Authentication. Reads EFCardSecurity.
 * The Security records contains multiple objects describing necessary key parameters.
 * Retrieved objects are passed to next steps.
 */
public class ReadCardSecurityCAStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReadCardSecurityCAStep.class);

    public ReadCardSecurityCAStep() {
    }

    public ReadCardSecurityCAContext processStep(StartChipAuthenticationContext oldcontext)
            throws ChipAuthenticationException, CardLostException {

        try {
            // A CardProcessingException from reading is wrapped in ChipAuthenticationException,
            // while CardLostException propagates as declared.
            ReadCardSecurityCAContext context = new ReadCardSecurityCAContext(oldcontext);
            LOGGER.info("Reading EFCardSecurity");
            EFCardSecurity efCardSecurity = new EFCardSecurityReader(oldcontext.getCard()).read();
            context.setEFCardSecurity(efCardSecurity);
            return context;
        } catch (CardProcessingException e) {
            throw new ChipAuthenticationException("Unexpected error occured", e);
        }
    }

    public static final class ReadCardSecurityCAContext extends ChipAuthenticationContextHolder {

        /**
         * Stays null until setEFCardSecurity runs, which processStep always does before returning
         * the context.
         */
        private List<CAInfo> caInfos;

        private ReadCardSecurityCAContext(StartChipAuthenticationContext old) {
            super(old);
        }

        Card getCard() {
            return getChipAuthenticationContext().getCard();
        }

        private void setEFCardSecurity(EFCardSecurity eFCardSecurity) {
            // The list is kept here for the next step, and the full file also goes into the
            // builder so it can become part of the final result.
            caInfos = eFCardSecurity.getCaInfos();
            getChipAuthenticationContext()
                    .getBuilder()
                    .eFCardSecurity(eFCardSecurity);
        }

        List<CAInfo> getCaInfos() {
            // Returns a read-only view, so the next step cannot change the list through it.
            return Collections.unmodifiableList(caInfos);
        }

    }

}
