package org.project.trunks.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Zips a directory into a stream and unzips an archive into a directory (webapp update and
 * download, see WebappManagerServlet).
 */
public class ZipUtility {
	private static final Log log = LogFactory.getLog(ZipUtility.class);

	public ZipUtility() {
	}

	/**
	 * Extracts every entry of the archive under destDirectory, replacing the existing files.
	 *
	 * @param zipFile path of the archive
	 * @param destDirectory directory to extract to (created if needed)
	 * @param deleteZipFile true to delete the archive once extracted
	 */
	public void unzipDirectory(String zipFile, String destDirectory, boolean deleteZipFile) throws IOException {
		log.debug("<<< ZipUtility.unzipDirectory('" + zipFile + "' -> '" + destDirectory + "')");
		new File(destDirectory).mkdirs();
		String destPath = new File(destDirectory).getCanonicalPath();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDirectory, entry.getName());
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator))
					throw new IOException("Zip entry outside destination directory: " + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					try (OutputStream os = new FileOutputStream(file)) {
						FileUtilities.autoPipeStream(zis, os);
					}
				}
				zis.closeEntry();
			}
		}
		if (deleteZipFile && !new File(zipFile).delete())
			log.warn("<<< ZipUtility.unzipDirectory - '" + zipFile + "' not deleted");
	}

	/**
	 * Writes every file under the directory into the zip stream (entry names relative to the
	 * directory, separated by '/'), then finishes the stream; closing it is left to the caller.
	 * The entries carry their size and CRC, so the stream may use the STORED method.
	 */
	public void zipDirectory(String directory, ZipOutputStream out) throws IOException {
		File root = new File(directory);
		zipFiles(root, "", out);
		out.finish();
	}

	private void zipFiles(File dir, String prefix, ZipOutputStream out) throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				zipFiles(file, name + "/", out);
			} else {
				byte[] content = FileUtilities.getInputStreamToByteArray(new FileInputStream(file));
				CRC32 crc = new CRC32();
				crc.update(content);
				ZipEntry entry = new ZipEntry(name);
				entry.setSize(content.length);
				entry.setCrc(crc.getValue());
				entry.setTime(file.lastModified());
				out.putNextEntry(entry);
				out.write(content);
				out.closeEntry();
			}
		}
	}
}
