/*
 * Re-parses any TLS certificate from its encoded bytes into a Bouncy Castle certificate and
 * exposes the parsed ASN.1 structure. CertificateValidator reads that structure for key checks.
 */
package de.zalvenex.eid.core.tls;

import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.tls.crypto.TlsCertificate;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCertificate;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.IOException;

public class ZalvenexTlsCertificate extends BcTlsCertificate {

    ZalvenexTlsCertificate(final BcTlsCrypto bcTlsCrypto, final TlsCertificate certificate) throws IOException {
        super(bcTlsCrypto, certificate.getEncoded());
    }

    public Certificate getCertificate() {
        return certificate;
    }
}
