package de.zalvenex.eid.core.tls;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes through but ignores close, so closing a stream taken from the socket leaves the
 * TLS session open.
 */
class UncloseableOutputStream extends FilterOutputStream {

    UncloseableOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        // the TLS protocol is closed through its connection, not through its streams
        flush();
    }
}
