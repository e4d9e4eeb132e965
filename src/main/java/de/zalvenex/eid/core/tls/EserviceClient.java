/*
 * Configures the client side of a TLS handshake to an eservice host. It requires TLS 1.2 or newer,
 * offers a fixed list of ECDHE suites with ECDSA or RSA authentication, sets fixed signature and
 * hash algorithm preferences, and sends an SNI entry for the target hostname. The same hostname
 * goes to an EidTlsAuthentication, which the TLS library calls to check the server certificate.
 * getPeerCertificate reads the certificate stored there, so it works only after the handshake has
 * passed that check.
 */
package de.zalvenex.eid.core.tls;

import org.spongycastle.tls.CipherSuite;
import org.spongycastle.tls.DefaultTlsClient;
import org.spongycastle.tls.DefaultTlsDHConfigVerifier;
import org.spongycastle.tls.DefaultTlsKeyExchangeFactory;
import org.spongycastle.tls.HashAlgorithm;
import org.spongycastle.tls.NameType;
import org.spongycastle.tls.ProtocolVersion;
import org.spongycastle.tls.ServerName;
import org.spongycastle.tls.SignatureAlgorithm;
import org.spongycastle.tls.TlsAuthentication;
import org.spongycastle.tls.crypto.TlsCertificate;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

final class EserviceClient
        extends DefaultTlsClient
        implements ZalvenexTlsClient {

    /**
     * Offered suites, all using ECDHE key exchange with AES in CBC or GCM mode. getCipherSuites
     * returns a copy, so no caller can change this shared array.
     */
    private static final int[] CIPHERS = {
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
    };

    private static final ProtocolVersion MINIMUM_VERSION = ProtocolVersion.TLSv12;

    private static final Short[] SIGNATURE_ALGORITHMS;
    private static final Short[] HASH_ALGORITHMS;

    static {
        SIGNATURE_ALGORITHMS = new Short[]{SignatureAlgorithm.ecdsa, SignatureAlgorithm.rsa};
        HASH_ALGORITHMS = new Short[]{HashAlgorithm.sha512, HashAlgorithm.sha384, HashAlgorithm.sha256, HashAlgorithm.sha224};
    }

    private final String hostname;
    private final EidTlsAuthentication tlsAuthentication;

    EserviceClient(BcTlsCrypto tlsCrypto, String hostname) {
        // The DH verifier gets a one-element vector holding TlsUtils.TLS_CURVES and a minimum
        // prime size of 2048 bits.
        super(
                tlsCrypto,
                new DefaultTlsKeyExchangeFactory(),
                new DefaultTlsDHConfigVerifier(new Vector<>(Collections.singleton(TlsUtils.TLS_CURVES)), 2048));
        this.hostname = hostname;
        tlsAuthentication = new EidTlsAuthentication(tlsCrypto, hostname);
    }


    @Override
    protected Vector getSupportedSignatureAlgorithms() {
        final List<Short> algorithms = Arrays.asList(SIGNATURE_ALGORITHMS);
        final List<Short> hashAlgorithms = Arrays.asList(HASH_ALGORITHMS);
        return TlsUtils.createSignatureAlgorithms(this.context.getCrypto(), algorithms, hashAlgorithms);
    }

    @Override
    public Hashtable getClientExtensions() throws IOException {
        final Hashtable clientExtensions = super.getClientExtensions();
        // The result of rebuilding the group extension is stored in the inherited supportedGroups
        // field, so the client's record of offered groups matches what is actually sent.
        supportedGroups = TlsUtils.replaceGroupExtension(clientExtensions);
        return clientExtensions;
    }

    @Override
    protected Vector getSNIServerNames() {
        final Vector<ServerName> serverNameList = new Vector<>();
        serverNameList.add(new ServerName(NameType.host_name, hostname));
        return serverNameList;
    }

    @Override
    public int[] getCipherSuites() {
        return CIPHERS.clone();
    }

    @Override
    public TlsCertificate getPeerCertificate() {
        // Throws IllegalStateException if called before the server certificate has been validated
        // and stored.
        return tlsAuthentication.getCertificate();
    }

    @Override
    public TlsAuthentication getAuthentication() {
        return this.tlsAuthentication;
    }

    @Override
    public ProtocolVersion getMinimumVersion() {
        return MINIMUM_VERSION;
    }
}
