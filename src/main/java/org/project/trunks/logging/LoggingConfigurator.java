/*
 * Loads a log4j properties resource, resolves the [TEMP], [WEBAPP_PATH], [WEBAPP_NAME] and [JNDI]
 * keywords in its values, merges in extra properties and applies the result to log4j. configure
 * stores the resource path, servlet config and extra map in static fields and then builds the
 * instance. The constructor reads those fields, derives the webapp path and name from the servlet
 * config and performs the log4j configuration. getInstance returns an instance only after
 * configure has run, and reload rebuilds it from the same stored settings.
 */
package org.project.trunks.logging;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * Configure the logger with specific properties
 */
public class LoggingConfigurator {

	/**
	 * Written under the class lock and read without it; volatile makes a fully built instance
	 * visible to getInstance.
	 */
	private static volatile LoggingConfigurator _instance;

	/**
	 * Shared with the constructor, which adds servletContextRealPath and webappName to this map.
	 * The caller's map is therefore changed in place and keeps those entries across reloads.
	 */
	private static Map additionalProperties;
	private static String log4jResourcePath;
	private static ServletConfig servletConfig;

	protected Properties configurationProperties;

	public static LoggingConfigurator getInstance() throws Exception {
		LoggingConfigurator _inst_configurator = _instance;
		if (_inst_configurator == null) {
			throw new Exception("Not configured yet !");
		}
		return _inst_configurator;
	}

	/**
	 * Re-reads the log4j resource using the settings from the last configure call; before any
	 * configure the path is null and the constructor throws.
	 */
	public static void reload() throws Exception {
		synchronized (LoggingConfigurator.class) {
			LoggingConfigurator _newInstance = new LoggingConfigurator();
			_instance = _newInstance;
		}
	}

	public static LoggingConfigurator configure(String log4jResourcePath) throws Exception {
		return configure(log4jResourcePath, null, null);
	}

	public static LoggingConfigurator configure(String log4jResourcePath, ServletConfig servletConfig) throws Exception {
		return configure(log4jResourcePath, servletConfig, null);
	}

	public static LoggingConfigurator configure(String log4jResourcePath, ServletConfig servletConfig, Map additionalProperties) throws Exception {
		synchronized (LoggingConfigurator.class) {
			if (_instance != null) {
				getLog().warn(
						"An instance of LoggingConfigurator already exists, why are you calling configure more than once !?!  Thus this warning, configuration will be reloaded...");
			}
			// These must be set before the constructor runs, because it reads these static fields
			// rather than parameters.
			LoggingConfigurator.log4jResourcePath = log4jResourcePath;
			LoggingConfigurator.servletConfig = servletConfig;
			LoggingConfigurator.additionalProperties = additionalProperties;
			_instance = new LoggingConfigurator();

			if ("/log4j.properties".equals(log4jResourcePath)) {
				getLog().warn("Log4j should NOT be configured with the default properties filename anymore ! Now we use a \"log4j_project.properties\" to avoid the \"setFile(null,true)\" error.");
			}
			return _instance;
		}
	}

	private LoggingConfigurator() throws Exception {
		if (log4jResourcePath == null) {
			throw new Exception("log4jResourcePath can not be null !");
		}

		if (additionalProperties == null) {
			additionalProperties = new HashMap();
		}

		// look for WEBAPP_NAME and WEBAPP_PATH
		if (servletConfig != null) {
			String servletContextRealPath = servletConfig.getServletContext().getRealPath("");
			additionalProperties.put("servletContextRealPath", servletContextRealPath);

			if (servletContextRealPath != null && servletContextRealPath.length() > 0) {
				// The last path segment becomes the webapp name, e.g. "/opt/tomcat/webapps/shop"
				// gives "shop"; a path with no separator leaves webappName unset.
				int cutFromWebAppName = servletContextRealPath.lastIndexOf(System.getProperty("file.separator"));

				if (cutFromWebAppName != -1) {
					cutFromWebAppName++;
					String webAppName = servletContextRealPath.substring(cutFromWebAppName);
					additionalProperties.put("webappName", webAppName);
				}
			} else {
				// When the real path is null or empty, the servlet name is used as the webapp
				// name.
				String servletName = servletConfig.getServletName();
				additionalProperties.put("webappName", servletName);
			}
		}

		if (additionalProperties == null) {
			additionalProperties = new HashMap();
		}

		configure(log4jResourcePath, additionalProperties);
	}

