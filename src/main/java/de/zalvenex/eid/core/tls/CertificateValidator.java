/*
 * Checks a TLS server certificate. validate converts it to a JCA X509Certificate through the
 * Bouncy Castle provider. It then checks the host name given at construction, the validity period
 * against the current time, and the public key's type and strength. Each check throws IOException,
 * and this order means a host name mismatch is reported before expiry or key problems.
 */
package de.zalvenex.eid.core.tls;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.est.jcajce.JsseDefaultHostnameAuthorizer;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collections;

class CertificateValidator {

    /**
     * These are compared with the certificate's client certificate type value, and any other type
     * is rejected.
     */
    private static final int RSA = 1;
    private static final int EC = 64;

    private final JsseDefaultHostnameAuthorizer jsseDefaultHostnameAuthorizer;
    private final String hostName;

    CertificateValidator(final String hostName) {
        this.hostName = hostName;
        // The authorizer is built with an empty set of known suffixes, and verify matches hostName
        // against the names in the certificate.
        jsseDefaultHostnameAuthorizer = new JsseDefaultHostnameAuthorizer(Collections.emptySet());
    }

    void validateKey(final ZalvenexTlsCertificate tlsCertificate) throws IOException {
        final short keyType = tlsCertificate.getClientCertificateType();
        final boolean validKey;
        if (keyType == RSA) {
            // RSA keys need a modulus of at least 2048 bits, so a 2047-bit modulus fails.
            validKey = tlsCertificate.getPubKeyRSA().getModulus().bitLength() >= 2048;
        } else if (keyType == EC) {
            final Certificate certificate = tlsCertificate.getCertificate();
            final AlgorithmIdentifier algorithm = certificate.getSubjectPublicKeyInfo().getAlgorithm();
            // For EC keys, the curve OID sits in the algorithm parameters of the subject public
            // key info, and it must be one of TlsUtils.VALID_CERT_CURVES.
            validKey = TlsUtils.VALID_CERT_CURVES
                .contains(ASN1ObjectIdentifier.getInstance(algorithm.getParameters()));
        } else {
            validKey = false;
        }
        if (!validKey) {
            throw new IOException("Unsupported Public Key");
        }
    }

    private void validateHostname(final X509Certificate x509cert) throws IOException {
        if (!jsseDefaultHostnameAuthorizer.verify(hostName, x509cert)) {
            throw new IOException("Hostname validation failed");
        }
    }

    void validateValidityPeriod(final X509Certificate x509cert) throws IOException {
        try {
            // checkValidity uses the current time, so the same certificate can pass now and fail
            // later.
            x509cert.checkValidity();
        } catch (final CertificateExpiredException | CertificateNotYetValidException ex) {
            throw new IOException("Certificate is not valid", ex);
        }
    }

    void validate(final ZalvenexTlsCertificate tlsCertificate) throws IOException {
        try {
            final JcaX509CertificateConverter x509CertificateConverter = new JcaX509CertificateConverter()
                .setProvider(new BouncyCastleProvider());
            final X509Certificate x509cert = x509CertificateConverter
                .getCertificate(new X509CertificateHolder(tlsCertificate.getCertificate()));

            validateHostname(x509cert);
            validateValidityPeriod(x509cert);
            validateKey(tlsCertificate);
        } catch (final CertificateException ex) {
            throw new IOException("Failed to convert to x509certificate", ex);
        }
    }
}
