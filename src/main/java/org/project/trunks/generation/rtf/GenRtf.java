package org.project.trunks.generation.rtf;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfor.jfor.converter.Converter;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.generation.GenFromFO;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.StringUtilities;
import org.xml.sax.InputSource;

/**
 * <p>
 * Generate RTF from FO template or XML with XSL template.
 * </p>
 *
 */
public class GenRtf extends GenFromFO {

	/** The Apache log */
	private static final Log log = LogFactory.getLog(GenRtf.class);

	/**
	 * Write rtf. It calls {@link GenRtf#writeRTF(String, String, String, String)}
	 * with a null image path, so the default (based on the xsl path) is used.
	 *
	 * @param xmlName The xml input file name.
	 * @param xslName The xsl input file name.
	 * @param rtfName The rtf output file name.
	 *
	 * @throws Exception In case of error.
	 */
	public static void writeRTF(String xmlName, String xslName, String rtfName)
			throws Exception {
		// With a null image path, getRTFContent derives the path from the XSL file.
		writeRTF(xmlName, xslName, rtfName, null);
	}


	/**
	 * Write rtf.
	 *
	 * @param xmlName   The xml input file name.
	 * @param xslName   The xsl input file name.
	 * @param rtfName   The rtf output file name.
	 * @param imagePath The path to images used in xsl stylesheet to be converted into Rtf.
	 *
	 * @throws Exception In case of error.
	 */
	public static void writeRTF(String xmlName,
								String xslName,
								String rtfName,
								String imagePath)
			throws Exception {

		log.debug("<< GenRtf.writeRTF to '" + rtfName + "' >>");
		log.debug("GenRtf.writeRTF - xmlName : '" + xmlName + "'");
		log.debug("GenRtf.writeRTF - xslName : '" + xslName + "'");

		writeRTF(new FileInputStream(xmlName), xslName, rtfName, imagePath);

	}


	/**
	 * Write rtf to a given output stream : It uses
	 * {@link GenRtf#writeRTF(String, String, OutputStream, String)} with the default image path
	 * based on the xsl path.
	 *
	 * @param xmlName The xml input file name or xml document.
	 * @param xslName The xsl input file name or xsl document.
	 * @param outRTF  The output stream to write rtf content to.
	 *
	 * @throws Exception In case of error.
	 */
	public static void writeRTF(String xmlName, String xslName, OutputStream outRTF)
			throws Exception {
		writeRTF(xmlName, xslName, outRTF, getImagePathForFilePath(xslName));
	}


	/**
	 * Write rtf to a given output stream.
	 *
	 * @param xmlName        The xml input file name or xml document.
	 * @param xslName        The xsl input file name or xsl document.
	 * @param rtfOutputStream The output stream to write rtf content to.
	 * @param imagePath      The path to images used in xsl stylesheet to be converted into Rtf.
	 *
	 * @throws Exception In case of error.
	 */
	public static void writeRTF(String xmlName,
								String xslName,
								OutputStream rtfOutputStream,
								String imagePath)
			throws Exception {

		log.debug("<< GenRtf.writeRTF to outputStream>>");
		log.debug("GenRtf.writeRTF - xmlName : '" + xmlName + "'");
		log.debug("GenRtf.writeRTF - xslName : '" + xslName + "'");

		// Set the path for the temp output ...
		String outputPathApp = buildDirectoryPath(xslName, (xmlName.contains(File.separator + "output" + File.separator)? "" : "output" + File.separator));

		String rtfName = File.createTempFile("temp_" + new DateUtil().getUniqueTime(), ".rtf", new File(outputPathApp)).getPath();

		// Process XML and write to RTF...
		String contentRtf = getRTFContent(new FileInputStream(xmlName), xslName, rtfName, imagePath);

		// The RTF is encoded with the platform default charset. The caller's stream is closed
		// here.
		rtfOutputStream.write(contentRtf.getBytes());
		rtfOutputStream.flush();
		rtfOutputStream.close();

		// delete temp rtf file...
		try {
			File tempRtf = new File(rtfName);
			// delete returns false instead of throwing, so a leftover temp file only shows in the
			// log.
			boolean bool = tempRtf.delete();
			log.debug("GenRtf.writeRTF - delete temp rtf : '" + rtfName + "' : " + bool);
		}
		catch (Throwable t) {
			log.error("GenRtf.writeRTF - Exception when deleting temp rtf : '" + rtfName + "' : '" + t.getMessage() + "'");
		}
	}


	/**
	 * Write rtf input stream to rtf file : It uses {@link GenRtf#writeRTF(InputStream, String, String, String)}
	 * with image path as null.
	 *
	 * @param xmlInputStream The xml input stream.
	 * @param xslName The xsl input file name.
	 * @param rtfName The rtf output file name.
	 *
	 * @throws Exception In case of error.
	 */
	public static void writeRTF(InputStream xmlInputStream,
								String xslName,
								String rtfName)
			throws Exception {
		writeRTF(xmlInputStream, xslName, rtfName, null);
	}


