package org.project.trunks.xml;

/**
 * Object built from an XmlObject. ParseXmlFile.loadObjects creates each instance through the
 * public no-argument constructor of the class, then calls init.
 */
public interface IXmlBasedObject {

	void init(XmlObject xmlObject) throws Exception;
}
