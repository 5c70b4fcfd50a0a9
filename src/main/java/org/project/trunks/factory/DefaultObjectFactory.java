/*
 * Maps names to class names through a properties resource bundle and creates a new instance of the
 * named class on each getResource call. The bundle is loaded once in the constructor; if loading
 * fails, the error is only logged and propertiesFile stays null. getInstance lazily creates one
 * shared instance on the "defaultFactory" bundle, while subclasses pass their own bundle name.
 */
package org.project.trunks.factory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages the list of actionNames and the list of the corresponding classes. By default, this list is contained in a properties file (defaultFactory).
 */
public class DefaultObjectFactory {

	/** The log library */
	private static final Log log = LogFactory.getLog(DefaultObjectFactory.class);

	protected static DefaultObjectFactory _defaultFactory = null;

	protected ResourceBundle propertiesFile = null;
	protected String propertiesFileName = "defaultFactory";

	protected DefaultObjectFactory() {
		try {
			// *** Getting the PropertyFile ***
			propertiesFile = ResourceBundle.getBundle("defaultFactory");
		} catch (Exception e) {
			log.error("DefaultFactory() EXCEPTION : " + e.getMessage());
		}
	}

	/**
	 * A null filename falls back to the defaultFactory bundle.
	 */
	protected DefaultObjectFactory(String filename) {
		try {
			// *** Getting the PropertyFile ***
			if (filename != null)
				propertiesFile = ResourceBundle.getBundle(filename);
			else
				propertiesFile = ResourceBundle.getBundle("defaultFactory");
		} catch (Exception e) {
			log.error("DefaultFactory(propertiesFileName) EXCEPTION : " + e.getMessage());
		}
	}

	@Override
	public void finalize() throws Throwable {
		propertiesFile = null;
		propertiesFileName = null;
		super.finalize();
	}

	static public DefaultObjectFactory getInstance() {
		if (_defaultFactory == null) _defaultFactory = new DefaultObjectFactory();
		return _defaultFactory;
	}

	public Object getResource(String name) throws Exception {
		String resourceClassName;
		// Names are upper-cased before lookup; a missing key becomes "<name> not found", and any
		// other failure is wrapped in a new Exception.
		if (name == null) throw new Exception("Name is required");
		try {
			// If the bundle failed to load, propertiesFile is null here, and the resulting
			// exception is wrapped as well.
			resourceClassName = propertiesFile.getString(name.toUpperCase());
			Class resourceClass = Class.forName(resourceClassName);
			return resourceClass.newInstance();
		} catch (MissingResourceException e) {
			throw new Exception(name + " not found");
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

}
