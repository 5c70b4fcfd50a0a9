package org.project.trunks.xml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler used for validation : errors and fatal errors are thrown, so the parse stops at the
 * first invalid content. Warnings are only logged.
 */
public class CHandler extends DefaultHandler {

	private static final Log log = LogFactory.getLog(CHandler.class);

	public CHandler() {
		super();
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		log.warn("CHandler.warning (" + exception.getLineNumber() + ", " + exception.getColumnNumber() + ") : '" + exception.getMessage() + "'");
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
