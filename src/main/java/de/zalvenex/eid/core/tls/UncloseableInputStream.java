package de.zalvenex.eid.core.tls;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Passes reads through but ignores close, so closing a stream taken from the socket leaves the TLS
 * session open.
 */
class UncloseableInputStream extends FilterInputStream {

    UncloseableInputStream(InputStream in) {
        super(in);
    }

    @Override
    public void close() {
        // the TLS protocol is closed through its connection, not through its streams
    }
}
