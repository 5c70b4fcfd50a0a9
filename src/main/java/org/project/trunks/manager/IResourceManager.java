package org.project.trunks.manager;

import java.io.InputStream;

/**
 * Resource manager interface<br/>
 * get a Resource as an InputStream
 * 
 * 
 */
public interface IResourceManager {

	public InputStream getResource(String resourcePath) throws Exception;

	
}
