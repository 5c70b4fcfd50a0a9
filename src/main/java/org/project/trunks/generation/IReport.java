package org.project.trunks.generation;

/**
 * 
 * this interface is intended for all reports classes The aim of the class is to insert data into the xml used to generate the report.
 * <p>
 * 
 */
public interface IReport {

	/**
	 * this method fills the xml used to generate the report
	 * 
	 * @param xml
	 * @throws Exception
	 */
	public void createXml(GenXml xml) throws Exception;

}
