package org.project.trunks.xml;

import org.xml.sax.Attributes;

/**
 * One element met by the SAX parser (ParseXmlFile) : its names and its text value.
 */
public class XmlElement {

	private final String namespaceURI;
	private final String localName;
	private final String qName;
	private String value;

	public XmlElement(String namespaceURI, String localName, String qName, Attributes a) {
		this.namespaceURI = namespaceURI;
		this.localName = localName;
		this.qName = qName;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
