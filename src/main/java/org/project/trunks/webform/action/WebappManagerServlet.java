/*
 * Handles the webapp administration form, dispatching on the ACTION parameter after a password
 * check. UPDATE saves an uploaded archive under the output folder and extracts it into a staging
 * folder there. It checks that the staging copy holds exactly one valid version file, then
 * extracts the archive again over the webapp root. ZIP streams the whole webapp root back as an
 * uncompressed zip download. Any other action stores a MESSAGE text in the WebappManager
 * singleton. Every path except ZIP ends by forwarding to a JSP with info or error attributes.
 */
package org.project.trunks.webform.action;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.exceptions.UserException;
import org.apache.commons.fileupload.FileItem;
import org.project.trunks.manager.WebappManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.KeyFileFilter;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.utilities.ZipUtility;
import org.project.trunks.webform.RequestManager;

public class WebappManagerServlet extends DefaultAction {

	private static final Log log = LogFactory.getLog(WebappManagerServlet.class);

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		// Stays the target only if building the RequestManager fails; every branch picks its own
		// page before it can throw.
		String url = "x.jsp";
		RequestManager requestManager = null;
		try {
			requestManager = new RequestManager(request);

			String action = StringUtilities.getNString(requestManager.getParameter("ACTION"));
			log.debug("\n\n<<<< WebappManagerServlet.doPost - Begin [" + action + "]>>>>");

			if (action.equals("UPDATE")) {
				url = "webappUpdaterPage.jsp";
				// The page is chosen before the password check so a bad password is reported on
				// the updater page.
				checkRights(requestManager);

				String rootDirectory = request.getSession().getServletContext().getRealPath("");

				// upload to <webapp root>/output
				FileItem fileItem = requestManager.getFileItem("theFile");

				// The same value prefixes the saved archive name and names the staging folder,
				// which ties the two together for cleanup.
				String folderName = new DateUtil().getUniqueTime();

				String fileName = folderName + "_" + StringUtilities.extractName(fileItem.getName());

				String fileToUpload = rootDirectory + File.separator + "output" + File.separator + fileName;

				File uploadedFile = new File(fileToUpload);
				fileItem.write(uploadedFile);

				// dezipping directory to <webapp root>/output
				String path = rootDirectory + File.separator + "output" + File.separator + folderName;
				ZipUtility zipUtility = new ZipUtility();
				// The archive is first extracted into the staging folder so it can be checked
				// before it touches the live root.
				zipUtility.unzipDirectory(fileToUpload, path, false);

				// checking version file
				String[] files = null;
				try {
					// Collects the .txt names found in the archive's _version folder; none or more
					// than one is rejected.
					files = new KeyFileFilter(null, ".txt").process(path + File.separator + "_version");
					if ((files == null) || (files.length == 0)) {
						throw new UserException("Le fichier [/_version/XXX.YYYYMMDD.VV.txt] est introuvable");
					} else if (files.length > 1) {
						throw new UserException("Seul un fichier de version .txt doit \u00eatre pr\u00e9sent dans le r\u00e9pertoire '/_version'");
					} else {
						// The name is split on dots and must give exactly four parts: a
						// 3-character code, an 8-character valid yyyyMMdd date and a 2-character
						// version. For example "AB.x.txt" gives three parts and is rejected.
						String[] fileNameInfos = files[0].split("\\.");
						if (!((fileNameInfos.length == 4)
								&& (fileNameInfos[0].length() == 3)
								&& (fileNameInfos[1].length() == 8)
								&& DateUtil.isValidDate(fileNameInfos[1], "yyyyMMdd")
								&& (fileNameInfos[2].length() == 2))) {
							throw new UserException("Le fichier de version '" + files[0] + "' n'a pas le bon format : 'XXX.YYYYMMDD.VV.txt' ");
						}
					}
					// The version file's text is handed to the page so the operator sees what was
					// installed.
					request.setAttribute("versionContent", FileUtilities.getStringContentFile(new File(path + File.separator + "_version" + File.separator + files[0])));

				} catch (Throwable e) {
					// invalid package: remove the uploaded archive and its extracted copy
					new File(fileToUpload).delete();
					// A failed check removes both the saved archive and the staging folder, then
					// rethrows so the outer handlers set the error message.
					FileUtilities.deleteDirectory(new File(path));
					throw e;
				}

				// On success only the staging folder is removed; the saved archive stays in output
				// and is extracted next.
				FileUtilities.deleteDirectory(new File(path));

				// dezipping directory to webapp root
				zipUtility.unzipDirectory(fileToUpload, rootDirectory, true);
				request.setAttribute("infoMessage", "Mise \u00e0 jour de l'application effectu\u00e9e avec succ\u00e8s");

			} else if (action.equals("ZIP")) {

				url = "webappManagerPage.jsp";
				checkRights(requestManager);

				// The download name comes from the context path without its leading slash, e.g.
				// "/shop" gives "shop.zip". For a root context (length 0 or 1) it falls back to
				// the webapp folder's own name.
				String rootDirectory = request.getContextPath().length() > 1 ? request.getContextPath().substring(1) : new File(request.getSession().getServletContext().getRealPath("")).getName();

				String fileName = rootDirectory + ".zip";

				String rootDirectoryPath = request.getSession().getServletContext().getRealPath("");

				response.setHeader("Cache-Control", "public"); // here we specify whether the cache can be «public» or «private»
				response.setContentType("application/zip");
				response.setHeader("Content-disposition", "attachment;filename=" + fileName);

				ZipOutputStream out = new ZipOutputStream(response.getOutputStream());

				// STORED writes entries uncompressed, and ZipOutputStream then requires each
				// entry's size and CRC to be set before its data is written.
				out.setMethod(ZipEntry.STORED);

				ZipUtility zipUtility = new ZipUtility();

				zipUtility.zipDirectory(rootDirectoryPath, out);

				response.getOutputStream().flush();
				response.getOutputStream().close();
				// Returning skips dispatchPage, because the response body is already the zip
				// stream.
				return;

			} else {

				url = "webappManagerPage.jsp";
				String message = requestManager.getParameter("MESSAGE");
				// MESSAGE is echoed to the page before the password check, so the text is
				// redisplayed even when the password is rejected.
				request.setAttribute("MESSAGE", message);

				checkRights(requestManager);
				WebappManager.getInstance().setMessage(requestManager.getParameter("MESSAGE"));
				request.setAttribute("infoMessage", "Modification effectu\u00e9e avec succ\u00e8s");

			}

		} catch (UserException e) {
			// UserException messages are shown as they are; any other failure below is logged and
			// prefixed with a generic error text.
			request.setAttribute("errorMessage", e.getMessage());

		} catch (Throwable e) {
			log.error("<<<< WebappManagerServlet.service - EXCEPTION : " + e.getMessage());
			request.setAttribute("errorMessage", "Une erreur g\u00e9n\u00e9rale est survenue... " + e.getMessage());
		}

		dispatchPage(url, request, response);
	}

	/**
	 * Throws UserException unless WebappManager accepts the PWD request parameter; every action
	 * calls this before doing its work.
	 */
	protected void checkRights(RequestManager requestManager) throws UserException {
		String pwd = requestManager.getParameter("PWD");

		if (!WebappManager.getInstance().validKey(pwd)) {
			throw new UserException("Mot de passe invalide");
		}
	}

}
