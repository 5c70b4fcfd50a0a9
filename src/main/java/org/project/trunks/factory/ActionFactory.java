/*
 * Lazily created singleton that looks up class names in the "actions" bundle and instantiates them
 * through their public no-argument constructor, returning a new object on each call.
 */
package org.project.trunks.factory;

import java.lang.reflect.Constructor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages the list of actionNames and the list of the corresponding classes.
 */
public class ActionFactory extends DefaultObjectFactory {

	/** The log library */
	private static final Log log = LogFactory.getLog(ActionFactory.class);

	protected static ActionFactory _actionFactory = null;

	protected ActionFactory() {
		super("actions");
	}

	protected ActionFactory(String filename) {
		super(filename);
	}

	/**
	 * Created on the first call and reused afterwards; the declared return type is the base
	 * factory.
	 */
	static public DefaultObjectFactory getInstance() {
		if (_actionFactory == null) _actionFactory = new ActionFactory();
		return _actionFactory;
	}

	@Override
	public Object getResource(String actionName) throws Exception {

		if (actionName == null) {
			throw new Exception("ActionFactory.getResource - Name is required");
		}

		try {
			// Keys are upper-cased before lookup, so "save" and "SAVE" resolve to the same entry;
			// any failure is logged and rethrown unchanged.
			String actionClassName = propertiesFile.getString(actionName.toUpperCase());
			Object[] initArgs = {};
			Class[] argTypes = {};
			Class actionClass = Class.forName(actionClassName);
			Constructor actionCtor = actionClass.getConstructor(argTypes);
			return actionCtor.newInstance(initArgs);
		} catch (Exception e) {
			log.error("ActionFactory.getResource EXCEPTION : " + e.getMessage());
			throw e;
		}
	}
	
}
