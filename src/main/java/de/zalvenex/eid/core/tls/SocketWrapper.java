/*
 * Presents an established TLS session as a java.net.Socket. Its streams come from the TlsProtocol,
 * and every open or closed query is answered from the protocol's closed flag. Every address,
 * option, connect, bind and shutdown method throws UnsupportedOperationException. The factory
 * builds the wrapper right after the handshake and hands it out next to the protocol, so whoever
 * receives it can read and write, but its close only logs and leaves the protocol open.
 */
package de.zalvenex.eid.core.tls;

import org.spongycastle.tls.TlsProtocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * eService must expose a {@link Socket} object, but our implementation is not based on a {@link Socket} implementation.
 * So we implement a lightweight wrapper with the only intention to only function as proxy/delegate for stream-operations.
 * Input/output stream state should not be touched.
 */
final class SocketWrapper extends Socket {
    private static final Logger LOGGER = LoggerFactory.getLogger(SocketWrapper.class);
    /**
     * The only source of connection state; the wrapper keeps no open or closed flag of its own.
     */
    private final TlsProtocol tlsProtocol;
    /**
     * Created once in the constructor, so repeated getInputStream and getOutputStream calls return
     * the same object rather than a fresh wrapper each time.
     */
    private final UncloseableInputStream uncloseableInputStream;
    private final UncloseableOutputStream uncloseableOutputStream;
    /**
     * Reads the protocol's input and output streams at construction time, so a null protocol fails
     * here with a NullPointerException. In the factory the wrapper is made only after connect has
     * returned.
     */
    SocketWrapper(TlsProtocol tlsProtocol) {
        this.tlsProtocol = tlsProtocol;
        this.uncloseableInputStream = new UncloseableInputStream(tlsProtocol.getInputStream());
        this.uncloseableOutputStream = new UncloseableOutputStream(tlsProtocol.getOutputStream());
    }

    @Override
    public void connect(SocketAddress endpoint) {
        throw new UnsupportedOperationException("connect");
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) {
        throw new UnsupportedOperationException("connect");
    }

    @Override
    public void bind(SocketAddress bindpoint) {
        throw new UnsupportedOperationException("bind");
    }

    @Override
    public boolean isConnected()
    {
        // Connected means the TLS protocol is not yet closed. Because close() on this wrapper does
        // nothing, this stays true until the protocol is closed some other way, for example
        // through TlsConnection.close().
        return !tlsProtocol.isClosed();
    }

    @Override
    public boolean isBound() {
        // Bound mirrors isConnected because this wrapper never binds and has no local address of
        // its own.
        return isConnected();
    }

    @Override
    public boolean isClosed() {
        return tlsProtocol.isClosed();
    }

    @Override
    public boolean isInputShutdown() {
        // Both directions are reported as shut down at the same moment, because only the single
        // closed flag of the protocol is consulted.
        return tlsProtocol.isClosed();
    }

    @Override
    public boolean isOutputShutdown() {
        return tlsProtocol.isClosed();
    }

   /**
    * Closing socket wrapper from eService DOES NOT close the socket itself!
    * The wrapper itself does not hold any resources, so therefore closing will only generate an warning. 
    */
    @Override
    public synchronized void close() {
        // Leaving the protocol open here means code handed this socket cannot end a session that
        // the owning connection still reads and writes.
        LOGGER.warn("Tried to close socket");
    }

    @Override
    public void shutdownInput() {
        // Half-closing is refused rather than silently ignored, so a caller relying on it finds
        // out at once that it had no effect.
        throw new UnsupportedOperationException("shutdownInput");
    }

    @Override
    public void shutdownOutput() {
        throw new UnsupportedOperationException("shutdownOutput");
    }

    @Override
    public InetAddress getInetAddress() {
        // The wrapper does not know the peer address; callers need the host and port kept on the
        // connection object (getHost, getPort) instead.
        throw new UnsupportedOperationException("getInetAddress");
    }

    @Override
    public InetAddress getLocalAddress() {
        throw new UnsupportedOperationException("getLocalAddress");
    }

    @Override
    public int getPort() {
        throw new UnsupportedOperationException("getPort");
    }

    @Override
    public int getLocalPort() {
        throw new UnsupportedOperationException("getLocalPort");
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        throw new UnsupportedOperationException("getRemoteSocketAddress");
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        throw new UnsupportedOperationException("getLocalSocketAddress");
    }

    @Override
    public SocketChannel getChannel() {
        throw new UnsupportedOperationException("getChannel");
    }

    @Override
    public InputStream getInputStream() {
        // Hands out the wrapper around the TLS protocol's stream, so readers get application data
        // rather than the raw encrypted bytes.
        return uncloseableInputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return uncloseableOutputStream;
    }

    @Override
    public void setTcpNoDelay(boolean on) {
        throw new UnsupportedOperationException("setTcpNoDelay");
    }

    @Override
    public boolean getTcpNoDelay() {
        throw new UnsupportedOperationException("getTcpNoDelay");
    }
    
    @Override
    public void setSoLinger(boolean on, int linger) {
        throw new UnsupportedOperationException("setSoLinger");
    }
    
    @Override
    public int getSoLinger() {
        throw new UnsupportedOperationException("getSoLinger");
    }

    @Override
    public void sendUrgentData (int data) {
        throw new UnsupportedOperationException("sendUrgentData");
    }

    @Override
    public void setOOBInline(boolean on) {
        throw new UnsupportedOperationException("setOOBInline");
    }

    @Override
    public boolean getOOBInline() {
        throw new UnsupportedOperationException("getOOBInline");
    }

    /**
     * Timeouts are refused like the other socket options, because the wrapper has no transport of
     * its own to apply them to.
     */
    @Override
    public synchronized void setSoTimeout(int timeout) {
        throw new UnsupportedOperationException("setSoTimeout");
    }

    @Override
    public synchronized int getSoTimeout() {
        throw new UnsupportedOperationException("getSoTimeout");
    }

    @Override
    public synchronized void setSendBufferSize(int size) {
        throw new UnsupportedOperationException("setSendBufferSize");
    }

    @Override
    public synchronized int getSendBufferSize() {
        throw new UnsupportedOperationException("getSendBufferSize");
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) {
        throw new UnsupportedOperationException("setReceiveBufferSize");
    }

    @Override
    public synchronized int getReceiveBufferSize() {
        throw new UnsupportedOperationException("getReceiveBufferSize");
    }

    @Override
    public void setKeepAlive(boolean on) {
        throw new UnsupportedOperationException("setKeepAlive");
    }

    @Override
    public boolean getKeepAlive() {
        throw new UnsupportedOperationException("getKeepAlive");
    }

    @Override
    public void setTrafficClass(int tc) {
        throw new UnsupportedOperationException("setTrafficClass");
    }

    @Override
    public int getTrafficClass() {
        throw new UnsupportedOperationException("getTrafficClass");
    }

    @Override
    public void setReuseAddress(boolean on) {
        throw new UnsupportedOperationException("setReuseAddress");
    }

    @Override
    public boolean getReuseAddress() {
        throw new UnsupportedOperationException("getReuseAddress");
    }
    
    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        throw new UnsupportedOperationException("setPerformancePreferences");
    }
}
