/*
 * Turns TC token XML text into an UnvalidatedTCToken. The constructor compiles one XPath
 * expression per element once, and every parse call reuses them. parse passes the text, a fresh
 * UnvalidatedTCToken and a lambda to XmlParser.parseDocument. The lambda evaluates each expression
 * against the given node and stores the element's trimmed text, or null, in the matching setter.
 */
package de.zalvenex.eid.core.authentication.tctoken;

import de.zalvenex.eid.core.utils.XmlParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * Reads the elements of a TC token (TR-03124-1) into an UnvalidatedTCToken.
 */
public class TCTokenParser extends XmlParser {

    private final XPathExpression serverAddress;
    private final XPathExpression sessionIdentifier;
    private final XPathExpression refreshAddress;
    private final XPathExpression communicationErrorAddress;
    private final XPathExpression binding;
    private final XPathExpression pathSecurityProtocol;
    private final XPathExpression psk;

    public TCTokenParser() throws XPathExpressionException, ParserConfigurationException {
        final XPath xPath = XPathFactory.newInstance().newXPath();
        // Each path starts at the root element TCTokenType. Only PSK sits one level deeper, under
        // PathSecurity-Parameters.
        serverAddress = xPath.compile("/TCTokenType/ServerAddress");
        sessionIdentifier = xPath.compile("/TCTokenType/SessionIdentifier");
        refreshAddress = xPath.compile("/TCTokenType/RefreshAddress");
        communicationErrorAddress = xPath.compile("/TCTokenType/CommunicationErrorAddress");
        binding = xPath.compile("/TCTokenType/Binding");
        pathSecurityProtocol = xPath.compile("/TCTokenType/PathSecurity-Protocol");
        psk = xPath.compile("/TCTokenType/PathSecurity-Parameters/PSK");
    }

    public UnvalidatedTCToken parse(String tcToken) throws IOException {
        return parseDocument(tcToken, (node, token) -> {
            token.setServerAddress(text(serverAddress, node));
            token.setSessionIdentifier(text(sessionIdentifier, node));
            token.setRefreshAddress(text(refreshAddress, node));
            token.setCommunicationErrorAddress(text(communicationErrorAddress, node));
            token.setBinding(text(binding, node));
            token.setPathSecurityProtocol(text(pathSecurityProtocol, node));
            // An absent PSK element stores null here, just as for every other absent element.
            token.setPsk(text(psk, node));
        }, new UnvalidatedTCToken());
    }

    /**
     * Trimmed text of the element, null when it is absent.
     */
    private static String text(XPathExpression expression, Node node) throws XPathExpressionException {
        // With XPathConstants.NODE, evaluate returns the first matching node in document order, or
        // null when nothing matches. If an element occurs twice, only the first is read.
        final Node found = (Node) expression.evaluate(node, XPathConstants.NODE);
        // getTextContent joins all descendant text, and trim strips surrounding whitespace: a
        // SessionIdentifier containing a newline, " abc " and a newline gives "abc". A present but
        // empty element gives "", not null.
        return found == null ? null : found.getTextContent().trim();
    }
}
