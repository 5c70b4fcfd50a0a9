package org.project.trunks.xml;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Valide une document XML par rapport a son schema associe
 *
 */
public class XMLValidator {
	private static final Log log = LogFactory.getLog(XMLValidator.class);

	/**
	 * These are the standard JAXP property names. The schema language must be set before the
	 * schema source.
	 */
	public static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	public static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	public static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Valide un document XML par rapport a un DTD Declaree dans le document
	 *
	 * @param file : Fichier XML
	 * @return Document
	 * @throws Exception
	 */
	public static Document validationXMLwithDTD(final File file) throws Exception {
		log.debug("<<< XMLValidator.validationXMLwithDTD >>>");

		Document doc;
		try {
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Validates against the document's DOCTYPE. Validity errors are passed to the error
			// handler, and parsing stops only if the handler throws.
			dbf.setValidating(true); //  Declare cette factory comme un Validator
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new CHandler());
			doc = db.parse(file);
			log.debug("<<< XMLValidator.validationXMLwithDTD ['" + file.getPath() + "'] OK ");
		} catch (Exception e) {
			log.error("<<< XMLValidator.validationXMLwithDTD - Exception : '" + e.getMessage() + "'");
			throw e;
		}
		return doc;
	}

	/**
	 * Valide un document XML par rapport a un XMLSchema(XSD) passe en parametre
	 *
	 * @param file : Fichier XML
	 * @param fileXsd : Schema XML
	 * @return Document
	 * @throws Exception
	 */
	public static Document getValidXmlFileDocument(final File file, final File fileXsd) throws Exception {
		return getValidXmlFileDocument(file, fileXsd, new CHandler());
	}

	/**
	 * Retourne un DocumentBuilder de validation XML namespace.
	 * 
	 * @param fileXsd le fichier xsd de validation.
	 * @param handler le handler de gestion des exceptions de validation.
	 * @return le DocumentBuilder de validation.
	 * @throws Exception 
	 */
	public static DocumentBuilder getBuilder(final File fileXsd, final DefaultHandler handler) throws Exception {
        // Defaults to namespace-aware.
        return getBuilder(fileXsd, handler, true);
	}

    /**
     * Retourne un DocumentBuilder de validation XML pouvant être namespace ou non.
     * 
     * @param fileXsd le fichier xsd de validation.
     * @param handler le handler de gestion des exceptions de validation.
     * @param namespaceAware true s'il est namespace, false sinon.
     * @return le DocumentBuilder de validation.
     * @throws Exception 
     */
    public static DocumentBuilder getBuilder(final File fileXsd, final DefaultHandler handler, final boolean namespaceAware) throws Exception {
        log.debug("<<< XMLValidator.getBuilder >>>");

        try {
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Validating must be on for the schema properties below to take effect.
            dbf.setValidating(true); // Declare cette factory comme un Validator
            dbf.setNamespaceAware(namespaceAware);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The schema language is set before the schema source, because JAXP rejects a source
            // given without a language.
            dbf.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
            dbf.setAttribute(JAXP_SCHEMA_SOURCE, fileXsd);
            final DocumentBuilder db = dbf.newDocumentBuilder();
            // Validity errors reach this handler, and whether parsing stops depends on it
            // throwing.
            db.setErrorHandler(handler);
            return db;
        } catch (Exception e) {
            log.error("<<< XMLValidator.getBuilder - Exception : " + e.getMessage() + "'");
            throw e;
        }
    }

	/**
	 * Valide un document XML par rapport a un XMLSchema(XSD) passe en parametre
	 *
	 * @param file : Fichier XML
	 * @param fileXsd : Schema XML
	 * @param handler : handler de gestion des exceptions de validation
	 * @return Document
	 * @throws Exception
	 */
	public static Document getValidXmlFileDocument(final File file, final File fileXsd, final DefaultHandler handler) throws Exception {
		log.debug("<<< XMLValidator.getValidXmlFileDocument >>>");
		Document doc;

		try {
	         // Only SAXParseException is caught, so that line and column can be logged. Other
	         // failures propagate without being logged here.
	         final DocumentBuilder db = XMLValidator.getBuilder(fileXsd, handler);
	         doc = db.parse(file);
			log.debug("<<< XMLValidator.getValidXmlFileDocument ['" + file.getPath() + "'] OK ");
		} catch (SAXParseException e) {
			log.error("<<< XMLValidator.getValidXmlFileDocument - Exception : ligne: " + e.getLineNumber() + " colonne: "
					+ e.getColumnNumber() + "  '" + e.getMessage() + "'");
			throw e;

		}
		return doc;
	}

	/**
	 * Valide un flux XML par rapport a un XMLSchema(XSD) passe en parametre
	 *
	 * @param inputStream : Flux XML
	 * @param fileXsd : Schema XML
	 * @param handler : handler de gestion des exceptions de validation
	 * @return Document
	 * @throws Exception
	 */
	public static Document getValidXmlFileDocument(final InputStream inputStream, final File fileXsd, final DefaultHandler handler) throws Exception {
		log.debug("<<< XMLValidator.getValidXmlFileDocument >>>");
		Document doc;

		try {
	         final DocumentBuilder db = XMLValidator.getBuilder(fileXsd, handler);
	         doc = db.parse(inputStream);
			log.debug("<<< XMLValidator.getValidXmlFileDocument [stream] OK ");
		} catch (SAXParseException e) {
			log.error("<<< XMLValidator.getValidXmlFileDocument - Exception : ligne: " + e.getLineNumber() + " colonne: "
					+ e.getColumnNumber() + "  '" + e.getMessage() + "'");
			throw e;
		}
		return doc;
	}
}
