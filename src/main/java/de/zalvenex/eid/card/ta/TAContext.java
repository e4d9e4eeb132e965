package de.zalvenex.eid.card.ta;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.ta.AuthenticatedAuxiliaryData;
import de.zalvenex.eid.card.asn1.ta.TAInfo;
import de.zalvenex.eid.core.support.Optional;

import java.util.List;

/**
 * What Terminal Authentication works with: the card (in its PACE session), the card's TAInfos,
 * the terminal certificate and the optional auxiliary data.
 */
public interface TAContext {

    Card getCard();

    List<TAInfo> getTAInfos();

    CVCertificate getTerminalCertificate();

    Optional<AuthenticatedAuxiliaryData> getAuthenticatedAuxiliaryData();
}
