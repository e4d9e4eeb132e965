/*
 * TLS client that also exposes the peer certificate it received.
 */
package de.zalvenex.eid.core.tls;

import org.spongycastle.tls.TlsClient;
import org.spongycastle.tls.crypto.TlsCertificate;

interface ZalvenexTlsClient extends TlsClient {

    TlsCertificate getPeerCertificate();
}
