/*
 * Static helpers that parse XML into DOM documents, write documents back out as ISO-8859-1 text,
 * and read values, attributes, children and fragments from them, either by walking the DOM or
 * through Xalan's XPathAPI. Every parse goes through getDocumentBuilder, so each one gets a fresh
 * builder with external general and parameter entities turned off. Lookups that take a Document
 * start from doc.getFirstChild(), so relative XPath expressions are evaluated against that first
 * child node. Error handling differs by method: some swallow exceptions and return null or an
 * empty list, others log and rethrow a new Exception. The only shared state is the logger.
 */
package org.project.trunks.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.project.trunks.utilities.StringUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLUtilities {
	private static final Log log = LogFactory.getLog(XMLUtilities.class);

	/**
	 * A new factory and builder are made on each call, so callers never share a builder between
	 * parses.
	 */
	protected static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newDocumentBuilder();
	}

	public static Document getXmlFileDocument(final File file) throws Exception {
		final DocumentBuilder builder = XMLUtilities.getDocumentBuilder();
		return builder.parse(file);
	}

	public static Document getXmlFileDocument(final InputSource inputS) throws Exception {
		final DocumentBuilder builder = XMLUtilities.getDocumentBuilder();
		return builder.parse(inputS);
	}

	public static Document getXmlFileDocument(final InputStream is) throws Exception {
		final DocumentBuilder builder = XMLUtilities.getDocumentBuilder();
		return builder.parse(is);
	}

	public static Document getXmlFileDocument(final String xmlValue) throws Exception {
		// The string is read as characters, so any encoding named in the XML declaration is not
		// used to decode it.
		final InputSource tis = new InputSource(new java.io.StringReader(xmlValue));
		final DocumentBuilder builder = XMLUtilities.getDocumentBuilder();
		return builder.parse(tis);
	}

	/**
	 * The writer is built with the same charset that is declared as the output encoding, so the
	 * bytes in the file match its XML declaration.
	 */
	public static void saveXmlFileDocument(final Document doc, final String path) throws Exception {
		final FileOutputStream outputFile = new FileOutputStream(path);
		final TransformerFactory tfactory = TransformerFactory.newInstance();
		final Transformer transformer = tfactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "iso-8859-1");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
		final DOMSource ds = new DOMSource(doc);
		final OutputStreamWriter outputWriter = new OutputStreamWriter(outputFile, "iso-8859-1");
		final StreamResult res = new StreamResult(outputWriter);
		try {
			transformer.transform(ds, res);
		} finally {
			// Closing the OutputStreamWriter also closes the FileOutputStream it wraps.
			outputWriter.close();
		}
	}

	/**
	 * Only doc.getFirstChild() is serialized, not the Document node itself. If the first child is
	 * a comment or processing instruction, that node alone is what gets written. Only the cause's
	 * message is carried into the rethrown exception.
	 */
	public static String xmlToString(Document doc) throws Exception {
		try {
			final Node n = doc.getFirstChild();
			final DOMSource in = new DOMSource(n);
			final StringWriter sw = new StringWriter();
			final StreamResult out = new StreamResult(sw);
			final Properties outFormat = new Properties();
			outFormat.put("method", "xml");
			outFormat.put("encoding", "ISO-8859-1");
			outFormat.put("indent", "yes");
			final TransformerFactory tf = TransformerFactory.newInstance();
			final Transformer serializer = tf.newTransformer();
			serializer.setOutputProperties(outFormat);
			serializer.transform(in, out);
			return sw.getBuffer().toString();
		} catch (Exception e) {
			throw new Exception("XmlUtilities.xmlToString - EXCEPTION : '" + e.getMessage() + "'");
		}
	}

	/**
	 * Reads the first child of the first element named nodeName. The result is "" when there is no
	 * such element, when it has no children, or when that first child is itself an element. For
	 * example, <a><b/>x</a> gives "" for "a", because DOM returns a null value for element nodes.
	 */
	public static String getNodeValue(Document doc, String nodeName) throws Exception {
		Node node;
		String nodeValue;
		if (doc.getElementsByTagName(nodeName).item(0) == null)
			nodeValue = null;
		else {
			node = doc.getElementsByTagName(nodeName).item(0).getFirstChild();
			if (node == null)
				nodeValue = null;
			else
				nodeValue = node.getNodeValue();
		}
		return nodeValue == null ? "" : nodeValue;
	}

	/**
	 * @param node
	 * @return
	 */
	public static String getNodeValue(Node node) {
		// A null node passes through to return null; a node that is not an Element throws
		// ClassCastException. Only the first child's value is returned, so text split by a comment
		// or CDATA section comes back partial.
		final Element el = (Element) node;
		if (el != null && el.getFirstChild() != null) {
			return el.getFirstChild().getNodeValue();
		}
		return null;
	}

	public static String getChildNodeValueByXPath(Node node, String xPath) throws Exception {

		Node child;
		String value;
		if (node != null) {
			child = XPathAPI.selectSingleNode(node, xPath);
			if (child != null) {
				// string() yields the concatenated text of the selected node and all its
				// descendants, unlike getNodeValue, which reads the first child only.
				value = XPathAPI.eval(child, "string()").str();
			} else
				value = null;

		} else
			value = null;

		return StringUtilities.getNString(value);
	}

	public static String getChildNodeValue(Node node, String childName) throws Exception {
		return StringUtilities.getNString(getChildContent((Element) node, childName, null, null));
	}

	/**
	 * Retourne la valeur de l'attribut <i>attributeName</i> de l'element séléctionné par l'expression XPath <i>xPath</i>
	 */
	public static String getChildAttributeValue(Document doc, String xPath, String attributeName) {
		String value = null;
		try {
			// Any failure is caught and gives null, including a bad XPath and a match that is not
			// an Element (the ClassCastException is an Exception too). Null is also returned when
			// the element lacks the attribute.
			final Element el = (Element) XPathAPI.selectSingleNode(doc.getFirstChild(), xPath);
			if (el != null && el.hasAttribute(attributeName))
				value = el.getAttribute(attributeName);
		} catch (Exception e) {}
		return value;
	}

	/**
	 * Retourne la valeur de l'attribut <i>attributeName</i> de l'element séléctionné par l'expression XPath <i>xPath</i>
	 */
	public static String getChildAttributeValue(Element node, String xPath, String attributeName) {
		String value = null;
		try {
			final Element el = (Element) XPathAPI.selectSingleNode(node, xPath);
			if (el != null && el.hasAttribute(attributeName))
				value = el.getAttribute(attributeName);
		} catch (Exception e) {}
		return value;
	}

	/**
	 * Retourne la valeur de l'attribut <i>attributeName</i> de l'element <i>node</i>
	 */
	public static String getAttributeValue(Element node, String attributeName) {
		String value = null;
		// The hasAttribute check is needed because DOM getAttribute returns "" for a missing
		// attribute, so this method can tell missing (null) from empty ("").
		if (node != null && node.hasAttribute(attributeName))
			value = node.getAttribute(attributeName);
		return value;
	}

	public static String getChildValue(Document doc, String xPath) throws Exception {
		final Node child = XPathAPI.selectSingleNode(doc.getFirstChild(), xPath);
		if (child != null) {
			return XMLUtilities.getNodeValue(child);
		}
		return null;
	}

	public static List<String> getChildValues(Document doc, String xPath) throws Exception {
		final List<String> list = new ArrayList<String>();
		Element el;
		// Each match is cast to Element, so an expression selecting attributes or text nodes makes
		// this method throw. An element with no children adds "".
		final NodeList liste = XPathAPI.selectNodeList(doc.getFirstChild(), xPath);
		for (int i = 0; i < liste.getLength(); i++) {
			el = (Element) liste.item(i);
			if (el.getFirstChild() == null)
				list.add("");
			else
				list.add(el.getFirstChild().getNodeValue());
		}
		return list;
	}

	/**
	 * Récupere l'enfant 'xPath' de 'node'
	 * 
	 * @param node
	 * @param xPath
	 * @return
	 */
	public static Element getChild(Node node, String xPath) {
		Element el = null;
		try {
			// XPath errors and non-element matches are logged and yield null rather than
			// propagating.
			el = (Element) XPathAPI.selectSingleNode(node, xPath);
		} catch (Exception e) {
			log.error("XMLUtilities.getChild - EXCEPTION : '" + e.getMessage() + "'");
		}
		return el;
	}

	/**
	 * Récupere les enfants 'xPath' de 'node'
	 * 
	 * @param node
	 * @param xPath
	 * @return
	 */
	public static List<Node> getChildren(Node node, String xPath) {
		final List<Node> list = new ArrayList<Node>();

		try {
			// The returned list is never null; on an XPath error it is logged and the list comes
			// back empty.
			final NodeList nl = XPathAPI.selectNodeList(node, xPath);
			if (nl != null)
				for (int i = 0; i < nl.getLength(); i++) {
					list.add(nl.item(i));
				}
			else
				log.debug("XMLUtilities.getChildren - no child '" + xPath + "' for parent '" + node.getNodeName() + "'");
		} catch (Exception e) {
			log.error("XMLUtilities.getChildren '" + xPath + "' - EXCEPTION : '" + e.getMessage() + "'");
		}
		return list;
	}

	/**
	 * Retourne le fragment Xml contenu dans xPath
	 * 
	 * @param doc
	 * @param xPath
	 * @return une chaine contenant le fragment Xml sérialisé
	 * @throws Exception
	 */
	public static String getSerializedXmlFragment(Document doc, String xPath) throws Exception {
		return getSerializedXmlFragment(XPathAPI.selectSingleNode(doc.getFirstChild(), xPath));
	}

	/**
	 * Retourne le fragment Xml contenu dans <i>node</i>
	 * 
	 * @param node
	 * @return une chaine contenant le fragment Xml sérialisé
	 * @throws Exception
	 */
	public static String getSerializedXmlFragment(Node node) throws Exception {
		try {
			final XMLSerializer serializer = new org.apache.xml.serialize.XMLSerializer();
			final OutputFormat format = new OutputFormat();
			format.setPreserveSpace(true);
			format.setStandalone(true);
			serializer.setOutputFormat(format);
			final ByteArrayOutputStream fos = new ByteArrayOutputStream();
			serializer.setOutputByteStream(fos);
			serializer.serialize((Element) node);
			serializer.endDocument();
			// fos.toString() decodes the bytes with the platform default charset before the
			// declaration is stripped.
			return XMLUtilities.removeXmlHeader(fos.toString());
		} catch (Exception e) {
			log.error("XMLUtilities.getSerializedXmlFragment - EXCEPTION : '" + e.getMessage() + "'");
			throw new Exception("XMLUtilities.getSerializedXmlFragment - EXCEPTION : '" + e.getMessage() + "'");
		}
	}

	/**
	 * Supprime le header du xml passer en parametre et supprime les retours à la ligne du début du xml
	 * 
	 * @param xml
	 * @return
	 */
	public static String removeXmlHeader(String xml) {
		// Cuts everything up to and including the first "?>", e.g. "<?xml version=\"1.0\"?>\n<a/>"
		// becomes "\n<a/>", then leading '\n' characters are trimmed to leave "<a/>". A later
		// processing instruction would also trigger the cut when no declaration is present.
		final int iPositionHeaderFin = xml.indexOf("?>");
		if (iPositionHeaderFin >= 0)
			xml = xml.substring(iPositionHeaderFin + 2);
		xml = StringUtilities.ltrim(xml, '\n');
		return xml;
	}

	/**
	 * Retourne le contenu d'une balise et sinon 'missingContentValue' si le contenu est absent ou 'missingTagValue' si la balise n'est pas
	 * trouvée
	 * 
	 * @param elParent
	 * @param childName
	 * @param missingTagValue
	 * @param missingContentValue
	 * @return
	 */
	public static String getChildContent(Element elParent, String childName, String missingTagValue, String missingContentValue) {
		// Because elParent is typed Element, the getChild(Element, String) overload is chosen here
		// rather than the XPath one, so childName is matched exactly against direct children only.
		final Element el = XMLUtilities.getChild(elParent, childName);
		if (el == null)
			return missingTagValue;
		// getContent returns either a trimmed String or the first child element; an element child
		// makes this return missingContentValue.
		final Object content = XMLUtilities.getContent(el);
		if (content instanceof String)
			return (String) content;
		return missingContentValue;
	}

	/**
	 * Retourne le premier élément XML inclu dans ce noeud s'il y en a un et sinon son contenu
	 * 
	 * @param objet
	 * @return
	 */
	public static Object getContent(Element objet) {
		final NodeList nl = objet.getChildNodes();
		StringBuilder v = new StringBuilder();
		// Stops at the first element child and returns it, discarding any text gathered so far.
		// Otherwise text and CDATA pieces are joined and comments are skipped. For example, <x> a
		// <![CDATA[b]]> </x> gives " a b " trimmed to "a b".
		for (int i = 0; i < nl.getLength(); i++) {
			final Node child = nl.item(i);
			final short nodeType = child.getNodeType();
			if (nodeType == Node.ELEMENT_NODE) {
				return child;
			} else if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
				v.append(child.getNodeValue());
			}
		}
		return v.toString().trim();
	}

	/**
	 * Retourne une enfant de l'élément avec le nom specifier
	 * 
	 * @param el
	 * @param name
	 * @return
	 */
	public static Element getChild(Element el, String name) {
		// Case-sensitive, first match wins; grandchildren are never searched.
		for (Node child = el.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ((child instanceof Element) && name.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * Converti un node en xmlObject
	 * 
	 * @param node
	 * @return
	 */
	public static XmlObject nodeToXmlObject(Node node) {
		final XmlObject xmlObject = new XmlObject(node.getNodeName());
		xmlObject.setID(XMLUtilities.getAttributeValue((Element) node, "ID"));
		// getTextContent includes all descendant text, so a parent's value also contains the text
		// of its children.
		xmlObject.setValue(node.getTextContent());

		if (node.hasAttributes()) {
			for (int i = 0; i < node.getAttributes().getLength(); ++i) {
				final Node noeud = node.getAttributes().item(i);
				final String valeur = noeud.getNodeValue();
				// Attributes whose value is null are left out of the map.
				if (valeur != null) {
					xmlObject.getHsAttributes().put(noeud.getNodeName(), valeur);
				}
			}
		}

		if (node.hasChildNodes()) {
			for (int i = 0; i < node.getChildNodes().getLength(); ++i) {
				if (node.getChildNodes().item(i) instanceof Element) {
					xmlObject.getVChildren().add(XMLUtilities.nodeToXmlObject(node.getChildNodes().item(i)));
				}
			}
		}
		return xmlObject;
	}

	/**
	 * Get the Character Data from the input Element.
	 *
	 * @param e
	 *            Element
	 * @return Character Data from the Element
	 */
	public static String getCharacterDataFromElement(final Node e) {
		String val = "";
		// Returns only the first text node, skipping CDATA sections and elements; the result is ""
		// for a null node or when there is no text child.
		if (e != null && e.hasChildNodes()) {
			Node child = e.getFirstChild();
			while (child != null) {
				if (child.getNodeType() == Node.TEXT_NODE) {
					val = child.getNodeValue();
					break;
				}
				child = child.getNextSibling();
			}
		}
		return val;
	}
}
