package org.project.trunks.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

/**
 * Static helpers on files and streams.
 */
public class FileUtilities {
	private static final Log log = LogFactory.getLog(FileUtilities.class);

	/**
	 * Copies every byte of the input stream to the output stream. Neither stream is closed.
	 */
	public static void autoPipeStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1) {
			os.write(buffer, 0, n);
		}
	}

	/**
	 * The file is given to the parser by its URI, so the parser reads the encoding from the XML
	 * declaration, resolves relative references from the file's folder and closes the file itself.
	 */
	public static InputSource getInputSourceForFile(File file) {
		return new InputSource(file.toURI().toString());
	}

	/**
	 * Reads the stream to its end, then closes it.
	 */
	public static byte[] getInputStreamToByteArray(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			autoPipeStream(is, bos);
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Content of a text file, read with StringUtilities.DEFAULT_ENCODING.
	 */
	public static String getStringContentFile(File file) throws IOException {
		return new String(getInputStreamToByteArray(new FileInputStream(file)), StringUtilities.DEFAULT_ENCODING);
	}

	/**
	 * Writes the stream to the file destFile, then closes the stream.
	 */
	public static void copyFile(InputStream is, String destFile) throws IOException {
		try (OutputStream os = new FileOutputStream(destFile)) {
			autoPipeStream(is, os);
		} finally {
			is.close();
		}
	}

	/**
	 * Creates a new empty directory in the system temporary directory. The caller deletes it.
	 */
	public static File createTempDir() throws IOException {
		return Files.createTempDirectory("trunks").toFile();
	}

	/**
	 * Deletes the directory and all its content.
	 * @return true if the directory has been deleted
	 */
	public static boolean deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					deleteDirectory(f);
				else if (!f.delete())
					log.warn("FileUtilities.deleteDirectory - '" + f.getAbsolutePath() + "' not deleted");
			}
		}
		return dir.delete();
	}

	/**
	 * Replaces the characters that a file name cannot hold (\ / : * ? " < > | and control
	 * characters) by '_'. Example : "Liste 01/02" gives "Liste 01_02".
	 */
	public static String getValidFileName(String name) {
		return StringUtilities.getNString(name).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
	}

	/**
	 * Sends the content of the file in the response. Content type and headers are set by the
	 * caller.
	 */
	public static void displayFile(HttpServletResponse response, String path) throws IOException {
		File file = new File(path);
		response.setContentLength((int) file.length());
		OutputStream os = response.getOutputStream();
		try (InputStream is = new FileInputStream(file)) {
			autoPipeStream(is, os);
		}
		os.flush();
	}

	/**
	 * Sends the Excel file as an attachment named like the file.
	 */
	public static void displayEXCEL(HttpServletResponse response, String path) throws IOException {
		response.setHeader("Cache-Control", "public");
		response.setContentType("application/vnd.ms-excel");
		response.setHeader("Content-disposition", "attachment; filename=\"" + new File(path).getName() + "\"");
		displayFile(response, path);
	}

	/**
	 * Extension of the file name, without the dot, or "" when there is none.
	 * Example : "c:/dir/Report.PDF" gives "PDF".
	 */
	public static String getFileExtension(String filename) {
		String name = StringUtilities.extractName(StringUtilities.getNString(filename));
		int index = name.lastIndexOf('.');
		return index == -1 ? "" : name.substring(index + 1);
	}

	/**
	 * Name of the file without its directories and its extension.
	 * Example : "c:/dir/Report.pdf" gives "Report".
	 */
	public static String getFileName(String filename) {
		return stripExtension(StringUtilities.extractName(StringUtilities.getNString(filename)));
	}

	/**
	 * The file name without its extension; directories are kept.
	 * Example : "dir/facture.xsl" gives "dir/facture".
	 */
	public static String stripExtension(String filename) {
		String name = StringUtilities.getNString(filename);
		int index = name.lastIndexOf('.');
		if (index == -1 || index < name.lastIndexOf('/') || index < name.lastIndexOf('\\'))
			return name;
		return name.substring(0, index);
	}
}
