package org.project.trunks.generation.pdf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.logger.LogKitLogger;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.Driver;
import org.apache.fop.image.FopImageFactory;
import org.apache.fop.messaging.MessageHandler;
import org.apache.log.Hierarchy;
import org.apache.xpath.XPathAPI;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.generation.GenFromFO;
import org.project.trunks.generation.GenXsl;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XMLUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * <p>
 * Generate PDF from XML with XSL template.
 * </p>
 * 
 */
public class GenPdf extends GenFromFO {

	/** Version identifier. */
	public static final String XML2PDF_VERSION = "v1.0.2";
	
	/** The Apache log */
	private static final Log log = LogFactory.getLog(GenPdf.class);

	/**
	 * @return XMLReader of the default parse used in the project
	 */
	protected static XMLReader getParser() throws Exception {

		// When the system property is not set, Xerces is used.
		String parser = System
				.getProperty("org.xml.sax.parser");

		if (parser == null) {
			parser = "org.apache.xerces.parsers.SAXParser";
		}

		XMLReader xmlReader = (XMLReader) Class.forName(parser).newInstance();

		try {
			// Parsers without SAX 2 support fail here, and the exception is rethrown.
			xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
		} catch (SAXException exc) {
			log.debug("Error in setting up parser feature namespace-prefixes");
			log.debug("You need a parser which supports SAX version 2");
			throw exc;
		}

		return xmlReader;
	}

	/**
	 * Write pdf.
	 * 
	 * @param xmlName
	 *            The xml input file name.
	 * @param xslName
	 *            The xsl input file name or xsl document
	 * @param pdfName
	 *            The pdf output file name.
	 * @exception Exception
	 *                In case of error.
	 */
	public static void writePDF(String xmlName, 
								String xslName, 
								String pdfName) throws Exception {
		
		// set default images directory
		writePDF( xmlName, xslName, pdfName, getImagePathForFilePath(xslName) );
	}
	
	/**
	 * Write PDF
	 * @param xmlName The xml input file path.
	 * @param xslName The xsl input file path or xsl document.
	 * @param pdfName The pdf output file path.
	 * @param imagePath The path to images used in xsl stylesheet to be converted into Pdf.
	 * @throws Exception In case of error.
	 */
	public static void writePDF(String xmlName, 
			    				String xslName, 
			    				String pdfName,
			    				String imagePath) throws Exception {
		
		log.debug("<<< writePDF - Begin >>> : "+pdfName);
		log.debug("<<< writePDF - xmlName = '" + xmlName + "'");
		log.debug("<<< writePDF - xslName = '" + xslName + "'");

		try {
			convertXML2PDF (new File(xmlName), new File(xslName), new File(pdfName), imagePath);

		} catch (Exception e) {
			log.error("<<< writePDF - EXCEPTION : '" + e.getMessage()+"'");
			throw e;
		}
		log.debug("<<< writePDF - End >>>");
	}

	/**
	 * Write pdf.
	 * 
	 * @param xmlName
	 *            The xml input file name.
	 * @param xslName
	 *            The xsl input file name.
	 * @param out
	 *            The output stream.
	 * @exception Exception
	 *                In case of error.
	 */
	public static void writePDF(String xmlName, 
								String xslName, 
								OutputStream out) throws Exception {

		String customImagesPath = StringUtilities.getNString( ApplicationProperties
				.getProperty("project.xsl.images.directory") );

		String imagePath = null;
		// If the configured directory is not valid, the directory of the XSL file is used instead.
		if( GenXsl.isValidCustomXslImagesDirectory(customImagesPath) ) {
			imagePath = customImagesPath;
			
			// The trailing separator lets the stylesheet append image file names directly.
			if( !imagePath.endsWith(File.separator) ) {
				imagePath += File.separator;
			}
			
			log.debug("<<< writePDF - use custom images directory : " + imagePath);
		}
		else {
			// set default images directory
			imagePath = GenPdf.getImagePathForFilePath(xslName);
		}
		
		writePDF(xmlName, xslName, out, imagePath);
	}
	
