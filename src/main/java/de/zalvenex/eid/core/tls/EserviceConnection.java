/*
 * Abstract TlsConnection for eservice targets, with a matching Builder subtype.
 */
package de.zalvenex.eid.core.tls;

public abstract class EserviceConnection extends TlsConnection {

    static abstract interface Builder extends TlsConnection.Builder{
    }

}
