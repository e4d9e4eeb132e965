/*
 * Base for connections whose traffic runs over a TlsProtocol. The streams and close all delegate
 * to the protocol returned by getTlsProtocol, which each subclass supplies.
 */
package de.zalvenex.eid.core.tls;

import de.zalvenex.eid.core.Connection;
import org.spongycastle.tls.TlsProtocol;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Abstract base class for Connections that use a TLS transport.
 */
public abstract class TlsConnection extends Connection {

  public abstract TlsCertificate getPeerCertificate();

  @Override
  public InputStream getInputStream() {
    return getTlsProtocol().getInputStream();
  }

  @Override
  public OutputStream getOutputStream() {
    return getTlsProtocol().getOutputStream();
  }

  @Override
  public void close() throws IOException {
    getTlsProtocol().close();
  }

  /**
   * Package-private, so only code in this package reaches the raw protocol.
   */
  abstract TlsProtocol getTlsProtocol();

  /**
   * Setters the factory fills from a finished handshake; an implementation may reject a second
   * call for the same attribute.
   */
  interface Builder {
    
    Builder tlsProtocol(TlsProtocol tlsProtocol);

    Builder peerCertificate(TlsCertificate peerCertificate);

    Builder host(String host);

    Builder port(int port);

    Builder socket(Socket socket);
  }
}
