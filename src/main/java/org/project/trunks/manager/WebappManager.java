/*
 * Holds a lazily created shared instance that carries a message. It also checks an admin key
 * against the ADMIN_KEY application property and finds the directory containing the deployed war
 * or jar by walking up from the classpath root.
 */
package org.project.trunks.manager;

import java.io.File;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.crypto.MD5Encoder;
import org.project.trunks.utilities.StringUtilities;

public class WebappManager {
	private static final Log log = LogFactory.getLog(WebappManager.class);

	private static WebappManager _sessionManager = null;

	private String message = null;

	public static WebappManager getInstance() {
		if (_sessionManager == null) {
			_sessionManager = new WebappManager();
		}
		return _sessionManager;
	}

	public boolean validKey(String adminKey) {
		String providedKey = ApplicationProperties.getProperty("ADMIN_KEY");
		if (StringUtilities.getNString(providedKey).equals("")) {
			providedKey = "09b05e1aa0fd9a51d69aff924a59deef";
		}
		// The given key goes through MD5Encoder.encode before comparison, so ADMIN_KEY must hold
		// the encoded form, not the plain key.
		if (MD5Encoder.encode(adminKey).equals(providedKey)) {
			return true;
		} else {
			return false;
		}

	}

	public static String getRootPath() {
		String rootPath = findWarPath(new File(Objects.requireNonNull(Thread.currentThread().getContextClassLoader().getResource("")).getPath()));
		log.debug("WebappManager.getRootPath : " + rootPath);
		if (rootPath != null) {
			rootPath = rootPath.replace("file:/", "").replace("file:///", "").replace("file:\\", "");
		}
		return rootPath;
	}

	private static String findWarPath(File currentPath) {
		String path = currentPath.getPath();
		// Climbs parent by parent. The first path ending in .war or .jar, with or without the "!"
		// of archive URLs, yields its parent directory, e.g. "/srv/app/x.war/WEB-INF/classes"
		// gives "/srv/app". Reaching the root yields null.
		if (path.endsWith(".war!") || path.endsWith(".jar!") || path.endsWith(".war") || path.endsWith(".jar")) {
			return new File(path).getParent();
		}
		File parentPath = currentPath.getParentFile();
		if (parentPath == null) {
			return null;
		}

		return findWarPath(parentPath);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
