/*
 * Writes every message twice, at the matching level: once to the Android log under one shared tag
 * and once to an SLF4J logger named after the given class, with v mapping to trace. The logback
 * configuration is loaded once, when the class is first initialised.
 */
package org.project.trunks.mobile.logger;

import android.util.Log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.InputStream;

import org.project.trunks.mobile.config.AppMobileProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TLogger {
	static String tag = AppMobileProperties.LOG_TAG;
	Logger logger = null;
	
	//chargement de la config slf4j
	static{
		 LoggerContext loggerContext = (LoggerContext)LoggerFactory.getILoggerFactory();
		    // Reset drops any earlier configuration so that only /slf4j.xml from the classpath
		    // applies; a failure is reported through the Android log, which works because tag is
		    // initialised above this block.
		    loggerContext.reset();
		    JoranConfigurator configurator = new JoranConfigurator() ;
		    configurator.setContext(loggerContext);
		    InputStream configStream =  TLogger.class.getResourceAsStream("/slf4j.xml");
		    try {
		        configurator.doConfigure(configStream);
		    } catch (Throwable e) {
		    	Log.e(tag, "***** ERROR WHILE CONFIGURATE LOGS whit slf4j", e);
			}
	}
	
	public TLogger(Class  clz){
		logger = LoggerFactory.getLogger(clz);
	}
	
	public void v(String msg){
		Log.v(tag,msg);
		logger.trace(msg);
	}
	
	public void d(String msg){
		Log.d(tag,msg);
    	logger.debug(msg);
	}
	
	public void i(String msg){
		Log.i(tag,msg);
		logger.info(msg);
	}
	
	public void w(String msg){
		Log.w(tag,msg);
		logger.warn(msg);
	}
	
	public void w(String msg, Throwable e){
		Log.w(tag,msg,e);
		logger.warn(msg, e);
	}
	
	public void e(String msg){
		Log.e(tag,msg);
        logger.error(msg);
		
	}
	public void e(String msg, Throwable e){
		Log.e(tag,msg,e);
        logger.error(msg, e);
	}
}
