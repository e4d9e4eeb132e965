/*
 * Builds the outgoing PAOS SOAP messages as strings and reads the incoming ones into model
 * objects. Each outgoing builder assembles a body and hands it to envelope, which adds the fixed
 * PAOS header, the optional RelatesTo and the MessageID; text values go through escape on the way.
 * Incoming XML goes through parseDocument from XmlParser, whose callback gets a DOM Document, and
 * parse dispatches on the local name of the body's first element. Lookups match elements by the
 * part of the name after the colon, and a required element that is absent surfaces as an
 * IOException from text or hex.
 */
package de.zalvenex.eid.core.authentication.paos;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.ca.EphemeralPublicKey;
import de.zalvenex.eid.card.asn1.ta.AuthenticatedAuxiliaryData;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.utils.XmlParser;
import de.zalvenex.eid.paos.asn1.CertificateDescription;
import de.zalvenex.eid.paos.models.Result;
import de.zalvenex.eid.paos.models.input.DIDAuthenticate;
import de.zalvenex.eid.paos.models.input.EAC1InputType;
import de.zalvenex.eid.paos.models.input.EAC2InputType;
import de.zalvenex.eid.paos.models.input.InputAPDUInfo;
import de.zalvenex.eid.paos.models.input.PAOSHeader;
import de.zalvenex.eid.paos.models.input.StartPAOSResponse;
import de.zalvenex.eid.paos.models.input.Transmit;
import de.zalvenex.eid.paos.models.output.ResultResponse;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SOAP messages of the PAOS binding (eCard-API / ISO 24727-3) the client sends and reads.
 */
final class PAOSMessages extends XmlParser {

    static final String CONTENT_TYPE = "application/vnd.paos+xml";
    static final String PAOS_HEADER = "ver=\"urn:liberty:paos:2006-08\"; \"http://www.bsi.bund.de/ecard/api/1.1/PAOS/GetNextCommand\"";
    private static final String EAC_PROTOCOL = "urn:oid:1.3.162.15480.3.0.14";
    private static final String EID_APPLICATION = "E80704007F00070302";

    /**
     * Element names of the output values of EAC1OutputType and EAC2OutputType.
     */
    private static final Map<String, String> OUTPUT_ELEMENTS = new HashMap<>();

    static {
        // Keys are the names used in the ResultResponse value map; values are the local names of
        // the elements written under the iso prefix in didAuthenticateResponse.
        OUTPUT_ELEMENTS.put("chat", "CertificateHolderAuthorizationTemplate");
        OUTPUT_ELEMENTS.put("cars", "CertificationAuthorityReference");
        OUTPUT_ELEMENTS.put("efCardAccess", "EFCardAccess");
        OUTPUT_ELEMENTS.put("idpicc", "IDPICC");
        OUTPUT_ELEMENTS.put("challenge", "Challenge");
        OUTPUT_ELEMENTS.put("efCardSecurity", "EFCardSecurity");
        OUTPUT_ELEMENTS.put("authenticationToken", "AuthenticationToken");
        OUTPUT_ELEMENTS.put("nonce", "Nonce");
    }

    /**
     * Declares the ParserConfigurationException of the XmlParser constructor, so creating an
     * instance can fail before any message is read.
     */
    PAOSMessages() throws ParserConfigurationException {
        super();
    }

    /**
     * A fresh random UUID per call, so each outgoing message gets its own identifier, e.g.
     * "urn:uuid:" followed by the 36-character UUID text.
     */
    static String newMessageId() {
        return "urn:uuid:" + UUID.randomUUID();
    }

    /**
     * Opens the exchange, so no RelatesTo is passed; only the session identifier comes from the
     * caller, and it is escaped because it is caller-supplied text.
     */
    static String startPAOS(String messageId, String sessionIdentifier) {
        return envelope(messageId, Optional.empty(),
            "<iso:StartPAOS>"
                + "<iso:SessionIdentifier>" + escape(sessionIdentifier) + "</iso:SessionIdentifier>"
                + "<iso:ConnectionHandle><iso:CardApplication>" + EID_APPLICATION + "</iso:CardApplication>"
                + "<iso:SlotHandle>00</iso:SlotHandle></iso:ConnectionHandle>"
                + "<iso:UserAgent><iso:Name>AndroidAAL</iso:Name><iso:VersionMajor>4</iso:VersionMajor>"
                + "<iso:VersionMinor>15</iso:VersionMinor><iso:VersionSubminor>2</iso:VersionSubminor></iso:UserAgent>"
                + "<iso:SupportedAPIVersions><iso:Major>1</iso:Major><iso:Minor>1</iso:Minor><iso:Subminor>5</iso:Subminor>"
                + "</iso:SupportedAPIVersions>"
                + "</iso:StartPAOS>");
    }

