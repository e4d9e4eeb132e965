package de.zalvenex.eid.core.tls;

import de.zalvenex.mobile.org.spongycastle.tls.TlsClient;
import de.zalvenex.mobile.org.spongycastle.tls.crypto.TlsCertificate;

/**
 * TLS client that exposes the server certificate it received.
 */
interface ZalvenexTlsClient extends TlsClient {

    TlsCertificate getPeerCertificate();
}
