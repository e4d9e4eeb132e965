/*
 * Parses an XML string into a DOM document with one builder that is reused on every call, then
 * hands the document to a caller-supplied callback that fills a result object in place. The
 * constructor configures the builder once. parseDocument turns the string into UTF-8 bytes, parses
 * it, runs the callback and returns the same result object.
 */
package de.zalvenex.eid.core.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlParser {
  private final DocumentBuilder documentBuilder;

  public XmlParser() throws ParserConfigurationException {
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    documentBuilderFactory.setNamespaceAware(false);
    documentBuilderFactory.setExpandEntityReferences(false);
    try {
      // When the parser supports this feature, any input carrying a DOCTYPE declaration fails to
      // parse, and that failure reaches the caller of parseDocument as an IOException.
      documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      // feature is not supported by every parser implementation
    }
    this.documentBuilder = documentBuilderFactory.newDocumentBuilder();
  }

  protected <T> T parseDocument(String xmlString, Parser<T> parser, T result) throws IOException {
    try {
      ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8));
      Document document = documentBuilder.parse(inputStream);
      parser.parse(document, result);

    } catch (XPathExpressionException | SAXException | IOException | RuntimeException e) {
      throw new IOException("Failed to parse xml", e);
    }

    return result;
  }


  public interface Parser<T> {

    void parse(final Node node, final T result) throws XPathExpressionException, IOException;
  }
}