	/**
	 * Write rtf input stream to rtf file.
	 *
	 * @param xmlInputStream The xml input stream.
	 * @param xslName        The xsl input file name or xsl document.
	 * @param rtfName        The rtf output file name.
	 * @param imagePath      The path to images used in xsl stylesheet to be converted into Rtf.
	 *
	 * @throws Exception In case of error.
	 */
	public static void writeRTF(InputStream xmlInputStream,
								String xslName,
								String rtfName,
								String imagePath)
			throws Exception {

		log.debug("<< GenRtf.writeRTF >>");

		// Transform XML to RTF and get RTF content back
		String rtfContent = getRTFContent(xmlInputStream, xslName, rtfName, imagePath);

		// Finally write the content to a file
		FileWriter fwOutputRTF = new FileWriter(rtfName);
		try {
		// FileWriter uses the platform default encoding.
		fwOutputRTF.write(rtfContent);
		fwOutputRTF.flush();
		} finally {
		fwOutputRTF.close();
		}
	}


	/**
	 * Get rtf content.
	 *
	 * @param xmlInputStream The xml input stream.
	 * @param xslName        The xsl input file name or xsl document.
	 * @param rtfName        The rtf output file name.
	 * @param imagePath      The path to images used in xsl stylesheet to be converted into Rtf.
	 *
	 * @throws Exception In case of error.
	 */
	public static String getRTFContent(InputStream xmlInputStream,
									   String xslName,
									   String rtfName,
									   String imagePath)
			throws Exception {

		// encoding used for JFor, configured in the application properties
		String encoding = StringUtilities.getEString( ApplicationProperties.getProperty("APPLICATION_ENCODING.JFOR"),
													  StringUtilities.DEFAULT_ENCODING );

		log.debug("<< GenRtf2.getFOInput - ENCODING = '" + encoding + "'");
		// The encoding comes from APPLICATION_ENCODING.JFOR, with StringUtilities.DEFAULT_ENCODING
		// as the default.
		String strFO = getFOString(xmlInputStream, xslName, encoding);
		log.debug("GenRtf.writeRTF - getFOString : OK");

		// remove ", sans-serif"
		strFO = strFO.replaceAll(", sans-serif", "");

		// add a non-breaking space before fo:leader
		strFO = strFO.replaceAll("><fo:leader", ">&#160;<fo:leader");

		// xslName must contain File.separator, otherwise substring(0, -1) throws. Backslashes are
		// doubled for the same replaceAll reason as the image path.
		String path = xslName.substring(0, xslName.lastIndexOf(File.separator)).replaceAll("\\\\", "\\\\\\\\");
		log.debug("GenRtf.writeRTF - path : '" + path + "'");

		// Replaces #XSLDOCUMENT_PATH# with path of the XSL document path
		strFO = strFO.replaceAll("#XSLDOCUMENT_PATH#", path);

		// specific handling for '#IMAGE_PATH#' usage:
		// if path is not empty replace '\' with '\\',
		// for example : "file:\\D:\\Project\\Trunks" into "file:\\\\D:\\\\Project\\\\Trunks"
		if ( imagePath == null ) {
			// A null image path falls back to one derived from the XSL file path. Only null
			// triggers this; an empty string is kept.
			imagePath = getImagePathForFilePath(xslName);
		}

		// Doubled because replaceAll treats a backslash in the replacement as an escape. For
		// example, C:\img is inserted as C:\img.
		imagePath = imagePath.replaceAll("\\\\", "\\\\\\\\");
		log.debug("GenRtf.writeRTF - imagePath : '" + imagePath + "'");

		// Replaces #IMAGE_PATH# with the image path
		strFO = strFO.replaceAll("#IMAGE_PATH#", imagePath);

		// The FO is turned back into bytes with the same encoding it was produced with.
		ByteArrayInputStream foStream = new ByteArrayInputStream(strFO.getBytes(encoding));
		InputSource foInputSource = new InputSource(foStream);

		BufferedWriter writer = new BufferedWriter(new FileWriter(rtfName));

		synchronized (GenRtf.class) {
		String previousUserDir = System.getProperty("user.dir");
		try {
		// An empty image path leaves user.dir unchanged.
		if (!StringUtilities.getNString(imagePath).equals("")) {
			// Sets the user directory
			setUserDir(imagePath);
		}

		// Transform XML to RTF
		log.debug("GenRtf.writeRTF - Converting XSL:FO file '" + xslName + "' to RTF output '" + rtfName + "'...");
		// The constructor performs the conversion into the temp file rtfName, which is read back
		// below. The Converter object itself is not kept.
		new Converter(foInputSource, writer, Converter.createConverterOption());
		log.debug("GenRtf.writeRTF - Done writing RTF output '" + rtfName + "'.");
		} finally {
			setUserDir(previousUserDir);
		}
		}

		// read back the generated rtf file
		String finStr = FileUtilities.getStringContentFile(new File(rtfName));

		// replace @TRK_EXP( into superscript
		String strContent = finStr.replaceAll("@TRK_EXP\\(([^)]*)\\)", "{\\\\fs20\\\\super $1}");

		// replace &nbsp; by space
		strContent = strContent.replaceAll("&nbsp;", " ");

		// replace &euro; by "E"
		strContent = strContent.replaceAll("&euro;", "E");

		// return final String
		return strContent;
	}


	/**
	 * Sets the user directory.
	 * 
	 * @param dirPath The user directory to set in the path setter. 
	 */
	private static void setUserDir(String dirPath) {
		// Callers already skip empty paths, and null returns without changes.
		if (null == dirPath) {
			log.debug("relative image path is not supported");
			return;
		}

		Properties props = System.getProperties();
		// user.dir is a JVM-wide property, so this affects every thread of the application.
		props.put("user.dir", dirPath);
		System.setProperties(props);
	}
}
