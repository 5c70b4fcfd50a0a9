package org.project.trunks.manager;

/**
 * Spring resource manager interface<br/>
 * get a bean by its name
 */
public interface ISpringResourceManager {

	public Object getResource(String beanName);
}
