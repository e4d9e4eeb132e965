package de.zalvenex.standin.hosts;

import de.zalvenex.eid.card.FileReader;
import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.Case;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.api.ImmutableCommandAPDU;
import de.zalvenex.eid.card.api.ImmutableResponseAPDU;
import de.zalvenex.eid.card.sm.SMAdapter;
import de.zalvenex.eid.card.sm.SMKeys;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.standin.eac.StandInEac;
import de.zalvenex.standin.eac.Tlv;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.ECNamedCurveTable;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.tls.PSKTlsServer;
import org.spongycastle.tls.TlsCredentialedDecryptor;
import org.spongycastle.tls.TlsPSKIdentityManager;
import org.spongycastle.tls.TlsServerProtocol;
import org.spongycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedDecryptor;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.spongycastle.util.Arrays;
import org.spongycastle.util.encoders.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the eID server (a server that commands the client and can't be had here): takes
 * TLS-PSK connections with the key of a TC token and drives the PAOS exchange: EAC1 with its
 * terminal certificate and certificate description, Terminal Authentication with its signature,
 * Chip Authentication, then Transmit of its own secure messaging commands to read the document
 * type and names from the card behind the client, and StartPAOSResponse with the outcome.
 */
final class EidServer {

    private static final int[] RSA_PSK_SUITES = {0xB7, 0xAD, 0xB6, 0xAC, 0x95};
    private static final String TERMINAL_REFERENCE = "DESTANDIN00001";
    /** Terminal rights: document type, issuing state, given and family names, date of birth, place of residence, age verification, CAN allowed. */
    private static final byte[] TERMINAL_RIGHTS = {0x00, 0x01, 0x00, (byte) 0x9b, 0x11};
    private static final byte[] REQUIRED_RIGHTS = {0x00, 0x00, 0x00, 0x19, 0x00};
    private static final byte[] OPTIONAL_RIGHTS = {0x00, 0x00, 0x00, (byte) 0x80, 0x01};
    private static final ASN1ObjectIdentifier PLAIN_FORMAT = new ASN1ObjectIdentifier("0.4.0.127.0.7.3.1.3.1.1");
    private static final byte[] EID_AID = {(byte) 0xe8, 0x07, 0x04, 0x00, 0x7f, 0x00, 0x07, 0x03, 0x02};

    private final EidHosts hosts;
    private final ServerSocket serverSocket;
    private final AsymmetricCipherKeyPair terminalKey = StandInEac.generateKeyPair(StandInEac.CURVE);
    private byte[] certificateDescription;
    private byte[] terminalCertificate;
    private volatile boolean closed;

    EidServer(EidHosts hosts) throws IOException {
        this.hosts = hosts;
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    String url() {
        return "https://127.0.0.1:" + serverSocket.getLocalPort() + "/paos";
    }

    /**
     * Issues the terminal certificate for the eService and starts taking connections.
     */
    void start(URL eserviceUrl) throws IOException {
        String subjectUrl = "https://" + eserviceUrl.getHost() + ":" + eserviceUrl.getPort();
        ASN1EncodableVector description = new ASN1EncodableVector();
        description.add(PLAIN_FORMAT);
        description.add(new DERTaggedObject(true, 1, new DERUTF8String("Stand-in DV")));
        description.add(new DERTaggedObject(true, 2, new DERPrintableString("https://dv.invalid")));
        description.add(new DERTaggedObject(true, 3, new DERUTF8String("Stand-in eService")));
        description.add(new DERTaggedObject(true, 4, new DERPrintableString(subjectUrl)));
        description.add(new DERTaggedObject(true, 5, new DERUTF8String("Identification for the stand-in eService.")));
        description.add(new DERTaggedObject(true, 7, new DERSet(new DEROctetString(hosts.tls.certificateHash()))));
        certificateDescription = new DERSequence(description).getEncoded();
        terminalCertificate = StandInEac.terminalCertificate(TERMINAL_REFERENCE, StandInEac.publicKey(terminalKey), TERMINAL_RIGHTS,
            StandInEac.sha256(certificateDescription));
        Thread acceptor = new Thread(this::accept, "stand-in eID server");
        acceptor.setDaemon(true);
        acceptor.start();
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
                Thread connection = new Thread(() -> serve(socket), "stand-in eID server connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BcTlsCrypto crypto = new BcTlsCrypto(new SecureRandom());
            PskServer server = new PskServer(crypto);
            TlsServerProtocol protocol = new TlsServerProtocol(s.getInputStream(), s.getOutputStream());
            protocol.accept(server);
            EidSession session = hosts.bySessionIdentifier.get(server.identity);
            new Conversation(session, protocol.getInputStream(), protocol.getOutputStream()).run();
            protocol.close();
        } catch (Exception e) {
            if (!closed) {
                System.err.println("Stand-in eID server: " + e);
            }
        }
    }

    /**
     * TLS-PSK server with the RSA_PSK suites the client offers; the identity is the session
     * identifier of the TC token.
     */
    private final class PskServer extends PSKTlsServer {
        private final BcTlsCrypto crypto;
        volatile String identity;

        PskServer(BcTlsCrypto crypto) {
            super(crypto, new IdentityManager());
            this.crypto = crypto;
            ((IdentityManager) pskIdentityManager).server = this;
        }

        @Override
        protected int[] getCipherSuites() {
            return RSA_PSK_SUITES.clone();
        }

        @Override
        protected TlsCredentialedDecryptor getRSAEncryptionCredentials() throws IOException {
            return new BcDefaultTlsCredentialedDecryptor(crypto, hosts.tls.tlsCertificate(crypto), hosts.tls.privateKey());
        }
    }

    private final class IdentityManager implements TlsPSKIdentityManager {
        PskServer server;

        @Override
        public byte[] getHint() {
            return null;
        }

        @Override
        public byte[] getPSK(byte[] identity) {
            String id = new String(identity, StandardCharsets.UTF_8);
            EidSession session = hosts.bySessionIdentifier.get(id);
            if (session == null) {
                return null;
            }
            server.identity = id;
            return session.psk.clone();
        }
    }

    /**
     * One PAOS exchange: each message of the server is the HTTP answer to the client's last
     * request.
     */
    private final class Conversation {
        private final EidSession session;
        private final InputStream in;
        private final OutputStream out;
        private String lastMessageId;

        Conversation(EidSession session, InputStream in, OutputStream out) {
            this.session = session;
            this.in = in;
            this.out = out;
        }

        void run() throws Exception {
            Document start = xml(readRequest());
            if (!session.sessionIdentifier.equals(text(start, "SessionIdentifier"))) {
                finish(false);
                return;
            }
            Document eac1 = exchange(didAuthenticate("EAC1InputType",
                element("Certificate", Hex.toHexString(StandInEac.dvCertificate()))
                    + element("Certificate", Hex.toHexString(terminalCertificate))
                    + element("CertificateDescription", Hex.toHexString(certificateDescription))
                    + element("RequiredCHAT", Hex.toHexString(chat(REQUIRED_RIGHTS)))
                    + element("OptionalCHAT", Hex.toHexString(chat(OPTIONAL_RIGHTS)))));
            if (!ok(eac1)) {
                finish(false);
                return;
            }
            byte[] chat = Tlv.first(Hex.decode(text(eac1, "CertificateHolderAuthorizationTemplate"))).child(0x53).value;
            byte[] idPicc = Hex.decode(text(eac1, "IDPICC"));
            byte[] challenge = Hex.decode(text(eac1, "Challenge"));
            ECDomainParameters domain = paceDomain(Hex.decode(text(eac1, "EFCardAccess")));

            AsymmetricCipherKeyPair ephemeral = StandInEac.generateKeyPair(domain);
            ECPoint ephemeralPoint = StandInEac.publicKey(ephemeral).getQ();
            byte[] signature = StandInEac.signPlain(StandInEac.privateKey(terminalKey),
                Arrays.concatenate(idPicc, challenge, StandInEac.x(ephemeralPoint)));
            Document eac2 = exchange(didAuthenticate("EAC2InputType",
                element("EphemeralPublicKey", Hex.toHexString(ephemeralPoint.getEncoded(false)))
                    + element("Signature", Hex.toHexString(signature))));
            if (!ok(eac2)) {
                finish(false);
                return;
            }
            ECPoint chipKey = chipAuthenticationKey(Hex.decode(text(eac2, "EFCardSecurity")), domain);
            byte[] secret = Arrays.concatenate(StandInEac.x(chipKey.multiply(StandInEac.privateKey(ephemeral).getD())),
                Hex.decode(text(eac2, "Nonce")));
            byte[] kEnc = StandInEac.kdf(secret, 1);
            byte[] kMac = StandInEac.kdf(secret, 2);
            if (!java.util.Arrays.equals(StandInEac.authenticationToken(kMac, StandInEac.ID_CA_ECDH_AES_CBC_CMAC_128, ephemeralPoint),
                    Hex.decode(text(eac2, "AuthenticationToken")))) {
                finish(false);
                return;
            }

            Card card = new SMAdapter(new TransmitCard(this), keys(kEnc, kMac));
            card.transceive(selectEidApplication());
            FileReader reader = new FileReader(card);
            session.documentType = dataGroupText(reader.read((byte) 1, file -> file));
            session.givenNames = bit(chat, 11) ? dataGroupText(reader.read((byte) 4, file -> file)) : null;
            session.familyNames = bit(chat, 12) ? dataGroupText(reader.read((byte) 5, file -> file)) : null;
            finish(!"error".equals(session.get("eidServerResult")));
        }

        private void finish(boolean ok) throws IOException {
            session.eidDone = ok;
            String result = ok ? "<dss:ResultMajor>http://www.bsi.bund.de/ecard/api/1.1/resultmajor#ok</dss:ResultMajor>"
                : "<dss:ResultMajor>http://www.bsi.bund.de/ecard/api/1.1/resultmajor#error</dss:ResultMajor>"
                    + "<dss:ResultMinor>http://www.bsi.bund.de/ecard/api/1.1/resultminor/al/common#internalError</dss:ResultMinor>";
            writeResponse(envelope("<iso:StartPAOSResponse><dss:Result>" + result + "</dss:Result></iso:StartPAOSResponse>"));
        }

        Document exchange(String message) throws Exception {
            writeResponse(message);
            return xml(readRequest());
        }

        byte[] transmit(byte[] apdu) throws Exception {
            Document answer = exchange(envelope("<iso:Transmit><iso:SlotHandle>00</iso:SlotHandle><iso:InputAPDUInfo>"
                + "<iso:InputAPDU>" + Hex.toHexString(apdu) + "</iso:InputAPDU></iso:InputAPDUInfo></iso:Transmit>"));
            return Hex.decode(text(answer, "OutputAPDU"));
        }

        private String didAuthenticate(String type, String data) {
            return envelope("<iso:DIDAuthenticate><iso:ConnectionHandle><iso:SlotHandle>00</iso:SlotHandle></iso:ConnectionHandle>"
                + "<iso:DIDName>PIN</iso:DIDName>"
                + "<iso:AuthenticationProtocolData Protocol=\"urn:oid:1.3.162.15480.3.0.14\" xsi:type=\"iso:" + type + "\">"
                + data + "</iso:AuthenticationProtocolData></iso:DIDAuthenticate>");
        }

        private String envelope(String body) {
            String relatesTo = lastMessageId == null ? "" : "<wsa:RelatesTo>" + lastMessageId + "</wsa:RelatesTo>";
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsa=\"http://www.w3.org/2005/03/addressing\""
                + " xmlns:iso=\"urn:iso:std:iso-iec:24727:tech:schema\" xmlns:dss=\"urn:oasis:names:tc:dss:1.0:core:schema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soap:Header>" + relatesTo + "<wsa:MessageID>urn:uuid:" + UUID.randomUUID() + "</wsa:MessageID></soap:Header>"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
        }

        private String readRequest() throws IOException {
            String line;
            int length = 0;
            String requestLine = readLine();
            if (requestLine == null) {
                throw new IOException("Connection closed");
            }
            // Only a Content-Length header sets the body size here, unlike HTTP/1.1, which also
            // allows a chunked body; a request without that header is read as an empty body, and
            // the XML parse of it then fails with an IOException.
            while ((line = readLine()) != null && !line.isEmpty()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            String text = new String(body, StandardCharsets.UTF_8);
            Document document = xml(text);
            lastMessageId = text(document, "MessageID");
            return text;
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
        }

        private void writeResponse(String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.paos+xml; charset=UTF-8\r\nContent-Length: " + bytes.length
                + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        }
    }

    /**
     * The card behind the client: every command goes there in a Transmit of its own.
     */
    private static final class TransmitCard implements Card {
        private final Conversation conversation;

        TransmitCard(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public <R> R transceive(CommandAPDU<R> command) throws CardLostException, CardProcessingException {
            byte[] answer;
            try {
                answer = conversation.transmit(command.getBytes().getBytes());
            } catch (Exception e) {
                throw new CardLostException(e);
            }
            byte[] data = Arrays.copyOfRange(answer, 0, answer.length - 2);
            short sw = (short) (((answer[answer.length - 2] & 0xff) << 8) | (answer[answer.length - 1] & 0xff));
            return command.getResponseHandler().handle(ImmutableResponseAPDU.builder()
                .sW(sw)
                .data(data.length == 0 ? Optional.<byte[]>empty() : Optional.of(data))
                .build());
        }
    }

    private static CommandAPDU<Void> selectEidApplication() {
        return ImmutableCommandAPDU.<Void>builder()
            .isExtendedLength(false)
            .getCase(Case.SENDING_DATA)
            .cLA(CLA.PLAIN)
            .bytes(ImmutableByteArray.of(Arrays.concatenate(new byte[] {0x00, (byte) 0xa4, 0x04, 0x0c, (byte) EID_AID.length}, EID_AID)))
            .responseHandler(r -> {
                if (r.getSW() != (short) 0x9000) {
                    throw new CardProcessingException("eID application not selected");
                }
                return null;
            })
            .build();
    }

    private static SMKeys keys(byte[] kEnc, byte[] kMac) {
        return new SMKeys() {
            @Override
            public KeyParameter getKENC() {
                return new KeyParameter(kEnc);
            }

            @Override
            public KeyParameter getKMAC() {
                return new KeyParameter(kMac);
            }
        };
    }

    private static byte[] chat(byte[] rights) {
        return Tlv.encode(0x7f4c, StandInEac.oid(StandInEac.ID_AT), Tlv.encode(0x53, rights));
    }

    private static boolean bit(byte[] chat, int bit) {
        return (chat[4 - bit / 8] & (1 << (bit % 8))) != 0;
    }

    /**
     * The text inside a data group: its single inner object.
     */
    private static String dataGroupText(byte[] file) {
        return new String(Tlv.first(Tlv.first(file).value).value, StandardCharsets.UTF_8);
    }

    /**
     * The curve of the PACEInfo in EF.CardAccess (parameter id 12 or 13).
     */
    private static ECDomainParameters paceDomain(byte[] efCardAccess) throws IOException {
        for (Object info : ASN1Set.getInstance(ASN1Primitive.fromByteArray(efCardAccess))) {
            ASN1Sequence sequence = ASN1Sequence.getInstance(info);
            if (sequence.size() == 3) {
                int parameterId = org.spongycastle.asn1.ASN1Integer.getInstance(sequence.getObjectAt(2)).getValue().intValue();
                // Any parameter id other than 12 is mapped to brainpoolP256r1 here, whereas the
                // standardized domain parameters of a PACEInfo also name other curves and sizes,
                // which a real eID server would have to tell apart.
                return domain(parameterId == 12 ? "P-256" : "brainpoolP256r1");
            }
        }
        throw new IOException("No PACEInfo");
    }

    private static ECDomainParameters domain(String name) {
        X9ECParameters params = ECNamedCurveTable.getByName(name);
        return new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed());
    }

    /**
     * The chip authentication public key from the SecurityInfos signed in EF.CardSecurity.
     */
    private static ECPoint chipAuthenticationKey(byte[] efCardSecurity, ECDomainParameters domain) throws IOException {
        // The SecurityInfos are taken from EF.CardSecurity without checking its signature or the
        // document signer certificate, unlike a real eID server, which does Passive Authentication
        // before it relies on the chip authentication key.
        SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(ASN1Primitive.fromByteArray(efCardSecurity)).getContent());
        byte[] content = ASN1OctetString.getInstance(signedData.getEncapContentInfo().getContent()).getOctets();
        for (Object info : ASN1Set.getInstance(ASN1Primitive.fromByteArray(content))) {
            ASN1Sequence sequence = ASN1Sequence.getInstance(info);
            if (StandInEac.ID_PK_ECDH.equals(sequence.getObjectAt(0))) {
                SubjectPublicKeyInfo key = SubjectPublicKeyInfo.getInstance(sequence.getObjectAt(1));
                return domain.getCurve().decodePoint(key.getPublicKeyData().getBytes());
            }
        }
        throw new IOException("No chip authentication key");
    }

    private static String element(String name, String text) {
        return "<iso:" + name + ">" + text + "</iso:" + name + ">";
    }

    private static Document xml(String text) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException("Invalid xml", e);
        }
    }

    /**
     * Trimmed text of the first element with the local name, or null.
     */
    private static String text(Document document, String localName) {
        NodeList nodes = document.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String name = node.getNodeName();
            if (name.substring(name.indexOf(':') + 1).equals(localName)) {
                return node.getTextContent().trim();
            }
        }
        return null;
    }

    private static boolean ok(Document document) {
        String major = text(document, "ResultMajor");
        return major != null && major.endsWith("#ok");
    }
}
