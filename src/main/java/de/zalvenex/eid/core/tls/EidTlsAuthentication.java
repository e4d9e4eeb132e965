/*
 * Receives the server's certificate list during the TLS handshake, wraps each entry as a
 * ZalvenexTlsCertificate, validates the first entry against the hostname given at construction and
 * keeps it for later retrieval. EserviceClient creates one instance and hands it to the TLS
 * library through getAuthentication. The library then calls notifyServerCertificate, and only
 * after that call succeeds does getCertificate return a value. No client certificate is offered.
 */
package de.zalvenex.eid.core.tls;

import org.spongycastle.tls.CertificateRequest;
import org.spongycastle.tls.TlsAuthentication;
import org.spongycastle.tls.TlsCredentials;
import org.spongycastle.tls.TlsServerCertificate;
import org.spongycastle.tls.crypto.TlsCertificate;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.IOException;

/**
 * Authentication callbacks for the client side eserver certificate validation
 */
class EidTlsAuthentication implements TlsAuthentication {
    private final BcTlsCrypto tlsCrypto;
    private final CertificateValidator certificateValidator;
    /**
     * Set only by notifyServerCertificate after validation succeeds, so it stays null before the
     * handshake and also when validation throws.
     */
    private TlsCertificate certificate;

    EidTlsAuthentication(BcTlsCrypto tlsCrypto, String hostname) {
        this.tlsCrypto = tlsCrypto;
        this.certificateValidator = new CertificateValidator(hostname);
    }

    TlsCertificate getCertificate() {
        TlsCertificate tlsCertificate = certificate;
        if (tlsCertificate == null) {
            throw new IllegalStateException("Cannot retrieve certificates before tls connection is established");
        }

        return tlsCertificate;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void notifyServerCertificate(TlsServerCertificate serverCertificate) throws IOException {
        final TlsCertificate[] x509 = serverCertificate.getCertificate().getCertificateList();
        final ZalvenexTlsCertificate[] chain = convertCerts(tlsCrypto, x509);

        // Validation runs before the assignment below, so a rejected certificate is never stored
        // and getCertificate keeps failing. Only the first list entry is checked, which is the
        // server's own certificate in TLS order.
        certificateValidator.validate(chain[0]);

        this.certificate = chain[0];
    }

    private static ZalvenexTlsCertificate[] convertCerts(BcTlsCrypto tlsCrypto, TlsCertificate... certs)
            throws IOException {
        final ZalvenexTlsCertificate[] chain = new ZalvenexTlsCertificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            chain[i] = convertCert(tlsCrypto, certs[i]);
        }
        return chain;
    }

    private static ZalvenexTlsCertificate convertCert(BcTlsCrypto tlsCrypto, TlsCertificate cert) throws IOException {
        return new ZalvenexTlsCertificate(tlsCrypto, cert);
    }

    /**
     * client auth is not supported, just returning null.
     *
     * @inheritDoc
     */
    @Override
    public TlsCredentials getClientCredentials(CertificateRequest certificateRequest) {
        return null;
    }
}
