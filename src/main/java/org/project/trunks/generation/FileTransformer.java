package org.project.trunks.generation;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.manager.ResourceManager;
import org.project.trunks.utilities.StringUtilities;

public class FileTransformer 
{
	private static final Log log = LogFactory.getLog(FileTransformer.class);

	/**
	 * A file is filled in from a template and data contained in the hashtable.
	 * The substitution is represented by the substitution code between symbol §. 
	 * ###################################################################
	 *   			 EXAMPLE Template PARAMETER
	 *   
	 *   Template File  : 		Target of the replacement   §KEY1§
	 *   Data Hashtable (value_V) : 	KEY1 ===> THE DATA PRODUCED
	 * 
	 * ###################################################################
	 *   
	 *
	 * @param templatePath the path of the template file
	 * @param outputPath the path of the output file
	 * @param values the Data Hashtable (value_V)
	 * @throws Exception
	 */
	public static void fill(String templatePath, String outputPath, Hashtable values) throws Exception
	{
		// This same encoding is used to read the template, so the template and the output share
		// one charset.
		String appEncoding = StringUtilities.getEString(ApplicationProperties.getProperty("APPLICATION_ENCODING"), StringUtilities.DEFAULT_ENCODING);
		// The output file is created or truncated before the template is opened. The four-argument
		// fill closes the writer.
		FileTransformer.fill(templatePath, new OutputStreamWriter(new FileOutputStream(outputPath), appEncoding), values);
	}
	
	/**
	 * A file is filled in from a template and data contained in the hashtable.
	 * The substitution is represented by the substitution code between delimiter. 
	 * ###################################################################
	 *   			 EXAMPLE Template PARAMETER
	 *   
	 *   Template File  : 		Target of the replacement   #KEY1#
	 *   Data Hashtable (value_V) : 	KEY1 ===> THE DATA PRODUCED
	 * 
	 * ###################################################################
	 *   
	 *
	 * @param templatePath the path of the template file
	 * @param outputPath the path of the output file
	 * @param values the Data Hashtable (value_V)
	 * @param delimiter The character surrounding the keys to replace by the value in the Data Hashtable
	 * @throws Exception
	 */
	public static void fill(String templatePath, String outputPath, Hashtable values, char delimiter) throws Exception
	{
		String appEncoding = StringUtilities.getEString(ApplicationProperties.getProperty("APPLICATION_ENCODING"), StringUtilities.DEFAULT_ENCODING);
		fill(templatePath, new OutputStreamWriter(new FileOutputStream(outputPath), appEncoding), values, delimiter);
	}
	
	/**
	 * A file is filled in from a template and data contained in the hashtable.
	 * The substitution is represented by the substitution code between symbol §. 
	 * ###################################################################
	 *   			 EXAMPLE Template PARAMETER
	 *   
	 *   Template File  : 		Target of the replacement   §KEY1§
	 *   Data Hashtable (value_V) : 	KEY1 ===> THE DATA PRODUCED
	 * 
	 * ###################################################################
	 *   
	 *
	 * @param templatePath the path of the template file
	 * @param output the writer receiving the output
	 * @param values the Data Hashtable (value_V)
	 * @throws Exception
	 */
	public static void fill(String templatePath, OutputStreamWriter output, Hashtable values) throws Exception
	{
		// Octal escape for the § character described above.
		fill(templatePath, output, values, '\247');
	}
	
	/**
	 * A file is filled in from a template and data contained in the hashtable.
	 * The substitution is represented by the substitution code between delimiter. 
	 * ###################################################################
	 *   			 EXAMPLE Template PARAMETER
	 *   
	 *   Template File  : 		Target of the replacement   #KEY1#
	 *   Data Hashtable (value_V) : 	KEY1 ===> THE DATA PRODUCED
	 * 
	 * ###################################################################
	 *   
	 *
	 * @param templatePath the path of the template file
	 * @param output the writer receiving the output
	 * @param values the Data Hashtable (value_V)
	 * @param delimiter The character surrounding the keys to replace by the value in the Data Hashtable
	 * @throws Exception
	 */
	public static void fill(String templatePath, OutputStreamWriter output, Hashtable values, char delimiter) throws Exception
	{
		log.debug("<<<<<<< FileTransformer.fill >>>>>>>>>  BEGIN ");
		log.debug("<<<<<<< --> Template File : "+templatePath);
		boolean completed = false;
		try 
		{
			// The template is loaded through ResourceManager, not opened as a plain file path.
			InputStream is = ResourceManager.getResource(templatePath);
			try
			{
				String readLine;
				String appEncoding = StringUtilities.getEString(ApplicationProperties.getProperty("APPLICATION_ENCODING"), StringUtilities.DEFAULT_ENCODING);
				BufferedReader inTf = new BufferedReader(new InputStreamReader(is, appEncoding));

				// readLine strips line terminators, so a key cannot span two lines.
				while ((readLine = inTf.readLine()) != null)
				{
					// Text between key pairs is copied as is. Example: "a §K§ b" with K mapped to
					// "x" gives "a x b".
					int lastposition = 0;
					int	divideposition = readLine.indexOf(delimiter, lastposition);
					while (divideposition >= 0)
					{
						int lastdivideposition = readLine.indexOf(delimiter, divideposition + 1);
						// A lone delimiter with no partner leaves the rest of the line, delimiter
						// included, to be written verbatim.
						if (lastdivideposition < 0)
						{
							break;
						}
						String outlineTemp = readLine.substring(lastposition, divideposition);
						if (output != null)
							output.write(outlineTemp);
						lastposition = lastdivideposition + 1;
						// The key is trimmed, so "§ K1 §" looks up "K1".
						String keyMap = readLine.substring(divideposition + 1,lastdivideposition).trim();
						if (values != null)
						{
							// Nested [key] parts are replaced by their value before the whole key is looked up
							while (keyMap.indexOf('[') >= 0)
							{
								int begKey = keyMap.indexOf('[');
								int endKey = keyMap.indexOf(']');
								// A "]" before the first "[" stops expansion and the brackets stay
								// in the key. Example: with LANG mapped to FR, "NAME_[LANG]" looks
								// up NAME_FR; a missing LANG gives NAME_.
								if (endKey <= begKey)
									break;
								// Values must be Strings, or the cast throws ClassCastException.
								String val = (String)values.get(keyMap.substring(begKey + 1, endKey));
								if (val == null)
									val = "";
								keyMap = keyMap.substring(0,begKey) + val + keyMap.substring(endKey+1);
							}
							
							String value_V = (String)values.get(keyMap);
							// An unknown key, or any key when values is null, writes nothing: both
							// delimiters and the key vanish.
							if (value_V != null)
							{
								if (output != null)
									output.write(value_V);
							}

						}
						divideposition = readLine.indexOf(delimiter, lastposition);						
					}
					String outlineTemp = readLine.substring(lastposition);
					if (output != null)
						output.write(outlineTemp+"\r\n");
				}
			}
			finally
			{
				if (is != null) is.close();
			}
			completed = true;
		} 
		finally
		{
			// A null output only scans the template. Otherwise the writer is always closed, even
			// on failure; flush or close errors are reported only when the template was filled.
			if (output != null)
			{
				try{
					output.flush();
					output.close();
				}catch (IOException es) {
					if (completed)
						throw es;
				}catch (Throwable es) {}
			}
		}	

		log.debug("<<<<<<< FileTransformer.fill >>>>>>>>>  END ");
	}	
}
