/*
 * Runs one PAOS session with the eID server and condenses its outcome into a PAOSResult. process
 * picks the connection. exchange then loops: it parses each server message, hands it to the
 * matching step, and answers over the same connection until the closing message yields OK or
 * SERVER_ERROR. The EAC1 context made in an earlier round is kept in a local and is needed by EAC2
 * and Transmit. Failures surface as exceptions that process maps to results, and a chosen
 * connection is closed in every case.
 */
package de.zalvenex.eid.core.authentication.paos;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.ELNotSupportedException;
import de.zalvenex.eid.core.Connection;
import de.zalvenex.eid.core.ConnectionBuilderException;
import de.zalvenex.eid.core.StopException;
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback;
import de.zalvenex.eid.core.authentication.paos.steps.EAC1Step;
import de.zalvenex.eid.core.authentication.paos.steps.EAC2Step;
import de.zalvenex.eid.core.authentication.paos.steps.PAOSContext;
import de.zalvenex.eid.core.authentication.paos.steps.TransmitStep;
import de.zalvenex.eid.core.http.HttpClient;
import de.zalvenex.eid.core.http.HttpRequestBuilder;
import de.zalvenex.eid.core.http.URLUtils;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.tls.EidServerConnection;
import de.zalvenex.eid.core.tls.EidServerConnectionBuilder;
import de.zalvenex.eid.paos.models.Result;
import de.zalvenex.eid.paos.models.input.EAC1InputType;
import de.zalvenex.eid.paos.models.input.EAC2InputType;
import de.zalvenex.eid.paos.models.input.PAOSHeader;
import de.zalvenex.eid.paos.models.input.StartPAOSResponse;
import de.zalvenex.eid.paos.models.input.Transmit;
import org.spongycastle.tls.crypto.TlsCertificate;
import org.spongycastle.util.encoders.Hex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PAOS exchange with the eID server: the client opens it with StartPAOS and then answers what
 * the server asks for, DIDAuthenticate for EAC1 and EAC2 and Transmit for the card, until the
 * server closes with StartPAOSResponse.
 */
