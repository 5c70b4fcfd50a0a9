package org.project.trunks.utilities;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.LogFactory;

/**
 * This class provides tools for servlet.
 *
 */
public class ServletToolKit
{
    private static final org.apache.commons.logging.Log log = LogFactory.getLog(ServletToolKit.class);

	/**
	 * @return the base URL (ex: https://www.example.example) and the context (ex: /outils)
	 * based on a valid HttpServletRequest.
	 */
	public static String getHostAndContextURL(HttpServletRequest pHttpServletRequest)
	{
		return getHostURL(pHttpServletRequest) + pHttpServletRequest.getContextPath();
	}
	
	public static String getHostURL(HttpServletRequest pHttpServletRequest)
	{
		try
		{
			URL url = new URL(pHttpServletRequest.getRequestURL().toString());

			StringBuilder sb = new StringBuilder();
			sb.append(url.getProtocol()).append("://").append(url.getHost());
			if (url.getPort() > 0) sb.append(":").append(url.getPort());
			return sb.toString();
		}
		catch (MalformedURLException e)
		{
			log.error("<<< ServletToolKit.getHostURL -- MalformedURLException = " + e.getMessage());
			// Only the message is kept; the cause and its stack trace are not passed on.
			throw new RuntimeException(e.getMessage());
		}
		catch (Exception e)
		{
			log.error("<<< ServletToolKit.getHostURL -- Exception = " + e.getMessage());
			throw new RuntimeException(e.getMessage());
		}
		catch (Error e)
		{
			log.error("<<< ServletToolKit.getHostURL -- Error = " + e.getMessage());
			// fall back on the server name and port of the request
			StringBuilder sb = new StringBuilder();
			// This fallback always uses http, whatever scheme the request used.
			sb.append("http://").append(pHttpServletRequest.getServerName());
			if (pHttpServletRequest.getServerPort() > 0) sb.append(":").append(pHttpServletRequest.getServerPort());
			return sb.toString();
		}
	}
}
