package org.project.trunks.webform;

/**
 * Interface to be implemented if class is Java Bean compliant and require a toJSON conversion.
 *
 * 
 */
public interface IJSONSerializable
{
	/**
	 * JSON objects return their contents as a JSON-formatted String
	 * @return String JSON representing this object
	 */
	public String toJSON();
}
