/*
 * Servlet filter that forces UTF-8 request decoding and stores the current request and response in
 * the calling thread's ThreadLocalHashtable under the keys "request" and "response" before running
 * the rest of the chain. Errors from the chain are logged. A servlet error may first render a
 * message page. Every caught error except a client abort is rethrown.
 */
package org.project.trunks.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.utilities.StringUtilities;

public class ThreadLocalFilter implements Filter 
{
	private static final Log log = LogFactory.getLog(ThreadLocalFilter.class);

	public ThreadLocalFilter()
	{
	}

	
	public void init(FilterConfig filterConfig)
			throws ServletException
	{
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws java.io.IOException, ServletException
			{
		// This must run before anything reads parameters or the body; a later call no longer
		// changes how they are decoded.
		request.setCharacterEncoding("utf-8");
		ThreadLocalHashtable.getInstance().put("request", request);
		ThreadLocalHashtable.getInstance().put("response", response);
		try
		{
			chain.doFilter(request, response);
		} 
		catch (IOException e)
		{
			// Matching by class name needs no import of the container's class. A client closing
			// the connection is logged only as a warning; any other I/O error is rethrown.
			if (e.getClass().getName().contains("ClientAbortException"))
				log.warn("ThreadLocalFilter.doFilter - ClientAbortException : '" + e.getMessage()+ "'");
			else
			{
				log.error("ThreadLocalFilter.doFilter - IO EXCEPTION : '" + e.getMessage()+ "'", e);
				throw e;
			}
		}
		catch (ServletException e)
		{
			// The page is shown unless the property turns it off, with true passed as the default.
			// When a root cause exists, it is logged and shown in place of the wrapping exception.
			if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty("trunks.threadlocalfilter.displaymessagepage"), true))
			{
				log.error("ThreadLocalFilter.doFilter - SERVLET EXCEPTION : '" + e.getMessage());
				if (e.getRootCause() != null)
				{
					log.error("ThreadLocalFilter.doFilter - SERVLET EXCEPTION : '" + e.getRootCause().getMessage()+ "'", e.getRootCause());
					DefaultAction.displayMessagePage(request, response, e.getRootCause());
				}
				else
				{
					DefaultAction.displayMessagePage(request, response, e);
				}
			}
			// The exception is rethrown whether or not a page was written, so the container still
			// sees the failure.
			throw e;
		}
		catch (Throwable e)
		{
			// Any other Throwable, Errors included, is logged and rethrown.
			log.error("ThreadLocalFilter.doFilter - EXCEPTION : '" + e.getMessage()+ "'", e);
			throw e;
		}
		finally
		{
			// This runs after every rethrow too, so a thread that serves another request starts
			// with an empty table instead of this request's entries.
			clearThreadLocalHashtable();
		}
			}

	public void destroy()
	{

	}


	private void clearThreadLocalHashtable() 
	{
		ThreadLocalHashtable.getInstance().clear();
	}
}