	/**
	 * Write pdf.
	 * 
	 * @param xmlName The xml input file name.
	 * @param xslName The xsl input file name.
	 * @param out     The output stream.
	 * @param imagePath The path to images used in xsl stylesheet to be converted into Pdf.
	 * @exception Exception
	 *                In case of error.
	 */
	public static void writePDF ( String xmlName, 
			                      String xslName, 
			                      OutputStream out,
			                      String imagePath ) throws Exception {
		
		log.debug("<<< writePDF to output stream- Begin >>> ");
		log.debug("<<< writePDF to output stream - xmlName = '" + xmlName + "'");
		log.debug("<<< writePDF to output stream - xslName = '" + xslName + "'");

		convertXML2PDF (new File(xmlName), new File(xslName), out, imagePath);		
		
		log.debug("<<< writePDF to output stream - End >>>");
	}

	/**
	 * Convert XML into Pdf, using XSL input.
	 * 
	 * @param xmlfile The XML file.
	 * @param xsltfile The XSLT file.
	 * @param pdffile The output PDF file.
	 * 
	 * @throws Exception In case of error.
	 */
	public static void convertXML2PDF(File xmlfile, File xsltfile, File pdffile)
		throws Exception {
		
		// A null image path removes the #IMAGE_PATH# markers in processXSLContent.
		convertXML2PDF(xmlfile, xsltfile, pdffile, null);
	}
	
	/**
	 * Convert XML into Pdf, using XSL input.
	 * 
	 * @param xmlfile The XML file.
	 * @param xsltfile The XSLT file.
	 * @param pdffile The output PDF file.
	 * @param imagePath The path to images used in xsl stylesheet to be converted into Pdf.
	 * @throws Exception In case of error.
	 */
	public static void convertXML2PDF(File xmlfile, 
									  File xsltfile, 
									  File pdffile, 
			                          String imagePath) throws Exception {
		
		// The stream is closed again by the try block. A second close of a FileOutputStream has no
		// effect.
		try ( OutputStream out =  new FileOutputStream(pdffile)) {
			convertXML2PDF(xmlfile, xsltfile, out, imagePath);
		}
	}

