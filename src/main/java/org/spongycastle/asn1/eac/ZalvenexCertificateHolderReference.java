package org.spongycastle.asn1.eac;

/**
 * Lives in the library's own package to reach its package-private constructor that takes the
 * encoded reference bytes of a card verifiable certificate.
 */
public class ZalvenexCertificateHolderReference extends CertificateHolderReference {

    public ZalvenexCertificateHolderReference(byte[] contents) {
        super(contents);
    }
}
