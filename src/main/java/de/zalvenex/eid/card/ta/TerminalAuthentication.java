package de.zalvenex.eid.card.ta;

import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.ta.steps.GetChallengeTAStep;
import de.zalvenex.eid.card.ta.steps.ValidationTAStep;

/**
 * First half of Terminal Authentication: validate the TAInfos and the terminal certificate, then
 * fetch the card's challenge. The returned step resumes once the eService has signed it.
 */
public class TerminalAuthentication {

    private final TAContext context;

    public TerminalAuthentication(TAContext context) {
        this.context = context;
    }

    public TerminalAuthenticationChallengeStep getChallenge() throws TerminalAuthenticationException, CardLostException {
        return new TerminalAuthenticationChallengeStep(
            new GetChallengeTAStep().processStep(new ValidationTAStep().processStep(context)));
    }
}
