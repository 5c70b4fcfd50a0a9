package org.project.trunks.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * One element met by the SAX parser (ParseXmlFile) : its names, a copy of its attributes and its
 * text value.
 */
public class XmlElement {

	private final String namespaceURI;
	private final String localName;
	private final String qName;
	/** The parser reuses its Attributes object, so the attributes are copied. */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private String value;

	public XmlElement(String namespaceURI, String localName, String qName, Attributes a) {
		this.namespaceURI = namespaceURI;
		this.localName = localName;
		this.qName = qName;
		if (a != null) {
			for (int i = 0; i < a.getLength(); i++) {
				attributes.put(a.getQName(i), a.getValue(i));
			}
		}
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public String getLocalName() {
		return localName;
	}

	public String getQName() {
		return qName;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getAttributeValue(String name) {
		return attributes.get(name);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