    /**
     * DIDAuthenticateResponse carrying an EAC1OutputType or EAC2OutputType.
     */
    static String didAuthenticateResponse(String messageId, String relatesTo, String type, ResultResponse response) {
        // Each map entry becomes one or more child elements of AuthenticationProtocolData, in the
        // iteration order of the value map.
        final StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Object> value : response.getValueMap().entrySet()) {
            final String element = OUTPUT_ELEMENTS.get(value.getKey());
            // An array value is written as repeated elements, so a "cars" entry holding two
            // references gives two CertificationAuthorityReference elements; any other value gives
            // exactly one.
            final Object[] values = value.getValue() instanceof Object[] ? (Object[]) value.getValue() : new Object[] {value.getValue()};
            for (Object single : values) {
                // Values are written through String.valueOf, so the element text is whatever the
                // value's toString returns, escaped.
                data.append("<iso:").append(element).append('>').append(escape(String.valueOf(single)))
                    .append("</iso:").append(element).append('>');
            }
        }
        // The type is placed after the iso prefix in xsi:type, e.g. "EAC1OutputType" gives
        // xsi:type="iso:EAC1OutputType"; RelatesTo ties the answer to the server's request.
        return envelope(messageId, Optional.of(relatesTo),
            "<iso:DIDAuthenticateResponse>" + result(response.getResult())
                + "<iso:AuthenticationProtocolData Protocol=\"" + EAC_PROTOCOL + "\" xsi:type=\"iso:" + type + "\">"
                + data
                + "</iso:AuthenticationProtocolData></iso:DIDAuthenticateResponse>");
    }

    static String transmitResponse(String messageId, String relatesTo, Result result, List<byte[]> outputAPDUs) {
        final StringBuilder outputs = new StringBuilder();
        for (byte[] output : outputAPDUs) {
            // Responses keep the order of the list and are written as hex; an empty list gives a
            // TransmitResponse with only the Result.
            outputs.append("<iso:OutputAPDU>").append(Hex.toHexString(output)).append("</iso:OutputAPDU>");
        }
        return envelope(messageId, Optional.of(relatesTo), "<iso:TransmitResponse>" + result(result) + outputs + "</iso:TransmitResponse>");
    }

    private static String result(Result result) {
        // ResultMinor is emitted only when present; ResultMajor is always written as given.
        return "<dss:Result><dss:ResultMajor>" + result.getResultMajor() + "</dss:ResultMajor>"
            + result.getResultMinor().map(minor -> "<dss:ResultMinor>" + escape(minor) + "</dss:ResultMinor>").orElse("")
            + "</dss:Result>";
    }

    private static String envelope(String messageId, Optional<String> relatesTo, String body) {
        // The namespace declarations here are what the iso, dss and xsi prefixes used in every
        // body depend on; RelatesTo appears only when one is given.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:paos=\"urn:liberty:paos:2006-08\" xmlns:wsa=\"http://www.w3.org/2005/03/addressing\""
            + " xmlns:iso=\"urn:iso:std:iso-iec:24727:tech:schema\" xmlns:dss=\"urn:oasis:names:tc:dss:1.0:core:schema\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
            + "<soap:Header>"
            + "<paos:PAOS soap:mustUnderstand=\"1\" soap:actor=\"http://schemas.xmlsoap.org/soap/actor/next\">"
            + "<paos:Version>urn:liberty:paos:2006-08</paos:Version>"
            + "<paos:EndpointReference><paos:Address>http://www.projectliberty.org/2006/01/role/paos</paos:Address>"
            + "<paos:MetaData><paos:ServiceType>http://www.bsi.bund.de/ecard/api/1.1/PAOS/GetNextCommand</paos:ServiceType>"
            + "</paos:MetaData></paos:EndpointReference></paos:PAOS>"
            + "<wsa:ReplyTo><wsa:Address>http://www.projectliberty.org/2006/02/role/paos</wsa:Address></wsa:ReplyTo>"
            + relatesTo.map(id -> "<wsa:RelatesTo>" + escape(id) + "</wsa:RelatesTo>").orElse("")
            + "<wsa:MessageID>" + messageId + "</wsa:MessageID>"
            + "</soap:Header>"
            + "<soap:Body>" + body + "</soap:Body>"
            + "</soap:Envelope>";
    }

    private static String escape(String text) {
        // The ampersand is replaced first; done later, it would turn the entities added by the
        // other replacements into text, e.g. "<" would end up as "&amp;lt;" instead of "&lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads a message of the eID server: DIDAuthenticate (EAC1InputType or EAC2InputType),
     * Transmit or StartPAOSResponse.
     */
    PAOSHeader parse(String xml) throws IOException {
        final PAOSHeader[] message = new PAOSHeader[1];
        // The callback cannot return a value, so it stores the parsed message in the one-slot
        // array handed to parseDocument, and parse returns that slot.
        parseDocument(xml, (document, holder) -> {
            final Element envelope = ((Document) document).getDocumentElement();
            final Element header = child(envelope, "Header");
            final Element body = child(envelope, "Body");
            // Skips whitespace and other non-element nodes; a missing Body makes child return
            // null, which firstElement also turns into null, so both cases end in "Empty body".
            final Element request = firstElement(body);
            if (request == null) {
                throw new IOException("Empty body");
            }
            final PAOSHeader parsed;
            // Matching is on the local name, so "iso:Transmit" and a bare "Transmit" are treated
            // alike.
            switch (localName(request)) {
                case "DIDAuthenticate":
                    parsed = parseDIDAuthenticate(request);
                    break;
                case "Transmit":
                    parsed = parseTransmit(request);
                    break;
                case "StartPAOSResponse":
                    final StartPAOSResponse response = new StartPAOSResponse();
                    response.setResult(parseResult(child(request, "Result")));
                    parsed = response;
                    break;
                default:
                    throw new IOException("Unsupported message " + localName(request));
            }
            // The MessageID is optional: without a Header or MessageID the parsed message keeps no
            // message id.
            if (header != null && child(header, "MessageID") != null) {
                parsed.setMessageId(text(child(header, "MessageID")));
            }
            holder[0] = parsed;
        }, message);
        return message[0];
    }

    private static DIDAuthenticate parseDIDAuthenticate(Element request) throws IOException {
        final Element data = child(request, "AuthenticationProtocolData");
        if (data == null) {
            throw new IOException("Missing AuthenticationProtocolData");
        }
        // The attribute is read by its literal qualified name; when it is absent the result is the
        // empty string, which matches neither suffix and ends in "Unsupported protocol data".
        final String type = data.getAttribute("xsi:type");
        final DIDAuthenticate didAuthenticate;
        // endsWith accepts any namespace prefix on the type name.
        if (type.endsWith("EAC1InputType")) {
            final EAC1InputType eac1 = new EAC1InputType();
            eac1.setCvCertificates(certificates(data));
            // CertificateDescription is required here (hex throws when it is missing), while both
            // CHATs, the auxiliary data and TransactionInfo are optional.
            eac1.setCertificateDescription(CertificateDescription.getInstance(hex(child(data, "CertificateDescription"))));
            eac1.setRequiredChat(chat(child(data, "RequiredCHAT")));
            eac1.setOptionalChat(chat(child(data, "OptionalCHAT")));
            final Element aux = child(data, "AuthenticatedAuxiliaryData");
            eac1.setAuthenticatedAuxiliaryData(aux == null ? Optional.<AuthenticatedAuxiliaryData>empty()
                : Optional.of(new AuthenticatedAuxiliaryData(ImmutableByteArray.of(hex(aux)))));
            final Element transactionInfo = child(data, "TransactionInfo");
            eac1.setTransactionInfo(transactionInfo == null ? Optional.<String>empty() : Optional.of(text(transactionInfo)));
            didAuthenticate = eac1;
        } else if (type.endsWith("EAC2InputType")) {
            final EAC2InputType eac2 = new EAC2InputType();
            eac2.setCvCertificates(certificates(data));
            // EphemeralPublicKey is required; Signature may be absent.
            eac2.setEphemeralPublicKey(new EphemeralPublicKey(ImmutableByteArray.of(hex(child(data, "EphemeralPublicKey")))));
            final Element signature = child(data, "Signature");
            eac2.setSignature(signature == null ? Optional.empty() : Optional.<ByteArray>of(ImmutableByteArray.of(hex(signature))));
            didAuthenticate = eac2;
        } else {
            throw new IOException("Unsupported protocol data " + type);
        }
        // The slot handle is read from ConnectionHandle and stays unset when either element is
        // missing.
        final Element connectionHandle = child(request, "ConnectionHandle");
        if (connectionHandle != null && child(connectionHandle, "SlotHandle") != null) {
            didAuthenticate.setSlotHandle(text(child(connectionHandle, "SlotHandle")));
        }
        return didAuthenticate;
    }

    private static Transmit parseTransmit(Element request) throws IOException {
        final Transmit transmit = new Transmit();
        // In Transmit the SlotHandle sits directly under the request, unlike DIDAuthenticate.
        if (child(request, "SlotHandle") != null) {
            transmit.setSlotHandle(text(child(request, "SlotHandle")));
        }
        final List<InputAPDUInfo> infos = new ArrayList<>();
        // No InputAPDUInfo elements give an empty list rather than an error; each one that is
        // present must contain an InputAPDU.
        for (Element infoElement : children(request, "InputAPDUInfo")) {
            final InputAPDUInfo info = new InputAPDUInfo();
            info.setInputAPDU(hex(child(infoElement, "InputAPDU")));
            final List<byte[]> acceptable = new ArrayList<>();
            // Zero or more acceptable status codes, kept in document order as decoded bytes.
            for (Element code : children(infoElement, "AcceptableStatusCode")) {
                acceptable.add(hex(code));
            }
            info.setAcceptableStatusCodes(acceptable);
            infos.add(info);
        }
        transmit.setInputAPDUInfos(infos);
        return transmit;
    }

    private static Result parseResult(Element result) throws IOException {
        // StartPAOSResponse without a Result is rejected; ResultMajor is also required,
        // ResultMinor is not.
        if (result == null) {
            throw new IOException("Missing Result");
        }
        final Element minor = child(result, "ResultMinor");
        return new Result(text(child(result, "ResultMajor")), minor == null ? Optional.empty() : Optional.of(text(minor)));
    }

    private static List<CVCertificate> certificates(Element data) throws IOException {
        final List<CVCertificate> certificates = new ArrayList<>();
        for (Element certificate : children(data, "Certificate")) {
            // Each certificate is hex text that is decoded and parsed as ASN.1 before it is
            // wrapped, in document order.
            certificates.add(CVCertificate.getInstance(ASN1Primitive.fromByteArray(hex(certificate))));
        }
        return certificates;
    }

    private static Optional<CertificateHolderAuthorizationTemplate> chat(Element element) throws IOException {
        // An absent element gives an empty Optional; a present one must hold hex that parses as
        // ASN.1.
        return element == null ? Optional.empty()
            : Optional.of(CertificateHolderAuthorizationTemplate.getInstance(ASN1Primitive.fromByteArray(hex(element))));
    }

    private static byte[] hex(Element element) throws IOException {
        if (element == null) {
            throw new IOException("Missing element");
        }
        // Text is trimmed first, so whitespace and line breaks around the hex do not reach the
        // decoder.
        return Hex.decode(text(element));
    }

    private static String text(Element element) throws IOException {
        if (element == null) {
            throw new IOException("Missing element");
        }
        // getTextContent joins the text of all descendants, and trim removes the whitespace that
        // pretty-printed XML adds.
        return element.getTextContent().trim();
    }

    private static String localName(Node node) {
        final String name = node.getNodeName();
        // With no colon indexOf gives -1, so substring starts at 0 and the whole name is kept;
        // "iso:Result" gives "Result".
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element firstElement(Element parent) {
        // A null parent yields null, so calls can be chained without checks in between.
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static Element child(Element parent, String name) {
        final List<Element> found = children(parent, name);
        // Only the first matching direct child is used; later duplicates are ignored.
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        final List<Element> found = new ArrayList<>();
        // Looks only at direct children, not deeper descendants, and a null parent gives an empty
        // list.
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(localName(node))) {
                found.add((Element) node);
            }
        }
        return found;
    }
}
