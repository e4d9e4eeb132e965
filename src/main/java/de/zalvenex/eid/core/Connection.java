/*
 * Wraps a socket whose host, port and instance come from subclasses. The connection state and both
 * streams are read through getSocket, and close closes the socket only when it reports connected,
 * so a socket that never connected is left open.
 */
package de.zalvenex.eid.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class Connection implements AutoCloseable {

    public abstract String getHost();

    public abstract int getPort();

    public abstract Socket getSocket();

    public boolean isConnected() {
        return getSocket().isConnected();
    }

    public InputStream getInputStream() throws IOException {
        return getSocket().getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return getSocket().getOutputStream();
    }

    /**
     * Close connection
     */
    @Override
    public void close() throws IOException {
        if (getSocket().isConnected()) {
            getSocket().close();
        }
    }

}
