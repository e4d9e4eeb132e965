/*
 * Configures a Bouncy Castle PSK TLS client for the eID server. It sets TLS 1.2 as the minimum
 * version, a fixed cipher suite list, RSA signatures with SHA-2 hashes, and server name indication
 * for the host. It also rewrites the supported groups extension. Server certificate handling goes
 * to an EidTlsAuthentication built for the same host, which also supplies the peer certificate
 * through ZalvenexTlsClient.
 */
package de.zalvenex.eid.core.tls;

import org.spongycastle.tls.DefaultTlsDHConfigVerifier;
import org.spongycastle.tls.DefaultTlsKeyExchangeFactory;
import org.spongycastle.tls.HashAlgorithm;
import org.spongycastle.tls.NameType;
import org.spongycastle.tls.PSKTlsClient;
import org.spongycastle.tls.ProtocolVersion;
import org.spongycastle.tls.ServerName;
import org.spongycastle.tls.SignatureAlgorithm;
import org.spongycastle.tls.TlsAuthentication;
import org.spongycastle.tls.TlsPSKIdentity;
import org.spongycastle.tls.crypto.TlsCertificate;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

final class EidServerPskClient extends PSKTlsClient implements ZalvenexTlsClient {

    /**
     * Suites are offered in this order, and getCipherSuites returns a clone so callers cannot
     * alter the shared array.
     */
    private static final int[] CIPHERSUITES = new int[]{183, 173, 182, 172, 149};

    private static final Short[] HASH_ALGORITHMS = new Short[]{HashAlgorithm.sha512, HashAlgorithm.sha384,
        HashAlgorithm.sha256, HashAlgorithm.sha224};

    private static final Short[] SIGNATURE_ALGORITHMS = new Short[]{SignatureAlgorithm.rsa};

    private final String hostname;
    private final EidTlsAuthentication tlsAuthentication;

    EidServerPskClient(final BcTlsCrypto crypto, final TlsPSKIdentity pskIdentity, final String hostname) {
        super(crypto, new DefaultTlsKeyExchangeFactory(),
            new DefaultTlsDHConfigVerifier(new Vector(Collections.singleton(TlsUtils.TLS_CURVES)), 2048),
            pskIdentity);
        this.hostname = hostname;
        tlsAuthentication = new EidTlsAuthentication(crypto, hostname);
    }

    @Override
    public ProtocolVersion getMinimumVersion() {
        return ProtocolVersion.TLSv12;
    }

    @Override
    protected Vector getSupportedSignatureAlgorithms() {
        return TlsUtils.createSignatureAlgorithms(context.getCrypto(), Arrays.asList(SIGNATURE_ALGORITHMS),
            Arrays.asList(HASH_ALGORITHMS));
    }

    @Override
    public Hashtable getClientExtensions() throws IOException {
        final Hashtable clientExtensions = super.getClientExtensions();
        // TlsUtils.replaceGroupExtension rewrites the extensions built by the superclass. Its
        // result is stored in supportedGroups, so the client's group state matches what it sends.
        supportedGroups = TlsUtils.replaceGroupExtension(clientExtensions);
        return clientExtensions;
    }

    @Override
    protected Vector getSNIServerNames() {
        final Vector serverNames = new Vector();
        // A single host_name entry carries the same hostname that EidTlsAuthentication receives.
        serverNames.add(new ServerName(NameType.host_name, hostname));
        return serverNames;
    }

    @Override
    public int[] getCipherSuites() {
        return CIPHERSUITES.clone();
    }

    @Override
    public TlsCertificate getPeerCertificate() {
        return tlsAuthentication.getCertificate();
    }

    @Override
    public TlsAuthentication getAuthentication() {
        return tlsAuthentication;
    }
}
