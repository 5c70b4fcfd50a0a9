package org.project.trunks.webform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.navigation.IPage;
import org.project.trunks.navigation.Page;
import org.project.trunks.utilities.StringUtilities;

/**
 * Abstract class for generic webform and business objects
 */
public abstract class GeneralDataForm extends Page implements IPage
{   
	private static final Log log = LogFactory.getLog(GeneralDataForm.class);
	
	/**
	 * Any unscriped error message
	 */
	protected String	errorMessage	= "";

	/**
	 * Query Table
	 */
	protected String table;
	
	/**
	 * Query Where Clause
	 */
	protected String whereClause;
	
	/**
	 * GeneralDataForm Constructor
	 */
	public GeneralDataForm()
	{
		// String fields start empty rather than null. errorMessage also starts as "".
		jspPage = "";
		label = "";
		table = "";
		whereClause = "";
	}
	
	/**
	 * GeneralDataForm finalize
	 */
	public void finalize() throws Throwable
	{
		errorMessage = null;
		table = null;
		whereClause = null;

		super.finalize();
	}
	
	/**
	 * Process treatment destined to forms objects
	 * @see org.project.trunks.navigation.IPage#process(HttpServletRequest, HttpServletResponse)
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	}

	/**
	 * Post treatment destined to forms objects
	 * @see org.project.trunks.navigation.IPage#postTreatment(boolean, HttpServletRequest, HttpServletResponse)
	 */
	public void postTreatment(boolean reload, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	}
	
	/**
	 * Add an "AND" keyword
	 * @param 	clause
	 * @return 			string containing the "AND " + clause
	 */
	protected String getKeyword_AND_clause(String clause)
	{
		// A null or empty clause gives "". A clause that starts with "AND " after trimming only
		// gets a leading space. Any other clause gets " AND " in front. For example, "A = 1"
		// becomes " AND A = 1", and "AND B = ? " becomes " AND B = ? ". The clause itself is not
		// trimmed.
		if (StringUtilities.getNString(clause).equals(""))
		{
			return ""; 
		// For detail objects, look for WHERE clause AND etc...
		}
		else if (clause.trim().startsWith("AND "))
		{
			return " " + clause;
		}
		else
		{
			return " AND " + clause;
		}
	}

	/**
	 * Get error message if there is
	 * @return the errorMessage
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Define error message
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * Get the Query Table name
	 * @return the table
	 */
	public String getTable()
	{
		return table;
	}

	/**
	 * Define the Query Table name
	 * @param table the table to set
	 */
	public void setTable(String table)
	{
		this.table = table;
	}
}
