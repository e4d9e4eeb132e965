/*
 * Immutable TLS connection to an eID server, implemented by generated code.
 */
package de.zalvenex.eid.core.tls;

import org.immutables.value.Value;

@Value.Immutable
public abstract class EidServerConnection extends TlsConnection {

    EidServerConnection() {
    }

    interface Builder extends TlsConnection.Builder {

    }
}
