/*
 * Wraps a commons-logging logger in static helpers. A static block reads LEVEL from the "trace"
 * properties once, at class load, and info(int, String) checks each message against it.
 */
package org.project.trunks.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.LogFactory;

/**
 * class Log
 * Logging helper
 *
 */
public class Log
{
    private static final org.apache.commons.logging.Log log = LogFactory.getLog(Log.class);

    static int level;

    static
    {
    	String strlevel = Properties.getProperty("trace", "LEVEL");
    	
    	// A missing or non-numeric LEVEL becomes -1, so info(int, String) then logs only when
    	// currentlevel is -1 or lower.
    	if (strlevel == null)
    		level = -1;
    	else
    	{
    		try
    		{
    			level = Integer.parseInt(strlevel);
    		}
    		catch (Exception e)
    		{
    			level = -1;
    		} 
    	}
	
    	log.debug("<<<< **** Bloc Static Trace : initialization **** >>>>");
    }

    public static void info(String info) 
    { 
    		log.info(info); 
    }
    
    /**
     * Traces the message if currentlevel is -1 or lower than the level of the trace.properties file
     */
    public static void info(int currentlevel, String info) 
    { 
    	// With level 3, a currentlevel of 2 is logged but 3 is not.
    	if (currentlevel == -1 || currentlevel < level)
    		log.info(info); 
	}
       
    public static void debug(String info) { log.debug(info); }
    
    public static void warn(String info) { log.warn(info); }
    
    public static void error(String info) { log.error(info); }

    public static void logStackTrace(Throwable t) 
    {
    	log.error("PrintStackTrace");
    	// The stack trace is printed into memory so that it goes through the logger.
    	StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        t.printStackTrace(pw);
        log.error(writer.getBuffer());
    }
}
