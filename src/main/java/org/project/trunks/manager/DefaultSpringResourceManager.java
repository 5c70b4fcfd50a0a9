/*
 * Returns a Spring bean by name from a web application context built on the servlet context of the
 * request stored under "request" in ThreadLocalHashtable.
 */
package org.project.trunks.manager;

import javax.servlet.http.HttpServletRequest;

import org.project.trunks.filter.ThreadLocalHashtable;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Default Spring resource manager
 * 
 */
public class DefaultSpringResourceManager implements ISpringResourceManager {

	@Override
	public Object getResource(String beanName) {

		HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		context.setServletContext(request.getSession().getServletContext());
		// A new context is built and refreshed on every call, so bean definitions are reloaded
		// each time and its singletons are not shared between calls.
		context.refresh();

		return context.getBean(beanName);
	
	}
}
