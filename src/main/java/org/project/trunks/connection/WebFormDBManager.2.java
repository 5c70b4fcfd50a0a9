package org.project.trunks.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.utilities.XmlSelect;
import org.project.trunks.webform.Detail;
import org.project.trunks.webform.IGeneralDataList;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TTable;
import org.project.trunks.webform.dto.TListDataDTO;

public class WebFormDBManager extends ApplicDBManager {

	private static final Log log = LogFactory.getLog(WebFormDBManager.class);

	protected IGenericUserSession userSession;
	
	public void fillTable(IGeneralDataList objList, String sortByList, List< Field > vParam, Connection conn) throws Exception
	{
		log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] ("+getUserLogInfo(userSession)+") - Begin ");

		ResultSet rs=null;
		PreparedStatement stmt=null;
		String query=null;
		boolean isConnOpenedHere = false;
		int timeout = -1;

		try
		{
			if (conn==null)
			{
				conn = getConnection();
				isConnOpenedHere = true;
			}

			objList.setConnectionType(getConnectionType(conn));
			
			TTable table = objList.getTTable();

			Field tabField[] = table.getBaseRow().getFields();
			int countBaseField = tabField.length;
			// Rows are cleared before preLoad, so an early return leaves an empty table rather
			// than stale rows.
			if(table.getVRow() != null)
				table.getVRow().clear();
			else
				table.setVRow(new ArrayList<TRow>());

			/* fonction pour les donnees static */
			if (!objList.preLoad(conn))
			{
				log.warn("<<<< WebFormDBManager.fillTable["+objList.getID()+"].preLoad returns false => STOP");
				return;
			}

			/* On appelle la fonction qui execute une fonction stockée pour charger une liste */
			if (!objList.executeStoredProcedureBeforeLoad(conn))
			{
				log.warn("<<<< WebFormDBManager.fillTable["+objList.getID()+"].executeStoredProcedureBeforeLoad returns false => STOP");
				return;
			}

			/* +++++++++++ Construction de la requete */
			StringBuilder nsQuery = new StringBuilder();
			nsQuery.append(objList.buildSelect(sortByList));
			query = nsQuery.toString();
			/* ----------- Construction de la requete */

			String locQuery;
			if (objList instanceof StandardList )
			{
				// The select is rebuilt without its ORDER BY so it can be wrapped as a derived
				// table for the count and sum queries below. The clause is put back right after,
				// so the list keeps its sort order.
				String orderByClauseStore =	((StandardList)objList).getOrderByClause();
				((StandardList)objList).setOrderByClause("");
				locQuery = objList.buildSelect(sortByList);

				((StandardList)objList).setOrderByClause(orderByClauseStore);
			}
			else
				locQuery = query; 

			objList.setMaxRowToRetrieveReached(false);			// Init pour MAX_ROW_TO_RETRIEVE

			/* initialisation du maximum d'enregistrement à afficher (base de données) */
			int maxRowToRetrieve = -1;

			if (!objList.isRetrieveAll())
			{
				// The limit is looked up in this order: the list's custom param, then
				// LIST.<id>.MAX_ROW_TO_RETRIEVE, then LIST.MAX_ROW_TO_RETRIEVE. If none parses, -1
				// means unlimited. A list that is not a StandardList fails the cast and falls
				// through to the properties.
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

				if (maxRowToRetrieve != -1 )
				{
					// The limit is also pushed into the SQL. For MySQL, " LIMIT n" is appended
					// unless the query already has one. For MSSQL, a limit of 100 turns "SELECT
					// ..." into "SELECT TOP(100) ...", but only when the query begins with
					// uppercase "SELECT ".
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
							query = query.replaceFirst("SELECT ", "SELECT TOP(" + maxRowToRetrieve + ") ");
						}
					}
				}
			}

			log.info("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - query : '"+query+"'");
			stmt = conn.prepareStatement(query);
			Field f;
			// Parameters are bound 1-based in vParam order. The same list is bound again to the
			// count and sum statements, which wrap locQuery with the same placeholders.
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

			// The list's own TIMEOUT.QUERY overrides the global one. Both are in milliseconds.
			try {
				// Liste .TIMEOUT.QUERY  : Custom List Parameters
				timeout =  Integer.parseInt( (String)objList.getCustomObjectParams("TIMEOUT.QUERY"));
			} catch( Exception e) {}

			// setQueryTimeout takes seconds, so 30000 becomes 30. A value below 1000 becomes 0.
			if( timeout >0 )
				stmt.setQueryTimeout( timeout /1000);

			rs = stmt.executeQuery();

			// The clock starts after executeQuery returns, so the check inside the loop measures
			// only the fetch time, in milliseconds.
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
				// The row key defaults to the row number, and a primary-key value replaces it.
				// With several key fields, the last one wins. An empty key value marks the row as
				// NEW.
				key = countRowRetrieve + "";						// cle           Ligne Courante
				tabF = new Field[countBaseField];					// Field Nbre    Ligne Courante
				isInsert=false;										// Nouvelle Ligne Insert

				for (int i = 0; i < countBaseField; i++)			// Field Ligne Courante
				{
					// Each row gets its own copy of the base fields. Result column i+1 fills base
					// field i, so the select's column order must match the base row.
					tabF[i] = Field.clone(tabField[i]);				// Field Nouveau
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
				newRow.setUUID(DateUtil.getInstance().getUniqueTime()+(long)countRowRetrieve);
				/* On ajoute l'identifiant du formulaire à l'objet */
				newRow.setIdWebForm(objList.getID());

				if (isInsert) 
					newRow.setRowState("NEW");					// TRow Etat State
				table.addRow(newRow);

				// The row that reaches maxRowToRetrieve is already added, but it goes to the else
				// branch. That branch loads no details for it, sets the limit flag and stops, even
				// if the result held exactly that many rows.
				if( maxRowToRetrieve == -1  ||  countRowRetrieve < maxRowToRetrieve )
				{
					if ( timeout > 0 )
					{
						timeCur = (new Date()).getTime();
						if( timeCur  > timeStmt + timeout)
						{
							/* Fait toujours un exit de la boucle While */
							String infoMsg = userSession==null ? null : userSession.getTranslation("MSG_LIST_TIMEOUT_QUERY_REACHED");
							String tmp = ApplicationProperties.getProperty("LIST.MSG_TIMEOUT_QUERY_REACHED."+code_lang);
							infoMsg = StringUtilities.getEString( infoMsg, StringUtilities.getEString( tmp, 
									StringUtilities.getEString( ApplicationProperties.getProperty("LIST.MSG_TIMEOUT_QUERY_REACHED"), "Time out for this query is reached.")));
							log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - Timeout ["+timeout+"] - !!! : "+ infoMsg );		
							objList.setInfoMessage( infoMsg );
							objList.setTimeoutQueryReached( true );
							break;
						}
					}

					if(objList instanceof StandardList )
						for (int iDetail=0; iDetail < ((StandardList)objList).getVDetailsID().size(); iDetail++)
						{
							String idDetail = (String)((StandardList)objList).getVDetailsID().get(iDetail);
							Detail theDetail = (Detail)((StandardList)objList).getHsDetails().get(idDetail);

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
					// Counting defaults to true when the param is absent.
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
								// Only an XmlSelect takes the count. For other lists
								// totalRowToRetrieve stays 0, and the message shows 0 rather than
								// "...".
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

					String infoMsg = userSession==null ? null : userSession.getTranslation("MSG_LIST_MAX_ROW_REACHED");
					String tmp = ApplicationProperties.getProperty("LIST.MSG_MAX_ROW_REACHED."+code_lang);
					infoMsg = StringUtilities.getEString( infoMsg, StringUtilities.getEString( tmp, 
							StringUtilities.getEString( ApplicationProperties.getProperty("LIST.MSG_MAX_ROW_REACHED"), "Maximum number of rows (#1#) has been reached. Change the search criteria.")));

					String pars[] = new String[2];
					pars[0] = maxRowToRetrieve+"";						
					pars[1] = totalRowToRetrieve >= 0 ? totalRowToRetrieve + "" : "...";		
					infoMsg = StringUtilities.replaceParametersInExpression(infoMsg,pars);
					log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - !!! : "+ infoMsg );		

					// The message is appended after a <br/>, or skipped when it equals the current
					// one, so repeated fills don't stack the same text.
					String previousInfoMsg=StringUtilities.getNString(objList.getInfoMessage());
					if( ! previousInfoMsg.equals( infoMsg ) )
					{
						if( ! previousInfoMsg.equals("") )
							previousInfoMsg += "<br/>";
						objList.setInfoMessage( previousInfoMsg+infoMsg );
					}
					objList.setMaxRowToRetrieveReached(true);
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
			// Sum columns are listed in base-row order. The read loop below must use the same
			// hasSumGlobal filter to map result columns back. For example, with fields A, B(sum),
			// C(sum), the query is "Select sum(B), sum(C) from (...) t1", and B gets column 1.
			for (int i=0; i < objList.getBaseRow().getFields().length; i++)
				if (objList.getBaseRow().getFields()[i].hasSumGlobal())
				{
					if (!querySUM.equals("")) querySUM += ", ";
					querySUM += "sum(" + objList.getBaseRow().getFields()[i].getID() + ")";
				}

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

			// A connection opened here was used only for reads and is rolled back. A connection
			// passed in by the caller is left as it is.
			if( isConnOpenedHere )
				conn.rollback();
			log.debug("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - End ");
		}
		catch (Throwable t)
		{
			log.error("<<<< WebFormDBManager.fillTable["+objList.getID()+"] - ("+getUserLogInfo(userSession)+") Error :"+t.getMessage(), t);

			if( isConnOpenedHere )
				rollback(conn, t);

			// A timeout is recognised by the exception's class name, such as SQLTimeoutException.
			// It becomes a list message instead of going to manageException.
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
				manageException(t, "fillTable");
			}			
		}
		finally
		{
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

}