	/**
	 * Convert XML into Pdf, using XSL input.
	 * 
	 * @param xmlfile The XML file.
	 * @param xsltfile The XSLT file.
	 * @param out The output stream.
	 * @param imagePath The path to images used in xsl stylesheet to be converted into Pdf.
	 * @throws Exception In case of error.
	 */
	public static void convertXML2PDF(File xmlfile, 
									  File xsltfile, 
									  OutputStream out, 
			                          String imagePath) throws Exception {
		
		log.debug("<<<< convertXML2PDF (v1.0.2-Fop 0.20.5) - Begin >>>>");

		// Clears FOP's static image cache so images loaded by an earlier run are not reused.
		FopImageFactory.resetCache();
		Driver driver = new Driver();
		
		// make sure that FOP doesn't print messages to the console
		LogKitLogger logKitLogger = new LogKitLogger(Hierarchy.getDefaultHierarchy().getLoggerFor("Driver"));
		// MessageHandler is static, so this logger applies to every FOP run in the JVM.
		MessageHandler.setScreenLogger(logKitLogger);
		driver.setLogger(logKitLogger);
		
		driver.setRenderer(Driver.RENDER_PDF);
		
		try {
			// add the output stream
			driver.setOutputStream(out);

			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer;
			
			// process XSL document
			String processedXslDocument = processXSLContent(xmlfile, xsltfile, imagePath);
			
			// With a Cp1252 default, the stylesheet is passed as bytes in the platform encoding
			// and decoded by the parser. Otherwise it is passed as characters.
			if (System.getProperty("file.encoding").equalsIgnoreCase("Cp1252")) {
				log.debug("GenPdf.convertXML2PDF - use ByteArrayInputStream...");
				ByteArrayInputStream bais = new ByteArrayInputStream(processedXslDocument.getBytes());
				transformer = factory.newTransformer(new StreamSource(bais));
			}
			else {
				log.debug("GenPdf.convertXML2PDF - use StringReader...");
				StringReader sr = new StringReader(processedXslDocument);
				transformer = factory.newTransformer(new StreamSource(sr));
			}
			
			// setup input
			Source src = new StreamSource(xmlfile);

			// setup output
			Result res = new SAXResult(driver.getContentHandler());

			// start transformation and rendering process
			transformer.transform(src, res);
			
			// clear images cache after creating Pdf
		    try {
		    	// A failure here is only logged, so an already rendered PDF is not reported as an
		    	// error.
		    	FopImageFactory.resetCache();
		    	
		    	driver.reset();
		    	
		    } catch (Throwable t) {
		      	log.warn("<<<< convertXML2PDF (" + XML2PDF_VERSION + ") - ERROR WHEN RESET CACHE ", t);
		    }
		   
		} catch (Exception e) {
			log.error("<<<< convertXML2PDF (" + XML2PDF_VERSION + ") - EXCEPTION : '" + e.getMessage()+"'", e);
			throw e;
		} finally {
			log.debug("<<<< convertXML2PDF (" + XML2PDF_VERSION + ") - End >>>>");
			
			// The stream is always flushed and closed, including one passed in by a caller. It
			// must not be written to afterwards.
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	/**
	 * Loads the XSL document and replaces the Trunks markers (@TRK_EXP, #IMAGE_PATH#, #XSL_PATH#,
	 * @TRK_HTML) with the corresponding XSL-FO content.
	 * 
	 * @param xmlfile The XML file.
	 * @param xsltfile The XSLT file.
	 * @param imagePath The path to images used in xsl stylesheet.
	 * @return The processed XSL document.
	 * @throws Exception
	 */
	public static String processXSLContent(File xmlfile, 
											File xsltfile, 
			                                String imagePath) throws Exception {
		
		StringBuilder sbXSL = new StringBuilder( XMLUtilities.xmlToString(XMLUtilities.getXmlFileDocument(xsltfile)) );
		
		// replace @TRK_EXP( into inline tag with superscript
		String strContent = sbXSL.toString().replaceAll("@TRK_EXP\\(([^)]*)\\)", "<fo:inline vertical-align=\"super\" font-size=\"6pt\">$1</fo:inline>");
		
		// replace &nbsp; by space
		strContent = strContent.replaceAll("&nbsp;", " ");
		
		// replace &euro; by "E"
		strContent = strContent.replaceAll("&euro;", "E");
		
		// field named "_EURO_" : add "//" before "nsdc:field" xpath
		strContent = strContent.replaceAll("nsdc:field\\[@name=&quot;_EURO_&quot;]", "//nsdc:field[@name=&quot;_EURO_&quot;]");

		// specific handling for '#IMAGE_PATH#' usage :
		// if path is not empty replace '\' with '\\',
		// for example : "file:\\D:\\Project\\Trunks" into "file:\\\\D:\\\\Project\\\\Trunks"
		if( !StringUtilities.getNString(imagePath).equals("") ) {
			// replaceAll treats a backslash in the replacement as an escape, so doubling keeps the
			// path unchanged in the stylesheet. For example, C:\img becomes C:\\img here and
			// C:\img again in the output. Without it the backslashes would be dropped.
			String tmpImagePath = imagePath.replaceAll("\\\\", "\\\\\\\\");
			strContent = strContent.replaceAll("#IMAGE_PATH#", tmpImagePath);
		} else {
			// With no image path, #IMAGE_PATH# markers are removed, so image references are left
			// without a directory.
			strContent = strContent.replaceAll("#IMAGE_PATH#", "");
		}

		// specific handling for '#XSL_PATH#' usage :
		// if path is not empty replace '\' with '\\',
		// for example : "file:\\D:\\Project\\Trunks" into "file:\\\\D:\\\\Project\\\\Trunks"
		String xslPath = xsltfile.getCanonicalFile().getParent();
		log.debug("<<<< convertXML2PDF (" + XML2PDF_VERSION + ") - xslPath : '" + xslPath +"'");
		
		// When the canonical file has no parent, #XSL_PATH# markers stay in the stylesheet.
		if( !StringUtilities.getNString(xslPath).equals("") ) {
			xslPath = xslPath.replaceAll("\\\\", "\\\\\\\\");
			strContent = strContent.replaceAll("#XSL_PATH#", xslPath);
		}

		// The XHTML to XSL-FO stylesheet is expected in the same directory as the XSL file.
		String xhtmlXslPath = xslPath + File.separator + "xhtml-to-xslfo.xsl";
		
		StringBuilder sbAllHTML = new StringBuilder();

		Pattern patternHTML = Pattern.compile("@TRK_HTML\\(([^)]*)\\)");
		Matcher matcherHTML = patternHTML.matcher(strContent);

		boolean changeXSL = false;
		Set<String> seenAnchors = new HashSet<String>();

		while (matcherHTML.find()) {
			// The anchor is the text between the parentheses. It cannot contain ')'.
			String anchor = patternHTML.matcher(matcherHTML.group(0)).replaceFirst("$1");
			if (!seenAnchors.add(anchor)) {
				continue;
			}

			sbAllHTML.append("\n\n");
			sbAllHTML.append("<!-- @TRK_HTML(" + anchor + ")-->\n");
			sbAllHTML.append("<xsl:template name='" + anchor + "'>\n");
			sbAllHTML.append("<xsl:param name='NR_ROW'/>\n  <xsl:choose>\n");
			
			// get the specified XML file
			Document dom = XMLUtilities.getXmlFileDocument(xmlfile);
			
			// The tag name is matched literally, so the XML must use exactly the nsdc prefix.
			NodeList nlNSDC = dom.getElementsByTagName("nsdc:field");

			for ( int i = 0; i < nlNSDC.getLength(); i++) {
				Element child = (Element) nlNSDC.item(i);

				if ( StringUtilities.getNString(XMLUtilities.getAttributeValue(child, "name")).equals(anchor) ) {
					
					String html = XMLUtilities.getNodeValue(child);
					
					// The row number comes from the sibling field named __NR_ROW of the matching
					// field.
					Node rowNode = XPathAPI.selectSingleNode(child.getParentNode(), "field[@name='__NR_ROW']");
					String row = XMLUtilities.getNodeValue(rowNode);
					
					String htmlXsl = GenXsl.transformHtmlToXsl(html, xhtmlXslPath);
					sbAllHTML.append("    <xsl:when test=\"$NR_ROW='" + row + "'\">").append(htmlXsl).append("</xsl:when>\n");
				}
			}

			// Rows with no HTML field for this anchor render as "-".
			sbAllHTML.append("    <xsl:otherwise>-</xsl:otherwise>\n  </xsl:choose>\n</xsl:template>\n");
			changeXSL = true;
		}

		// Markers are rewritten only when at least one was found. Each one becomes a call to the
		// template named after its anchor. The call passes the current record's __NR_ROW field,
		// which the xsl:when tests compare against.
		if (changeXSL) {
			// in case HTML fields, change the XSL to handle them
			strContent = strContent
				.replaceAll( "@TRK_HTML\\(([^)]*)\\)",
							"<xsl:call-template name='$1'><xsl:with-param name='NR_ROW'><xsl:value-of select=\"nsdc:field[@name=&quot;__NR_ROW&quot;]\"/></xsl:with-param></xsl:call-template>" )
				.replaceFirst( "</xsl:stylesheet>",
							   sbAllHTML.toString().replaceAll("\\$", "\\\\\\$") + "</xsl:stylesheet>");

		}

		return strContent;
	}
}
