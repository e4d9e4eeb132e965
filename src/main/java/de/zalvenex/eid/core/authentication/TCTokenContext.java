package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.core.authentication.tctoken.TCToken;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.tls.EserviceConnection;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.util.List;

/**
 * Context object passed around to keep related data close together.
 */
public interface TCTokenContext {
    /**
     * Token and connection are Optional here, while UnvalidatedTCTokenContext requires both as
     * plain values.
     */
    Optional<TCToken> getTCToken();

    List<TlsCertificate> getCertificates();

    Optional<EserviceConnection> getEserviceConnection();
}
