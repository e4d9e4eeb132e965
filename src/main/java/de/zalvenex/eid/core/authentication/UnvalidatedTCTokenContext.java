package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.core.authentication.tctoken.UnvalidatedTCToken;
import de.zalvenex.eid.core.tls.EserviceConnection;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.util.List;

/**
 * Context object passed around to keep related data close together. (stripped down version, containing unvalidated tcToken)
 */
public abstract class UnvalidatedTCTokenContext {
    public abstract UnvalidatedTCToken getUnvalidatedTCToken();

    /**
     * Only the token accessor is public. Certificates and connection can be read only within this
     * package.
     */
    abstract List<TlsCertificate> getCertificates();

    abstract EserviceConnection getEserviceConnection();
}
