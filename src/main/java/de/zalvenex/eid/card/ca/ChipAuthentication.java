package de.zalvenex.eid.card.ca;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.asn1.ca.EphemeralPublicKey;
import de.zalvenex.eid.card.ca.steps.GeneralAuthenticateCAStep;
import de.zalvenex.eid.card.ca.steps.MSESetATCAStep;
import de.zalvenex.eid.card.ca.steps.ReadCardSecurityCAStep;
import de.zalvenex.eid.card.ca.steps.StartChipAuthenticationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs Chip Authentication against the card using the ephemeral public key given at construction;
 * all steps share one context.
 */
public class ChipAuthentication {

  private static final Logger LOGGER = LoggerFactory.getLogger(ChipAuthentication.class);

  private final StartChipAuthenticationContext context;

  public ChipAuthentication(Card card, EphemeralPublicKey ephemeralPublicKey) {
    context = new StartChipAuthenticationContext(card, ephemeralPublicKey);
  }

  /**
   * Executes the Chip Authentication protocol.
   *
   * @return the card security file, the nonce and the authentication token
   * @throws ChipAuthenticationException Chip Authentication failed
   * @throws CardLostException card gone while processing APDUs
   */
  public ChipAuthenticationResult process() throws ChipAuthenticationException, CardLostException {
    LOGGER.info("Start Chip Authentication");
    // Steps run innermost first: read card security, then MSE Set AT, then General Authenticate.
    // Each step takes the previous step's output, so the order cannot change.
    return new GeneralAuthenticateCAStep().processStep(
            new MSESetATCAStep().processStep(new ReadCardSecurityCAStep().processStep(context)))
        .result();
  }
}
