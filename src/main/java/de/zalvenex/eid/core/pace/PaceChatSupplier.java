package de.zalvenex.eid.core.pace;

import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.callback.CallbackException;
import de.zalvenex.eid.core.support.Optional;

/**
 * Supplies the CHAT sent with MSE:Set AT, or none.
 */
public interface PaceChatSupplier {

    Optional<CertificateHolderAuthorizationTemplate> chat() throws CallbackException, StopException;
}
