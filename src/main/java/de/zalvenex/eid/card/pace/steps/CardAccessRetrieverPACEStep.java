/*
 * First PACE step: reads EF.CardAccess from the card. It stores the result both in a step-specific
 * context and in the shared PACE context builder. The returned context exposes what the following
 * step needs, such as the card, secret type, template and the one-try acceptance flag.
 */
package de.zalvenex.eid.card.pace.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.EFCardAccess;
import de.zalvenex.eid.card.asn1.pace.UserSecretType;
import de.zalvenex.eid.card.pace.PACEException;
import de.zalvenex.eid.card.reader.EFCardAccessReader;
import de.zalvenex.eid.core.support.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardAccessRetrieverPACEStep {
  private static final Logger LOGGER = LoggerFactory.getLogger(CardAccessRetrieverPACEStep.class);

  /**
   * Card processing failures become PACEException, while CardLostException passes through
   * unchanged so callers can treat a removed card separately.
   */
  public CardAccessRetrieverPACEContext processStep(PACEContext context) throws PACEException, CardLostException {
    try {
      final CardAccessRetrieverPACEContext cardAccessRetrieverPACEContext = new CardAccessRetrieverPACEContext(context);
      LOGGER.info("Reading EFCardAccess");
      final EFCardAccess efCardAccess;
      efCardAccess = new EFCardAccessReader(context.getCard()).read();
      cardAccessRetrieverPACEContext.setEFCardAccess(efCardAccess);
      return cardAccessRetrieverPACEContext;
    } catch (CardProcessingException e) {
      throw new PACEException("Unexpected error occured", e);
    }
  }

  /**
   * Wraps the shared PACEContext and adds the EF.CardAccess just read. The constructor and setter
   * are private, so only processStep can create and fill it.
   */
  public static final class CardAccessRetrieverPACEContext extends PACEContextDelegate {
    private EFCardAccess efCardAccess;

    private CardAccessRetrieverPACEContext(PACEContext context) {
      super(context);
    }

    Card getCard() {
      return getPACEContext().getCard();
    }

    /**
     * Also pushes the value into the shared context's builder, so the overall PACE result carries
     * it beyond this step's context.
     */
    private void setEFCardAccess(EFCardAccess efCardAccess) {
      this.efCardAccess = efCardAccess;
      getPACEContext().getBuilder().eFCardAccess(this.efCardAccess);
    }

    UserSecretType getUserSecretType() {
      return getPACEContext().getUserSecretType();
    }

    boolean isAcceptStateOneTry() {
      return getPACEContext().isStateOneTryAccepted();
    }

    Optional<CertificateHolderAuthorizationTemplate> getChat() {
      return getPACEContext().getChat();
    }

    EFCardAccess getEfCardAccess() {
      return efCardAccess;
    }
  }
}
