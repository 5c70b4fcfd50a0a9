package org.project.trunks.connection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;
import org.project.trunks.fileupload.FileItem;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.images.ImageUtilities;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.ServletToolKit;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.IGeneralDataList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TTable;
import org.project.trunks.webform.WebForm;

/**
 * Saves web form data, both table rows and uploaded files, through the application database
 * manager.
 */
public class WebFormDBManager extends ApplicDBManager {

	private static final Log log = LogFactory.getLog(WebFormDBManager.class);
	protected IGenericUserSession userSession;

	/**
	 * Saves the file(s) of the field under the name given by its
	 * SAVE_AS_PATTERN property, updates the field value and optionally
	 * resizes the saved image.
	 */
	public void saveFieldFileAs(Field field, TRow row_of_field,
			WebForm form_to_save, Connection connection) throws Exception {

		String sSaveAs = StringUtilities.getNString((String) field
				.getCustomObjectParams("SAVE_AS_PATTERN"));
		// An empty SAVE_AS_PATTERN makes this method do nothing.
		if (!sSaveAs.equals("")) {

			boolean bMultiple = StringUtilities.stringToBoolean((String) field
					.getCustomObjectParams("MULTIPLE"), false);

			log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
					+ field.getID() + ") multiple ? " + bMultiple + "...");

			// This needs a request bound to the current thread. The application path and URL are
			// both taken from it.
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable
					.getInstance().get("request");

			String sAppPath = StringUtilities.getNString(request.getSession()
					.getServletContext().getRealPath(""));

			String sServletAndContextURL = ServletToolKit
					.getHostAndContextURL(request);

			ArrayList<String> vNewFiles = new ArrayList<String>();
			ArrayList<FileItem> vFileItem = new ArrayList<FileItem>();
			String sNewName, sProf;

			String sUploadedFile = field.getValue();

			if (!bMultiple) {
				/*
				 * Classical unique file... Obtain the name of file (change
				 * eventually if a new file is uploaded)
				 */
				if (field.getKind().equals(FieldKind.FILE)) {
					if (field.getFileItem() != null
							&& !StringUtilities.getNString(field.getFileItem().getName())
									.equals("")) {
						sNewName = WebForm.applyPatternForFilename(sSaveAs,
								sUploadedFile, row_of_field, field, false);
						log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID()
								+ ") - FILE input changed - value ('"
								+ sUploadedFile
								+ "') => '"
								+ sNewName
								+ "'");
					} else {
						log
								.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
										+ field.getID()
										+ ") - FILE input didn't changed => value = '"
										+ sUploadedFile + "'");
						sNewName = sUploadedFile;
					}
				} else {
					sNewName = WebForm.applyPatternForFilename(sSaveAs,
							sUploadedFile, row_of_field, field, false);
				}
				vNewFiles.add(sNewName);
				vFileItem.add(field.getFileItem());

			} else {

				/*
				 * A multiple file field: every uploaded file gets its own
				 * name built from the pattern
				 */

				FileItem[] itabFileItem = field.getFileItems();

				log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
						+ field.getID() + ") - Nb files to treat = "
						+ itabFileItem.length);

				// Null entries and entries without a name are skipped, so only real uploads get a
				// new name.
				for (FileItem fileItem : itabFileItem) {
					if (fileItem != null
							&& !StringUtilities.getNString(fileItem.getName()).equals("")) {

						sUploadedFile = fileItem.getName();

						sNewName = WebForm.applyPatternForFilename(sSaveAs,
								sUploadedFile, row_of_field, field,
								false);

						log
								.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
										+ field.getID()
										+ ") - FILE name ('"
										+ sUploadedFile
										+ "') => '"
										+ sNewName + "'");

						vNewFiles.add(sNewName);
						vFileItem.add(fileItem);

					}
				}
			}

			for (int i = 0; i < vNewFiles.size(); i++) {
				sNewName = vNewFiles.get(i);

				log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
						+ field.getID() + ") - Treat file '" + sNewName + "'");

				// The disk path drops the #WEBAPP_URL# token, while sNewFile replaces it with host
				// and context URL. sNewFile is only tested for being non-empty below.
				String sNewUrlName = sNewName.replaceAll("#WEBAPP_URL#", "");

				String sNewFile = sNewName.replaceAll("#WEBAPP_URL#",
						sServletAndContextURL + "/");

				String sSaveAsResourcePath = ApplicationProperties.getProperty(StringUtilities.getNString((String) field
						.getCustomObjectParams("SAVE_AS_RESOURCE_PATH")));

				String resourcePath = sSaveAsResourcePath;

				if (StringUtilities.getNString(resourcePath).equals(""))
					resourcePath = sAppPath;

				if (!resourcePath.endsWith(File.separator))
					resourcePath += File.separator;

				log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
						+ field.getID() + ") resourcePath = '" + resourcePath
						+ "'");

				String complete_filename = resourcePath + sNewUrlName;
				// The replacement goes through quoteReplacement because on Windows the separator
				// is a backslash, which replaceAll would otherwise read as an escape character.
				complete_filename = complete_filename.replaceAll("/", Matcher
						.quoteReplacement(File.separator));
				log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
						+ field.getID() + ") complete_filename = '"
						+ complete_filename + "'");

				// Only the part after the last dot is lower-cased, e.g. "dir/Photo.JPG" becomes
				// "dir/Photo.jpg". A path with no dot is left as is.
				int extIndex = complete_filename.lastIndexOf(".");
				if (extIndex != -1) {
					String sExt = complete_filename.substring(extIndex);
					complete_filename = complete_filename.substring(0,
							extIndex)
							+ sExt.toLowerCase();
				}

				// The containment check runs on the final lower-cased path. A path outside the
				// resource folder is skipped entirely, so the field value is not changed, no row
				// is updated and nothing is written.
				if (!isInsideFolder(resourcePath, complete_filename)) {
					log.warn("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
							+ field.getID() + ") '" + complete_filename
							+ "' is outside of '" + resourcePath + "' => ignored");
					continue;
				}

				// Apply the pattern
				sProf = WebForm.applyPatternForFilename(sSaveAs, sNewName,
						row_of_field, field, true);
				// Store the new name in the field and update the row
				if (!field.getValue().equals("#NONE#")
						&& !sProf.equals(field.getValue())) {
					// The value is replaced only when it differs and is not "#NONE#". The database
					// row is updated only for an updateable field, using the caller's connection.
					field.setValue(sProf);

					if (field.isUpdateable()) {
						updateRow(row_of_field, form_to_save,
								new String[] { field.getID() }, connection);
					} else {
						log
								.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
										+ field.getID()
										+ ") is not updateable...");
					}
					// Rename the file for the new name
					try {
						// The old file is looked up relative to the application folder and is
						// renamed only if it stays inside that folder. A failed rename is logged
						// at debug level and does not stop the save.
						String sOldName = sAppPath + File.separator
								+ sUploadedFile;
						boolean bRenOK = isInsideFolder(sAppPath + File.separator, sOldName)
								&& (new File(sOldName))
										.renameTo(new File(complete_filename));
						log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID()
								+ ") '"
								+ sOldName
								+ "' renamed to '"
								+ complete_filename
								+ "' => " + bRenOK);
					} catch (Throwable t) {
						log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID() + ") Rename ERROR", t);
					}
				}

				// Write the uploaded FileItem to the new file
				FileItem fileItem = null;
				// vNewFiles and vFileItem are filled in pairs, so index i of both lists refers to
				// the same upload.
				if (vFileItem.size() > i) {
					fileItem = vFileItem.get(i);
				}

				// A file is written only for an uploaded item with content. An unchanged single
				// file gives a null or empty item here, so the existing file is left untouched.
				if (!sNewFile.equals("")
						&& fileItem != null
						&& fileItem.getSize() > 0L) {
					File newFile = new File(complete_filename);

					// mkdirs returns false when the folders already exist, so the message is
					// logged only on creation.
					if (newFile.getParentFile().mkdirs())
						log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID() + ") folder(s) created");

					try {
						if (fileItem.getSize() > 0L) {
							fileItem.write(newFile);
						}
						log
								.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
										+ field.getID()
										+ ") - FileItem('"
										+ complete_filename
										+ "').write OK");
					} catch (Throwable e) {
						log
								.warn(
										"<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
												+ field.getID()
												+ ") - FileItem().write - ERROR",
										e);
					}
					try {
						String sResizedW = StringUtilities.getNString((String) field
								.getCustomObjectParams("RESIZED_IMAGE_W"));

						String sResizedH = StringUtilities.getNString((String) field
								.getCustomObjectParams("RESIZED_IMAGE_H"));

						if (!sResizedW.equals("") || !sResizedH.equals("")) {

							// Re-Dimensionnement
							sResizedW = StringUtilities.getEString(sResizedW, sResizedH);
							// The guard above ensures at least one dimension is set. A non-numeric
							// value makes parseInt throw, which is caught and logged, and the
							// written file then keeps its original size.
							sResizedH = StringUtilities.getEString(sResizedH, sResizedW);

							try (FileInputStream fis = new FileInputStream(
									complete_filename)) {
								BufferedImage resizedImg = ImageUtilities
										.resizeImage(fis, Integer
												.parseInt(sResizedW), Integer
												.parseInt(sResizedH), true,
												true);

								if (resizedImg != null) {
									try (FileOutputStream fos = new FileOutputStream(
											complete_filename)) {
										// The image is rewritten in place as JPEG whatever its
										// extension.
										ImageIO.write(resizedImg, "jpg", fos);
										fos.flush();
									}
									log
											.info("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
													+ field.getID()
													+ ") '"
													+ complete_filename
													+ "' => RESIZE OK ("
													+ resizedImg.getWidth()
													+ "x"
													+ resizedImg
															.getHeight()
													+ ")");
									resizedImg.flush();
								}
							}
						}
					} catch (Throwable t) {
						log.error("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID() + ") RESIZE ERROR ", t);
					}

					form_to_save.saveFieldFileAsPostTreatment(
							complete_filename, field, row_of_field);
				}
			}

			/*
			 * For copy the value in the hidden field if necessary : short name
			 * of keeped images by IMAGE_FIELD property
			 */
			String sImageField = StringUtilities.getNString((String) field
					.getCustomObjectParams("IMAGE_FIELD"));
			// This copy runs even when no file was written, so the linked field always gets the
			// current value.
			if (!sImageField.equals("")) {
				Field fieldImg = row_of_field.getField(sImageField);
				if (fieldImg != null) {
					fieldImg.setValue(field.getValue());
				}
			}
		}
	}

	/**
	 * Saves every row of the table of the list.
	 *
	 * @param form
	 *            the list whose table is saved
	 * @return true if the rows values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveValuesOfTable(IGeneralDataList form) throws Exception {
		// A null connection means a connection is opened, committed and closed inside the save.
		return saveValuesOfTable(form, null);
	}

	public boolean saveValuesOfTable(IGeneralDataList form, String additionalSql, List<Field> fields)
			throws Exception {
		return saveValuesOfTable(form, additionalSql, fields, null);
	}

	/**
	 * Saves every row of the table of the list.
	 *
	 * @param form
	 *            the list whose table is saved
	 * @param connection
	 *            if connection usefull and previously open, null instead
	 * @return true if the rows values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveValuesOfTable(IGeneralDataList form, Connection connection)
			throws Exception {
		return saveValuesOfTable(form, connection, false);
	}

	public boolean saveValuesOfTable(IGeneralDataList form, String additionalSql, List<Field> fields, Connection connection)
			throws Exception {
		return saveValuesOfTable(form, additionalSql, fields, connection, false);
	}

	/**
	 * Saves every row of the table of the list.
	 *
	 * @param form
	 *            the list whose table is saved
	 * @param connection
	 *            if connection usefull and previously open, null instead
	 * @param forceOfUpdateable
	 *            passed on to saveRow for each row
	 * @return true if the rows values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveValuesOfTable(IGeneralDataList form,
			Connection connection, boolean forceOfUpdateable) throws Exception {
		return saveValuesOfTable(form, null, null, connection,
				forceOfUpdateable);
	}

	/**
	 * Saves every row of the table of the list.
	 *
	 * @param form
	 *            the list whose table is saved
	 * @param additionalSql
	 *            passed on to buildUpdate for the main update query
	 * @param fields
	 *            list of field to use for update if different of updatable
	 *            property
	 * @param connection
	 *            if connection usefull and previously open, null instead
	 * @param forceOfUpdateable
	 *            passed on to saveRow for each row
	 * @return true if the rows values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveValuesOfTable(IGeneralDataList form, String additionalSql,
			List<Field> fields, Connection connection, boolean forceOfUpdateable)
			throws Exception {
		// Only a connection opened here is committed, rolled back and closed here
		boolean onOpenConnection = true;
		String queryUpdate = null;
		log
				.debug("<<<< WebFormDBManager.saveValuesOfTable ("
						+ getUserLogInfo(userSession) + ") - Begin ");
		try {
			// A connection is opened here only when none was passed in. It is then committed,
			// rolled back and closed here; a caller's connection is left to the caller.
			if (connection == null) {
				connection = getConnection();
				onOpenConnection = false;
			}
			((WebForm) form).setSaveSuccess(true);
			TTable table = form.getTTable();

			// A single update query is built from the base row and reused for every row.
			queryUpdate = form.buildUpdate(table.getBaseRow().getFields(),
					additionalSql);
			log.debug("<<<< WebFormDBManager.saveValuesOfTable - sMainQueryUpdate : '"
					+ queryUpdate+ "'");

			// By default new rows are saved even if unchanged.
			boolean onSaveNewUnchanged = StringUtilities.stringToBoolean((String) form.getCustomObjectParams("SAVE_NEW_ROW_NOT_CHANGED"), true);

			for (int rowNum=0; rowNum < table.getVRow().size(); rowNum++) {
				TRow row = (TRow) table.getVRow().get(rowNum);
				saveRow(row, userSession, form, queryUpdate, fields, forceOfUpdateable, onSaveNewUnchanged, connection);
			}
			// All rows share one transaction, so one failing row rolls back every row saved before
			// it.
			if (!onOpenConnection) {
				connection.commit();
			}
		} catch (Throwable t) {
			log.error("<<<< WebFormDBManager.saveValuesOfTable ("
					+ getUserLogInfo(userSession) + ") - Error :"
					+ t.getMessage(), t);
			if (!onOpenConnection) {
				rollback(connection, t);
			}
			if (queryUpdate != null) {
				log.error("<<<< WebFormDBManager.saveValuesOfTable - Query = "
						+ queryUpdate);
			}
			// If manageException returns, the caller gets false.
			manageException(t, "saveValuesOfTable");
			return false;
		} finally {
			log
					.debug("<<<< WebFormDBManager.saveValuesOfTable - End ");
			if (!onOpenConnection) {
				closeConnection(connection);
			}
			System.gc();
			System.runFinalization();
		}
		return true;
	}


	/**
	 * Saves the row with the update query built from the base row fields of
	 * the list's table.
	 *
	 * @param row
	 *            Row of the WebForm
	 * @param session
	 *            Session of currently connected user.
	 * @return true if the row values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveRow(TRow row, IGenericUserSession session, IGeneralDataList form, Connection connection) throws Exception {
		// Nothing is committed here. The row is saved on the caller's connection with updateable
		// fields forced and unchanged new rows saved.
		String queryUpdate = form.buildUpdate(form.getTTable().getBaseRow().getFields(), "");
		log.debug("<<<< WebFormDBManager.saveRow - sMainQueryUpdate : '"
				+ queryUpdate + "'");
		return saveRow(row, session, form, queryUpdate, null, true, true, connection);
	}

	/**
	 * Both paths are made canonical first, so ".." segments and symbolic links are resolved before
	 * comparing. The prefix must end with a separator: for base "/srv/app", "/srv/app2/x.png" must
	 * not count as inside, while "/srv/app/x.png" does.
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

}
