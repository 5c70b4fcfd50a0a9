package org.project.trunks.connection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldAttribute;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.apache.commons.fileupload.FileItem;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.images.ImageUtilities;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.GUIDManager;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.ServletToolKit;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.utilities.XmlSelect;
import org.project.trunks.webform.Detail;
import org.project.trunks.webform.EditList;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.IGeneralDataList;
import org.project.trunks.webform.IWebFormSerializable;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowTreated;
import org.project.trunks.webform.TTable;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.dto.TListDataDTO;

/**
 * Holds generic functionalities for managing web form data lists in DB
 * 
 *	Gère le système de lecture en BD
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WebFormDBManager extends ApplicDBManager {

	private static final Log log = LogFactory.getLog(WebFormDBManager.class);
	
	
	// Default value that marks a field to be filled with a random UUID; insertRow compares each
	// field's default value with this same literal before running the insert.
	public static final String FIELD_GUID = "#GUID#";
	// ID of the row field into which serialize writes the possibly encrypted payload; serialize
	// looks the field up by this literal and throws when the row lacks it.
	public static final String FIELD_SERIALIZED_DATA = "#SERIALIZED_DATA#";

	// ID of the optional row field that mergeData reads to choose the action for a row; a row
	// without it is treated as having an empty status.
	public static final String MOBILE_FIELD_SYNC_STATUS = "SYNC_STATUS";
	// Status values read from SYNC_STATUS: DELETED routes a row to the delete branch of mergeData,
	// NEW to the insert branch, and MODIFIED or an empty status to the update branch, which falls
	// back to an insert when an empty-status update touches no row.
	public static final String SYNC_STATUS_DELETED = "DELETED";
	public static final String SYNC_STATUS_MODIFIED = "MODIFIED";
	public static final String SYNC_STATUS_NEW = "NEW";

	// Same strings that mergeData records as the action of each TRowTreated result, alongside
	// UNCHANGED.
	public static final String MERGE_STATUS_INSERTED = "INSERTED";
	public static final String MERGE_STATUS_UPDATED = "UPDATED";
	public static final String MERGE_STATUS_DELETED = "DELETED";
	public static final String MERGE_STATUS_ERROR = "ERROR";

	// Session used for log lines, translated messages and row access checks; several write methods
	// skip their access checks entirely when it is null.
	protected IGenericUserSession userSession = null;


	/**
	 * Default Constructor
	 */

	public WebFormDBManager() {
		super();
	}
	
	public WebFormDBManager(final String sJndi) {
		super( sJndi );
	}

	// Stores the language code and form ID in inherited fields: code_lang selects the
	// language-specific message properties in fillTable, and id_webForm is used by
	// getContextualMessage.
	public WebFormDBManager(final String sJndi, final String code_lang, final String id_webForm, final IGenericUserSession userSession) {
		super( sJndi );

		this.code_lang = code_lang;
		this.id_webForm = id_webForm;
		this.userSession = userSession;
	}
	
	public WebFormDBManager(final String sJndi, final IGenericUserSession userSession) {
		super( sJndi );
		this.userSession = userSession;
	}

	public WebFormDBManager(final IGenericUserSession userSession) {
		super();
		this.userSession = userSession;
	}
	
	
	// Runs the parent's finalize first, then drops the references to the language, form ID and
	// session.
	@Override
	public void finalize() throws Throwable {
	
		super.finalize();

		code_lang = null;
		id_webForm = null;
		userSession = null;
	}
	
			
	// The session passed in takes precedence over this manager's own session; with neither, the
	// log suffix is an empty string. The text is built with getEString from the login and the user
	// ID.
	public String getUserLogInfo(IGenericUserSession userSession) {
		String info = "";
		
		if (userSession != null) {
			info = "user : " + StringUtilities.getEString(userSession.getLogin(), userSession.getID_User());
		}
		else if (this.userSession != null) {
			info = "user : " + StringUtilities.getEString(this.userSession.getLogin(), this.userSession.getID_User());
		}
		
		return info;
	}
	
	
	/**
	 * Overloaded for convenience; delegates to the full fillTable with no condition.
	 *
	 */
	public void fillTable(final IGeneralDataList rowsObject) throws Exception {
		// Passes a null sort/condition string and an empty parameter list, so the built select
		// must contain no placeholders.
		fillTable(rowsObject, null, new ArrayList<Field>());
	}
	
	/**
	 * Overloaded for convenience; delegates to the full fillTable with no condition.
	 *
	 */
	public void fillTable(final IGeneralDataList rowsObject, final List<Field> fieldList) throws Exception {
		// The field list supplies values for the placeholders of the built select, bound in list
		// order starting at index 1.
		fillTable(rowsObject, null, fieldList);
	}
	

	/**
	 * Overloaded for convenience; delegates to the full fillTable without a manual connection.
	 *
	 */
	public void fillTable(final IGeneralDataList rowsObject, final String condition, final List<Field> fieldList) throws Exception {
		// A null connection makes the full fillTable open, roll back and close its own connection.
		fillTable(rowsObject, condition, fieldList, null);
	}



	
	// Reloads the list's table: clears the rows, runs the list's preLoad and stored-procedure
	// hooks, builds the select, caps the row count per dialect, reads each result row into clones
	// of the base-row fields, loads included details per row, and finally computes global sums
	// with a second query. The count and sum queries reuse the same parameters as the main query.
	// A timeout raised by the driver is turned into an info message rather than passed to
	// manageException.
	public void fillTable(IGeneralDataList objList, String sortByList, List< Field > vParam, Connection conn) throws Exception
	{
		log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] ("+getUserLogInfo(userSession)+") - Begin ");

		ResultSet rs=null;
		PreparedStatement stmt=null;
		String query=null;
		// Only a connection opened here is rolled back and closed by this method; a caller's
		// connection is left open and untouched.
		boolean isConnOpenedHere = false;
		// Milliseconds; -1 (or any value not above zero) means neither a JDBC query timeout nor
		// the elapsed-time check inside the read loop applies.
		int timeout = -1;

		try
		{
			if (conn==null)
			{
				conn = getConnection();
				isConnOpenedHere = true;
			}

			// The connection type is recorded on the list before any SQL is built, and the same
			// type later selects the LIMIT or TOP rewrite.
			objList.setConnectionType(getConnectionType(conn));
			
			TTable table = objList.getTTable();

			// Each result row is mapped by position: column i+1 goes into a clone of base-row
			// field i, so the base-row field order must match the select's column order.
			Field tabField[] = table.getBaseRow().getFields();
			int countBaseField = tabField.length;
			// Clearing first means a reload replaces earlier rows instead of appending to them,
			// even when a hook below stops the load.
			if(table.getVRow() != null)
				table.getVRow().clear();
			else
				table.setVRow(new ArrayList<TRow>());

			/* fonction pour les donnees static */
			if (!objList.preLoad(conn))
			{
				// Stopping here leaves the table empty; the finally block still closes the
				// statement objects and any connection opened here.
				log.warn("<<<< WebFormDBManager.fillTable["+objList.getID()+"].preLoad returns false => STOP");
				return;
			}

			/* On appelle la fonction qui execute une fonction stockée pour charger une liste */
			if (!objList.executeStoredProcedureBeforeLoad(conn))
			{
				// Same early stop as preLoad: the table stays empty and no select is run.
				log.warn("<<<< WebFormDBManager.fillTable["+objList.getID()+"].executeStoredProcedureBeforeLoad returns false => STOP");
				return;
			}

			/* +++++++++++ Construction de la requete */
			StringBuilder nsQuery = new StringBuilder();
			// query is the statement actually run; the dialect rewrites below may still add LIMIT
			// or TOP to it.
			nsQuery.append(objList.buildSelect(sortByList));
			query = nsQuery.toString();
			/* ----------- Construction de la requete */

			String locQuery;
			// locQuery is the same select with the ORDER BY cleared, used as the derived table in
			// the count and sum queries; the list's order clause is restored right after. For
			// other list types locQuery equals query. In both cases it is taken before the LIMIT
			// or TOP rewrite, so the count sees every matching row.
			if (objList instanceof StandardList )
			{
				String orderByClauseStore =	((StandardList)objList).getOrderByClause();
				((StandardList)objList).setOrderByClause("");
				locQuery = objList.buildSelect(sortByList);

				((StandardList)objList).setOrderByClause(orderByClauseStore);
			}
			else
				locQuery = query; 

			// Reset on every load so a flag left from an earlier, capped load does not survive a
			// load that stays under the cap.
			objList.setMaxRowToRetrieveReached(false);			// Init pour MAX_ROW_TO_RETRIEVE

			/* initialisation du maximum d'enregistrement à afficher (base de données) */
			int maxRowToRetrieve = -1;

			// Cap lookup order: the list's MAX_ROW_TO_RETRIEVE custom parameter, then the
			// LIST.<list id>.MAX_ROW_TO_RETRIEVE property, then LIST.MAX_ROW_TO_RETRIEVE, else -1
			// for no cap. A missing value, a non-numeric value or a list that is not a
			// StandardList (the cast fails) each fall through to the next source.
			if (!objList.isRetrieveAll())
			{
				try {
					Hashtable<String,String> hsListCustoParams = ((StandardList)objList).getHsCustomObjectParams();
					maxRowToRetrieve = Integer.parseInt( hsListCustoParams.get( "MAX_ROW_TO_RETRIEVE"));
				} catch(Exception e) {
					try {
						maxRowToRetrieve = Integer.parseInt( ApplicationProperties.getProperty("LIST."+objList.getID()+".MAX_ROW_TO_RETRIEVE"));
					} catch(Exception e2) {
						try {
							maxRowToRetrieve = Integer.parseInt( ApplicationProperties.getProperty("LIST.MAX_ROW_TO_RETRIEVE"));
						} catch(Exception e3) {
							maxRowToRetrieve = -1;
						}
					} 
				}

				// The cap is pushed into the SQL only for MYSQL (LIMIT appended unless the query
				// already contains " LIMIT ") and MSSQL (leading "SELECT " rewritten); other
				// connection types run the query uncapped and rely on the loop's break.
				if (maxRowToRetrieve != -1 )
				{
					if(getConnectionType(conn).equals("MYSQL")){
						// limit a la fin seulement pour mysql
						if(query.contains(" LIMIT ")){
						}else{
							query += " LIMIT " + maxRowToRetrieve;
						}

					}else if(getConnectionType(conn).equals("MSSQL")){
						String verif = "SELECT TOP(";
						// 	requete select top(x) seulement pour mssql
						if(query.startsWith("SELECT ") && !query.startsWith(verif)){
							// With a cap of 50, "SELECT a FROM t" becomes "SELECT TOP(50) a FROM
							// t"; a query already starting with "SELECT TOP(" is left as is.
							query = query.replaceFirst("SELECT ", "SELECT TOP(" + maxRowToRetrieve + ") ");
						}
					}
				}
			}

			log.info("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - query : '"+query+"'");
			stmt = conn.prepareStatement(query);
			Field f;
			// Parameters are bound 1..n in list order and must match the placeholders of the built
			// select one for one.
			for (int i = 0; i < vParam.size(); i++)
			{
				f = vParam.get(i);
				setPreparedStatementValue(stmt, i+1, f);
			}

			/* Ajout du timeOut pour les querys */
			try
			{
				// TIMEOUT.QUERY propeties  : Global in the application properties file
				timeout =  Integer.parseInt(ApplicationProperties.getProperty("TIMEOUT.QUERY"));
			} 
			catch( Exception e) {};

			// The list's own TIMEOUT.QUERY parameter overrides the global TIMEOUT.QUERY property;
			// a value missing or not numeric in either place is silently ignored.
			try {
				// Liste .TIMEOUT.QUERY  : Custom List Parameters
				timeout =  Integer.parseInt( (String)objList.getCustomObjectParams("TIMEOUT.QUERY"));
			} catch( Exception e) {}

			// The value is in milliseconds while JDBC's setQueryTimeout takes seconds: 30000 gives
			// 30 s, and anything below 1000 gives 0, which JDBC treats as no limit, though the
			// loop's elapsed-time check still uses the full millisecond value.
			if( timeout >0 )
				stmt.setQueryTimeout( timeout /1000);

			rs = stmt.executeQuery();

			// Taken after executeQuery returns, so the elapsed-time check below measures only the
			// time spent fetching rows.
			long timeStmt =(new Date()).getTime();
			long timeCur  = timeStmt;

			/******************************************************/

			int countRowRetrieve=0;
			Field tabF[];
			boolean isInsert;
			String key;
			TRow newRow;
			while (rs.next())
			{
				countRowRetrieve++;									// N°            Ligne Courante
				// The row key starts as the 1-based row ordinal and is replaced by the primary-key
				// value; with several primary-key fields the last one read wins. An empty
				// primary-key value marks the row as NEW.
				key = countRowRetrieve + "";						// cle           Ligne Courante
				tabF = new Field[countBaseField];					// Field Nbre    Ligne Courante
				isInsert=false;										// Nouvelle Ligne Insert

				for (int i = 0; i < countBaseField; i++)			// Field Ligne Courante
				{
					tabF[i] = Field.clone(tabField[i]);				// Field Nouveau
					// setFieldValueFromResultSet fills the clone from column i+1, leaving the
					// base-row field itself untouched for the next row.
					setFieldValueFromResultSet(rs, i+1, tabF[i]);	// Field Valeur
					if (tabField[i].isPrimaryKey()) 
					{
						// La valeur de la cle primaire devient la cle de la ligne
						key = tabF[i].getValue();
						if (key.equals("")) 
							isInsert=true;
					}
				}
				newRow = new TRow(key, tabF);						// TRow Nouveau
				// Adding the row ordinal to the unique time keeps UUIDs distinct between rows of
				// one load.
				newRow.setUUID(DateUtil.getInstance().getUniqueTime()+(long)countRowRetrieve);
				/* On ajoute l'identifiant du formulaire à l'objet */
				newRow.setIdWebForm(objList.getID());

				// Rows are added to the table before the cap and timeout checks, so the row that
				// triggers either check is kept.
				if (isInsert) 
					newRow.setRowState("NEW");					// TRow Etat State
				table.addRow(newRow);

				// Reached while the cap is not hit; when the counter reaches the cap (for example
				// row 100 of a 100-row cap) the else branch runs instead, so that row gets no
				// details loaded and the max-row message is set even if no further row exists.
				if( maxRowToRetrieve == -1  ||  countRowRetrieve < maxRowToRetrieve )
				{
					if ( timeout > 0 )
					{
						timeCur = (new Date()).getTime();
						// Elapsed fetch time is compared with the full millisecond timeout; once
						// passed, the message is set, the timeout flag is raised and reading
						// stops.
						if( timeCur  > timeStmt + timeout)
						{
							/* Fait toujours un exit de la boucle While */
							String infoMsg = userSession==null ? null : userSession.getTranslation("MSG_LIST_TIMEOUT_QUERY_REACHED");
							// Message fallback order: the session translation of
							// MSG_LIST_TIMEOUT_QUERY_REACHED, the language-specific property, the
							// generic property, then a fixed English text.
							String tmp = ApplicationProperties.getProperty("LIST.MSG_TIMEOUT_QUERY_REACHED."+code_lang);
							infoMsg = StringUtilities.getEString( infoMsg, StringUtilities.getEString( tmp, 
									StringUtilities.getEString( ApplicationProperties.getProperty("LIST.MSG_TIMEOUT_QUERY_REACHED"), "Time out for this query is reached.")));
							log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - Timeout ["+timeout+"] - !!! : "+ infoMsg );		
							objList.setInfoMessage( infoMsg );
							objList.setTimeoutQueryReached( true );
							break;
						}
					}

					// For a StandardList, each included detail is loaded for the current row on
					// the same connection and attached to the row as a TListDataDTO, in the order
					// of getVDetailsID.
					if(objList instanceof StandardList )
						for (int iDetail=0; iDetail < ((StandardList)objList).getVDetailsID().size(); iDetail++)
						{
							String idDetail = ((StandardList)objList).getVDetailsID().get(iDetail);
							Detail theDetail = ((StandardList)objList).getHsDetails().get(idDetail);

							if( theDetail.isIncluded() )
							{ 
								theDetail.loadFromDB(newRow, conn);
								if( newRow.getArrayListDataDTO() == null )
									newRow.setArrayListDataDTO(new ArrayList<TListDataDTO>());
								TListDataDTO detailDTO = new TListDataDTO(theDetail);
								newRow.getArrayListDataDTO().add(detailDTO);
							}
						}
				}
				else
				{
					int totalRowToRetrieve = 0;
					// COUNT_MAX_TO_RETRIEVE defaults to true; setting it to false skips the extra
					// count query and shows "..." as the total in the message.
					boolean countMaxToRetrieve = StringUtilities.stringToBoolean( (String) objList.getCustomObjectParams( "COUNT_MAX_TO_RETRIEVE"), true);

					// On ne compte pas le nombre potentiel de lignes à récupèrer
					if( ! countMaxToRetrieve )
					{
						log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - Don't count number records to retrieve!");
						totalRowToRetrieve = -1;
					}
					else
					{
						// On compte le nombre potentiel de lignes à récupèrer
						PreparedStatement stmt1 = null;
						ResultSet rs1 = null;
						try 
						{
							// Wraps locQuery (no ORDER BY, no LIMIT or TOP) in a count with the
							// same parameters; a failure is only logged and leaves the total at 0.
							stmt1 = conn.prepareStatement("Select count(1) from ("+locQuery+") t1");
							log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - Count number records to retrieve...");

							for (int i = 0; i < vParam.size(); i++)
							{
								f = vParam.get(i);
								setPreparedStatementValue(stmt1, i + 1, f);	
							}				

							rs1 = stmt1.executeQuery();

							if( rs1.next() )
							{
								// Only an XmlSelect stores the counted total and the cap; for
								// other list types the total read here is discarded and the
								// message shows 0.
								if( objList instanceof XmlSelect ) 
								{
									totalRowToRetrieve = rs1.getInt(1);

									((XmlSelect)objList).setLimitMaxRowToRetrieve(maxRowToRetrieve);					
									((XmlSelect)objList).setMaxRowToRetrieve(totalRowToRetrieve);
									log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - MaxRowToRetrieve = "+totalRowToRetrieve+" (limit : "+maxRowToRetrieve+")"); 
								}
							}
						}
						catch( Exception e) 
						{
							log.error("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - MaxRowToRetrieve - EXCEPTION : '"+e.getMessage()+"'");
						} 
						finally 
						{
							closeQueryObjects(rs1, stmt1);
						}
					}

					// Same fallback chain as the timeout message, using the
					// MSG_LIST_MAX_ROW_REACHED key and the LIST.MSG_MAX_ROW_REACHED properties.
					String infoMsg = userSession==null ? null : userSession.getTranslation("MSG_LIST_MAX_ROW_REACHED");
					String tmp = ApplicationProperties.getProperty("LIST.MSG_MAX_ROW_REACHED."+code_lang);
					infoMsg = StringUtilities.getEString( infoMsg, StringUtilities.getEString( tmp, 
							StringUtilities.getEString( ApplicationProperties.getProperty("LIST.MSG_MAX_ROW_REACHED"), "Maximum number of rows (#1#) has been reached. Change the search criteria.")));

					// pars[0] is the cap and pars[1] the counted total, or "..." when counting was
					// skipped: a cap of 100 with 2345 matching rows gives {"100", "2345"}.
					String pars[] = new String[2];
					pars[0] = maxRowToRetrieve+"";						
					pars[1] = totalRowToRetrieve >= 0 ? totalRowToRetrieve + "" : "...";		
					infoMsg = StringUtilities.replaceParametersInExpression(infoMsg,pars);
					log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - !!! : "+ infoMsg );		

					// An earlier info message is kept and the new one is appended after a <br/>;
					// an identical message is not added twice.
					String previousInfoMsg=StringUtilities.getNString(objList.getInfoMessage());
					if( ! previousInfoMsg.equals( infoMsg ) )
					{
						if( ! previousInfoMsg.equals("") )
							previousInfoMsg += "<br/>";
						objList.setInfoMessage( previousInfoMsg+infoMsg );
					}
					objList.setMaxRowToRetrieveReached(true);
					// Stops reading, so no more than the cap's number of rows ever enters the
					// table.
					break;
				}
			}

			log.info("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - nbRecords : "+countRowRetrieve);

			/*****************************
			 GESTION DES COLONNES
			 pour les SUM !!
			 *****************************/

			//****************************************
			//*** Ajout la fonction SUM a la requete
			//****************************************
			String querySUM = "";
			// Builds the select list from fields flagged hasSumGlobal, using their IDs: fields
			// AMOUNT and QTY give "Select sum(AMOUNT), sum(QTY) from (locQuery) t1".
			for (int i=0; i < objList.getBaseRow().getFields().length; i++)
				if (objList.getBaseRow().getFields()[i].hasSumGlobal())
				{
					if (!querySUM.equals("")) querySUM += ", ";
					querySUM += "sum(" + objList.getBaseRow().getFields()[i].getID() + ")";
				}

			// Sums are computed over every row matched by locQuery, not only the rows kept under
			// the cap.
			if (!querySUM.equals(""))
			{
				/**************************
				 EXCECUTION DE LA REQUETE
				 **************************/

				PreparedStatement stmt1=null;
				ResultSet rs1 = null;
				try
				{
					stmt1 = conn.prepareStatement("Select "+querySUM+" from ("+locQuery+") t1" );
					log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - sum..." ); 

					for (int ii = 0; ii < vParam.size(); ii++)
					{
						f = vParam.get(ii);
						setPreparedStatementValue(stmt1, ii + 1, f);	
					}	

					rs1 = stmt1.executeQuery();

					/********************************************
					 On affecte la valeur trouvée par la requête
					 ********************************************/
					if (rs1.next())
					{
						// Result columns are read in the same field order used to build the select
						// list, so iii advances only on summed fields.
						int iii=1;			
						for (int jj=0; jj < objList.getBaseRow().getFields().length; jj++)
							if (objList.getBaseRow().getFields()[jj].hasSumGlobal())
							{
								String tmpVal = rs1.getString(iii);
								objList.getBaseRow().getFields()[jj].setValueSumGlobal(tmpVal);
								log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - SUM("+objList.getBaseRow().getFields()[jj].getID()+") = "+tmpVal ); 
								iii++;
							}
					}

				}
				catch( Exception e) {
					log.error("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - sum - EXCEPTION : '"+e.getMessage()+"'");
				} finally {
					closeQueryObjects(rs1, stmt1);
				} /* SUM */
			}

			// The load only reads, so a connection opened here is rolled back rather than
			// committed before it is closed.
			if( isConnOpenedHere )
				conn.rollback();
			log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - End ");
		}
		catch (Throwable t)
		{
			log.error("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - ("+getUserLogInfo(userSession)+") Error :"+t.getMessage(), t);

			// A caller's connection is not rolled back here; the caller decides the fate of its
			// transaction.
			if( isConnOpenedHere )
				rollback(conn, t);

			// Timeout detection tests the exception's class name for "timeout", so a
			// java.sql.SQLTimeoutException matches; such a failure sets the info message and the
			// timeout flag and never reaches manageException.
			if(t.getClass().toString().toLowerCase().contains("timeout")){
				String infoMsg = StringUtilities.getEString(ApplicationProperties.getProperty("LIST.MSG_TIMEOUT_QUERY_REACHED."+code_lang),
						StringUtilities.getEString( ApplicationProperties.getProperty("LIST.MSG_TIMEOUT_QUERY_REACHED"), "Time out for this query is reached."));
				log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - Timeout ["+timeout+"] - !!! : "+ infoMsg );		
				objList.setInfoMessage( infoMsg );
				objList.setTimeoutQueryReached( true );
			}else{
				String extraInfos="";
				if (query!=null)
					extraInfos = " - Requete : '"+query+"'";
				
				log.error("<<<< WebFormDBManager.fillTable ("+getUserLogInfo(userSession)+") - "+extraInfos);
				// Every other failure goes to manageException after logging the query text that
				// was run.
				manageException(t, "fillTable");
			}			
		}
		finally
		{
			// The nested finally closes a connection opened here even if closing the result set or
			// statement throws.
			try
			{
				closeQueryObjects(rs, stmt);
			}
			finally 
			{
				if( isConnOpenedHere )
					closeConnection(conn);
			}
		}
	}



	

	/**
	 * Charge une ligne d'une TRow avec les valeurs
	 * identifiees par la liste de champs fournie
	 * @param cTRow La ligne a charger
	 * @param gdl Le form contenant cTRow
	 * @param sWhereSQL Le Where a appliquer pour remplir la ligne	
	 * @param vField La liste de champs desquels on doit recuperer la valeur
	 * @param oConnection La connexion a utiliser, ou null pour en ouvrir une
	 * @throws Exception
	 */
	public void fillRow(TRow cTRow, IGeneralDataList gdl, String sWhereSQL, List<Field> vField, Connection oConnection) throws Exception {
		// Loads one row: builds the select through buildSelect(sWhereSQL), binds vField in order,
		// copies the first result row into clones of the base-row fields and hands that array to
		// cTRow. A query with no result throws, so callers always end with either a filled row or
		// a failure passed to manageException.
		log.debug("<<<< WebFormDBManager.fillRow ("+getUserLogInfo(userSession)+") - Begin ");
		String sQuery = null;
		// True when the caller supplied the connection; such a connection is neither rolled back
		// nor closed here.
		boolean bInTransaction = true;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		try {
			if (oConnection == null){
				oConnection = getConnection();
				bInTransaction = false;
			}
			TTable ttable = gdl.getTTable();
			Field[] tabFields = ttable.getBaseRow().getFields();
			// ti is incremented before setFieldValueFromResultSet, so field ti-1 reads column ti,
			// keeping the 1-based column index in step with the base-row order.
			int ti = 0;
			int tabLength = tabFields.length;
			// Construire la requete en fonction de la liste des champs / champs cles
			sQuery = gdl.buildSelect(sWhereSQL);
			log.debug("<<<< WebFormDBManager.fillRow - query : '" + sQuery+"'");
			oPreparedStatement = oConnection.prepareStatement(sQuery);
			for(int i=0; i< vField.size(); i++){
				Field fieldini = vField.get(i);
				setPreparedStatementValue(oPreparedStatement, i+1, fieldini);
			}
			oResultSet = oPreparedStatement.executeQuery();
			// Only the first result row is used; further rows are ignored.
			if (oResultSet.next()){
				// Recopier les valeurs/libelles dans les champs de la ligne
				Field aField = null;
				Field[] tabReqParaFields = new Field[tabLength];							
				while (ti<tabLength) {
					aField = Field.clone(tabFields[ti]);
					tabReqParaFields[ti] = aField;
					ti++;
					setFieldValueFromResultSet(oResultSet, ti, aField);
				}
				// The row receives fresh clones, so the base-row fields of the table stay
				// untouched.
				cTRow.setFields(tabReqParaFields);
				if (! bInTransaction) 
					oConnection.rollback();
			} else {
				// Thrown inside the try, so it is logged, rolls back a connection opened here and
				// goes to manageException like any other failure.
				throw new Exception("Row to load cannot be retrieved ["+vField.toString()+"]");
			}
			log.debug("<<<< WebFormDBManager.fillRow - End ");
		} catch(Throwable e){
			log.error("<<<< WebFormDBManager.fillRow - Error :"+e.getMessage());
			if (! bInTransaction)
				rollback(oConnection, e);
			String sLogExtraInfos = ""; 
			if (sQuery != null)
				sLogExtraInfos = " - Requete : '"+sQuery+"'";
			log.error("<<<< WebFormDBManager.fillRow ("+getUserLogInfo(userSession)+") - "+sLogExtraInfos);
			manageException(e,"fillRow");
		} finally{
			try {
				closeQueryObjects(oResultSet, oPreparedStatement);
			} finally {
				if (! bInTransaction) closeConnection(oConnection);
			}
		}
	}
	
	/**
	 * Inserer les valeurs presentes dans la TTable 
	 * du IGeneralDataList fourni dans la base de donnees
	 * @param oIWebFormDataSelect Le IGeneralDataList contenant
	 * les valeurs a inserer dans la base
	 * @throws Exception
	 */
	public void insertValuesOfTable(IGeneralDataList oIWebFormDataSelect) throws Exception{
		// A null connection makes the full method open, commit and close its own connection.
		insertValuesOfTable(oIWebFormDataSelect, null) ;
	}
	
	// Inserts every row of the table with one INSERT built from the base-row fields, binding each
	// row's insertable fields in field order. On a connection opened here all rows are committed
	// together at the end, so one failing row rolls back every earlier insert of the call.
	public void insertValuesOfTable(IGeneralDataList oIWebFormDataSelect, Connection oConnection) throws Exception{
		log.debug("<<<< WebFormDBManager.insertValuesOfTable ("+getUserLogInfo(userSession)+") - Begin ");
		Field[] tabFields = null;
		Field field;
		int ti, nInitVal, nRowNumber;
		String sQuery = null;
		boolean bInTransaction = true;
		TTable ttable = null;
		PreparedStatement oPreparedStatement = null;
		try {
			ttable = oIWebFormDataSelect.getTTable();
			// The query is built from the base row but each execution binds the current row's
			// fields, so every row must have the same insertable fields in the same order as the
			// base row.
			sQuery = oIWebFormDataSelect.buildInsert(ttable.getBaseRow().getFields());
			log.debug("<<<< WebFormDBManager.insertValuesOfTable - query : '" + sQuery+"'");
			// Soit on execute ca sur oConnection entrant (ca reste une operation isolee) 
			// Soit on ouvre la transaction sur laquelle coller.
			int nnRows = ttable.getVRow().size();
			// An empty table returns before any connection is opened.
			if (nnRows == 0) {
				log.debug("<<<< WebFormDBManager.insertValuesOfTable - no row to insert");
				return;
			}
			else {
				if (oConnection == null){
					oConnection = getConnection();
					bInTransaction = false;
				}

				for (int tli=0; tli<ttable.getVRow().size();) {
					oPreparedStatement = null;
					try {
						// A new statement is prepared for each row and closed in the inner finally
						// even when its execution fails.
						oPreparedStatement = oConnection.prepareStatement(sQuery);
						TRow row = ttable.getVRow().get(tli);
						tabFields = row.getFields();
						nInitVal = 0;
						nRowNumber = tabFields.length;
						for (ti=0; ti<nRowNumber;ti++) {
							field = tabFields[ti];
							// Only insertable fields become parameters, so the counter nInitVal,
							// not ti, gives the placeholder index.
							if(field.isInsertable()){
								nInitVal++;
								setPreparedStatementValue(oPreparedStatement, nInitVal, field, true);
							}
						}
						oPreparedStatement.execute();
					} finally {
						closeQueryObjects(null, oPreparedStatement);
					}
					tli++;
				}
			}
			// A caller's connection is not committed; the inserts stay part of the caller's
			// transaction.
			if (! bInTransaction)
				oConnection.commit();
			log.debug("<<<< WebFormDBManager.insertValuesOfTable - End ");
		} catch(Exception e){
			log.error("<<<< WebFormDBManager.insertValuesOfTable - Error :"+e.getMessage());
			if (! bInTransaction)
				rollback(oConnection, e);
			String sLogExtraInfos = "";
			if (sQuery != null)
				sLogExtraInfos = " - Requete : '"+sQuery+"'";
			log.error("<<<< WebFormDBManager.insertValuesOfTable ("+getUserLogInfo(userSession)+") - "+sLogExtraInfos);
			manageException(e,"insertValuesOfTable");
		} finally{
			log.debug("<<<<<< ApplicDBManager.executeDelete >>>>>> End");
			try{
				closeQueryObjects(null, oPreparedStatement);
			} finally {
				if (! bInTransaction) closeConnection(oConnection);
			}
		}
	}

	/**
	 * Supprimer une ligne de la base de donnees
	 * @param oIWebFormDataSelect Le data composant contenant les informations sur la ligne a supprimer
	 * @param cTRow La ligne a supprimer
	 * @throws Exception
	 */
	public void deleteRow(WebForm oIWebFormDataSelect, TRow cTRow) throws Exception {
		// A null connection makes the full method open, commit and close its own connection.
		deleteRow(oIWebFormDataSelect, cTRow, null);
	}
	
	/**
	 * Supprimer une ligne de la base de donnees
	 * @param oIWebFormDataSelect Le data composant contenant les informations sur la ligne a supprimer
	 * @param cTRow La ligne a supprimer
	 * @return le nombre de lignes supprimees, 0 si rien n'a ete supprime
	 * @throws Exception
	 */
	public int deleteRow(WebForm oIWebFormDataSelect, TRow cTRow, Connection oConnection) throws Exception{
		// Deletes the row physically by the base table's primary key, reading the key values from
		// cTRow by field ID. Returns the number of rows deleted, or 0 when the form has no table.
		log.debug("<<<< WebFormDBManager.deleteRow ("+getUserLogInfo(userSession)+") - Begin ");
		String sQuery = null;
		Collection vPkFields = null;
		Field field = null;
		boolean bInTransaction = true;
		PreparedStatement oPreparedStatement = null;
		try {
			// Sans table definie pour ce form, il n'y a rien a supprimer
			if (oIWebFormDataSelect.getVTableName().size() == 0){
				// bInTransaction stays true on this path, so the finally block does not try to
				// close a connection that was never opened.
				log.debug("<<<< WebFormDBManager.deleteRow - Aucune table definie pour ce form -> pas de delete ");
			} else {
				// Soit on execute ca sur oConnection entrant (ca reste une operation isolee) 
				// Soit on ouvre la transaction sur laquelle coller.

				if (oConnection == null){
					oConnection = getConnection();
					bInTransaction = false;
				} else {
					bInTransaction = true;
				}

				// Recuperer les champs clef primaire dans la row fournie
				vPkFields = oIWebFormDataSelect.getBaseRow().getPkFields(); 
				// Key columns come from the form's base row and values from the given row: keys ID
				// and LANG give "DELETE FROM <base table> WHERE ID = ? AND LANG = ?".
				sQuery = "DELETE FROM " + oIWebFormDataSelect.getBaseTable() + " WHERE";
				Iterator it = vPkFields.iterator();
				int i=0;
				while (it.hasNext()){
					field = (Field)it.next();
					if (i!=0)
						sQuery +=  " AND ";
					sQuery += " " + StringUtilities.getStringExtracted(field.getName());
					sQuery +=  " = ?";
					i++;
				}
				log.debug("<<<< WebFormDBManager.deleteRow - query : '" + sQuery+"'");
				oPreparedStatement = oConnection.prepareStatement(sQuery);
				it = vPkFields.iterator();
				i=0;
				// The second pass walks the same key collection in the same order, so each value
				// lands on the placeholder of its own column.
				while (it.hasNext()){
					field = (Field)it.next();										
					setPreparedStatementValue(oPreparedStatement, i+1, cTRow.getField(field.getID()));
					i++;		  	  
				}
				// The count is returned before the finally block runs; a caller's connection is
				// left uncommitted.
				int ni = oPreparedStatement.executeUpdate();
				if (! bInTransaction) 
					oConnection.commit();
				return ni;
			}
		} catch(Exception e){
			log.error("<<<< WebFormDBManager.deleteRow ("+getUserLogInfo(userSession)+") - Error :"+e.getMessage());
			if (! bInTransaction)
				rollback(oConnection, e);
			if (sQuery != null)
				log.error("<<<< WebFormDBManager.deleteRow ("+getUserLogInfo(userSession)+") - Query : "+sQuery);
			manageException(e,"deleteRow");
		}  finally {
			log.debug("<<<< WebFormDBManager.deleteRow - End");
			try { 
				closeQueryObjects(null, oPreparedStatement);
			} finally {
				if (! bInTransaction) closeConnection(oConnection);
			}
		}
		// Reached when the form has no table, or when manageException returns instead of throwing.
		return 0;
	}

	/**
	 * Supprimer logiquement une ligne de la base de donnees
	 * @param oIWebFormDataSelect Le data composant contenant les informations sur la ligne a supprimer
	 * @param cTRow La ligne a supprimer
	 * @return le nombre de lignes mises a jour, 0 sinon
	 * @throws Exception
	 */
	public int logicalDeleteRow(WebForm oIWebFormDataSelect, TRow cTRow, Connection oConnection) throws Exception{
		// Marks a row as deleted with the update built by buildLogicalDelete, after two access
		// checks. Binding order is: every deleteable field of the base row, in base-row order,
		// with its value from cTRow, then the row's primary-key fields; this must line up with the
		// placeholders of the built query.
		log.debug("<<<< WebFormDBManager.logicalDeleteRow ("+getUserLogInfo(this.userSession)+") - Begin ");
		String sMainQueryUpdate = null;
		Field field = null;
		PreparedStatement st = null;
		boolean bInTransaction = true;
		try {
			if (oConnection == null){
				oConnection = getConnection();
				bInTransaction = false;
			} 
			// The current HTTP request is taken from the thread-local table, so the first access
			// check depends on the calling thread having stored it.
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");

			// Check Access
			if (userSession != null && !userSession.hasWebFormAccessRW(request, oIWebFormDataSelect, cTRow)){
				// A refused row is restored and 0 is returned from inside the try, so nothing is
				// written or committed; a connection opened here is still closed by the finally
				// block.
				cTRow.restore();
				log.warn("<<<< WebFormDBManager.logicalDeleteRow("+
						oIWebFormDataSelect.getID()+") - hasWebFormAccessRW(row:"+cTRow.toString()+") = false");
				return 0;
			}
			// Second check uses the connection itself, so it can read data inside the current
			// transaction.
			if (userSession != null && !userSession.hasWebFormAccessRW(oIWebFormDataSelect, cTRow, oConnection)){
				cTRow.restore();
				log.warn("<<<< WebFormDBManager.logicalDeleteRow("+
						oIWebFormDataSelect.getID()+") - hasWebFormAccessRW(row:"+cTRow.toString()+") = false");
				return 0;
			}
			
			/// Build Query for Main Table
			sMainQueryUpdate = oIWebFormDataSelect.buildLogicalDelete(oIWebFormDataSelect.getBaseTable(), oIWebFormDataSelect.getBaseTableAlias(),
					oIWebFormDataSelect.getBaseRow().getFields(), null, null);
			log.debug("<<<< WebFormDBManager.logicalDeleteRow - sMainQueryUpdate : '" + sMainQueryUpdate+"'");
			int ni = 0;
			// An empty query means nothing to update; ni stays 0 and an owned connection is still
			// committed.
			if (! sMainQueryUpdate.equals("")){
				st = oConnection.prepareStatement(sMainQueryUpdate);		
			
				int nPSPos = 1;
				for(int eli=0; eli<oIWebFormDataSelect.getBaseRow().getVFields().size();eli++){
					field = oIWebFormDataSelect.getBaseRow().getVFields().get(eli);
					if(field.isDeleteable()){
						setPreparedStatementValue(st, nPSPos, cTRow.getField(field.getID()));
						nPSPos++;
					}
				}			
				// Key values are bound with the extra flag false, unlike the deleteable fields
				// above, which use the shorter overload.
				for(int eli=0; eli<cTRow.getPkFields().size(); eli++) {
					setPreparedStatementValue(st, nPSPos, cTRow.getPkFields().get(eli), false);
					nPSPos++;
				}
		  		ni = st.executeUpdate();

				log.debug("<<<< WebFormDBManager.logicalDeleteRow ("+getUserLogInfo(this.userSession)+") - sMainQueryUpdate for main table OK : "+ni);		  		
				closeQueryObjects(null, st);		  					  		
			}
			else{
				log.debug("<<<< WebFormDBManager.logicalDeleteRow - no MainQueryUpdate");
			}

			// Only a connection opened here is committed; with a caller's connection the update
			// waits for the caller's commit.
			if (! bInTransaction) 
				oConnection.commit();

			return ni;
		} catch(Throwable e){
			log.error("<<<< WebFormDBManager.logicalDeleteRow ("+getUserLogInfo(this.userSession)+") - Error :"+e.getMessage(), e);
			if (! bInTransaction)
				rollback(oConnection, e);
			if (sMainQueryUpdate != null) 
				log.error("<<<< WebFormDBManager.logicalDeleteRow - Query = "+sMainQueryUpdate);
			manageException(e,"logicalDeleteRow");
		} finally{
			log.debug("<<<< WebFormDBManager.logicalDeleteRow - End ");
			try {
				closeQueryObjects(null, st);
			} finally {
				if (! bInTransaction) 
					closeConnection(oConnection);
			}
		}
		return 0;
	}


	/**
	 * Restaurer une ligne supprimee logiquement dans la base de donnees
	 * @param oIWebFormDataSelect Le data composant contenant les informations sur la ligne a restaurer
	 * @param cTRow La ligne a restaurer
	 * @return le nombre de lignes mises a jour, 0 sinon
	 * @throws Exception
	 */
	public int logicalUndeleteRow(WebForm oIWebFormDataSelect, TRow cTRow, Connection oConnection) throws Exception{
		// Clears the deleted state with the same query builder and binding order as
		// logicalDeleteRow; only the bound values differ. For each deleteable field, a field that
		// is not both insertable and updateable is bound as an empty value, while any other field
		// takes its forced value when one is set.
		log.debug("<<<< WebFormDBManager.logicalUndeleteRow ("+getUserLogInfo(this.userSession)+") - Begin ");
		String sMainQueryUpdate = null;
		Field field = null;
		PreparedStatement st = null;
		boolean bInTransaction = true;
		try {
			if (oConnection == null){
				oConnection = getConnection();
				bInTransaction = false;
			} 
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");

			// Check Access
			if (userSession != null && !userSession.hasWebFormAccessRW(request, oIWebFormDataSelect, cTRow)){
				cTRow.restore();
				log.warn("<<<< WebFormDBManager.logicalUndeleteRow("+
						oIWebFormDataSelect.getID()+") - hasWebFormAccessRW(row:"+cTRow.toString()+") = false");
				return 0;
			}
			if (userSession != null && !userSession.hasWebFormAccessRW(oIWebFormDataSelect, cTRow, oConnection)){
				cTRow.restore();
				log.warn("<<<< WebFormDBManager.logicalUndeleteRow("+
						oIWebFormDataSelect.getID()+") - hasWebFormAccessRW(row:"+cTRow.toString()+") = false");
				return 0;
			}
			
			/// Build Query for Main Table
			sMainQueryUpdate = oIWebFormDataSelect.buildLogicalDelete(oIWebFormDataSelect.getBaseTable(), oIWebFormDataSelect.getBaseTableAlias(),
					oIWebFormDataSelect.getBaseRow().getFields(), null, null);
			log.debug("<<<< WebFormDBManager.logicalUndeleteRow - sMainQueryUpdate : '" + sMainQueryUpdate+"'");
			int ni = 0;
			if (! sMainQueryUpdate.equals("")){
				st = oConnection.prepareStatement(sMainQueryUpdate);		
			
				int nPSPos = 1;
				// The base row decides which fields are deleteable; the values come from the field
				// with the same ID in cTRow, which this loop modifies in place.
				for(int eli=0; eli<oIWebFormDataSelect.getBaseRow().getVFields().size();eli++){
					field = oIWebFormDataSelect.getBaseRow().getVFields().get(eli);
					if(field.isDeleteable()){
						Field noDeletedField = cTRow.getField(field.getID());
						// Value and initial value are set together so the row field does not show
						// the reset as a pending change.
						if (!field.isInsertable() || !field.isUpdateable()) {
							noDeletedField.setValue("");
							noDeletedField.setInitialValue("");
						} else {
							if (!noDeletedField.getForcedValue().equals(""))
								noDeletedField.setValue(noDeletedField.getForcedValue());
							noDeletedField.setInitialValue(noDeletedField.getValue());
							
						}
						// A fresh FieldDB carrying only ID, value, format, kind and type is bound,
						// so no other attribute of the row field reaches
						// setPreparedStatementValue.
						field = new FieldDB();
						field.setID(noDeletedField.getID());
						field.setValue(noDeletedField.getValue());						
						field.setFormat(noDeletedField.getFormat());
						field.setKind(noDeletedField.getKind());
						field.setType(noDeletedField.getType());
						
						setPreparedStatementValue(st, nPSPos, field);
						nPSPos++;
					}
				}			
				// The primary-key fields follow the deleteable fields, as in logicalDeleteRow.
				for(int eli=0; eli<cTRow.getPkFields().size(); eli++) {
					setPreparedStatementValue(st, nPSPos, cTRow.getPkFields().get(eli), false);
					nPSPos++;
				}
		  		ni = st.executeUpdate();

				log.debug("<<<< WebFormDBManager.logicalUndeleteRow ("+getUserLogInfo(this.userSession)+") - sMainQueryUpdate for main table OK : "+ni);		  		
				closeQueryObjects(null, st);		  					  		
			}
			else{
				log.debug("<<<< WebFormDBManager.logicalUndeleteRow - no MainQueryUpdate");
			}

			if (! bInTransaction) 
				oConnection.commit();

			return ni;
		} catch(Throwable e){
			log.error("<<<< WebFormDBManager.logicalUndeleteRow ("+getUserLogInfo(this.userSession)+") - Error :"+e.getMessage(), e);
			if (! bInTransaction)
				rollback(oConnection, e);
			if (sMainQueryUpdate != null) 
				log.error("<<<< WebFormDBManager.logicalUndeleteRow - Query = "+sMainQueryUpdate);
			manageException(e,"logicalUndeleteRow");
		} finally{
			log.debug("<<<< WebFormDBManager.logicalUndeleteRow - End ");
			try {
				closeQueryObjects(null, st);
			} finally {
				if (! bInTransaction) 
					closeConnection(oConnection);
			}
		}
		return 0;
	}



	
	

	/**
	 * Insertion d'une ligne en base.
	 * 
	 * @param form
	 * @param row
	 * @throws Exception
	 */
	public void insertRow(WebForm form, TRow row) throws Exception {
		// A null connection makes the full method open, commit and close its own connection.
		this.insertRow(form, row, null);
	}
	
	/**
	 * Insertion d'une ligne en base.
	 * 
	 * @param form
	 * @param row
	 * @return Le nombre de lignes modifiees par l'insertion.
	 * @throws Exception
	 */
	public int insertRow(WebForm form, TRow row, Connection conn) throws Exception {
		// Inserts one row in several steps: assigns GUID and sequence values, copies linked keys
		// and applies before-insert value patterns, runs the INSERT, recovers empty primary keys
		// with max(), propagates linked keys, applies after-insert patterns and saves files,
		// writes blobs, then runs the multi-save inserts. Every field of the row is cast to
		// FieldDB, so a row holding plain Field objects fails with a ClassCastException.
		log.debug("<<<< WebFormDBManager.insertRow (" + this.getUserLogInfo(userSession) + ") - Begin ");
		
		PreparedStatement pStatement = null;
		ResultSet rSet = null;
		// la connexion n'est geree ici qu'une fois obtenue
		boolean externalConn = true;
		
		// Set when any field has the BLOB type; the blob content is then written by gestTRowBlob
		// after the insert.
		boolean isBlob = false;
		
		try
		{
			if( conn == null )
			{
				conn = getConnection();
				externalConn = false;
			}
			
			// Recuperation sur les sequences
			//
			for( int i = 0, s = row.getFields().length; i < s; ++i )
			{	
				// Fields are read through the row's array each time, so values set by
				// setSequenceFieldValue are seen by the later steps.
				FieldDB field = (FieldDB)row.getFields()[i];
				if( field.getType().equals(FieldType.BLOB) )
				{
					isBlob= true;
				}
				
				// The GUID default takes precedence: a field with both the GUID default and a
				// sequence name gets a UUID and no sequence call.
				if( field.getDefaultValue().equals("#GUID#") )
				{
					form.setSequenceFieldValue( field, GUIDManager.randomUUID().toString() );
				}
				else if( !StringUtilities.getNString(field.getSeqName()).equals("") )
				{
					try
					{
						// One "Select <sequence>.nextval from dual" query runs per sequence field;
						// a query returning no row throws.
						pStatement = conn.prepareStatement("Select "+field.getSeqName()+".nextval from dual");
						rSet = pStatement.executeQuery();
						if ( rSet.next() )
						{
							form.setSequenceFieldValue( field, rSet.getString(1) );
						}
						else
						{
							throw new Exception("Error when retrieving nextval of sequence '" + field.getSeqName() + "'");
						}
					}
					finally
					{
						// Resetting to null keeps the outer finally from closing the same objects
						// again.
						closeQueryObjects( rSet, pStatement );
						rSet = null;
						pStatement = null;
					}
				}
			}
									
			// Traitement des champs avant insert
			//
			for( int i = 0, s = row.getFields().length; i < s;++i )
			{	
				FieldDB field = (FieldDB)row.getFields()[i];
								
				// A non-empty pkField_linked names another field of the row; a non-empty value
				// here is copied into that field as both value and initial value before the
				// insert.
				String sPkRef = StringUtilities.getNString(field.getPkField_linked());
				if( !sPkRef.equals("") )
				{
					Field fieldRef = Field.getFieldById(sPkRef, row.getFields());
					
					if( fieldRef != null && !field.getValue().equals("") )
					{
						fieldRef.setValue(field.getValue());
						fieldRef.setInitialValue(field.getValue());
					}
				}
				
				// Applies VALUE_PATTERN_BI to the field value; in this mode saveFieldValueAs never
				// writes to the database.
				this.saveFieldValueAs(field, row, form, conn, "BI");
			}
						
			// Construct Query
			//
			if( form.getVTableName().size() == 0 )
			{
				// With no table, only the file-saving step runs and -1 is returned from inside the
				// try, so an owned connection is closed without a commit.
				log.debug("<<<< WebFormDBManager.insertRow - Aucune table definie pour ce form -> pas d'insert ");
				for( int i = 0, s = row.getFields().length; i < s;++i )
				{	
					FieldDB field = (FieldDB)row.getFields()[i];
					
					this.saveFieldFileAs( field, row, form, conn );
				}
				
				return -1;
			}

			// The insert's placeholders are filled from getRowFieldsParameter(row, false), bound
			// from index 1 in list order.
			String sQuery = form.buildInsert(row.getFields());
			
			log.debug("<<<< WebFormDBManager.insertRow - query : '"+sQuery+"'");
			// Préparation de la requête
			pStatement = conn.prepareStatement(sQuery);
			
			// Affectation des paramètres
			int index = 0;
			List<Field> lRowFieldsParameteres = form.getRowFieldsParameter(row, false);
			for( int i = 0; i < lRowFieldsParameteres.size();++i)
			{
				Field field = lRowFieldsParameteres.get(i);
				this.setPreparedStatementValue(pStatement, ++index, field, true);
			}
						
			// execution de la requete
			int returnV = pStatement.executeUpdate();
			
			// Closed and nulled now because pStatement is reused for nothing else and the finally
			// would close it again.
			this.closeQueryObjects((ResultSet)null, pStatement);
			pStatement = null;
			
			// Recuperation des cles si necessaire
			//
			String sWhereClauseNoMAJ = "";
			// Primary keys still empty after the insert are filled with max(column) of the field's
			// own table, or of the base table when the field names none: with keys 1 to 41 present
			// after the insert, the field gets 41.
			for( int k = 0; k < row.getPkFields().size();++k )
			{
				FieldDB fPK = (FieldDB)row.getPkFields().get(k);

				if( StringUtilities.getNString(fPK.getValue()).equals("") )
				{
					String sTableName = StringUtilities.getEString(fPK.getFieldTable(), form.getBaseTable());
						
					String maxFieldValue = this.executeSelect(sTableName, "max(" + StringUtilities.getStringExtracted( fPK.getName() ) + ")", null, conn);

					fPK.setValue(maxFieldValue);
					fPK.setInitialValue(maxFieldValue);
				}
				
				// Builds one " AND <key column> = ? " per key, in getPkFields order; gestTRowBlob
				// binds the keys in that same order.
				sWhereClauseNoMAJ += " AND "+fPK.getName()+" = ? ";
			}
			
			// After the insert, a linked field whose value differs from its target updates the
			// target (value and initial value), writes that single column with updateRow, then
			// applies VALUE_PATTERN_AI and saves files; unlinked fields and matching linked fields
			// only get the pattern and file steps.
			for( int k = 0, s = row.getFields().length; k < s;++k )
			{
				FieldDB field = (FieldDB)row.getFields()[k];
				
				String sPkRef = StringUtilities.getNString(field.getPkField_linked());
				if( !sPkRef.equals("") )
				{
					Field fieldRef = Field.getFieldById(sPkRef, row.getFields());
					
					if( fieldRef != null && !fieldRef.getValue().equals(field.getValue()) ) // MAJ du champ de reference si different
					{
						fieldRef.setValue(field.getValue());
						fieldRef.setInitialValue(field.getValue());
						
						// dans le cas du multi-save, verification de la table d'appartenance -> la MAJ n'est effectuee qu'en cas d'appartenance aux memes tables
						if( form.isMultiSave() && !fieldRef.getTableAlias().equals(field.getTableAlias()) )
						{
							// In multi-save, a target in another table alias is only updated in
							// memory here; the multi-save loop below copies linked values again
							// and saves the field's files.
							log.info("No update for '"+fieldRef.getID()+"' - multi-save will treat this field after.");
						}
						else
						{
							// updateRow writes only the named column and returns -1 without
							// writing when that column fails its checks.
							this.updateRow(row, form, new String[]{fieldRef.getID()},conn);
							
							this.saveFieldValueAs(field, row, form, conn, "AI");
							
							this.saveFieldFileAs( field, row, form, conn );
						}
					}
					else
					{
						this.saveFieldValueAs(field, row, form, conn, "AI");
						
						this.saveFieldFileAs( field, row, form, conn );
					}
				}
				else
				{
					this.saveFieldValueAs(field, row, form, conn, "AI");
					
					this.saveFieldFileAs( field, row, form, conn );
				}
			}
			
			// The where clause built above locates the inserted row by its now-known key values.
			if( isBlob )
			{
				this.gestTRowBlob(form, row, conn, sWhereClauseNoMAJ);
			}
			
			// GESTION DU MULTI-SAVE
			//
			if( form instanceof Form )
			{
				// Multi-save applies only to a Form whose MULTI_SAVE parameter is true; it inserts
				// into each alias of MULTI_SAVE.TABLE_ALIAS.LIST on the same connection.
				Form mForm = (Form)form ;
		    	if( StringUtilities.stringToBoolean((String)mForm.getCustomObjectParams("MULTI_SAVE"),false))
		    	{
		    		String[] vlistTableAlias = StringUtilities.getNString((String)mForm.getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",");
					
					for( int i = 0; i < vlistTableAlias.length; ++i )
					{
						String talias = vlistTableAlias[i];
						// Empty entries are skipped, so a list such as "A,,B", or an unset list
						// (split into one empty string), causes no empty-alias insert.
						if( talias.equals("") )
							continue;
						
						String sQueryMs = mForm.buildInsert(talias, mForm.getBaseRow().getFields());
						
						log.debug("<<<< WebFormDBManager.insertRow - sQuery for ["+talias+"] : '"+sQueryMs+"'");
						
						PreparedStatement psMs = null;
						try
						{
							psMs = conn.prepareStatement(sQueryMs);
							
							// Parameters come from the form's own TRow, not from the row
							// parameter, for this alias's insert.
							List<Field> lRowFieldsParameteresMs = mForm.getRowFieldsParameter(talias, mForm.getTRow(), false);
							Iterator<Field> it = lRowFieldsParameteresMs.iterator();
							int iIndexMs = 1;
							while (it.hasNext()) 
							{
								Field field = it.next();
								
								this.setPreparedStatementValue(psMs, iIndexMs++, field);
							}
							
							boolean bReturn = psMs.execute();
							
							log.debug("<<<< WebFormDBManager.insertRow - OK for ["+talias+"] : "+bReturn);
						}
						finally
						{
							if (psMs != null) {
								psMs.close();
							}
						}
	
						// Recuperation des cles en PK
						//
						String sPKListValue = StringUtilities.getNString((String)mForm.getCustomObjectParams("MULTI_SAVE.PK_FIELD.LIST."+talias));
						
						// MULTI_SAVE.PK_FIELD.LIST.<alias> lists, comma-separated, the field IDs
						// whose empty values are recovered with max() for this alias; an empty
						// list skips the key and linked-field steps for it.
						log.debug("<<<< WebFormDBManager.insertRow - MULTI_SAVE.PK_FIELD.LIST.["+talias+"] : '"+sPKListValue+"'");
						
						if( sPKListValue.equals("") )
							continue;
						
						String[] vlistPKField = sPKListValue.split(",");
						
						String sWhereClause = "";
						
						for( int j = 0; j < vlistPKField.length; ++j )
						{
							FieldDB fPK = (FieldDB)row.getField(vlistPKField[j]);
							
							// Each listed ID must exist in the row; recovery uses the field's own
							// table, with no fallback to the base table.
							if( StringUtilities.getNString(fPK.getValue()).equals("") )
							{
								String maxFieldValue = this.executeSelect(fPK.getFieldTable(), "max(" + StringUtilities.getStringExtracted( fPK.getName() ) + ")", null,conn);
								fPK.setValue(maxFieldValue);
								fPK.setInitialValue(maxFieldValue);
							}
							
							sWhereClause += " AND "+fPK.getName()+" = ? ";
						}
						
						// MAJ des champs references par un pkField_linked
						//
						for( int j = 0; j < row.getFields().length; ++j )
						{
							FieldDB field = (FieldDB)row.getFields()[j];
							
							String sPkRef = StringUtilities.getNString(field.getPkField_linked());
							// Unlike the step after the main insert, linked values are copied here
							// even when empty or equal.
							if( !sPkRef.equals("") )
							{
								Field fieldRef = Field.getFieldById(sPkRef, row.getFields());
								
								if( fieldRef != null )
								{
									fieldRef.setValue(field.getValue());
									fieldRef.setInitialValue(field.getValue());
								}
							}
							// The pattern key becomes VALUE_PATTERN_ followed by this mode string;
							// since the mode is not AI, a changed value is kept in memory and not
							// written by saveFieldValueAs.
							this.saveFieldValueAs(field, row, form, conn, "--------");
							
							this.saveFieldFileAs( field, row, form, conn );
						}
					}
		    	}
			}
			
			// Only a connection opened here is committed, covering the main insert, key updates,
			// blobs and multi-save inserts together.
			if( !externalConn )
			{
				conn.commit();
			}
			
			return returnV;
		}
		catch( Throwable th )
		{
			// Sequence-filled fields are emptied so that a later call fetches a fresh nextval
			// instead of reusing the value of the failed insert.
			for( int i = 0, s = row.getFields().length; i < s;++i )
			{	
				FieldDB field = (FieldDB)row.getFields()[i];
				if( !StringUtilities.getNString(field.getSeqName()).equals("") )
				{
					field.setValue("");
					field.setInitialValue("");
				}
			}
			
			// Constraint violations are logged without the stack trace; every other failure is
			// logged with it.
			if( th instanceof SQLIntegrityConstraintViolationException )
			{
				log.error("<<<< WebFormDBManager.insertRow ("+this.getUserLogInfo(userSession)+") - Error :"+th.getMessage());
			}
			else
			{
				log.error("<<<< WebFormDBManager.insertRow ("+this.getUserLogInfo(userSession)+") - Error :"+th.getMessage(),th);
			}
			// rollback de la transaction
			if( !externalConn )
			{
				// The rollback undoes the whole insert sequence only on a connection opened here.
				this.rollback(conn, th);
			}
			
			this.manageException(th, "insertRow");
		}
		finally
		{
			log.debug("<<<< WebFormDBManager.insertRow - End");
			
			// fermeture de la connexion JDBC
			try
			{
				this.closeQueryObjects(rSet, pStatement);
			}
			finally
			{
				if( !externalConn )
				{
					this.closeConnection(conn);
				}
			}
		}		
		
		// Reached only when manageException returns instead of throwing.
		return 0;
	}
	
	/**
	 * Applique le pattern "VALUE_PATTERN_" + saveMode a la valeur du champ ;
	 * en mode "AI", la nouvelle valeur est enregistree en base.
	 * @param field
	 * @param row
	 * @param form
	 * @param conn
	 * @param saveMode
	 * @throws Exception
	 */
	public void saveFieldValueAs( Field field, TRow row, WebForm form, Connection conn, String saveMode ) throws Exception
	{
		// gestion des filtres : "VALUE_PATTERN_"
		String sValuePattern = StringUtilities.getNString((String)field.getCustomObjectParams("VALUE_PATTERN_"+saveMode));
		// The custom parameter name is VALUE_PATTERN_ followed by the mode, for example
		// VALUE_PATTERN_AI; an empty or missing pattern leaves the field untouched.
		if( !sValuePattern.equals("") )
		{
			// applyPatternForValue receives the current value, the row and the field, so a pattern
			// can build the new value from other fields of the row.
			String sVal = WebForm.applyPatternForValue(sValuePattern,field.getValue(),row,field,true);
			if( !sVal.equals(field.getValue()) )
			{
				field.setValue(sVal);
				
				// Only in AI mode, after the row exists, is a changed value written at once with a
				// single-column updateRow on the same connection.
				if( saveMode.equals("AI") )
				{
					this.updateRow(row, form, new String[]{field.getID()},conn);
				}
			}
		}
	}




	/**
	 * Saves the file(s) of the field under the name given by its
	 * SAVE_AS_PATTERN property, updates the field value and optionally
	 * resizes the saved image.
	 */
	public void saveFieldFileAs(Field field, TRow row_of_field,
			WebForm form_to_save, Connection connection) throws Exception {

		// Does nothing unless SAVE_AS_PATTERN is set. It collects one target name per file,
		// resolves each against a resource folder, stores the final name in the field (updating
		// that column), renames the previously uploaded file, writes the new upload, optionally
		// resizes it as JPEG, and calls the form's post-treatment hook.
		String sSaveAs = StringUtilities.getNString((String) field
				.getCustomObjectParams("SAVE_AS_PATTERN"));
		if (!sSaveAs.equals("")) {

			// MULTIPLE defaults to false: one name for the field's single FileItem; true builds a
			// name per uploaded FileItem.
			boolean bMultiple = StringUtilities.stringToBoolean((String) field
					.getCustomObjectParams("MULTIPLE"), false);

			log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
					+ field.getID() + ") multiple ? " + bMultiple + "...");

			// The current request is read from the thread-local table; its session gives the
			// application path and it supplies the host-and-context URL.
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable
					.getInstance().get("request");

			// The web application's real root path is the default resource folder and the base for
			// locating the previously uploaded file.
			String sAppPath = StringUtilities.getNString(request.getSession()
					.getServletContext().getRealPath(""));

			String sServletAndContextURL = ServletToolKit
					.getHostAndContextURL(request);

			ArrayList<String> vNewFiles = new ArrayList<String>();
			ArrayList<FileItem> vFileItem = new ArrayList<FileItem>();
			String sNewName, sProf;

			String sUploadedFile = field.getValue();

			// Single file: a FILE field with a newly uploaded, named FileItem gets a name from the
			// pattern; a FILE field without one keeps its current value; a field of any other kind
			// always gets a name from the pattern.
			if (!bMultiple) {
				/*
				 * Classical unique file... Obtain the name of file (change
				 * eventually if a new file is uploaded)
				 */
				if (field.getKind().equals(FieldKind.FILE)) {
					// A FileItem with an empty name counts as no new upload.
					if (field.getFileItem() != null
							&& !StringUtilities.getNString(field.getFileItem().getName())
									.equals("")) {
						sNewName = WebForm.applyPatternForFilename(sSaveAs,
								sUploadedFile, row_of_field, field, false);
						log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID()
								+ ") - FILE input changed - value ('"
								+ sUploadedFile
								+ "') => '"
								+ sNewName
								+ "'");
					} else {
						log
								.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
										+ field.getID()
										+ ") - FILE input didn't changed => value = '"
										+ sUploadedFile + "'");
						sNewName = sUploadedFile;
					}
				} else {
					sNewName = WebForm.applyPatternForFilename(sSaveAs,
							sUploadedFile, row_of_field, field, false);
				}
				vNewFiles.add(sNewName);
				// The FileItem is added even when null, so vFileItem index i always matches
				// vNewFiles index i.
				vFileItem.add(field.getFileItem());

			} else {

				/*
				 * A multiple file field: every uploaded file gets its own
				 * name built from the pattern
				 */

				FileItem[] itabFileItem = field.getFileItems();

				log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
						+ field.getID() + ") - Nb files to treat = "
						+ itabFileItem.length);

				// Items that are null or have no name are skipped and add nothing to either list.
				for (FileItem fileItem : itabFileItem) {
					if (fileItem != null
							&& !StringUtilities.getNString(fileItem.getName()).equals("")) {

						// sUploadedFile ends up as the last processed item's name, and the rename
						// step below uses that value for every file.
						sUploadedFile = fileItem.getName();

						sNewName = WebForm.applyPatternForFilename(sSaveAs,
								sUploadedFile, row_of_field, field,
								false);

						log
								.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
										+ field.getID()
										+ ") - FILE name ('"
										+ sUploadedFile
										+ "') => '"
										+ sNewName + "'");

						vNewFiles.add(sNewName);
						vFileItem.add(fileItem);

					}
				}
			}

			for (int i = 0; i < vNewFiles.size(); i++) {
				sNewName = vNewFiles.get(i);

				log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
						+ field.getID() + ") - Treat file '" + sNewName + "'");

				// A name such as "#WEBAPP_URL#img/a.PNG" gives "img/a.PNG" as the path under the
				// resource folder, and "<host-and-context>/img/a.PNG" as sNewFile.
				String sNewUrlName = sNewName.replaceAll("#WEBAPP_URL#", "");

				String sNewFile = sNewName.replaceAll("#WEBAPP_URL#",
						sServletAndContextURL + "/");

				// SAVE_AS_RESOURCE_PATH holds the name of an application property, not a path;
				// that property's value is the target folder.
				String sSaveAsResourcePath = ApplicationProperties.getProperty(StringUtilities.getNString((String) field
						.getCustomObjectParams("SAVE_AS_RESOURCE_PATH")));

				String resourcePath = sSaveAsResourcePath;

				// With no configured folder, files go under the web application's root path.
				if (StringUtilities.getNString(resourcePath).equals(""))
					resourcePath = sAppPath;

				// A trailing separator is added so the name is appended inside the folder and the
				// containment check compares the right prefix.
				if (!resourcePath.endsWith(File.separator))
					resourcePath += File.separator;

				log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
						+ field.getID() + ") resourcePath = '" + resourcePath
						+ "'");

				String complete_filename = resourcePath + sNewUrlName;
				// Forward slashes become the platform separator; quoteReplacement is needed
				// because a backslash in a replacement string would otherwise be treated as an
				// escape.
				complete_filename = complete_filename.replaceAll("/", Matcher
						.quoteReplacement(File.separator));
				log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
						+ field.getID() + ") complete_filename = '"
						+ complete_filename + "'");

				// Only the part from the last dot onward is lowercased: ".../img/Photo.JPG"
				// becomes ".../img/Photo.jpg".
				int extIndex = complete_filename.lastIndexOf(".");
				if (extIndex != -1) {
					String sExt = complete_filename.substring(extIndex);
					complete_filename = complete_filename.substring(0,
							extIndex)
							+ sExt.toLowerCase();
				}

				// A name that resolves outside the resource folder, for example through "../", is
				// skipped entirely: no value change, no rename and no write for that file.
				if (!isInsideFolder(resourcePath, complete_filename)) {
					log.warn("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
							+ field.getID() + ") '" + complete_filename
							+ "' is outside of '" + resourcePath + "' => ignored");
					continue;
				}

				// Apply the pattern
				sProf = WebForm.applyPatternForFilename(sSaveAs, sNewName,
						row_of_field, field, true);
				// Store the new name in the field and update the row
				if (!field.getValue().equals("#NONE#")
						&& !sProf.equals(field.getValue())) {
					// The final value comes from applying SAVE_AS_PATTERN with the flag true; it
					// is stored only when it differs from the current value and the current value
					// is not "#NONE#".
					field.setValue(sProf);

					// A non-updateable field changes only in memory; an updateable one is written
					// through a single-column updateRow.
					if (field.isUpdateable()) {
						updateRow(row_of_field, form_to_save,
								new String[] { field.getID() }, connection);
					} else {
						log
								.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
										+ field.getID()
										+ ") is not updateable...");
					}
					// Rename the file for the new name
					try {
						// The previous file is looked up relative to the application root and
						// renamed only when it lies inside that root; any failure is logged at
						// debug level and does not stop the save.
						String sOldName = sAppPath + File.separator
								+ sUploadedFile;
						boolean bRenOK = isInsideFolder(sAppPath + File.separator, sOldName)
								&& (new File(sOldName))
										.renameTo(new File(complete_filename));
						log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID()
								+ ") '"
								+ sOldName
								+ "' renamed to '"
								+ complete_filename
								+ "' => " + bRenOK);
					} catch (Throwable t) {
						log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID() + ") Rename ERROR", t);
					}
				}

				// Write the uploaded FileItem to the new file
				FileItem fileItem = null;
				// Guards the index even though both lists are filled in step.
				if (vFileItem.size() > i) {
					fileItem = vFileItem.get(i);
				}

				// A file is written only when a FileItem with content exists, so a kept name with
				// no new upload causes no write and no resize.
				if (!sNewFile.equals("")
						&& fileItem != null
						&& fileItem.getSize() > 0L) {
					File newFile = new File(complete_filename);

					// mkdirs returns false when the folders already exist, so the log line appears
					// only when folders were created.
					if (newFile.getParentFile().mkdirs())
						log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID() + ") folder(s) created");

					try {
						if (fileItem.getSize() > 0L) {
							fileItem.write(newFile);
						}
						log
								.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
										+ field.getID()
										+ ") - FileItem('"
										+ complete_filename
										+ "').write OK");
					} catch (Throwable e) {
						log
								.warn(
										"<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
												+ field.getID()
												+ ") - FileItem().write - ERROR",
										e);
					}
					try {
						String sResizedW = StringUtilities.getNString((String) field
								.getCustomObjectParams("RESIZED_IMAGE_W"));

						String sResizedH = StringUtilities.getNString((String) field
								.getCustomObjectParams("RESIZED_IMAGE_H"));

						// Resizing runs when either RESIZED_IMAGE_W or RESIZED_IMAGE_H is set;
						// with only RESIZED_IMAGE_W=200, the two getEString calls give 200 for
						// both sides.
						if (!sResizedW.equals("") || !sResizedH.equals("")) {

							// Re-Dimensionnement
							sResizedW = StringUtilities.getEString(sResizedW, sResizedH);
							sResizedH = StringUtilities.getEString(sResizedH, sResizedW);

							// The written file is read, resized and written back to the same path
							// as JPEG whatever its extension; a non-numeric size or an unreadable
							// image is caught and logged.
							try (FileInputStream fis = new FileInputStream(
									complete_filename)) {
								BufferedImage resizedImg = ImageUtilities
										.resizeImage(fis, Integer
												.parseInt(sResizedW), Integer
												.parseInt(sResizedH), true,
												true);

								if (resizedImg != null) {
									try (FileOutputStream fos = new FileOutputStream(
											complete_filename)) {
										ImageIO.write(resizedImg, "jpg", fos);
										fos.flush();
									}
									log
											.info("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
													+ field.getID()
													+ ") '"
													+ complete_filename
													+ "' => RESIZE OK ("
													+ resizedImg.getWidth()
													+ "x"
													+ resizedImg
															.getHeight()
													+ ")");
									resizedImg.flush();
								}
							}
						}
					} catch (Throwable t) {
						log.error("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("
								+ field.getID() + ") RESIZE ERROR ", t);
					}

					// Called once per written file, after the write and any resize.
					form_to_save.saveFieldFileAsPostTreatment(
							complete_filename, field, row_of_field);
				}
			}

			/*
			 * For copy the value in the hidden field if necessary : short name
			 * of keeped images by IMAGE_FIELD property
			 */
			String sImageField = StringUtilities.getNString((String) field
					.getCustomObjectParams("IMAGE_FIELD"));
			// IMAGE_FIELD names another row field that receives the final value in memory; no
			// database write happens here for it.
			if (!sImageField.equals("")) {
				Field fieldImg = row_of_field.getField(sImageField);
				if (fieldImg != null) {
					fieldImg.setValue(field.getValue());
				}
			}
		}
	}

	/**
	 * Saves every row of the table of the list.
	 *
	 * @param form
	 *            the list whose table is saved
	 * @return true if the rows values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveValuesOfTable(IGeneralDataList form) throws Exception {
		// A null connection makes the full method open, commit and close its own connection.
		return saveValuesOfTable(form, null);
	}

	// The extra SQL goes to buildUpdate and the fields are appended after each row's parameters.
	public boolean saveValuesOfTable(IGeneralDataList form, String additionalSql, List<Field> fields)
			throws Exception {
		return saveValuesOfTable(form, additionalSql, fields, null);
	}

	/**
	 * Saves every row of the table of the list.
	 *
	 * @param form
	 *            the list whose table is saved
	 * @param connection
	 *            if connection usefull and previously open, null instead
	 * @return true if the rows values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveValuesOfTable(IGeneralDataList form, Connection connection)
			throws Exception {
		// Passes false for forceOfUpdateable.
		return saveValuesOfTable(form, connection, false);
	}

	public boolean saveValuesOfTable(IGeneralDataList form, String additionalSql, List<Field> fields, Connection connection)
			throws Exception {
		return saveValuesOfTable(form, additionalSql, fields, connection, false);
	}

	/**
	 * Saves every row of the table of the list.
	 *
	 * @param form
	 *            the list whose table is saved
	 * @param connection
	 *            if connection usefull and previously open, null instead
	 * @param forceOfUpdateable
	 *            passed on to saveRow for each row
	 * @return true if the rows values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveValuesOfTable(IGeneralDataList form,
			Connection connection, boolean forceOfUpdateable) throws Exception {
		// No extra SQL and no extra parameters.
		return saveValuesOfTable(form, null, null, connection,
				forceOfUpdateable);
	}

	/**
	 * Saves every row of the table of the list.
	 *
	 * @param form
	 *            the list whose table is saved
	 * @param additionalSql
	 *            passed on to buildUpdate for the main update query
	 * @param fields
	 *            list of field to use for update if different of updatable
	 *            property
	 * @param connection
	 *            if connection usefull and previously open, null instead
	 * @param forceOfUpdateable
	 *            passed on to saveRow for each row
	 * @return true if the rows values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveValuesOfTable(IGeneralDataList form, String additionalSql,
			List<Field> fields, Connection connection, boolean forceOfUpdateable)
			throws Exception {
		// Only a connection opened here is committed, rolled back and closed here
		boolean onOpenConnection = true;
		// Builds one update query from the base-row fields and additionalSql, then saves every row
		// through saveRow on one connection; a connection opened here commits all rows together or
		// rolls them all back. Returns false after a failure when manageException returns. The
		// form is cast to WebForm, so the list must be one.
		String queryUpdate = null;
		log
				.debug("<<<< WebFormDBManager.saveValuesOfTable ("
						+ getUserLogInfo(userSession) + ") - Begin ");
		try {
			if (connection == null) {
				connection = getConnection();
				onOpenConnection = false;
			}
			((WebForm) form).setSaveSuccess(true);
			TTable table = form.getTTable();

			// The same query text serves every MODIFIED row; each row binds its own parameters
			// followed by the extra fields.
			queryUpdate = form.buildUpdate(table.getBaseRow().getFields(),
					additionalSql);
			log.debug("<<<< WebFormDBManager.saveValuesOfTable - sMainQueryUpdate : '"
					+ queryUpdate+ "'");

			// SAVE_NEW_ROW_NOT_CHANGED defaults to true and becomes saveRow's bForceSave, so NEW
			// rows are inserted even when unchanged unless the parameter is false.
			boolean onSaveNewUnchanged = StringUtilities.stringToBoolean((String) form.getCustomObjectParams("SAVE_NEW_ROW_NOT_CHANGED"), true);

			for (int rowNum=0; rowNum < table.getVRow().size(); rowNum++) {
				TRow row = table.getVRow().get(rowNum);
				// forceOfUpdateable lands in saveRow's bStayInModifiedState slot, which decides
				// whether saved rows on a caller's connection are reset to UNCHANGED; a row that
				// saveRow refuses returns false without stopping the loop.
				saveRow(row, userSession, form, queryUpdate, fields, forceOfUpdateable, onSaveNewUnchanged, connection);
			}
			// Commits only here, after the last row, so the rows of one call succeed or fail
			// together on an owned connection.
			if (!onOpenConnection) {
				connection.commit();
			}
		} catch (Throwable t) {
			log.error("<<<< WebFormDBManager.saveValuesOfTable ("
					+ getUserLogInfo(userSession) + ") - Error :"
					+ t.getMessage(), t);
			if (!onOpenConnection) {
				rollback(connection, t);
			}
			if (queryUpdate != null) {
				log.error("<<<< WebFormDBManager.saveValuesOfTable - Query = "
						+ queryUpdate);
			}
			manageException(t, "saveValuesOfTable");
			// manageException runs before this return; if it throws, the caller gets the exception
			// instead of false.
			return false;
		} finally {
			log
					.debug("<<<< WebFormDBManager.saveValuesOfTable - End ");
			if (!onOpenConnection) {
				closeConnection(connection);
			}
			// Requests a garbage collection and a finalization run after every call, whatever the
			// outcome.
			System.gc();
			System.runFinalization();
		}
		return true;
	}


	/**
	 * Saves the row with the update query built from the base row fields of
	 * the list's table.
	 *
	 * @param row
	 *            Row of the WebForm
	 * @param session
	 *            Session of currently connected user.
	 * @return true if the row values are successfully saved else false
	 * @throws Exception
	 */
	public boolean saveRow(TRow row, IGenericUserSession session, IGeneralDataList form, Connection connection) throws Exception {
		// Uses an empty extra SQL string, stays in modified state and forces NEW rows to be saved.
		String queryUpdate = form.buildUpdate(form.getTTable().getBaseRow().getFields(), "");
		log.debug("<<<< WebFormDBManager.saveRow - sMainQueryUpdate : '"
				+ queryUpdate + "'");
		return saveRow(row, session, form, queryUpdate, null, true, true, connection);
	}

	// Canonical paths resolve "..", so "/srv/app/../etc/x" does not count as inside "/srv/app".
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// Comparing against the folder plus a separator keeps "/srv/app2/x" from passing as inside
		// "/srv/app".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// The folder itself also counts as inside.
		return target.equals(base) || target.startsWith(prefix);
	}



    /**
     * Sauvegarde le contenu d'un WebRow tel que défini dans la classe WebForm. <br>
     * 
     * @param bForceSave
     *            : vaut true si une nouvelle ligne doit être insérée même si elle n'a pas été modifiée
     * @return false si la sauvegarde a été refusée ou ignorée
     * @throws Exception
     */
	public boolean saveRow(TRow oWebRow, IGenericUserSession userSession,
			IGeneralDataList oWebForm, String sMainQueryUpdate,
			List<Field> vMainParametersUpdate, boolean bStayInModifiedState,
			boolean bForceSave, Connection oConnection) throws Exception {
		// Saves one row according to its state: MODIFIED rows are updated (or deleted when
		// DELETE_UNCHECKED_ROW is on and SEL is unchecked) and then multi-saved; NEW rows of a
		// WebForm are inserted through insertRow. Each path checks row access first. Returns false
		// when a row is refused or skipped, and true for any other state, including states where
		// nothing is done.
		boolean bContainsBlob = false;
		int iRowCount = 0;
		int iRet = 0;
		PreparedStatement prStmt = null;
		Connection conn = oConnection;
		// True when the caller supplied the connection; only a connection opened here is
		// committed, rolled back and closed.
		boolean existeNewConnection = true;
		int nbField = 0;
		try {
			if (oConnection == null) {
				conn = getConnection();
				existeNewConnection = false;
			} else {
				existeNewConnection = true;
			}
			// Any BLOB-typed field makes the row write its blobs through gestTRowBlob after a
			// successful save.
			nbField = oWebRow.getFields().length;
			for (int i = 0; i < nbField; i++) {
				if (oWebRow.getField(i).getType().equals(FieldType.BLOB)) {
					bContainsBlob = true;
					break;
				}
			}
			// Only rows in state MODIFIED take the update path; UNCHANGED rows and other states
			// fall through without a query.
			if (oWebRow.getRowState().equals("MODIFIED")) {
				// The first access check uses the thread's request; a refusal restores the row,
				// marks the save as failed and returns false without an exception.
				if (userSession != null && !userSession.hasWebFormAccessRW((HttpServletRequest) ThreadLocalHashtable
								.getInstance().get("request"),
								(WebForm) oWebForm, oWebRow)) {
					oWebRow.restore();
					log.warn("<<<< " + "WebFormDBManager.saveRow("
							+ oWebForm.getID()
							+ ") - hasWebFormAccessRW(row:"
							+ oWebRow.toString() + ") = false");
					((WebForm) oWebForm).setSaveSuccess(false);
					return false;
				} else if (userSession != null)
					if (!userSession.hasWebFormAccessRW((WebForm) oWebForm,
							oWebRow, conn)) {
						oWebRow.restore();
						log.warn("<<<< " + "WebFormDBManager.saveRow("
								+ oWebForm.getID()
								+ ") - hasWebFormAccessRW(row:"
								+ oWebRow.toString() + ") = false");
						((WebForm) oWebForm).setSaveSuccess(false);
						return false;
					}
				// With DELETE_UNCHECKED_ROW on, the main update is never run for a MODIFIED row: a
				// row whose SEL field is unchecked is deleted, a checked row gets no update here,
				// and a row without SEL is left as is.
				if (StringUtilities.stringToBoolean((String) oWebForm
						.getCustomObjectParams("DELETE_UNCHECKED_ROW"), false)) {
					Field oFieldSEL = oWebRow.getField("SEL");
					if (oFieldSEL != null) {
						if (!StringUtilities.stringToBoolean(oFieldSEL
								.getValue())) {
							log.warn("<<<< "
									+ "WebFormDBManager.saveRow("
									+ oWebForm.getID()
									+ ") - row["
									+ oWebRow.toString()
									+ "] is unchecked -> delete this");
							deleteRow((WebForm) oWebForm, oWebRow, conn);
						}
					}
				} else if (!sMainQueryUpdate.equals("")) {
					// ---- Execution de la requete de modification principale
					prStmt = conn.prepareStatement(sMainQueryUpdate);
					// The row's parameters come first, then the extra update fields, filling the
					// placeholders of sMainQueryUpdate from index 1.
					Iterator itr = oWebForm.getRowFieldsParameter(oWebRow, true)
							.iterator();
					int iMainIndexField = 1;
					while (itr.hasNext())
						setPreparedStatementValue(prStmt, iMainIndexField++,
								(Field) itr.next());
					if (vMainParametersUpdate != null) {
						for (Iterator iterator = vMainParametersUpdate.iterator(); iterator
								.hasNext();) {
							Field oParam = (Field) iterator.next();
							setPreparedStatementValue(prStmt, iMainIndexField++,
									oParam);
						}

					}
					// A zero count is only logged; the row is still treated as saved.
					iRowCount = prStmt.executeUpdate();
					log.debug("<<<< " + "WebFormDBManager.saveRow ("
							+ getUserLogInfo(userSession)
							+ ") - sMainQueryUpdate for main table OK : "
							+ iRowCount);
					closeQueryObjects(null, prStmt);
					prStmt = null;
				} else {
					log.debug("<<<< "
							+ "WebFormDBManager.saveRow - no MainQueryUpdate");
				}
				// Mise à jour des autres tables listées pour la sauvegarde multiple
				if (StringUtilities.stringToBoolean((String) oWebForm
						.getCustomObjectParams("MULTI_SAVE"), false)) {
					// Kept outside the try so the error log can name the alias whose update
					// failed.
					String sTableAlias = null;
					try {
						String[] arrTableAlias = StringUtilities.getNString((String) oWebForm
								.getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",");
						for (int i = 0; i < arrTableAlias.length; i++) {
							sTableAlias = arrTableAlias[i];
							// Empty list entries are skipped, as in insertRow.
							if (sTableAlias.equals(""))
								continue;
							// Each alias gets its own update built from the base-row fields and
							// its own parameter list for this row.
							String sQueryUpdate = oWebForm.buildUpdate(sTableAlias,
									oWebForm.getBaseRow().getFields(), null);
							log.debug("<<<< " + "WebFormDBManager.saveRow ("
									+ getUserLogInfo(userSession)
									+ ") - sQueryUpdate for [" + sTableAlias
									+ "] : '" + sQueryUpdate + "'");
							prStmt = conn.prepareStatement(sQueryUpdate);
							Iterator itrAlias = oWebForm.getRowFieldsParameter(
									sTableAlias, oWebRow, true).iterator();
							int iIndexField = 1;
							while (itrAlias.hasNext())
								setPreparedStatementValue(prStmt, iIndexField++,
										(Field) itrAlias.next());
							int iAliasRowCount = prStmt.executeUpdate();
							prStmt.close();
							prStmt = null;
							log.debug("<<<< " + "WebFormDBManager.saveRow ("
									+ getUserLogInfo(userSession) + ") - OK for ["
									+ sTableAlias + "] : " + iAliasRowCount);
						}
					} catch (Throwable e) {
						log.error("<<<< " + "WebFormDBManager.saveRow ("
								+ getUserLogInfo(userSession) + ") - ERROR ["
								+ sTableAlias + "] : " + e, e);
						// Any multi-save failure is wrapped and rethrown, so it reaches this
						// method's catch and rolls back an owned connection.
						throw new Exception(e);
					}
				}
				// On an owned connection the row always becomes UNCHANGED; on a caller's
				// connection only when bStayInModifiedState is true.
				if (!existeNewConnection || bStayInModifiedState)
					oWebRow.setRowState("UNCHANGED");
				// Each key's initial value is set to its current value after the save.
				for (int i = 0; i < oWebRow.getPkFields().size(); i++) {
					FieldDB currentPKField = (FieldDB) oWebRow
							.getPkFields().get(i);
					currentPKField.setInitialValue(currentPKField.getValue());
				}
				// Marks a completed save, which enables the blob step below.
				iRet = 1;
			} else if (oWebRow.getRowState().equals("NEW")
					&& oWebForm instanceof WebForm) {
				// A NEW row that has not changed is skipped unless bForceSave is true; the method
				// returns false without writing.
				if (!bForceSave && !oWebRow.hasChanged()) {
					return false;
				}
				// With SAVE_CHECKED_ROW on, a NEW row whose SEL field is unchecked is ignored; a
				// row without SEL is still saved.
				if (StringUtilities.stringToBoolean((String) oWebForm
						.getCustomObjectParams("SAVE_CHECKED_ROW"), false)) {
					Field oFieldSEL = oWebRow.getField("SEL");
					if (oFieldSEL != null) {
						if (!StringUtilities.stringToBoolean(oFieldSEL
								.getValue())) {
							log.warn("<<<< "
									+ "WebFormDBManager.saveRow("
									+ oWebForm.getID()
									+ ") - NEW ROW but not selected => ignore it");
							return false;
						}
					}
				}
				// Same pair of access checks as the update path, applied before the insert.
				if (userSession != null && !userSession.hasWebFormAccessRW((HttpServletRequest) ThreadLocalHashtable
								.getInstance().get("request"),
								(WebForm) oWebForm, oWebRow)) {
					oWebRow.restore();
					log.warn("<<<< " + "WebFormDBManager.saveRow("
							+ oWebForm.getID()
							+ ") - hasWebFormAccessRW(row:"
							+ oWebRow.toString() + ") = false");
					((WebForm) oWebForm).setSaveSuccess(false);
					return false;
				}
				if (userSession != null && !userSession.hasWebFormAccessRW(
						(WebForm) oWebForm, oWebRow, conn)) {
					oWebRow.restore();
					log.warn("<<<< " + "WebFormDBManager.saveRow("
							+ oWebForm.getID()
							+ ") - hasWebFormAccessRW(row:"
							+ oWebRow.toString() + ") = false");
					((WebForm) oWebForm).setSaveSuccess(false);
					// -> no exception
					return false;
				}
				// insertRow already writes the blobs of a row containing a BLOB field, and the
				// blob step below then runs again for the same row.
				insertRow((WebForm) oWebForm, oWebRow, conn);
				if (!existeNewConnection || bStayInModifiedState)
					oWebRow.setRowState("UNCHANGED");
				iRet = 1;
			}
			// The where clause lists one " AND <key column> = ? " per key in getPkFields order,
			// matching gestTRowBlob's binding order.
			if (iRet == 1 && bContainsBlob) {
				String sQueryPart = "";
				for (int i = 0; i < oWebRow.getPkFields().size(); i++) {
					FieldDB currentPKField = (FieldDB) oWebRow
							.getPkFields().get(i);
					sQueryPart += " AND " + currentPKField.getName()
							+ " = ? ";
				}
				gestTRowBlob((WebForm) oWebForm, oWebRow, conn,
						sQueryPart);
			}
			// Commits only a connection opened here; a caller's connection keeps the writes
			// pending.
			if (!existeNewConnection) {
				// commit the transaction
				conn.commit();
			}
			// Also reached when the row's state matched neither branch, with nothing written.
			return true;
		} catch (Throwable e) {
			log.error("<<<< " + "WebFormDBManager.saveRow("
					+ oWebForm.getID() + ") (" + getUserLogInfo(userSession)
					+ ") - ERROR :" + e.getMessage());
			if (!existeNewConnection)
				rollback(conn, e);
			manageException(e, "saveRow");
		} finally {
			try {
				closeQueryObjects(null, prStmt);
			} finally {
				if (!existeNewConnection)
					closeConnection(conn);
			}
		}
		// Reached only when manageException returns instead of throwing.
		return false;
	}

	
	// Updates only the named columns of one row. Each column must exist in the base row, have a
	// non-empty name, be updateable and be written as "alias.column" with an alias known to the
	// form; any failed check returns -1 without a query. The alias of the last checked column is
	// the one passed to buildUpdate.
	public int updateRow(TRow oWebRow, WebForm oWebForm,
			String[] sBaseTableColumns, Connection oConnection)
			throws Exception {
		PreparedStatement prStmt = null;
		int iRet = 0;
		Connection conn = oConnection;
		boolean existeNewConnection = true;
		try {
			// A form without tables returns -1 before any connection is opened.
			if (oWebForm.getVTableName() == null
					|| oWebForm.getVTableName().size() == 0) {
				log.debug("<<<< "
						+ "WebFormDBManager.updateRow - no update - no base table");
				return -1;
			}
			if (oConnection == null) {
				conn = getConnection();
				existeNewConnection = false;
			} else
				existeNewConnection = true;
			// Starts as the base table alias, but every accepted column overwrites it with its own
			// alias.
			String sBaseTableAliasName = oWebForm.getBaseTableAlias();
			// S'assure que les colonnes existent et sont modifiables
			for (String sCurrentColumn : sBaseTableColumns) {
				FieldDB oBaseTableField = (FieldDB) oWebForm.getBaseRow().getField(
						sCurrentColumn);
				if (oBaseTableField == null) {
					log.debug("<<<< "
							+ "WebFormDBManager.updateRow - no update - '"
							+ sCurrentColumn + "' not found !");
					return -1;
				}
				// A field with an empty column name cannot be written.
				if (oBaseTableField.getName().equals("")) {
					log.debug("<<<< "
							+ "WebFormDBManager.updateRow - no update - '"
							+ sCurrentColumn + "' name is empty");
					return -1;
				}
				if (!oBaseTableField.isUpdateable()) {
					log.debug("<<<< "
							+ "WebFormDBManager.updateRow - no update - '"
							+ sCurrentColumn + "' is not updateable field");
					return -1;
				}
				int iPosition = -1;
				// "T2.LABEL" splits into two parts and selects alias T2; an unqualified name gives
				// one part, leaves iPosition at -1 and is rejected below.
				String[] sFieldNameSplit = oBaseTableField.getName().split(
						"\\.");
				if (sFieldNameSplit.length == 2) {
					sBaseTableAliasName = oBaseTableField.getName().split(
							"\\.")[0];
					iPosition = ListUtil.findPosition(oWebForm
							.getVTableAlias(), sBaseTableAliasName, false);
				}
				// -1 here means the alias is not among the form's table aliases, so the column is
				// treated as a computed expression.
				if (iPosition == -1) {
					log.debug("<<<< "
							+ "WebFormDBManager.updateRow - no update - '"
							+ sCurrentColumn
							+ "' is not updateable expression");
					return -1;
				}
			}

			// The column list restricts both the SET clause and, through getRowFieldsParameter,
			// the bound values to the named columns.
			String sQueryUpdateMain = oWebForm.buildUpdate(sBaseTableAliasName,
					oWebForm.getBaseRow().getFields(), null, sBaseTableColumns);
			log.debug("<<<< " + "WebFormDBManager.updateRow ("
					+ getUserLogInfo(userSession) + ") - Query : '"
					+ sQueryUpdateMain + "'");
			prStmt = conn.prepareStatement(sQueryUpdateMain);
			int iMainIndexField = 1;
			List vParams = oWebForm.getRowFieldsParameter(oWebRow, true,
					sBaseTableColumns);
			for (Iterator iterator = vParams.iterator(); iterator.hasNext();) {
				Field oParam = (Field) iterator.next();
				setPreparedStatementValue(prStmt, iMainIndexField++, oParam);
			}
			iRet = prStmt.executeUpdate();
			log.debug("<<<< " + "WebFormDBManager.updateRow ("
					+ getUserLogInfo(userSession) + ") => " + iRet);
			// Returns the update count; a caller's connection is left uncommitted.
			if (!existeNewConnection)
				conn.commit();
			return iRet;
		} catch (Throwable e) {
			log.error("<<<< " + "WebFormDBManager.updateRow ("
					+ getUserLogInfo(userSession) + ") - ERROR :"
					+ e.getMessage());
			if (!existeNewConnection)
				rollback(conn, e);
			manageException(e, "updateRow");
		} finally {
			try {
				closeQueryObjects(null, prStmt);
			} finally {
				if (!existeNewConnection)
					closeConnection(conn);
			}
		}
		// Reached only when manageException returns instead of throwing.
		return 0;
	}

	public void fillForm(WebForm oWebForm) throws Exception {
		// A null connection makes the full method open, roll back and close its own connection.
		fillForm(oWebForm, null);
	}

	/**
	 * Rempli un form
	 * 
	 * @throws Exception
	 */
	public void fillForm(WebForm oWebForm, Connection connection)
			throws Exception {
		// Loads the form's single data row: the select from buildSelect is bound with
		// getAllFieldParameters of the row data, and the first result row fills the row data's
		// fields in place, column i+1 into field i. The load-success flag tells callers whether a
		// row was found.
		log.debug("<<<< " + "WebFormDBManager.fillForm ("
				+ getUserLogInfo(userSession) + ") - Begin ");
		ResultSet rs = null;
		PreparedStatement prstmt = null;
		String sQueryExecuted = null;
		boolean existeNewConnection = true;
		try {
			if (connection == null) {
				connection = getConnection();
				existeNewConnection = false;
			} else
				existeNewConnection = true;
			sQueryExecuted = oWebForm.buildSelect();
			log.debug("<<<< " + "WebFormDBManager.fillForm - query : '"
					+ sQueryExecuted + "'");
			prstmt = connection.prepareStatement(sQueryExecuted);
			int iCptIndex = 0;
			// Parameters are read from the same row data that the result will overwrite, so their
			// values are taken before the query runs.
			List vObjet = oWebForm.getAllFieldParameters(oWebForm.getRowData());
			for (Iterator iterator = vObjet.iterator(); iterator.hasNext();) {
				Field oField = (Field) iterator.next();
				setPreparedStatementValue(prstmt, ++iCptIndex, oField);
			}
			rs = prstmt.executeQuery();
			// Unlike fillTable and fillRow, the existing Field objects are filled directly,
			// without clones.
			if (rs.next()) {
				iCptIndex = 0;
				Field arrF[] = oWebForm.getRowData().getFields();
				for (int i = 0; i < arrF.length; i++) {
					iCptIndex++;
					setFieldValueFromResultSet(rs, iCptIndex, arrF[i]);
				}
				oWebForm.setLoadSuccess(true);
			} else {
				// No result is not an error: the flag is set to false and the fields keep their
				// previous values.
				oWebForm.setLoadSuccess(false);
			}
			log.debug("<<<< " + "WebFormDBManager.fillForm - OK ("
					+ oWebForm.isLoadSuccess() + ")");
			// The load only reads, so an owned connection is rolled back before being closed.
			if (!existeNewConnection)
				connection.rollback();
			log.debug("<<<< " + "WebFormDBManager.fillForm - End ");
		} catch (Throwable e) {
			log.error("<<<< " + "WebFormDBManager.fillForm ("
					+ getUserLogInfo(userSession) + ") - Error :"
					+ e.getMessage());
			if (!existeNewConnection)
				rollback(connection, e);
			if (sQueryExecuted != null)
				log.error("<<<< " + "WebFormDBManager.fillForm ("
						+ getUserLogInfo(userSession) + ") - "
						+ sQueryExecuted);
			manageException(e, "fillForm");
		} finally {
			try {
				closeQueryObjects(rs, prstmt);
			} finally {
				if (!existeNewConnection)
					closeConnection(connection);
			}
		}
	}

	public int saveForm(Form oForm) throws Exception {
		// The cast selects the two-argument overload; a null connection makes the full method
		// manage its own.
		return saveForm(oForm, (Connection) null);
	}

	public int saveForm(Form oForm, Connection connection) throws Exception {
		// No extra where condition and no extra parameters.
		return saveForm(oForm, null, null, connection);
	}





	/**
	 * Applique les modifications en base
	 * @param pform
	 * @param pWCond
	 * @param pParms
	 * @param con (si null une nouvelle connexion est créée sinon on se sert de la connexion en paramètre)
	 * @return les modifications
	 * @exception Exception
	 */
	public int saveForm(Form pform, String pWCond, List<Field> pParms, Connection con) throws Exception {
	
		// Updates the form's single row when it is MODIFIED: the main update (plus blobs), then
		// one update per multi-save alias. The return value is the count of the last update run,
		// so with multi-save it is the last alias's count; it is 0 when nothing ran or after a
		// failure and -1 when the form has no table.
		log.debug("<<<< WebFormDBManager.saveForm [" + pform.getID() + "] (" + getUserLogInfo(userSession) + ") - Begin ");
		PreparedStatement stmt = null;
		String sQuery = null;
		int nCodRet = 0;
		
		Connection intcon = null;
		boolean transaction = true;
		try 
		{
			// Returns before a connection is opened, so nothing is committed or closed.
			if (pform.getVTableName().size()==0)
			{
				log.debug("<<<< WebFormDBManager.saveForm - Aucune table definie pour ce form -> pas d'insert/update ");
				return -1;
			}
			
			if (con == null) {
				intcon = getConnection();
				transaction = false;
			}
			else {
				transaction = true;
				intcon = con;
			}
			
			TRow oTrow = pform.getTRow();
			
			// Rows in any other state write nothing, yet an owned connection is still committed.
			if (oTrow.getRowState().equals("MODIFIED")) 
			{
				sQuery = pform.buildUpdate(pform.getBaseRow().getFields(), pWCond);
				
				log.debug("<<<< WebFormDBManager.saveForm - sQueryUpdate : '" + sQuery + "'");
				
				// An empty update query sets the result to 0 and skips the blob step, but the
				// multi-save updates below still run.
				if ("".equals(sQuery))
				{//Cas où il n'y a rien a sauvegarder
					nCodRet = 0;
				} 
				else 
				{
					stmt = intcon.prepareStatement(sQuery);
					
					int nPrepStmt = 1;
					// The row's parameters fill the placeholders first; the extra parameters
					// follow and must match the placeholders that pWCond adds.
					Iterator iter = pform.getRowFieldsParameter(oTrow, true).iterator();
					
					while (iter.hasNext()) 
					{
						Field field = (Field) iter.next();
						setPreparedStatementValue(stmt, nPrepStmt, field);
						nPrepStmt++;
					}
					// ajout des paramètres supplémentaires s'ils existent
					if (pParms != null) 
					{
						// The extra parameters apply only to the main update, while each
						// multi-save update receives pWCond in its built text and only the row's
						// parameters.
						for (Iterator it = pParms.iterator(); it.hasNext();) {
							Field field = (Field) it.next();
							setPreparedStatementValue(stmt, nPrepStmt, field);
							nPrepStmt++;
						}
					}

					nCodRet = stmt.executeUpdate();

					log.debug("<<<< WebFormDBManager.saveForm - OK for [" + pform.getVTableName().get(0) + "] : " + nCodRet);
					stmt.close();
					
					// calcul du where avec les champs de la pk
					String sWClause = "";
					// One " AND <key column> = ? " per key, bound by gestTRowBlob in getPkFields
					// order to locate the row.
					for (int i = 0; i < oTrow.getPkFields().size(); i++) {
						sWClause = sWClause + " AND " + ((FieldDB) oTrow.getPkFields().get(i)).getName() + " = ? ";
					}
					
					//Traitement des blob (image/fichiers/etc.)
					gestTRowBlob(pform, oTrow, intcon, sWClause);
				}
				
				//Traitements à faire en mode MULTI_SAVE
				if (StringUtilities.stringToBoolean((String) pform.getCustomObjectParams("MULTI_SAVE"), false)) 
				{
					// Each alias update replaces nCodRet and reuses stmt; stmt is closed after
					// each alias, and the finally closes the last one again.
					String[] sTabsAlias = StringUtilities.getNString((String) pform.getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",");
					
					for (String sTableAlias : sTabsAlias) 
					{
						if (sTableAlias.equals(""))
							continue;
						
						sQuery = pform.buildUpdate(sTableAlias, pform.getBaseRow().getFields(), pWCond);
						log.debug("<<<< WebFormDBManager.saveForm - sQueryUpdate for [" + sTableAlias + "] : '" + sQuery + "'");
						stmt = intcon.prepareStatement(sQuery);
						
						int nPrepStmt = 1;
						Iterator iter = pform.getRowFieldsParameter(sTableAlias, oTrow, true).iterator();
						while (iter.hasNext()) 
						{
							Field field = (Field) iter.next();
							setPreparedStatementValue(stmt, nPrepStmt, field);
							nPrepStmt++;
						}
						
						nCodRet = stmt.executeUpdate();
						stmt.close();
						
						log.debug("<<<< WebFormDBManager.saveForm - OK for [" + sTableAlias + "] : " + nCodRet);
					}
				}
				
				// The row becomes UNCHANGED on both owned and caller connections.
				oTrow.setRowState("UNCHANGED");
			}
			
			// With a caller's connection the updates stay pending until the caller commits.
			if (!transaction)
				intcon.commit();
			else
				log.debug("<<<< WebFormDBManager.saveForm - no commit because a transaction has been given");
		}
		catch (Throwable t) {
			// A failure always reports 0, whatever earlier updates counted.
			nCodRet = 0;
			log.error("<<<< WebFormDBManager.saveForm (" + getUserLogInfo(userSession) + ") - Error :" + t.getMessage());
			
			if (!transaction)
				rollback(intcon, t);
			if (sQuery != null)
				log.error("<<<< WebFormDBManager.saveForm - Query = " + sQuery);
			manageException(t, "saveForm");

		} finally {
			log.debug("<<<< WebFormDBManager.saveForm - End");
			try {
				closeQueryObjects(null, stmt);
			}
			finally {
				if (!transaction)
					closeConnection(intcon);
			}
		}

		return nCodRet;
	}

	/**
	 * Exécute les deletes "cascade" sur les Detail liés à un Detail
	 * @param pdetail Detail à traiter
	 * @param con Connection
	 * @param pRefDetailFields Fields : champs du Detail lié au Detail en cours
	 * @throws Exception
	 */
	public void deleteOnCascade(Detail pdetail, Connection con, Field[] pRefDetailFields) throws Exception {
		
		// Deletes the rows of a detail table that belong to a parent, recursing first into the
		// detail's own sub-details when the detail is marked on-delete-cascade. It selects the
		// detail's key values filtered by those foreign keys whose IDs appear in pRefDetailFields,
		// then for each selected row handles the children before deleting that row. Works only on
		// the given connection, never commits, and wraps any failure in a new Exception.
		String sQuery = null;
		
		int nPrepStmt = 1;
		
		PreparedStatement stmt = null;
		ResultSet rs = null;

		log.debug("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") (" + getUserLogInfo(userSession) + ") - BEGIN ");

		try 
		{
			try
			{
				//1- Recherche des clés primaires de la table principale du Detail 
				//(Dans la requête on ne filtre les lignes que si elles répondent aux critères de filtration)
				
				// Préparation du select
				TRow trowDet = pdetail.getTTable().getBaseRow();
				// Builds the select list from the detail's key columns; clones of the key fields,
				// in the same order, later receive the selected values.
				String sFields = "";
				List<Field> lstFields = new ArrayList<Field>();
				
				//(clés primaires)
				for (int i = 0; i < trowDet.getPkFields().size(); i++) {
					if (!sFields.equals(""))
						sFields += ", ";
					
					Field field = trowDet.getPkFields().get(i);
					sFields += field.getName();
					lstFields.add(Field.clone(field));
				}
				
				// A foreign key is used as a filter only when a field with the same ID exists in
				// pRefDetailFields; when none does, the WHERE keeps only 1=1 and every row of the
				// table is selected.
				String sWCondExt = "";
				//(clés étrangères - on ne filtre du résultat après que si la clé étrangère est renseignée par le form maitre)
				for (int i = 0; i < trowDet.getFkFields().size(); i++) {
					Field field = trowDet.getFkFields().get(i);
					
					//On regarde si cette fk a été renseignée, si oui il faudra la rajouter comme filtre dans la requête
					Field fieldFilter = Field.getFieldById(field.getID(),pRefDetailFields);
					
					if (fieldFilter != null)
						sWCondExt += " AND " + field.getName() + " = ? ";
				}
				
				// With key ID and a foreign key ORDER_ID present in the reference fields, the
				// query reads " SELECT ID FROM <table> <alias> WHERE 1=1 AND ORDER_ID = ? "
				// (spacing aside).
				sQuery = " SELECT " + sFields + "   FROM " + pdetail.getBaseTable() + " " + pdetail.getBaseTableAlias() + "  WHERE 1=1 " + sWCondExt;
				
				//2- execution du select et lecture du résultat
				log.debug("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") - query : '" + sQuery + "'");
				
				stmt = con.prepareStatement(sQuery);
				
				// Binding walks the foreign keys in the same order and with the same test as the
				// clause built above, so each value meets its own placeholder.
				nPrepStmt = 1;
				//on ajoute les where normaux en plus de la condition générale
				for (int i = 0; i < trowDet.getFkFields().size(); i++) {
					Field field = trowDet.getFkFields().get(i);
					
					//On récupère la valeur du field référent pour compléter la requtête
					Field fieldFilter = Field.getFieldById(field.getID(),pRefDetailFields);
					if (fieldFilter != null){
						setPreparedStatementValue(stmt, nPrepStmt, fieldFilter);
						nPrepStmt++;
					}
				}
				
				rs = stmt.executeQuery();

				// Parcours du résultat
				while (rs.next()) {
					
					// Values are read by position into the key fields, column i into the i-th key
					// in select order.
					Field[] pkTRowFields = Field.listToArray(lstFields);
					
					// enregistrement du résultat pour chaque field
					int i = 0;
					// The counter starts at 1 after the increment, matching JDBC's 1-based column
					// index.
					for (Field field : pkTRowFields) {
						i++;
						field.setValue(rs.getString(i));
					}

					// Réapplication sur les détails concernés par cette table
					// Réapplication des deletes en cascade des sous-Detail
					for (int j = 0; j < pdetail.getVDetailsID().size(); j++) {
						String key = pdetail.getVDetailsID().get(j);
						// Each sub-detail receives this row's key fields as its reference fields,
						// so its foreign keys are filtered by the parent row just read.
						Detail details = pdetail.getHsDetails().get(key);
											
						//Gestion du delete en cascade
						if (pdetail.isOnDeleteCascade())
							deleteOnCascade(details, con, pkTRowFields);
					}
					
					//Si par exemple un form A possède un form B "1->1" sur la même table : Ne pas intégrer ces éléments dans la recursivité sinon, quand on a fait le sous-delete sur B, on se retrouve avec une suppression pourtant exécutée sur la table additionnelle sus-nommée, une deuxième fois.
					if (pdetail.getWebFormMaster().getBaseTable().equals(pdetail.getBaseTable())
							&& pdetail.getTTable().getBaseRow().getPkFields().equals(pdetail.getTTable().getBaseRow().getFkFields()))
					{
						// The detail's row is not deleted here, but its sub-details have already
						// been handled in the loop above.
						log.debug("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") - Ne pas s'occuper de ce delete, il s'agit d'une relation 1-1 sur la table '" + pdetail.getBaseTable() + "'");
					}
					else
					//- Delete sur la table des détails
					// (avec une plus grande proba de succès grâce à une nouvelle condition sur les clés primaires relevées avant)
					{
						// executeDelete receives the key field list for this row; children were
						// handled first, so the parent row goes last.
						executeDelete(pdetail.getBaseTable(), lstFields, con);
					}
				}
			}
			finally
			{
				closeQueryObjects(rs, stmt);
			}

		} catch (Throwable t) {
			log.error("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") - EXCEPTION : '" + t.getMessage() +"'", t);
			// Any failure, including from a recursive call, is rethrown wrapped, so the caller's
			// transaction decides what is undone.
			throw new Exception(t);
		} finally {
			log.debug("<<<< WebFormDBManager.deleteOnCascade(" + pdetail.getID() + ") - END ");
		}
	}	

	/**
	 * Sélection de type BLOB
	 */
	public void selectBlob(WebForm pform, String sBlobTableName, String baseTableWCond, List<Field> pParms, OutputStream output) throws Exception {
		// A null connection makes the full method open, roll back and close its own connection.
		selectBlob(pform, sBlobTableName, baseTableWCond, pParms, output, null);
	}
	
	/**
	 * Sélection de type BLOB
	 * 
	 * @param pform
	 * @param sBlobTableName
	 * @param baseTableWCond
	 * @param pParms
	 * @param output
	 * @param con
	 * @throws Exception
	 */
	public void selectBlob(WebForm pform, String sBlobTableName, String baseTableWCond, List<Field> pParms, OutputStream output, Connection con) throws Exception {
		
		// Writes the first row's blob column to the given stream. The blob column name is put
		// before the form's columns so it is column 1 of the select, and the ORDER BY is cleared
		// only while the select is built.
		log.debug("<<<< WebFormDBManager.selectBlob - Begin ");

		Connection intcon = null;
		boolean transaction = true;
		PreparedStatement stmt = null;
		String sQuery = null;
		ResultSet rs = null;

		try {
			if (con == null) {
				intcon = getConnection();
				transaction = false;
			}
			else {
				transaction = true;
				intcon = con;
			}
			// The previous order clause is restored in the inner finally even when building the
			// select fails.
			String sOrderBy = pform.getOrderByClause();
			pform.setOrderByClause(null);
			try 
			{
				sQuery = pform.buildSelect(sBlobTableName + ", " + pform.columnsToString(), baseTableWCond);
			} 
			finally 
			{
				pform.setOrderByClause(sOrderBy);
			}
			
			log.debug("<<<< WebFormDBManager.selectBlob - query : '" + sQuery + "'");
			stmt = intcon.prepareStatement(sQuery);
			
			// Parameters are bound 1..n in list order and must match the placeholders of
			// baseTableWCond.
			for (int i = 0; i < pParms.size(); i++) {
				Field field = pParms.get(i);
				setPreparedStatementValue(stmt, i + 1, field);
			}
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Only the first row is read; further rows are ignored.
				byte[] blb = rs.getBytes(1);
				// The stream is flushed and closed only when a non-null blob is found; with no row
				// or a null value the caller's stream stays open and empty.
				if (blb != null) {
					output.write(blb);
					output.flush();
					output.close();
				}
			}
			// Reading only, so an owned connection is rolled back before it is closed.
			if (!transaction)
				intcon.rollback();
			log.debug("<<<< WebFormDBManager.selectBlob - End ");
		} catch (Throwable t) {
			log.error("<<<< WebFormDBManager.selectBlob - Error :" + t.getMessage());
			if (!transaction)
				rollback(intcon, t);
			if (sQuery != null)
				log.error("<<<< WebFormDBManager.selectBlob - Query = " + sQuery);
			manageException(t, "selectBlob");

		} finally 
		{
			try 
			{
				closeQueryObjects(rs, stmt);
			}
			finally 
			{
				if (!transaction)
					closeConnection(intcon);
			}
		}
	}

	/**
	 * Mise à NULL d'un champ de la table de base du form
	 * @param pform
	 * @param sField
	 * @param row
	 * @throws Exception
	 */
	public void setDB_expr_to_null(WebForm pform, String sField, TRow row) throws Exception {
		// A null connection makes the full method open, commit and close its own connection.
		setDB_expr_to_null(pform, sField, row, null);
	}
	
	/**
	 * Mise à NULL d'un champ de la table de base du form
	 * 
	 * @param pform
	 * @param sField
	 * @param row
	 * @param con
	 * @throws Exception
	 */
	public void setDB_expr_to_null(WebForm pform, String sField, TRow row, Connection con) throws Exception {
		// Sets one column of the base table to null for the row identified by its primary key.
		log.debug("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - Begin ");

		Connection intcon = null;
		boolean transaction = true;
		PreparedStatement stmt = null;
		String sQuery = null;
		
		try {
			if (con == null) {
				intcon = getConnection();
				transaction = false;
			}
			else {
				transaction = true;
				intcon = con;
			}
			
			//Prise en charge du where clause
			String sWClause = "";
			// Keys ID and LANG give " AND ID = ?  AND LANG = ? " after "where 1=1", bound below in
			// the same key order.
			for (int i = 0; i < row.getPkFields().size(); i++) {
				sWClause = sWClause + " AND " + StringUtilities.getStringExtracted(((FieldDB) row.getPkFields().get(i)).getName()) + " = ? ";
			}
			
			// No table alias, as in buildUpdate: SQLite and SQL Server take none in an UPDATE.
			sQuery = "update " + pform.getBaseTable() + "   set " + StringUtilities.getStringExtracted(sField) + " = null where 1=1 " + sWClause;
			
			log.debug("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - Query : '" + sQuery + "'");
			
			stmt = intcon.prepareStatement(sQuery);
			for (int i = 0; i < row.getPkFields().size(); i++) {
				FieldDB field = (FieldDB) row.getPkFields().get(i);
				setPreparedStatementValue(stmt, i + 1, field);
			}
			// The update count is not checked; a key matching no row is not reported.
			stmt.execute();
			stmt.close();
			
			if (!transaction)
				intcon.commit();
			
			log.debug("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - End ");
		} catch (Throwable t) {
			log.error("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - Error :" + t.getMessage());
			
			if (!transaction)
				rollback(intcon, t);
			if (sQuery != null)
				log.error("<<<< WebFormDBManager.setDB_expr_to_null(" + sField + ") - Query : " + sQuery);
			manageException(t, "setDB_expr_to_null");

		} finally 
		{
			try 
			{
				closeQueryObjects(null, stmt);
			}
			finally 
			{
				if (!transaction)
					closeConnection(intcon);
			}
		}
	}	


	
	/****
	 * request for values starting with a given string
	 * @param startWithString	: initial search values
	 * @param jsonArr	: values to be output
	 * @param form		: form concerned by the search 
	 * @param field		: field on which the search is done
	 * @throws Exception
	 */
	public void loadValuesStartingWith(String startWithString, JSONArray jsonArr, WebForm form, FieldDB field) throws Exception{
		// Fills jsonArr with the options of a field's list of values whose label matches the typed
		// text, reading from the connection the field names. The LIKE condition is installed as
		// the field's extra where clause only while buildQueryLOV runs, then cleared. The
		// connection is always opened and closed here and only rolled back, since it only reads.
		log.debug("<<<<<< WebFormDBManager.loadValuesStartingWith >>>>>> BEGIN");
		Connection sqlconn = null;
		PreparedStatement stmt = null; 
		ResultSet rset = null;
		String stmtSelect = null ;
		try {
			sqlconn = getConnection(field.getConnect_id());
			// Missing option attributes or parameters are replaced with empty ones so the loops
			// below need no null checks.
			FieldAttribute[] sAttributes = field.getOptionAttributes(); 
			if (sAttributes == null) sAttributes = new FieldAttribute[0];
			List<Field> vFieldparam = field.getVFieldParam();
			if (vFieldparam == null) vFieldparam = new ArrayList<Field>();
			String [] where = null;
			// With the begin wildcard the pattern is '%' + text + '%' (text anywhere in the
			// label); otherwise text + '%' (label starts with the text). Both the label expression
			// and the placeholder go through getUpperExpression.
			if ( field.hasSearchWildCard_begin () ) where = new String[] {" '%' ", form.getUpperExpression("?", this), " '%' "};
			else where = new String[] {form.getUpperExpression("?", this), " '%' "};
			String supplWhere =(form.getUpperExpression(field.getOptionLabel(),this) + " like " + concat(where));
			// The extra clause must be set before buildQueryLOV and reset afterwards, or later
			// list-of-values queries for this field would keep the LIKE filter.
			field.setSupplWhereClause(supplWhere);
			stmtSelect = field.buildQueryLOV();
			field.setSupplWhereClause("");
			log.debug("<<<< WebFormDBManager.loadValuesStartingWith[" + field.getID() + "] - sSelect : '" + stmtSelect + "'");
			stmt = sqlconn.prepareStatement(stmtSelect);
			// The field's own parameters fill placeholders 1..n in list order; the typed text is
			// bound last as a VARCHAR.
			for (int i = 1; i < vFieldparam.size() + 1; i ++){
				setPreparedStatementValue (stmt, i, vFieldparam.get(i -1));
			}
			Field whereField = new Field("" , FieldType.VARCHAR, startWithString);
			setPreparedStatementValue (stmt, vFieldparam.size() + 1, whereField);
			rset = stmt.executeQuery();
			while (rset.next())
			{
				// we retrieve the two values defining the field option
				String sLabel = decodeValue (rset.getString(1));
				// Column 1 is the label and column 2 the value; the label is stored under both
				// sLabel and label.
				String sVal= decodeValue (rset.getString(2));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("value", sVal);
				jsonObj.put("sLabel", sLabel);
				jsonObj.put("label", sLabel);
				
				// additionnal returned attributes
				for (int att=0; att < sAttributes.length; att++){
					// Attribute columns start at 3, in the order of getOptionAttributes, and each
					// is stored under the attribute's ID.
					Object obj =  rset.getObject(3 + att);
					String value ="" ;
					// wasNull reports on the column just read, so a SQL NULL becomes an empty
					// string instead of a call on a null object.
					if (!rset.wasNull()) value = ""+decodeValue (obj.toString()) ;
					jsonObj.put(sAttributes[att].getID(), value);
				}
				jsonArr.put(jsonObj);
			}
			log.debug("<<<< WebFormDBManager.loadValuesStartingWith[" + field.getID() + "] - nbValues : " + jsonArr.length());
			// A read-only lookup, so the connection is rolled back on success and on failure
			// alike.
			rollback(sqlconn);
		}
		catch (Throwable ex){
			rollback(sqlconn);
			log.error(">>>>>> WebFormDBManager.loadValuesStartingWith - EXCEPTION '" + ex.getMessage() + "' - select : " + stmtSelect);
			manageException(ex,"loadValuesStartingWith");
		}
		finally{
			log.debug("<<<<<< WebFormDBManager.loadValuesStartingWith >>>>>> END" );
			try {
				// Close all resources (result set, statement and connection)
				closeQueryObjects (rset, stmt);
            } finally {
            	closeConnection (sqlconn);
            }
		}
	}

	/******
	 * Selects the first value of the first row returned by the sql query passed  
	 * @param sql the sql query
	 * @return the value found, empty string in case of error
	 * @throws Exception 
	 */
	public String selectSingleValue (String sql) throws Exception{
		// The cast picks the Connection overload; with a null connection it opens, rolls back and
		// closes its own.
		return selectSingleValue (sql, (Connection)null);
	}

	/******
	 * Selects the first value of the first row returned by the sql query passed  
	 * with the parameters values listed if any 
	 * @param sql the sql query
	 * @param listParam the List containing the parameters values
	 * @return the value found, empty string in case of error
	 * @throws Exception 
	 */
	public String selectSingleValue (String sql, List <String> listParam) throws Exception{
		// A null connection makes the full method open, roll back and close its own connection.
		return selectSingleValue (sql, listParam, null);
	}

	/******
	 * Selects the first value of the first row returned by the sql query passed  
	 * @param sql the sql query
	 * @return the value found, empty string in case of error
	 * @throws Exception 
	 */
	public String selectSingleValue (String sql, Connection connection) throws Exception{
		// Returns the first column of the first row as a string; with no row the result is null,
		// not an empty string, and the empty string is returned only after a failure when
		// manageException returns.
		log.debug("<<<< WebFormDBManager.selectSingleValue (" + getUserLogInfo(userSession) + ") - BEGIN ");
		PreparedStatement stmt = null; 
		ResultSet rset = null;
		// True only when the connection was opened here; only then is it rolled back and closed.
		boolean ownTheConnection=false;
		String result = null; 
		try {
			log.debug("<<<< WebFormDBManager.selectSingleValue : '" + sql + "'");
			if (connection == null) {
				connection = this.getConnection();
				ownTheConnection=true;
			}
			stmt = connection.prepareStatement(sql);
			rset = stmt.executeQuery();
			
			if (rset.next()) {
				result = rset.getString(1);
			}
			
			log.debug("<<<< WebFormDBManager.selectSingleValue - END => '" + result + "'");
			if (ownTheConnection) connection.rollback();
			// The return happens before the finally block, which still closes the statement and an
			// owned connection.
			return result;
		}catch (Throwable ex) {
			log.error("<<<< WebFormDBManager.selectSingleValue(" + sql +	") " + "Exception : " 	+ ex.getMessage());
			if (ownTheConnection) rollback(connection, ex);
			
			manageException(ex, "selectSingleValue");
			return "";
		}finally{
            try {
           		closeQueryObjects (rset, stmt);
            }
		   finally{
            	if (ownTheConnection) {
	   				closeConnection (connection);
            	}
           }
        }
	}


	/******
	 * Selects the first value of the first row returned by the sql query passed  
	 * with the parameters values listed if any 
	 * @param sql the sql query
	 * @param listParam the List containing the parameters values
	 * @return the value found, empty string in case of error
	 * @throws Exception 
	 */
	public String selectSingleValue (String sql, List <String> listParam,Connection connection) throws Exception{
		// Same contract as the two-argument form, but binds each entry of listParam as a string at
		// index p+1; a null list binds nothing.
		log.debug("<<<< WebFormDBManager.selectSingleValue (" + getUserLogInfo(userSession) + ") - BEGIN ");
		PreparedStatement stmt = null; 
		ResultSet rset = null;
		String result = null; 
		boolean ownTheConnection=false;
		try {
			log.debug("<<<< WebFormDBManager.selectSingleValue : '" + sql + "'");
			if (connection == null) {
				connection = this.getConnection();
				ownTheConnection=true;
			}
			stmt = connection.prepareStatement(sql);
			if (listParam != null ){
				for (int p = 0; p < listParam.size(); p ++){
					String sParam = listParam.get(p);
					log.debug("<<<< WebFormDBManager.selectSingleValue - param(" + p + ") : '" + sParam + "'");
					// Every parameter is bound with setString, so the database has to convert
					// values meant for numeric or date columns.
					stmt.setString( p+1, sParam);
				}
			}
		rset = stmt.executeQuery();
			
		if (rset.next()) {
				result = rset.getString(1);
			}
			
			log.debug("<<<< WebFormDBManager.selectSingleValue - END => '" + result + "'");
			if (ownTheConnection) connection.rollback();
			return result;
		}catch (Throwable ex) {
			log.error("<<<< WebFormDBManager.selectSingleValue(" + sql +	", " + listParam + ") " + "Exception : " 	+ ex.getMessage());
			if (ownTheConnection) rollback(connection, ex);
			
			manageException(ex, "selectSingleValue");
			return "";
		}finally{
            try {
           		closeQueryObjects (rset, stmt);
            }
		   finally{
            	if (ownTheConnection) {
	   				closeConnection (connection);
            	}
           }
        }
	}

	/*******
	 * Executes the Query given as a parameter, and returns a list of Field arrays (one array for each row)
	 * @param sql the Query to be executed
	 * @return the list of Field array rows
	 * @throws Exception 
	 */
	public List<Field[]> executeQuery(String sql) throws Exception
	{
		// Runs the query on its own connection and turns each result row into an array of new
		// Fields named after the columns. Returns the rows read so far, possibly none, when
		// manageException returns after a failure.
		log.debug("<<<< WebFormDBManager.executeQuery (" + getUserLogInfo(userSession) + ") - BEGIN ");
		List<Field[]> rows = new ArrayList<Field[]>();
		ResultSet rset = null; 
		Connection sqlconn = null;
		PreparedStatement stmt = null;

		try {
			Field[] f;
			log.debug("<<<< WebFormDBManager.executeQuery : '" + sql + "'");
			sqlconn = getConnection ();
			stmt = null;
			stmt = sqlconn.prepareStatement (sql);
			rset = stmt.executeQuery();
			// The column count is read once from the metadata and sets the size of every row
			// array.
			int nbColumns = rset.getMetaData().getColumnCount();
			while (rset.next()){// Get next row
				f = new Field[nbColumns];
				for (int i = 0; i < f.length; i ++) { // create the field associated with each column
					// The field ID is the column name, while the label uses the column label,
					// which can differ when the query uses aliases.
					f[i] = new Field(rset.getMetaData().getColumnName(i + 1));
					f[i].setLabel(rset.getMetaData().getColumnLabel(i +1));
					// The field type is derived from the database's type name before the value is
					// read, so setFieldValueFromResultSet can use it.
					f[i].setType(FieldType.getFieldType(rset.getMetaData().getColumnTypeName(i + 1)));
					setFieldValueFromResultSet (rset, i + 1, f[i]);
				}
				rows.add(f); // add the fields to the rows list
			}
			log.debug("<<<< WebFormDBManager.executeQuery - count = " + rows.size());
			log.debug("<<<< WebFormDBManager.executeQuery - END ");
			// A read-only query, so the connection is rolled back before it is closed.
			sqlconn.rollback();
		}catch (Throwable ex) {
			log.error("<<<< WebFormDBManager.executeQuery(" + sql +	") " + "Exception : " 	+ ex.getMessage());
			rollback(sqlconn, ex);

			manageException(new Exception(ex),"executeQuery");
		}
		finally{
            try {
           		closeQueryObjects (rset, stmt);
            }
 		   finally{
	   			closeConnection (sqlconn);
           }
        }
		return rows;
	}

	
	/****
	 * executes stored procedures
	 * @param procName : procedure name without parameters
	 * @param params : parameters of the procedure
	 * @throws Exception
	 */
	public void executeStoredProc(String procName, List<Field> params) throws Exception {
		// A null connection makes the full method open, commit and close its own connection.
		this.executeStoredProc (procName, params,null);
	}
	
	public void executeStoredProc(String procName, List<Field> params, Connection connection) throws Exception {

		// Calls a stored procedure with one placeholder per parameter, bound in list order.
		// Failures are rethrown as a new Exception with the formatted message and do not go
		// through manageException.
		log.debug("<<<<<< WebFormDBManager.executeStoredProc(" + procName + ") (" + getUserLogInfo(userSession) + ") >>>>>> BEGIN" );
		boolean ownTheConnection=false;
		CallableStatement stmt = null;
		try{
			if (connection == null) {
				connection = this.getConnection();
				ownTheConnection=true;
			}
			// Three parameters give "{ call <name>(?,?,?) }".
			stmt = connection.prepareCall("{ call " + procName + "(" + StringUtilities.repeat("?", params.size(), ",")+ ")" + " }"); 
			for (int i = 0; i < params.size(); i++){
				setPreparedStatementValue (stmt, i + 1, params.get(i));					
			}
			stmt.execute();
			if (ownTheConnection) connection.commit();
		}catch (Exception ex){
			log.error(">>>>>> WebFormDBManager.executeStoredProc - EXCEPTION '" + ex.getMessage() + "'");
			if (ownTheConnection) rollback(connection,ex);
			// An owned connection is rolled back first; a caller's connection is left for the
			// caller to roll back.
			throw new Exception(formatMessage(ex.getMessage()));
		}
		finally{
			log.debug("<<<<<< WebFormDBManager.executeStoredProc >>>>>> END");
			try {
				if (stmt != null) stmt.close();
          	}
			finally{
				if (ownTheConnection) {
					closeConnection (connection);
				}
          	}
		}
	}

	/****
	 * executes stored function
	 * @param funcName : function name without parameters
	 * @param params : parameters of the function
	 * @return the result of the function
	 * @throws Exception
	 */
	public String executeStoredFunction(String funcName, List<Field> params) throws Exception {
		// A null connection makes the full method open, commit and close its own connection.
		return this.executeStoredFunction (funcName, params, null) ;
	}

	public String executeStoredFunction(String funcName, List<Field> params, Connection connection) throws Exception {

		// Calls a stored function and returns its result as a string; failures are rethrown like
		// executeStoredProc.
		log.debug("<<<<<< WebFormDBManager.executeStoredFunction(" + funcName + ") (" + getUserLogInfo(userSession) + ") >>>>>> BEGIN" );
		boolean ownTheConnection=false;
		CallableStatement stmt = null;
		String result = "";
		try{
			if (connection == null) {
				connection = this.getConnection();
				ownTheConnection=true;
			}
			// Two parameters give "{ ? = call <name>(?,?) }"; placeholder 1 is the return value.
			stmt = connection.prepareCall("{ ? = " + "call " + funcName + "(" + StringUtilities.repeat("?", params.size(), ",")+ ") }"); 
			// The return value is registered as VARCHAR and read back with getString.
			stmt.registerOutParameter(1, Types.VARCHAR);
			for (int i = 0; i < params.size(); i++){				
				// Input parameters therefore start at index 2.
				setPreparedStatementValue (stmt, i + 2, params.get(i) );					
			}
			stmt.execute();
			result = stmt.getString(1);
			log.debug("<<<<<< WebFormDBManager.executeStoredFunction(" + funcName + ") => " + result);
			if (ownTheConnection) connection.commit();
		}catch (Exception ex){
			log.error(">>>>>> WebFormDBManager.executeStoredFunction - EXCEPTION '" + ex.getMessage() + "'");
			if (ownTheConnection) rollback(connection,ex);
			throw new Exception(formatMessage(ex.getMessage()));
		}
		finally{
			log.debug("<<<<<< WebFormDBManager.executeStoredFunction >>>>>> END");
			try {
				if (stmt != null) stmt.close();
         	} 
			finally{
				if (ownTheConnection) {
					closeConnection (connection);
				}
          	}
		}
		return result;
	}
	
	/******
	 * Returns the translation for the key passed, the form underlying the thread being taken in account
	 * @param key the key to translate
	 * @return the translation asked, the default contextual message if not found
	 */
	@Override
	public String getContextualMessage (String key){
		// Looks up the key followed by the form-ID suffix built by addPrefix; a translation equal
		// to the lookup key counts as missing and falls back to the parent's message.
		String oldKey = StringUtilities.addPrefix(id_webForm,"_");
		if (userSession != null){
			String trans = userSession.getTranslation(key + oldKey);
			if (!trans.equals(key + oldKey)) { return trans;}
		}
		return super.getContextualMessage(key) ;
	}
	
	/****
	 * updates the Blob field for a given table row
	 * @param form
	 * @param trow
	 * @param sqlconn
	 * @param sWhere
	 * @throws Exception 
	 */
	private void gestTRowBlob(WebForm form, TRow trow, Connection sqlconn, String sWhere) throws Exception {

		// Reads from the managerFactory properties the class name under the key built from
		// connect_id and EXTENDED_WEBFORM_MANAGER; when one is configured it is instantiated on
		// every call and handles the blobs entirely in place of the code below.
		String extendedManager = Properties.getProperty("managerFactory", StringUtilities.addSuffix(connect_id, ".")+ "EXTENDED_WEBFORM_MANAGER");
		if (!StringUtilities.getNString(extendedManager).equals("")){
			// The class needs a public no-argument constructor and must implement
			// IExtendedWebFormManager, or the cast and reflection calls throw.
			IExtendedWebFormManager extendedInstance = (IExtendedWebFormManager)Class.forName(extendedManager).getConstructor().newInstance();
			extendedInstance.gestRowBlob(form, trow, sqlconn);
		}
		else{
			// Default path: each FILE field of BLOB type with an uploaded FileItem is emptied with
			// empty_blob(), selected again FOR UPDATE to lock the row and obtain the blob, then
			// filled by streaming the upload into it.
			log.debug("<<<< WebFormDBManager.gestTRowBlob (update blob)...");
			String baseTable = form.getBaseTable();
			// The alias is uppercased before being added to the UPDATE and SELECT.
			String baseTableAlias = form.getBaseTableAlias().toUpperCase();
			for (int i = 0; i < trow.getFields().length; i++){
				FieldDB field = (FieldDB) trow.getFields()[i];
				if (!field.getKind().equals(FieldKind.FILE)) continue;
				if (!field.getType().equals(FieldType.BLOB)) continue;
				// Fields without a FileItem keep their stored blob unchanged.
				if (field.getFileItem() == null) continue; // case where no file has been selected
				PreparedStatement stmt = null; 
				ResultSet rset = null;
				try{
					// sWhere must hold one " AND <key column> = ? " per key in getPkFields order,
					// since both statements bind the keys in that order from index 1.
					String sql = "update " + baseTable + " " + baseTableAlias + " set " 
						+ field.getName() + " = empty_blob()" +
								" where 1=1 " + sWhere;
					log.debug("<<<< WebFormDBManager.gestTRowBlob (update blob) - Query : '" + sql + "'");
					stmt = sqlconn.prepareStatement(sql);
					for (int j = 0; j < trow.getPkFields().size(); j++){
						FieldDB pkField = (FieldDB) trow.getPkFields().get(j);
						setPreparedStatementValue (stmt, j + 1, pkField);
					}
					stmt.execute();
					stmt.close();
					stmt = null;
					// FOR UPDATE locks the row within the current transaction, so the blob is
					// written on the same connection before commit.
					sql = " SELECT " + field.getName()  +
						" FROM " + baseTable + " " + baseTableAlias + 
						"  WHERE 1 = 1 " + sWhere + 
						 " FOR UPDATE ";
					stmt = sqlconn.prepareStatement(sql);
					log.debug("<<<< WebFormDBManager.gestTRowBlob (update blob) - Query : '" + sql + "'");
					for (int j = 0; j < trow.getPkFields().size(); j++){
						FieldDB pkField = (FieldDB) trow.getPkFields().get(j);
						setPreparedStatementValue (stmt, j + 1, pkField);
					}	 
					rset = stmt.executeQuery();
					if (rset.next()){
						InputStream inStream = field.getFileItem().getInputStream();
						Blob blob = (Blob) rset.getObject(1);
						// The upload's input stream is piped into the blob's output stream, then
						// flushed and closed.
						OutputStream outStream = blob.setBinaryStream(0L);
						FileUtilities.autoPipeStream(inStream, outStream);
						outStream.flush();
						outStream.close();
					}
				}
				catch (Throwable ex){
					log.error("<<<< WebFormDBManager.gestTRowBlob (update blob) - Error : " + ex.getMessage());
					// Any failure is wrapped and rethrown, so the calling save rolls back with its
					// own connection handling.
					throw new Exception(ex);				
				}
				finally{
					closeQueryObjects(rset, stmt) ;
				}
			}
		}
	}


	// Delegates with p_bRethrowSQLException set to true, so the first failing row aborts the whole
	// merge.
	public ArrayList<TRowTreated> mergeData(EditList editList, GenericUserSession form_userSession,
			Connection sqlconn) throws Exception {
		return this.mergeData(editList, form_userSession, sqlconn, true);
	}
	



	/**
	 * <p>
	 * Manage the physical access to the databases used by the different
	 * <code>WebForm</code>.
	 * 
	 * @see WebForm
	 */

	/**
	 * Executes the UPDATE/INSERT/DELETE for the rows of the table of
	 * <code>p_oEditList</code> and commits them when the connection is opened here.
	 * 
	 * @param p_oEditList             - <code>EditList</code> : Edit list holding the data table
	 * @param p_oGenericUserSession   - <code>GenericUserSession</code> : User's session
	 * @param p_oConnection           - the connection to the database, or null to open one
	 * @param p_bRethrowSQLException  - rethrow the error of a row instead of only logging it
	 * @return <code>ArrayList</code> : Result of each treated row, or null when no update query can be built
	 */
	public ArrayList<TRowTreated> mergeData(EditList p_oEditList, GenericUserSession p_oGenericUserSession, Connection p_oConnection, boolean p_bRethrowSQLException)
			throws Exception {
		// Applies the edited rows of an edit list one by one: access checks, then update, insert
		// or delete chosen from SYNC_STATUS and the key values, each wrapped by the session's pre
		// and post hooks and the list's preSave and postSave. The session is used without a null
		// check. Returns one TRowTreated per processed row; returns null when no update query can
		// be built, and may return a partial list after a failure when manageException returns.
		log.debug("<<<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") ("+getUserLogInfo(p_oGenericUserSession)+") >>>>>> BEGIN");
		
		// True when the caller supplied the connection; only a connection opened here is
		// committed, rolled back and closed.
		boolean bTransaction = true;
		// Faux dès qu'une ligne est laissée aux triggers ou interrompt le traitement : ni POST MERGE DATA ni commit
		boolean bCommit = true;
		
		// Collects each row's outcome; a row is not always recorded, since a break in the insert
		// or delete branch stops before the final add.
		ArrayList<TRowTreated> oResults = new ArrayList<TRowTreated>();
		PreparedStatement oStmtUpdate = null;
		String sMainQueryUpdate = null;
		int iNumberRowUpdated = 0;
		int iNumberRowInserted = 0;
		int iNumberRowDeleted = 0;

		try {
			if (p_oConnection == null) {
				p_oConnection = this.getConnection();
				bTransaction = false;
			}

			TTable oTTable      = p_oEditList.getTTable();

			p_oEditList.setSaveSuccess(true);
			
			int iAffectedRows = 0;
			String sAction="";

			// The row count is read once; rows added to the table during the loop are not
			// processed.
			int iRowUpdate = oTTable.getVRow().size();
			
			//=== ROW TYPE into DATABASE - START =====================================================================
			for (int i = 0; i < iRowUpdate; i++) {
				TRow oTRowUpdate = oTTable.getVRow().get(i);
				try {
					// Gestion de la synchronisation
					String sRowStatus = "";
					sAction = "UNCHANGED";
					// The request is read from the thread-local table on every row and passed to
					// the first access check and to preSave and postSave.
					HttpServletRequest oRequest = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");

					// ***** GESTION DES DROITS SECURITE POUR LES WEBFORM ROW TYPE
					if (!p_oGenericUserSession.hasWebFormAccessRW(oRequest,p_oEditList,oTRowUpdate)) {
						// A refused row is recorded as UNCHANGED, marks the save as failed and the
						// loop moves on to the next row.
						log.warn("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - hasWebFormAccessRW(row:"+oTRowUpdate.toString()+") = false");
						p_oEditList.setSaveSuccess(false);
						oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
						continue;
					}					

					// ***** GESTION DES DROITS SECURITE POUR LES WEBFORM INSTANCE ROW TYPE
					if (!p_oGenericUserSession.hasWebFormAccessRW(p_oEditList,oTRowUpdate,p_oConnection)) {
						log.warn("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - hasWebFormAccessRW(row:"+oTRowUpdate.toString()+") = false");
						p_oEditList.setSaveSuccess(false);
						oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
						continue;
					}					
					
					
					// Gestion de la synchronisation
					if (oTRowUpdate.getField("SYNC_STATUS")!=null) {
						// Without a SYNC_STATUS field the status stays empty, which means try an
						// update and insert when it touches nothing.
						sRowStatus = oTRowUpdate.getField("SYNC_STATUS").getValue();
						log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") ******* ROW STATUS : " + sRowStatus);						
					}
					else {
						sRowStatus = "";
					}

					// Vérification de la clef primaire
					if (!oTRowUpdate.hasAllPkFieldValues()) sRowStatus = "NEW"; // S'il manque des valeurs de clef primaire, alors l'action devra être la création...
					else if (p_oEditList.rowCanBeUndeleted(oTRowUpdate)) sRowStatus = "DELETED";
						
					// A row missing any key value is forced to NEW and a row that
					// rowCanBeUndeleted accepts is forced to DELETED, overriding SYNC_STATUS, so
					// only the remaining rows reach this update branch.
					if (sRowStatus.equals("") || sRowStatus.equals("MODIFIED")) {
						// Traitement pour les triggers PRE UPDATE
						if (sRowStatus.equals("")) log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") TRY to UPDATE... ");
						else log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") UPDATE... ");

						// ***** DEBUT DU PRE UPDATE
						int intRC = p_oGenericUserSession.preActionMergeDataUpdateRow(p_oConnection, p_oEditList, oTRowUpdate);
						// Pre-update hook results: 0 means the update is left to database triggers
						// and the row is skipped, -1 stops all further rows, any other value
						// proceeds; each of the first two also turns off POST MERGE DATA and the
						// commit for the whole call.
						if (intRC==0) {
							// Ne rien faire car l'UPDATE est géré par les triggers... 															
							oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
							bCommit = false;
							continue;
						} else if (intRC==-1) {
							// Arrête le traitement des lignes suivantes
							oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
							bCommit = false;
							break;
						} else if (!p_oEditList.preSave(false, oTRowUpdate, oRequest, p_oConnection)) {
							oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
							bCommit = false;
							break;
						}
						// ***** FIN DU PRE UPDATE
						
						if (sMainQueryUpdate==null) {
							// Built once, from the base-row fields, on the first row that needs it
							// and reused for every later row.
							sMainQueryUpdate = p_oEditList.buildUpdate(oTTable.getBaseRow().getFields(), (String) null);	
							log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - sMainQueryUpdate : '"+sMainQueryUpdate+"'");
							if (sMainQueryUpdate.equals("")) {
								log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - no MainQueryUpdate" );
								oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
								// Returns immediately without committing; the finally block still
								// closes an owned connection, so earlier writes of this call are
								// not committed.
								return null;
							}	
						}
						oStmtUpdate = p_oConnection.prepareStatement(sMainQueryUpdate);												
						
						// Gère les parametres uniquement dans le cas du PK
						Iterator<Field> oFieldsIT = p_oEditList.getRowFieldsParameter(oTRowUpdate, true).iterator();							
						// Only the row's parameters are bound, in getRowFieldsParameter order.
						int iEltNumber = 1;
						while (oFieldsIT.hasNext()) setPreparedStatementValue(oStmtUpdate,iEltNumber++, oFieldsIT.next());
						// iAffectedRows is shared by the rest of this row's steps and decides
						// below whether an empty-status row falls back to an insert.
						iAffectedRows = oStmtUpdate.executeUpdate();
						// ***** POST UPDATE ****
						if (!p_oGenericUserSession.postActionMergeDataUpdateRow(p_oConnection, p_oEditList, oTRowUpdate, iAffectedRows)) {
							oResults.add(new TRowTreated(oTRowUpdate, "UNCHANGED",null));
							bCommit = false;
							break;
						}
						p_oEditList.postSave(false, oTRowUpdate, oRequest, p_oConnection);	
						// ***** FIN POST UPDATE

						iNumberRowUpdated = iNumberRowUpdated + iAffectedRows;
						// The updated total adds affected rows, not processed rows.
						log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - sMainQueryUpdate for main table OK : " + iAffectedRows);
						closeQueryObjects(null, oStmtUpdate);
						sAction="UPDATED";
						oStmtUpdate = null;		
					}

					// An empty-status row whose update touched no row is inserted instead; a row
					// with 1 affected row stays an update. MODIFIED rows never fall back to an
					// insert.
					if ((iAffectedRows == 0 && sRowStatus.equals("")) || sRowStatus.equals("NEW")) {
						// Le message suivant n'est pas une trace d'erreur !!!!!
						if (sRowStatus.equals("")) log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") --------- NO UPDATE => INSERT... ");
						else log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") INSERT... ");
							
						// Traitement pour les triggers PRE INSERT
						int intRC = p_oGenericUserSession.preActionMergeDataInsertRow(p_oConnection, p_oEditList, oTRowUpdate);
						if (intRC==0) {
							// L'INSERT est géré par les triggers... 															
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							continue;
						} else if (intRC==-1) {
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							break;
						} else if (!p_oEditList.preSave(true, oTRowUpdate, oRequest, p_oConnection)) {	
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							break;
						}
						
						// insertRow runs on the shared connection, so it neither commits nor
						// closes it.
						iAffectedRows = this.insertRow(p_oEditList, oTRowUpdate, p_oConnection);
						
						// Traitement pour les triggers POST INSERT
						if (!p_oGenericUserSession.postActionMergeDataInsertRow(p_oConnection, p_oEditList, oTRowUpdate, iAffectedRows)) {
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							break;
						}
						p_oEditList.postSave(true, oTRowUpdate, oRequest, p_oConnection);
						
						// Inserts and deletes count rows processed, one each, whatever the
						// affected-row count.
						iNumberRowInserted=iNumberRowInserted+1; // En cas d'insertion réussie, on la compte
						sAction="INSERTED";
					}
					
					// The delete branch is reached for rows marked DELETED in SYNC_STATUS or
					// accepted by rowCanBeUndeleted, and handles them with the same pre and post
					// hook rules.
					if (sRowStatus.equals("DELETED")) {
						log.debug("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") DELETE... ");								
						//Traitement pour les triggers PRE DELETE
						int intRC = p_oGenericUserSession.preActionMergeDataDeleteRow(p_oConnection, p_oEditList, oTRowUpdate);
						
						if (intRC==0) {
							// Ne rien faire car le DELETE est déjà géré par les triggers... 
							oResults.add(new TRowTreated(oTRowUpdate,sAction,null));
							bCommit = false;
							continue;															
						} 
						else if (intRC==-1) {
							oResults.add(new TRowTreated(oTRowUpdate, sAction,null));
							bCommit = false;
							break;
						}
						else {
							// The list decides between a logical delete (an update) and a physical
							// delete; both run on the shared connection.
							if (p_oEditList.isLogicalDelete()) 
								iAffectedRows = this.logicalDeleteRow(p_oEditList, oTRowUpdate, p_oConnection);
							else 
								iAffectedRows = this.deleteRow(p_oEditList, oTRowUpdate, p_oConnection);
						}
						
						// Traitement pour les triggers POST DELETE
						if (!p_oGenericUserSession.postActionMergeDataDeleteRow(p_oConnection, p_oEditList, oTRowUpdate, iAffectedRows)) {
							oResults.add(new TRowTreated(oTRowUpdate,sAction,null));
							bCommit = false;
							break;
						}
						
						iNumberRowDeleted+=1;
						sAction="DELETED";
					}
					// Records the final action for rows that completed without a skip or stop.
					oResults.add(new TRowTreated(oTRowUpdate,sAction,null));
				} 
				catch (Throwable oTrowableW) {	
					// A failing row is recorded as ERROR with its message in the finally block,
					// whether or not the error is rethrown.
					sAction="ERROR";
					String sError=null;
					try {
						sError=oTrowableW.getMessage();
						// With rethrow on, the error leaves the loop and reaches the outer catch,
						// which rolls back an owned connection; with it off, the error is only
						// logged and later rows are still processed and committed.
						if (p_bRethrowSQLException) throw oTrowableW;
						log.error("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ")[" + oTRowUpdate.toString() + "] - Error : " + oTrowableW.getMessage());
					}
					finally {
						oResults.add(new TRowTreated(oTRowUpdate, sAction, sError));
					}
				}
			}
			//=== ROW TYPE into DATABASE - END =======================================================================

			if (bCommit) {
				// ***** POST MERGE DATA ****											
				bCommit = p_oGenericUserSession.postActionMergeData(p_oConnection, p_oEditList, iNumberRowInserted, iNumberRowUpdated, iNumberRowDeleted);
			}
			// POST MERGE DATA runs only if no row turned bCommit off, and its result decides
			// whether an owned connection is committed; a caller's connection is never committed
			// here.
			if (!bTransaction && bCommit) {
				p_oConnection.commit();
			}
			log.debug("<<<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Number of record updated  : " + iNumberRowUpdated + "/" + iRowUpdate);	
			log.debug("<<<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Number of record inserted : " + iNumberRowInserted + "/" + iRowUpdate);
			log.debug("<<<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Number of record deleted : " + iNumberRowDeleted + "/" + iRowUpdate);			
		} catch (Throwable oTrowableG) {
			log.error("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Error :" + oTrowableG.getMessage());
			if (!bTransaction) {
				rollback(p_oConnection, oTrowableG);
			}
			if (sMainQueryUpdate!=null) log.error("<<<< WebFormDBManager.mergeData(" + p_oEditList.getID() + ") - Query = " + sMainQueryUpdate);
			manageException(oTrowableG, "mergeData");
		} finally {
			log.debug("<<<<<< DBProjectManager.mergeData(" + p_oEditList.getID() + ") >>>>>> END");
			try {
				if (oStmtUpdate != null) oStmtUpdate.close();
			} finally {
				if (!bTransaction && p_oConnection!=null) closeConnection(p_oConnection);
			}
		}
		return oResults;
	}



    
    /*
     * Serialize a webForm into its serialized data field
     * NEW : Insert in the DataBase
     * MODIFIED : Update in the DataBase
     * 
     * @params webForm IWebFormSerializable : webForm to serialize
     * @params serialized data
     * @return row_count : row count affected
     *         -1  : hasWebFormAccessRW=false
     *         -5  : error
     *         >=0 : number of rows (insert, update), 0 if there is no query to execute
     *         
     * @throws Exception (If the query failed)
     */
    public int serialize(IWebFormSerializable webForm, String data, IGenericUserSession usrSession, Connection conn) throws Exception {
        // Writes a serialized payload into the form's #SERIALIZED_DATA# field, optionally
        // AES-encrypted, then inserts the row when the form is NEW or updates it when MODIFIED.
        // Returns the affected-row count, 0 when there is no query to run, -1 when access is
        // refused and -5 after a failure that manageException lets through. The session is used
        // without a null check.
        log.debug("<<<<<< WebFormDBManager.serialize(" + webForm.getID() + ") (" + getUserLogInfo(usrSession) + ") >>>>>> BEGIN");
        // Despite its name, false means the connection was opened here, and only then is it
        // committed, rolled back and closed.
        boolean isMyConnection = true;
        PreparedStatement pstmt = null;
        String sQuery = null;
        List <Field> everyFields = new ArrayList<Field>();
        int row_count = 0;
        // Starts at the error code so any path that misses an assignment reports -5.
        int returnValue = -5;
        try {
            if (conn == null) {
                conn = this.getConnection();
                isMyConnection = false;
            }
            // The access check uses the thread's request and the form only, without the row.
            if (usrSession.hasWebFormAccessRW(
                    (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request"), 
                    (WebForm) webForm))
            {
                /* Get the serialized field */
                TRow row = webForm.getRowToSerialize();
                Field serialized_data = null;
                serialized_data = row.getField("#SERIALIZED_DATA#");
                
                if (serialized_data != null) {
                    //Encryption parameters
                    String sEncrypted_data = "";
                    // ENCRYPTION_KEY holds the name of an application property whose value is the
                    // key; an unset parameter or an empty property value stores the data
                    // unencrypted.
                    String encryptionKey = StringUtilities.getNString((String) serialized_data.getCustomObjectParams("ENCRYPTION_KEY"));
                    if (!encryptionKey.equals("")) { //To encrypt string
                        String key = StringUtilities.getNString(ApplicationProperties.getProperty(encryptionKey));
                        if (!key.equals(""))
                            sEncrypted_data = CryptoManager.encryptAES(data, key);
                        else
                            sEncrypted_data = data;
                    } else
                        sEncrypted_data = data;
                    // The value is set on the row returned by getRowToSerialize, the same row used
                    // for the parameters below.
                    serialized_data.setFieldValue(sEncrypted_data);
                } else {
                    throw new Exception ("This webForm doesn't have a field with ID : '#SERIALIZED_DATA#'");
                }
                //Checking the modification
                if (webForm.getState().equals("UNCHANGED"))
                    row.setRowState("MODIFIED");
                //Insert
                if (webForm.getState().equals("NEW")) {
                    // Insert parameters are read with the flag false and update parameters with
                    // true, as in insertRow and saveRow.
                    sQuery = webForm.buildInsert(webForm.getBaseRow().getFields());
                    everyFields = webForm.getRowFieldsParameter(row, false);
                }
                //Update
                else if (webForm.getState().equals("MODIFIED")) {
                   sQuery = webForm.buildUpdate(webForm.getBaseRow().getFields());
                   everyFields = webForm.getRowFieldsParameter (row, true);
                } else {
                   // Any other state runs no query; the method still commits an owned connection
                   // and returns 0.
                   sQuery = null;
                }
                
                if (sQuery!=null && !sQuery.equals("")) {
                    /**** Execute the core SQL query *******************************************************************/
                    log.debug ("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - sQuery : '" + sQuery + "'");
                    pstmt = conn.prepareStatement(sQuery);
                    int paramIndex = 0;
                    for(int i = 0; i < everyFields.size(); i++) {
                        paramIndex++;
                        setPreparedStatementValue(pstmt, 
                            paramIndex, 
                            everyFields.get(i), 
                            true);
                    }
                    /***************************************************************************************************/

                    row_count = pstmt.executeUpdate();
                    //Saving PK in case of some sequence are used
                    for (int i = 0; i < row.getPkFields().size(); i++) {
                        // Empty keys after the write are filled with max(column) of the field's
                        // table or the base table, as in insertRow.
                        FieldDB fPK = (FieldDB) row.getPkFields().get(i);
                        if (StringUtilities.getNString(fPK.getValue()).equals("")) {
                            String tTable = StringUtilities.getEString(fPK.getFieldTable(), webForm.getBaseTable());
                            String fPK_Name = StringUtilities.getStringExtracted(fPK.getName());
                            String max = this.executeSelect (tTable, "max(" + fPK_Name + ")", null, conn);
                            fPK.setValue(max);
                            fPK.setInitialValue(max);
                        }
                    }
                    // Success marks the form saved and the row UNCHANGED.
                    webForm.setSaveSuccess(true);
                    row.setRowState("UNCHANGED");
                    returnValue = row_count;
                } else {
                    /*********************************************************************/
                    /*********************************************************************/
                    /*********************** Do nothing **********************************/
                    /*********************************************************************/
                    /*********************************************************************/
                    log.warn ("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - no query to execute - no change");
                    returnValue = row_count;
                }
            } else {
                log.warn("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - hasWebFormAccessRW = false");
                webForm.setSaveSuccess(false);
                // Returned from inside the try, so nothing is committed; an owned connection is
                // still closed by the finally block.
                return (-1);
            }
            //Committing
            if (!isMyConnection) {
               // A caller's connection is not committed here.
               conn.commit();
            }
        } catch (Exception e) {
            returnValue = -5;
            log.error("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - Error :" + e.getMessage());
            if(!isMyConnection)
               this.rollback(conn, e);
            if (sQuery !=null)
               log.error("<<<< WebFormDBManager.serialize(" + webForm.getID() + ") - Query = " + sQuery); 
            this.manageException(e, "serialize");
        } finally {
            log.debug("<<<<<< DBProjectManager.serialize(" + webForm.getID() + ") >>>>>> END");
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } finally {
                if(!isMyConnection) {
                   if (conn != null)
                      this.closeConnection(conn);
                }
            }
        }   
        return (returnValue);
    }
    
    
    public ArrayList <HashMap <String, String>> selectData (String query, String [] params, Connection conn) throws Exception {
        // Runs the query with all parameters bound as strings and returns each row as a
        // LinkedHashMap from column name to decoded value, in column order. Returns null when
        // manageException returns after a failure.
        log.debug("WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - Begin ");
        //Initialization
        ArrayList <HashMap <String, String>> HMList = new ArrayList<HashMap<String, String>>();
        PreparedStatement pStatement = null;
        ResultSet rs = null;
        // Despite its name, false means the connection was opened here and must be closed here; a
        // successful read is not rolled back.
        boolean isMyConnection = true;
    
        try {
            /*---------------------------------------*/
            /*  Getting the connection if not exists */
            /*---------------------------------------*/
            if (conn == null) {
                conn = this.getConnection();
                isMyConnection = false;
            }
            
            /*---------------------------------------*/
            /*  Getting PreparedStatement            */
            /*---------------------------------------*/
            log.debug ("WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - query = '" + query + "'");
            pStatement=conn.prepareStatement(query);
            if (params != null)
                for (int i=0; i<params.length; i++) {
                    // setString is used for every parameter, so the database converts values meant
                    // for other column types.
                    pStatement.setString(i+1, params[i]);
                    log.debug ("WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - param[" + (i+1) + "] = '" + params[i] + "'");
                }
            rs = pStatement.executeQuery();
            /*---------------------------------------*/
            /*   Key => column name                  */
            /*   Value => column value               */
            /*---------------------------------------*/
            
            while (rs.next()) {
                HashMap <String, String> HM = new LinkedHashMap<String, String>();
                // A column name that appears twice yields one key; reading by name returns the
                // first column with that name.
                for (int i=1;i<=rs.getMetaData().getColumnCount(); i++) {
                    String key= rs.getMetaData().getColumnName(i);
                    // A SQL NULL is passed through getNString before decodeValue, so it reaches
                    // the map as an empty string rather than null.
                    HM.put(key, decodeValue(StringUtilities.getNString(rs.getString(key))));
                }
                HMList.add(HM);
            }
            log.debug("<<<< WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - count : " + HMList.size());
        } catch (Exception e) {
            log.error("<<<< WebFormDBManager.selectData (" + getUserLogInfo(userSession) + ") - Error :" + e.getMessage());
            if(!isMyConnection)
               this.rollback(conn, e);
            HMList = null;
            manageException(e, "selectData");
        } finally {
            log.debug("WebFormDBManager.selectData - End");
            try {
               closeQueryObjects(rs, pStatement);
            } finally {
                if(!isMyConnection) 
                   this.closeConnection(conn);
            }
        }
        return HMList; 
    }



	/**
     * Select a single row from the database. 
     */
    public HashMap<String,String> selectSingleData(String sql, String[] params, Connection connection) throws Exception {
        // Reads only the first row of the result into a LinkedHashMap from column name to decoded
        // value; with no row the map is empty, and after a failure it is null when manageException
        // returns.
        log.debug("WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+") - Begin "); 
    	Connection c = null;
    	PreparedStatement prepStatement = null;
        ResultSet cResultSet = null;
        HashMap<String, String> oRow=new LinkedHashMap<String, String>();
    	// true only once a connection has been obtained here, so this method owns it
    	boolean usePooledConnection=false;
        int i,j;
        String cColumnName;
        try {            
	    	// usePooledConnection marks a connection opened here, which is rolled back on failure
	    	// and always closed.
	    	if (connection == null) { c=getConnection(); usePooledConnection=true; } else c=connection;
	        
            log.debug("WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+") - query = '"+sql+"'");
            prepStatement=c.prepareStatement(sql);
            
            if (params != null) {
            	for(i = 0,j=1; i<params.length;i++,j++) {
            		prepStatement.setString(j, params[i]);
            		log.debug("WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+") - param["+j+"] = '"+params[i]+"'");
            	}
			}
        	
        	cResultSet = prepStatement.executeQuery();
        	// Any rows after the first are ignored.
        	if (cResultSet.next()) {
        		for(i=1;i<=cResultSet.getMetaData().getColumnCount();i++) {
                    cColumnName=cResultSet.getMetaData().getColumnName(i);
                    oRow.put(cColumnName, decodeValue(StringUtilities.getNString(cResultSet.getString(cColumnName))));
        		}
        	}
            log.debug("<<<< WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+") - count : "+oRow.size());
        }catch(Exception Ex){
        	// If logging or rollback itself fails, a new exception is thrown at once and
        	// manageException is not called.
        	try {
        		log.error("<<<< WebFormDBManager.selectSingleData ("+getUserLogInfo(userSession)+", "+sql+", "+Arrays.toString(params)+") - Error :"+Ex.getMessage());
        		if (usePooledConnection) rollback(c);
        	} catch (Exception Ex2) {
        		throw new Exception("WebFormDBManager * selectData Exception : "+Ex2.getMessage());
        	}
        	manageException(Ex,"selectSingleData");
        	oRow=null;
        }finally{
            log.debug("WebFormDBManager.selectSingleData - End");
            try {
            	closeQueryObjects(cResultSet, prepStatement);
            } finally {
            	if (usePooledConnection) closeConnection(c);
            }
        }
        return oRow;
    }
    
    /**
     * Switch the values of a field between two rows.
     * 
     * @param list List whose base table is updated
     * @param row1 Row 1
     * @param row2 Row 2
     * @param field Field of the two rows to switch the value
     * @param connection Connection to use
     * @return Number of updated records
     */
    public int switchRow(StandardList list, TRow row1, TRow row2, Field field, Connection connection) throws Exception {
    	// Swaps one field's value between two rows of the list's base table with two updates keyed
    	// by each row's primary key. Both values come from the in-memory rows, so the second
    	// update still writes row 1's original value. Returns the sum of both update counts, or 0
    	// after a failure when manageException returns.
    	log.debug("WebFormDBManager.switchRow ("+getUserLogInfo(userSession)+") - Begin ");
    	Connection c = null;
    	String cQuery=null;
    	PreparedStatement prepStatementUpdate = null;
    	int Records=0;
    	// true only once a connection has been obtained here, so this method owns it
    	boolean usePooledConnection=false;
    	try {
    		if (connection == null) { c=getConnection(); usePooledConnection=true; } else c=connection;

    		// The key columns come from the list's base row; their values are read from each row
    		// by field ID.
    		List<Field> oFields=list.getBaseRow().getPkFields();
    		// Keys ID and LANG give "UPDATE <table> <alias> SET <column> = ? WHERE ID = ?  AND
    		// LANG = ? ".
    		cQuery="UPDATE "+list.getBaseTable()+" "+list.getBaseTableAlias()+" SET "+field.getName()+" = ? WHERE ";
    		for(int i=0;i<oFields.size();i++){
    			Field oField = oFields.get(i);
    			if (i != 0) cQuery = cQuery+" AND ";
    			cQuery = cQuery + oField.getName() + " = ? ";
    		}
    		log.debug("WebFormDBManager.switchRow - query : '"+cQuery+"'");

    		//REGISTRO 1
    		prepStatementUpdate= c.prepareStatement(cQuery);
    		// Row 1 receives row 2's value: with positions 3 and 5, row 1 is set to 5 here and row
    		// 2 to 3 in the second update.
    		setPreparedStatementValue(prepStatementUpdate,1,row2.getField(field.getID()),true);
    		int j=2;
    		//WHERE ROW1
    		for (Field oField : oFields) {
    			// Key values start at placeholder 2, after the new value.
    			setPreparedStatementValue(prepStatementUpdate,j++,row1.getField(oField.getID())); 
    		}
    		Records=prepStatementUpdate.executeUpdate();
    		log.debug("WebFormDBManager.switchRow - row 1 - move OK "+Records);
    		prepStatementUpdate.close();

    		//REGISTRO 2
    		prepStatementUpdate= c.prepareStatement(cQuery);
    		setPreparedStatementValue(prepStatementUpdate,1,row1.getField(field.getID()), true);
    		//WHERE ROW2
    		j=2;
    		for (Field oField : oFields) {
    			setPreparedStatementValue(prepStatementUpdate, j++, row2.getField(oField.getID()));
    		}
    		// Adds the second count to the first, so a full swap reports 2 when each key matches
    		// one row.
    		Records+=prepStatementUpdate.executeUpdate();
    		log.debug("WebFormDBManager.switchRow - row 2 - move OK "+Records);
    		prepStatementUpdate.close();
    		prepStatementUpdate = null;
    		
    		// Both updates are committed together only on a connection opened here; a caller's
    		// connection keeps them pending.
    		if (usePooledConnection) c.commit();
        }catch(Exception Ex){
        	log.error("<<<< WebFormDBManager.switchRow ("+getUserLogInfo(userSession)+") - Error :"+Ex.getMessage());
            if (usePooledConnection) rollback(c,Ex);
            if (cQuery != null) log.error("<<<< WebFormDBManager.switchRow ("+getUserLogInfo(userSession)+") - Query :"+cQuery);
        	manageException(Ex,"switchRow");
        	Records=0;
        } finally {
        	log.debug("WebFormDBManager.switchRow - End");
        	try {
        		closeQueryObjects(null, prepStatementUpdate);
        	} finally {
        		if (usePooledConnection) closeConnection(c);
        	}
        }
        return Records;
    }
    
    // Advances the caller's ResultSet by one row and maps that row's columns to decoded values in
    // column order; returns an empty map when no row remains. The ResultSet is not closed here.
    protected HashMap<String, String> rsToHm(ResultSet rsSource) throws Exception {
        HashMap<String, String> hmTemp=new LinkedHashMap<String, String>();
        int i;
        String cColumnName;
        if (rsSource.next()) {
        	for(i=1;i<=rsSource.getMetaData().getColumnCount();i++) {
                cColumnName=rsSource.getMetaData().getColumnName(i);
                // As in selectData, a SQL NULL becomes an empty string and a repeated column name
                // keeps a single key.
                hmTemp.put(cColumnName, decodeValue(StringUtilities.getNString(rsSource.getString(cColumnName))));
        	}
        }
        return hmTemp;
    }

}
