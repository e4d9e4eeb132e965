/*
 * Serves HTTPS on a loopback port: the constructor binds the socket and starts an accept thread,
 * each accepted connection gets its own thread that runs a TLS handshake with the key and
 * certificate of the shared StandInTls, then reads requests one after another and writes back what
 * the subclass's handle returns, on the same connection until the client closes it.
 */
package de.zalvenex.standin.hosts;

import org.spongycastle.tls.CipherSuite;
import org.spongycastle.tls.DefaultTlsServer;
import org.spongycastle.tls.SignatureAlgorithm;
import org.spongycastle.tls.TlsCredentialedSigner;
import org.spongycastle.tls.TlsServerProtocol;
import org.spongycastle.tls.TlsUtils;
import org.spongycastle.tls.crypto.TlsCryptoParameters;
import org.spongycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in eID hosts (servers that can't be had here): a small HTTPS/1.1 server on
 * 127.0.0.1 on a free port with the stand-in certificate, on spongycastle's TLS server (ECDHE with
 * RSA), one thread per connection, keep-alive.
 */
abstract class HttpsHost {

    private static final int[] SUITES = {
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
    };

    private final StandInTls tls;
    private final ServerSocket serverSocket;
    private volatile boolean closed;

    HttpsHost(StandInTls tls) throws IOException {
        this.tls = tls;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, getClass().getSimpleName());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    abstract Response handle(Request request) throws IOException;

    URL baseUrl() {
        try {
            return new URL("https://127.0.0.1:" + serverSocket.getLocalPort() + "/");
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void accept() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                Thread connection = new Thread(() -> serve(socket), getClass().getSimpleName() + " connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                if (!closed) {
                    System.err.println(getClass().getSimpleName() + ": " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BcTlsCrypto crypto = new BcTlsCrypto(new SecureRandom());
            TlsServerProtocol protocol = new TlsServerProtocol(s.getInputStream(), s.getOutputStream());
            protocol.accept(new DefaultTlsServer(crypto) {
                @Override
                protected int[] getCipherSuites() {
                    return SUITES.clone();
                }

                @Override
                protected TlsCredentialedSigner getRSASignerCredentials() throws IOException {
                    return new BcDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), crypto, tls.privateKey(),
                        tls.tlsCertificate(crypto),
                        TlsUtils.chooseSignatureAndHashAlgorithm(context, supportedSignatureAlgorithms, SignatureAlgorithm.rsa));
                }
            });
            Request request;
            while ((request = readRequest(protocol.getInputStream())) != null) {
                Response response;
                try {
                    response = handle(request);
                } catch (RuntimeException e) {
                    response = new Response(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
                writeResponse(protocol.getOutputStream(), response);
            }
            protocol.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    static final class Request {
        final String method;
        final String[] path;
        final String query;
        final Map<String, String> headers;
        final byte[] body;

        Request(String method, String target, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.headers = headers;
            int q = target.indexOf('?');
            this.path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/", "").split("/");
            this.query = q < 0 ? null : target.substring(q + 1);
            this.body = body;
        }

        String route() {
            return method + " " + String.join("/", path);
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static Response json(int status, Object value) {
        return new Response(status, "application/json", EidHosts.json(value).getBytes(StandardCharsets.UTF_8));
    }

    static Response empty(int status) {
        return new Response(status, null, new byte[0]);
    }

    /**
     * The next request on the connection, null when the client has closed it.
     */
    static Request readRequest(InputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        // Unlike a full HTTP/1.1 server, the body is read only by Content-Length, so a chunked
        // body is read here as empty and its chunks are then taken as the next request line.
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        String[] parts = requestLine.split(" ");
        return new Request(parts[0], parts[1], headers, in.readNBytes(length));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
    }

    static void writeResponse(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        if (response.contentType != null) {
            head.append("Content-Type: ").append(response.contentType).append("\r\n");
        }
        // Unlike a full HTTP/1.1 server, a Connection: close header from the client is never
        // looked at, so the connection stays open until the client closes it.
        if (response.status != 204) {
            head.append("Content-Length: ").append(response.body.length).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(response.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 204:
                return "No Content";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            default:
                return "Error";
        }
    }
}
