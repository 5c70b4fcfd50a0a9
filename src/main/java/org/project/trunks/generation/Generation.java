/*
 * Turns a report into a PDF, RTF or HTML document in two stages: the Report fills a fresh GenXml,
 * which is written to the file named by getXmlName, and that file is then rendered with the
 * report's XSL file into a path or stream. Each overload without a delete flag reads the
 * DELETE_OUTPUT_FILES property, with false as the fallback given to stringToBoolean, and passes
 * the result on. In the flagged overloads a finally block hands both file names to
 * deleteOutputFiles, so cleanup runs even when generation throws. The transform methods apply a
 * stylesheet directly through the standard JAXP API.
 */
package org.project.trunks.generation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.generation.pdf.GenPdf;
import org.project.trunks.generation.rtf.GenRtf;
import org.project.trunks.utilities.HtmlUtilities;
import org.project.trunks.utilities.StringUtilities;

public class Generation {

	private static final Log log = LogFactory.getLog(Generation.class);

	/**
	 * Instance overload that streams the PDF; the delete flag comes from DELETE_OUTPUT_FILES
	 * before delegating to the flagged overload.
	 */
	public void createPDF(final Report report, final OutputStream out) throws Exception {
		createPDF(report, out,
				StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false));
	}

	public void createPDF(final Report report, final OutputStream out, final boolean deleteFiles) throws Exception {
		try {

			// The XML must be written to disk first, because the renderer receives only the file
			// name returned by getXmlName, not the GenXml object.
			final GenXml xml = new GenXml();
			report.createXml(xml);
			xml.writeXml(report.getXmlName());

			GenPdf.writePDF(report.getXmlName(), report.getXslName(), out);
		} finally {
			// Runs on success and failure alike; with deleteFiles true the report's XSL file is
			// removed along with the generated XML, so a later run using the same XSL name needs
			// that file present again.
			if (deleteFiles) {
				deleteOutputFiles(report.getXmlName(), report.getXslName());
			}
		}
	}

	/**
	 * Write the report to output on file: get the values from report and stored in the XML put in a position of the programm. Then tranform this xml with the specific XSL to
	 * produce the PDF
	 * 
	 * @param report
	 * @param outputPath
	 * @throws Exception
	 */
	public static void createPDF(final Report report, final String outputPath) throws Exception {
		createPDF(report, outputPath,
				StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false));
	}

	/**
	 * Same sequence as the stream overload, but the renderer writes to the file path given by
	 * outputPath.
	 */
	public static void createPDF(final Report report, final String outputPath, final boolean deleteFiles) throws Exception {
		try {
			final GenXml xml = new GenXml();
			report.createXml(xml);
			xml.writeXml(report.getXmlName());

			log.debug("<< Generation.createPDF - writePDF from file");
			GenPdf.writePDF(report.getXmlName(), report.getXslName(), outputPath);
		} finally {
			if (deleteFiles) {
				deleteOutputFiles(report.getXmlName(), report.getXslName());
			}
		}
	}

	/**
	 * Renders an XML file that already exists, without building one from a report; the delete flag
	 * is read from DELETE_OUTPUT_FILES.
	 */
	public static void createPDF(final String xmlName, final String xsltName, final OutputStream outRpt) throws Exception {
		createPDF(xmlName, xsltName, outRpt,
				StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false));
	}

	public static void createPDF(final String xmlName, final String xsltName, final OutputStream outRpt, final boolean deleteFiles) throws Exception {
		try {
			// A null stylesheet is rejected before rendering, yet the finally block still runs, so
			// a true delete flag can still remove the XML file on this failure.
			if (xsltName == null) {
				log.error("<< Generation.createPDF - xslName = null");
				throw new Exception("<< Generation.createPDF - xslName = null");
			}

			log.debug("<< Generation.createPDF - writePDF into OutputStream");
			GenPdf.writePDF(xmlName, xsltName, outRpt);
			log.debug("<< Generation.createPDF - writePDF into OutputStream : OK");
		} finally {
			if (deleteFiles) {
				deleteOutputFiles(xmlName, xsltName);
			}
		}
	}

	/**
	 * Unlike the other short overloads, this one does not consult DELETE_OUTPUT_FILES and always
	 * keeps both files.
	 */
	public static void createPDF(final String xmlName, final String xsltName, final String outPath) throws Exception {
		createPDF(xmlName, xsltName, outPath, false);
	}

	public static void createPDF(final String xmlName, final String xsltName, final String outPath, final boolean deleteFiles) throws Exception {
		try {
			if (xsltName == null) {
				log.error("<< Generation.createPDF - xslName = null");
				throw new Exception("<< Generation.createPDF - xslName = null");
			}

			GenPdf.writePDF(xmlName, xsltName, outPath);
		} finally {
			if (deleteFiles) {
				deleteOutputFiles(xmlName, xsltName);
			}
		}
	}

	/**
	 * HTML has no delete-flag overload; the DELETE_OUTPUT_FILES property is read inside the
	 * finally block instead of being passed in.
	 */
	public static void createHTML(final Report report, final String outputPath) throws Exception {
		try {
			final GenXml xml = new GenXml();
			report.createXml(xml);
			xml.writeXml(report.getXmlName());

			HtmlUtilities.generateHtml(report.getXmlName(), report.getXslName(), outputPath);

		} finally {
			if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false)) {
				deleteOutputFiles(report.getXmlName(), report.getXslName());
			}
		}
	}

	/**
	 * Write the report to output on file: get the values from report and stored in the XML put in a position of the programm. Then tranform this xml with the specific XSL to produce
	 * the RTF
	 * 
	 * @param report
	 * @param outputPath
	 * @throws Exception
	 */
	public static void createRTF(final Report report, final String outputPath) throws Exception {
		createRTF(report, outputPath,
				StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false));
	}

	/**
	 * RTF counterpart of the file-path PDF overload: same XML build, render and optional cleanup
	 * order.
	 */
	public static void createRTF(final Report report, final String outputPath, final boolean deleteFiles) throws Exception {
		try {
			final GenXml xml = new GenXml();
			report.createXml(xml);
			xml.writeXml(report.getXmlName());

			log.debug("<< Generation.createRTF - writeRTF from file");
			GenRtf.writeRTF(report.getXmlName(), report.getXslName(), outputPath);
		} finally {
			if (deleteFiles) {
				deleteOutputFiles(report.getXmlName(), report.getXslName());
			}
		}
	}

	public static void createRTF(final Report report, final OutputStream outputStream) throws Exception {
		createRTF(report, outputStream,
				StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false));
	}

	/**
	 * RTF counterpart of the stream PDF overload.
	 */
	public static void createRTF(final Report report, final OutputStream outputStream, final boolean deleteFiles) throws Exception {
		try {
			final GenXml xml = new GenXml();
			report.createXml(xml);
			xml.writeXml(report.getXmlName());

			log.debug("<< Generation.createRTF - writeRTF from file to output stream");
			GenRtf.writeRTF(report.getXmlName(), report.getXslName(), outputStream);
		} finally {
			if (deleteFiles) {
				deleteOutputFiles(report.getXmlName(), report.getXslName());
			}
		}
	}

	/**
	 * Each name is handled on its own: a null name is skipped, a file that does not exist is
	 * ignored, and any Throwable from one deletion is logged so the other is still attempted. The
	 * result of File.delete is only logged, so a delete that fails quietly returns false and the
	 * caller is not told.
	 */
	public static void deleteOutputFiles(final String xmlName, final String xsltName) {
		log.debug("Generation.deleteOutputFiles...");
		if (xmlName != null) {
			try {
				final File xmlFile = new File(xmlName);
				if (xmlFile.exists()) {
					boolean deletedFlag = xmlFile.delete();
					log.debug("Generation.deleteOutputFiles - xml file[" + xmlName + "] deleted ? " + deletedFlag);
				}
			} catch (Throwable e) {
				log.error("Generation.deleteOutputFiles (XML " + xmlName + " ) - EXCEPTION : '" + e.getMessage() + "'");
			}
		}
		if (xsltName != null) {
			try {
				final File xsltFile = new File(xsltName);
				if (xsltFile.exists()) {
					boolean deletedFlag = xsltFile.delete();
					log.debug("Generation.deleteOutputFiles - xsl file[" + xsltName + "] deleted ? " + deletedFlag);
				}
			} catch (Throwable e) {
				log.error("Generation.deleteOutputFiles (XSL " + xsltName + " ) - EXCEPTION : '" + e.getMessage() + "'");
			}
		}
	}

	/**
	 * Transformation with xml and xsl file as source and generate the output in the used out.
	 * 
	 * @param xmlPath
	 * @param xsltPath
	 * @param outputPath
	 * @throws Exception
	 */
	public static void transform(final String xmlPath, final String xsltPath, final String outputPath) throws Exception {
		// Try-with-resources closes the file stream once the transformation ends, whether it
		// succeeds or throws; opening it creates or truncates the file at outputPath before any
		// output is written.
		try (FileOutputStream out = new FileOutputStream(outputPath)) {
			transform(new StreamSource(xmlPath), new StreamSource(xsltPath), out);
		}
	}

	/**
	 * Transformation with XML and Xsl source and generate the output in the out specified.
	 * 
	 * @param xml
	 *            The XML StreamSource.
	 * @param xslt
	 *            The XSLT StreamSource.
	 * @param outRpt
	 *            The output stream receiving the result.
	 * @throws Exception
	 */
	public static void transform(final StreamSource xml, final StreamSource xslt, final OutputStream outRpt) throws Exception {
		log.debug("<< Generation.transform - Begin >>>");

		StreamResult output = null;
		try {
			// A new factory and transformer are built on each call, so the stylesheet is compiled
			// again for every transformation.
			javax.xml.transform.TransformerFactory factory = javax.xml.transform.TransformerFactory.newInstance();

			javax.xml.transform.Transformer transformer = factory.newTransformer(xslt);
			output = new StreamResult(outRpt);

			transformer.transform(xml, output);
		} catch (Exception ex) {
			throw new Exception(" Exception - GenUtilities.transform : " + ex.getMessage());
		}
		log.debug("<< Generation.transform - End >>>");
	}

}
