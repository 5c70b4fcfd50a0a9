package org.project.trunks.webform;

import java.util.List;

import org.project.trunks.data.Field;

/**
 * What a form exposes so its row can be written to the base table: the SQL text to run and the
 * fields to bind to it.
 */
public interface IWebFormSerializable {

		
	/**
	 * Set whether the save succeeded
	 * 
	 * @param save
	 */
	public void setSaveSuccess(boolean save);
	
	/**
	 * get base table name
	 * 
	 * @return
	 */
	public String getBaseTable();
		
	/**
	 * get base row
	 * 
	 * @return
	 */
	public TRow getBaseRow();
	
	/**
	 * get row to serialize in database
	 * 
	 * @return
	 */
	public TRow getRowToSerialize();
	
	/**
	 * Build insert SQL
	 * 
	 * @return
	 * @throws Exception
	 */
	public String buildInsert(Field[] fields) throws Exception ;
	
	/**
	 * Build update SQL
	 * 
	 * @return
	 * @throws Exception
	 */
	public String buildUpdate(Field[] fields) throws Exception ;

	/**
	 * Return field to serialize
	 * 
	 * @param row
	 * @param bIncludeAll
	 * @return
	 * @throws Exception
	 */
	public List<Field> getRowFieldsParameter(TRow row, boolean bIncludeAll) throws Exception ;
	
	/**
	 * These match the IWebForm signatures, so a class implementing both interfaces needs only one
	 * method for each.
	 */
	public String getState();
	
	public String getID();
	
	/**
	 * Build select SQL
	 * 
	 * @return
	 * @throws Exception
	 */
	public String buildSelect() throws Exception;
	
}
