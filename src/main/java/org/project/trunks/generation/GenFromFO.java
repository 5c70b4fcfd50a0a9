package org.project.trunks.generation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

/**
 * Static helpers that run an XSL stylesheet on XML input to produce XSL-FO text.
 */
public abstract class GenFromFO 
{
	private static final Log log = LogFactory.getLog(GenFromFO.class);

	/**
	 * Look for presence of carriage return in the FO content and correct it for taking into account
	 * @param str FO content
	 * @return input "FO" String with correction carriage return
	 */
	protected static String gestNewLine(String str)
	{
		String fInput = "";
		// Only the platform separator is handled; other line endings in the content are left
		// untouched.
		String line_separator = System.getProperty("line.separator");
		// str must contain "<fo:root", or substring throws. The prolog before it is kept
		// unchanged.
		String templateContent = str.substring(str.indexOf("<fo:root"));
		
		// Works backwards from the last separator. A separator right after ">" is removed. One
		// inside inline text becomes a new block: "<fo:block a><fo:inline b>x\ny" becomes
		// "...x</fo:inline></fo:block><fo:block a><fo:inline b>y".
		while (templateContent.lastIndexOf(line_separator) >= 0)
		{
			String preStr = templateContent.substring(0, templateContent.lastIndexOf(line_separator));
			if (preStr.endsWith(">"))
			{
				templateContent = templateContent.substring(0, templateContent.lastIndexOf(line_separator));
			}
			else
			{
				int currentposition = preStr.lastIndexOf("<fo:inline");
				if (currentposition > 0)
				{
					String finline = preStr.substring(currentposition);   
					String lineinline = finline.substring(0, finline.indexOf(">")+1);   
					// Reopens copies of the nearest preceding block and inline start tags,
					// attributes included.
					String bkinline = preStr.substring(preStr.lastIndexOf("<fo:block"));   
					String linebkinline = bkinline.substring(0, bkinline.indexOf(">")+1);
					preStr = templateContent.substring(0, templateContent.lastIndexOf(line_separator));
					preStr += "</fo:inline></fo:block>" + linebkinline + lineinline;
					String postStr = templateContent.substring(templateContent.lastIndexOf(line_separator) + line_separator.length());
					templateContent = preStr;
					// The non-breaking space keeps the new block from being empty when nothing
					// follows the break.
					if (postStr.startsWith("</fo:inline></fo:block>"))
						templateContent += "&#160;"+postStr;
					else
						templateContent += postStr;
				}
				else
				{
					templateContent = preStr + templateContent.substring(templateContent.lastIndexOf(line_separator) + line_separator.length());
				}
			}
		}
		fInput = str.substring(0, str.indexOf("<fo:root")) + templateContent;
		return fInput;
	}
	
	/**
	 * Gets the subdirectory images base on the templatePath
	 * @param templatePath the image directory of the template FO
	 * @return input image directory String
	 */
	public static String getImagePathForFilePath(String templatePath)
	{
		try 
		{
			// Gives the URL of the "images" directory beside the canonical template path, followed
			// by File.separator. Any error gives an empty string.
			File f = new File((new File(templatePath)).getCanonicalFile().getParent()+File.separator+"images"+File.separator);
			return f.toURI().toURL().toString() + File.separator;
		}catch(Exception e) {log.warn("GenFromFO.getImagePathForFilePath - ERROR : "+e.getMessage());  return "";}
	}
	
	/**
	 * Gets the subdirectory final $directoryName base on the $templatePath
	 * @param templatePath the path directory of the template FO
	 * @param directoryName subdirectory final
	 * @return absolute subdirectory final Path
	 */
	public static String buildDirectoryPath(String templatePath, String directoryName) throws Exception
	{
		// Canonicalizing resolves relative paths and may throw IOException.
		return (new File(templatePath)).getCanonicalFile().getParent()+File.separator+directoryName;
	}

	/**
	 * Protected method which returns the FO buffer.
	 * @param is XML input
	 * @param xslFile XSL file path
	 * @return buffer which contains the FO
	 */
	protected static StringBuffer getFOStringBuffer(InputStream is, String xslFile) throws Exception 
	{
		StringWriter foout = new StringWriter();
		// Try-with-resources closes the caller's stream as well.
		try (BufferedInputStream inTf = new BufferedInputStream(is))
		{
			// Assumes the JAXP factory is a SAXTransformerFactory; otherwise the cast throws
			// ClassCastException.
			SAXTransformerFactory factory = (SAXTransformerFactory)TransformerFactory.newInstance();
			File xslfo = new File(xslFile);
			// The stylesheet is compiled again on every call.
			Transformer transformer = factory.newTransformer(new StreamSource(xslfo));
			
			InputSource src = new InputSource(inTf);
            StreamResult res = new StreamResult(foout);
            transformer.transform(new SAXSource(src), res);
		}
		
		return foout.getBuffer();
	}

	/**
	 * Public method which returns the FO String.
	 * @param is XML input
	 * @param xslFile XSL file path
	 * @param encoding encoding of the result
	 * @return String which contains the FO
	 */
	public static String getFOString(InputStream is, String xslFile, String encoding) throws Exception 
	{
		log.debug("<<<< GenFromFO.getFOString - encoding = '"+encoding+"' ");
		ByteArrayOutputStream foout = new ByteArrayOutputStream();
		try (BufferedInputStream inTf = new BufferedInputStream(is))
		{
			SAXTransformerFactory factory = (SAXTransformerFactory)TransformerFactory.newInstance();
			File xslfo = new File(xslFile);
			Transformer transformer = factory.newTransformer(new StreamSource(xslfo));
			
			InputSource src = new InputSource(inTf);
            StreamResult res = new StreamResult(foout);
            transformer.transform(new SAXSource(src), res);
		}
		
		// The stylesheet's output encoding decides the bytes, so this encoding must match it.
		String str = foout.toString(encoding);
		foout.close();
		return str;
	}


	/**
	 * Protected method which returns the FO String.
	 * @param is XML input
	 * @param xslFile XSL file path
	 * @return String which contains the FO
	 */
	protected static String getFOString(InputStream is, String xslFile) throws Exception 
	{
		StringBuffer foparser = getFOStringBuffer(is, xslFile);
		return foparser.toString();
	}
	
	/**
	 * Protected method which returns the FO String.
	 * @param xmlFile XML file path
	 * @param xslFile XSL file path
	 * @return String which contains the FO
	 */
	protected static String getFOString(String xmlFile, String xslFile) throws Exception 
	{
		// The FileInputStream is closed by getFOStringBuffer's try-with-resources.
		StringBuffer foparser = getFOStringBuffer(new FileInputStream(xmlFile), xslFile);
		return foparser.toString();
	}
}
