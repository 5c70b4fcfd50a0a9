/*
 * Declares the contract a web form implements: filling its fields from an HTTP request, saving,
 * hooks called with a row around deletion, selection, a history position, its label and ID, and
 * export to XML.
 */
package org.project.trunks.webform;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.project.trunks.generation.GenXml;

public interface IWebForm {

	/**
	 * Takes a caller-supplied connection and a commit flag, unlike the request-only overload
	 * further down.
	 */
	public boolean save(
			HttpServletRequest request, boolean bCommit, Connection connection
					) throws Exception ;
	

	public void preDelete(TRow webFormRow, HttpServletRequest request, Connection connection) throws Exception ;

	public void postDelete(TRow webFormRow, HttpServletRequest request, Connection connection) throws Exception ;

	public boolean save(HttpServletRequest request) throws Exception ;

	public String getState() ;

	public boolean setAllFieldsValue(HttpServletRequest request) throws Exception;

	public String getErrorMessage() ;

	public boolean isIncluded() ;

	public void select(HttpServletRequest request) throws Exception;

	public int getCurrentHistoryPos();

	public void setCurrentHistoryPos(int pos) ;

	public void setDetailAllFieldsValue(HttpServletRequest request) throws Exception;

	public String getLabel();

	public String getID() ;

	public void exportToXml(GenXml genXml) throws Exception;

}