public class PAOS {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAOS.class);

    private final PAOSContext context;

    public PAOS(PAOSContext context) {
        this.context = context;
    }

    public PAOSResult process() {
        final Connection connection;
        final Optional<TlsCertificate> serverCertificate;
        try {
            // With a PSK, a separate TLS-PSK connection is opened and its peer certificate is kept
            // for the trusted channel step at EAC1. Without a PSK, no certificate is available.
            if (context.getPSK().isPresent()) {
                final EidServerConnection eidServerConnection = connectEidServer(context.getPSK().get());
                connection = eidServerConnection;
                serverCertificate = Optional.of(eidServerConnection.getPeerCertificate());
            } else if (context.getEserviceConnection().isPresent()) {
                // attached mode: the eID server answers on the eService connection
                connection = context.getEserviceConnection().get();
                serverCertificate = Optional.empty();
            } else {
                LOGGER.error("No connection to the eID server");
                // There is neither a PSK nor an eService connection, so this ends the same way as
                // a failed connect.
                return PAOSResult.CONNECTION_ESTABLISHMENT_ERROR;
            }
        } catch (ConnectionBuilderException e) {
            LOGGER.error("Failed to connect to the eID server", e);
            return PAOSResult.CONNECTION_ESTABLISHMENT_ERROR;
        }

        // Each catch turns one kind of failure into its own result. PAOSException covers client
        // side faults such as EAC1 not having run or the parser failing to set up.
        try {
            return exchange(connection, serverCertificate);
        } catch (PAOSException e) {
            LOGGER.error("PAOS failed on the client side", e);
            return PAOSResult.CLIENT_ERROR;
        } catch (StopException e) {
            return PAOSResult.STOPPED;
        } catch (ELNotSupportedException e) {
            return PAOSResult.EL_NOT_SUPPORTED;
        } catch (CardLostException e) {
            LOGGER.error("Card lost after PACE", e);
            return PAOSResult.CARD_UNRECOVERABLY_LOST;
        } catch (IOException | HttpException e) {
            LOGGER.error("PAOS connection failed", e);
            return PAOSResult.CONNECTION_ERROR;
        } finally {
            // Runs for whichever connection was chosen above, including a reused eService
            // connection, after the result is decided.
            close(connection);
        }
    }

    /**
     * Uses the timeout and retry settings of the config, the host and port of the server address,
     * the session identifier as id, and the PSK decoded from hex to raw bytes, so 32 hex
     * characters become 16 bytes.
     */
    private EidServerConnection connectEidServer(String psk) throws ConnectionBuilderException {
        final URL serverAddress = context.getServerAddress();
        return new EidServerConnectionBuilder()
            .connectionTimeoutMs(context.getConfig().getConnectionTimeoutMS())
            .connectionRetries(context.getConfig().getConnectionRetries())
            .connectionRetryInterval(context.getConfig().getConnectionRetryIntervalMs())
            .targetAddress(new InetSocketAddress(serverAddress.getHost(), URLUtils.getPort(serverAddress)))
            .id(context.getSessionIdentifier())
            .preSharedKey(Hex.decode(psk))
            .build();
    }

    private PAOSResult exchange(Connection connection, Optional<TlsCertificate> serverCertificate)
            throws IOException, HttpException, PAOSException, StopException, ELNotSupportedException, CardLostException {
        final PAOSMessages messages;
        try {
            messages = new PAOSMessages();
        } catch (ParserConfigurationException e) {
            throw new PAOSException("Failed to create xml parser", e);
        }
        EAC1Step.EAC1Context eac1Context = null;
        // The first POST opens the session with a new message id and the session identifier; every
        // later POST answers the message just received.
        String answer = send(connection, PAOSMessages.startPAOS(PAOSMessages.newMessageId(), context.getSessionIdentifier()));
        while (true) {
            final PAOSHeader message = messages.parse(answer);
            final String reply;
            // EAC1 comes first. Its context carries what EAC2 and Transmit need, so it is stored
            // outside the loop.
            if (message instanceof EAC1InputType) {
                LOGGER.info("EAC1");
                eac1Context = new TrustedChannelEstablishment().process(context, serverCertificate, (EAC1InputType) message);
                // Each reply points to the server message it answers through
                // message.getMessageId() and gets a fresh id of its own.
                reply = PAOSMessages.didAuthenticateResponse(PAOSMessages.newMessageId(), message.getMessageId(), "EAC1OutputType",
                    eac1Context.getEac1OutputTypeBuilder().result(Result.ok()).build());
            } else if (message instanceof EAC2InputType) {
                LOGGER.info("EAC2");
                final EAC2InputType eac2InputType = (EAC2InputType) message;
                // A missing signature counts as a client error and ends the session before
                // anything is sent back.
                final EAC2Step.EAC2Context eac2Context = new EAC2Step().processStep(requireEac1(eac1Context),
                    eac2InputType.getCvCertificates(),
                    eac2InputType.getSignature().orElseThrow(() -> new PAOSException("EAC2 input carries no signature")),
                    eac2InputType.getEphemeralPublicKey());
                // Reports the serial number found in EAC2 through the callback helper before the
                // reply is sent.
                context.getCallbackHelper().certificateSerialNumberDetermined(eac2Context.getCertificateSerialNumber());
                reply = PAOSMessages.didAuthenticateResponse(PAOSMessages.newMessageId(), message.getMessageId(), "EAC2OutputType",
                    eac2Context.getEac2OutputTypeBuilder().result(Result.ok()).build());
            } else if (message instanceof Transmit) {
                // Hands the Transmit to the step together with the EAC1 context and sends back the
                // byte arrays it returns; TRANSMITTED fires after each such round.
                final List<byte[]> outputs = new TransmitStep().processStep((Transmit) message,
                    new TransmitStep.TransmitContext(requireEac1(eac1Context)));
                context.getCallbackHelper().fireStateChanged(AuthenticationCallback.State.TRANSMITTED);
                reply = PAOSMessages.transmitResponse(PAOSMessages.newMessageId(), message.getMessageId(), Result.ok(), outputs);
            } else {
                // Any other parsed message ends the loop as the server's StartPAOSResponse. A
                // result that is not OK becomes SERVER_ERROR rather than an exception.
                final Result result = ((StartPAOSResponse) message).getResult();
                context.getCallbackHelper().fireStateChanged(AuthenticationCallback.State.PAOS_COMPLETED);
                LOGGER.info("PAOS completed with {}", result.getResultMajor());
                return result.isOk() ? PAOSResult.OK : PAOSResult.SERVER_ERROR;
            }
            answer = send(connection, reply);
        }
    }

    /**
     * EAC2 or Transmit arriving before EAC1 has run throws here, which process reports as
     * CLIENT_ERROR.
     */
    private static EAC1Step.EAC1Context requireEac1(EAC1Step.EAC1Context eac1Context) throws PAOSException {
        if (eac1Context == null) {
            throw new PAOSException("EAC1 has not run");
        }
        return eac1Context;
    }

    private String send(Connection connection, String message) throws IOException, HttpException {
        final URL serverAddress = context.getServerAddress();
        // Keeps the query on the request path. For a server address with path /eid and query id=7,
        // the path is /eid?id=7; without a query it is just /eid.
        final String path = serverAddress.getQuery() == null ? serverAddress.getPath() : serverAddress.getPath() + "?" + serverAddress.getQuery();
        final HttpResponse response = new HttpClient(connection).send(new HttpRequestBuilder()
            .postMethod()
            .path(path)
            .putHeader("Content-Type", PAOSMessages.CONTENT_TYPE + "; charset=UTF-8")
            .putHeader("Accept", "text/html; application/vnd.paos+xml")
            .putHeader("PAOS", PAOSMessages.PAOS_HEADER)
            .body(Optional.of(message))
            .build());
        // Only status 200 with a body counts as an answer. Anything else throws an IOException and
        // ends as CONNECTION_ERROR.
        if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
            throw new IOException("Unexpected answer of the eID server: " + response.getStatusLine());
        }
        return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
    }

    /**
     * A failed close is only logged at debug level, so it cannot replace the result already
     * returned.
     */
    private static void close(Connection connection) {
        try {
            connection.close();
        } catch (IOException e) {
            LOGGER.debug("Failed to close eID server connection", e);
        }
    }
}
