/*
 * Opens resources as InputStreams. When an IResourceManager named by the RESOURCE_MANAGER property
 * could be created at class load, the lookup is delegated to it. Otherwise the code tries, in
 * order, the context class loader, an absolute file path, the request's webapp directory and
 * finally the servlet context. The request is read from ThreadLocalHashtable under "request", so
 * the relative-path fallbacks work only on threads where it was stored.
 */
package org.project.trunks.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;

public class ResourceManager {

	private static final Log log = LogFactory.getLog(ResourceManager.class);

	/**
	 * The resource manager implementation, an IResourceManager class named by the RESOURCE_MANAGER property
	 */
	private static IResourceManager resourceManagerImpl = null;

	public static final String FILE_URI_PREFIX = "file:///";

	static {
		// Runs once at class load. A missing or empty RESOURCE_MANAGER leaves resourceManagerImpl
		// null. A class that fails to load or lacks a public no-arg constructor is only logged, so
		// getResource falls back to the built-in lookup.
		String className = Properties.getProperty("managerFactory", "RESOURCE_MANAGER");
		if (!StringUtilities.getNString(className).equals("")) {
			try {
				Object[] args = new Object[] {};
				Class[] argsType = new Class[] {};
				resourceManagerImpl = (IResourceManager) Class.forName(className).getConstructor(argsType).newInstance(args);
			} catch (Throwable e) {
				log.error("ResourceManager static block - init error", e);
			}
		}
	}

	public static boolean isAbsolute(String filepath) {
		Matcher matcher = Pattern.compile("^file:///.*$").matcher(filepath.toLowerCase());
		if (matcher.matches()) {
			return true;
		}
		// Since || binds looser than &&, any colon counts as absolute, e.g. "C:\conf\a.xml". A
		// path without a colon must be absolute and name an existing file, so "/etc/missing.xml"
		// returns false.
		if (filepath.contains(":") || new File(filepath).isAbsolute() && new File(filepath).isFile()) {
			// windows file system, or an existing absolute file...
			return true;
		}
		return false;
	}

	public static String getFilepathWithoutUriPrefix(String filepath) {
		Matcher matcher = Pattern.compile("^file:///.*$").matcher(filepath.toLowerCase());
		if (matcher.matches()) {
			return filepath.replace(FILE_URI_PREFIX, "");
		}
		return filepath;
	}

	public static InputStream getResource(String resourcePath) throws Exception {

		if (resourceManagerImpl == null) {

			InputStream resourceAsStream;
			// Try to load resource from class path...
			try {
				// Any error from the class loader is swallowed, so a failure here falls through to
				// the file lookups.
				resourceAsStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath);
				if (resourceAsStream != null) {
					log.debug("ResourceManager.getResource('" + resourcePath + "') => return InputStream from resource");
					return resourceAsStream;
				}
			} catch (Throwable t) {
			}

			log.debug("ResourceManager.getResource('" + resourcePath + "') is not in the resource path -> try to access in webapp path...");

			// Try to load the resource relative to the webAppPath using the ThreadLocalHashtable
			if (ResourceManager.isAbsolute(resourcePath)) {
				log.debug("ResourceManager.getResource('" + resourcePath + "') => return FileInputStream for this absolute path");
				resourcePath = ResourceManager.getFilepathWithoutUriPrefix(resourcePath);
				return new FileInputStream(resourcePath);
			} else {
				HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
				String webAppPath = null;
				if (request != null) {
					webAppPath = request.getSession().getServletContext().getRealPath("");
				}
				if (webAppPath != null) {
					// Forward slashes become the platform separator and a single leading separator
					// is ensured, e.g. "conf/a.xml" on Windows becomes "\conf\a.xml" appended to
					// the webapp path.
					resourcePath = resourcePath.replaceAll("/", Matcher.quoteReplacement(File.separator));
					if (!resourcePath.startsWith(File.separator)) {
						resourcePath = File.separator + resourcePath;
					}
					log.debug("ResourceManager.getResource('" + resourcePath + "') => return FileInputStream from webAppPath '" + webAppPath + "'");
					return new FileInputStream(webAppPath + resourcePath);
				} else {
					// getRealPath returns null when the webapp has no unpacked directory, as with
					// embedded Tomcat, so the servlet context stream is returned; that stream may
					// itself be null.
					if (request != null) {
						log.debug("ResourceManager.getResource('" + resourcePath + "') => return resourceAsStream for embedded tomcat");
						return request.getSession().getServletContext().getResourceAsStream(resourcePath);
					} else {
						throw new Exception("request is null");
					}
				}
			}
		}

		// With an implementation configured, none of the built-in lookups above apply.
		return resourceManagerImpl.getResource(resourcePath);
	}

}