	public static Log getLog() {
		// Element 1 of a fresh stack trace is the caller of getLog, so the log is named after the
		// calling class rather than LoggingConfigurator.
		return LogFactory.getLog(new Throwable().getStackTrace()[1].getClassName());
	}

	/**
	 * @return Returns the configurationProperties.
	 */
	public Properties getConfigurationProperties() {
		return this.configurationProperties;
	}

	/**
	 * Loads the log4j properties, replaces their keywords, adds the additional properties and configures log4j with them.
	 */
	private synchronized void configure(String log4jResourcePath, Map additionalProperties) throws Exception {
		Properties properties = new Properties();
		// Class.getResourceAsStream resolves a path without a leading slash relative to this
		// class's package, so a classpath-root location needs a leading slash.
		InputStream in = getClass().getResourceAsStream(log4jResourcePath);
		if (in == null) {
			throw new Exception("Resource [" + log4jResourcePath + "] not found !");
		}
		try {
			properties.load(in);
		} finally {
			in.close();
		}

		// Passes repeat until one changes nothing, because each pass replaces at most one keyword
		// type per value. For example, "[TEMP]/[WEBAPP_NAME].log" needs two passes, and a value
		// fetched through JNDI may itself contain keywords.
		while (true) {
			if (!checkAndReplaceKeywords(properties, additionalProperties)) {
				break;
			}
		}

		// Extra properties are added last, so they override file entries with the same key; they
		// include servletContextRealPath and webappName.
		for (Iterator iter = additionalProperties.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			properties.put(entry.getKey(), entry.getValue());
		}

		configurationProperties = properties;
		PropertyConfigurator.configure(getConfigurationProperties());
	}

	/**
	 * Replaces the [TEMP], [WEBAPP_PATH], [WEBAPP_NAME] and [JNDI] keywords in the property values.
	 * 
	 * @return true if at least one property has been changed
	 */
	private boolean checkAndReplaceKeywords(Properties properties, Map additionalProperties) throws Exception {
		boolean hasChanged = false;

		for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();

			String key = (String) entry.getKey();
			String value = (String) entry.getValue();

			if (value == null) {
				throw new Exception("Property [" + key + "] is empty !");
			}

			if (value.contains("[TEMP]")) {
				String temp = System.getProperty("java.io.tmpdir");
				// The trailing separator is trimmed, so "[TEMP]/app.log" with tmpdir "/tmp/"
				// becomes "/tmp/app.log" and not "/tmp//app.log".
				if (temp.endsWith(System.getProperty("file.separator"))) {
					temp = temp.substring(0, temp.length() - 1);
				}
				properties.setProperty(key, StringUtils.replace(value, "[TEMP]", temp));
				hasChanged = true;
			} else if (value.contains("[WEBAPP_PATH]")) {
				String webappPath = (String) additionalProperties.get("servletContextRealPath");
				if (webappPath == null) {
					throw new Exception("Property [" + key + "] uses [WEBAPP_PATH] but no webapp path is known !");
				}
				properties.setProperty(key, StringUtils.replace(value, "[WEBAPP_PATH]", webappPath));
				hasChanged = true;
			} else if (value.contains("[WEBAPP_NAME]")) {
				String webappName = (String) additionalProperties.get("webappName");
				if (webappName == null) {
					throw new Exception("Property [" + key + "] uses [WEBAPP_NAME] but no webapp name is known !");
				}
				properties.setProperty(key, StringUtils.replace(value, "[WEBAPP_NAME]", webappName));
				hasChanged = true;
			} else if (value.contains("[JNDI]")) {
				// The whole value is replaced by the String bound under java:/comp/env, e.g.
				// "[JNDI]logging/dir" looks up "logging/dir"; a failed lookup propagates as an
				// exception.
				String jndiKey = StringUtils.replace(value, "[JNDI]", "");
				InitialContext ctx = new InitialContext();
				properties.setProperty(key, (String) ((Context) ctx.lookup("java:/comp/env")).lookup(jndiKey));
				hasChanged = true;
			}
		}
		return hasChanged;
	}

}
