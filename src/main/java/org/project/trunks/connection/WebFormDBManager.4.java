package org.project.trunks.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldType;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.GUIDManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

public class WebFormDBManager extends ApplicDBManager {

	private static final Log log = LogFactory.getLog(WebFormDBManager.class);
	
	protected IGenericUserSession userSession;
	

	/**
	 * Insertion d'une ligne en base.
	 * 
	 * @param form
	 * @param row
	 * @throws Exception
	 */
	public void insertRow(WebForm form, TRow row) throws Exception {
		// A null connection makes insertRow open, commit and close its own.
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
		log.debug("<<<< WebFormDBManager.insertRow (" + this.getUserLogInfo(userSession) + ") - Begin ");
		
		PreparedStatement pStatement = null;
		ResultSet rSet = null;
		// la connexion n'est geree ici qu'une fois obtenue
		boolean externalConn = true;
		
		boolean isBlob = false;
		
		try
		{
			if( conn == null )
			{
				conn = getConnection();
				// The flag turns false only once getConnection has returned, so if that call
				// throws, no rollback or close is tried on a null connection.
				externalConn = false;
			}
			
			// Recuperation sur les sequences
			//
			for( int i = 0, s = row.getFields().length; i < s; ++i )
			{	
				FieldDB field = (FieldDB)row.getFields()[i];
				if( field.getType().equals(FieldType.BLOB) )
				{
					isBlob= true;
				}
				
				// The "#GUID#" default is checked first, so a GUID field never uses up a sequence
				// value.
				if( field.getDefaultValue().equals("#GUID#") )
				{
					form.setSequenceFieldValue( field, GUIDManager.randomUUID().toString() );
				}
				else if( !StringUtilities.getNString(field.getSeqName()).equals("") )
				{
					try
					{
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
						closeQueryObjects( rSet, pStatement );
						// Nulling the references keeps the outer finally from closing the same
						// objects a second time.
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
								
				String sPkRef = StringUtilities.getNString(field.getPkField_linked());
				if( !sPkRef.equals("") )
				{
					Field fieldRef = Field.getFieldById(sPkRef, row.getFields());
					
					// An empty linked value never overwrites the referenced field before the
					// insert.
					if( fieldRef != null && !field.getValue().equals("") )
					{
						fieldRef.setValue(field.getValue());
						fieldRef.setInitialValue(field.getValue());
					}
				}
				
				// In "BI" mode a pattern changes the value only in memory, so the changed value
				// goes into the insert itself.
				this.saveFieldValueAs(field, row, form, conn, "BI");
			}
						
			// Construct Query
			//
			if( form.getVTableName().size() == 0 )
			{
				log.debug("<<<< WebFormDBManager.insertRow - Aucune table definie pour ce form -> pas d'insert ");
				for( int i = 0, s = row.getFields().length; i < s;++i )
				{	
					FieldDB field = (FieldDB)row.getFields()[i];
					
					this.saveFieldFileAs( field, row, form, conn );
				}
				
				return -1;
			}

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
				// JDBC indexes start at 1, hence the pre-increment. The order must match the
				// placeholders that buildInsert produced.
				this.setPreparedStatementValue(pStatement, ++index, field, true);
			}
						
			// execution de la requete
			int returnV = pStatement.executeUpdate();
			
			this.closeQueryObjects((ResultSet)null, pStatement);
			pStatement = null;
			
			// Recuperation des cles si necessaire
			//
			String sWhereClauseNoMAJ = "";
			// A primary key still empty after the insert is filled with max() of its column, read
			// from the field's table or else the base table.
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
				
				// One clause per key. For keys ID and VER this gives " AND ID = ?  AND VER = ? ",
				// which the blob step uses to find the row just inserted.
				sWhereClauseNoMAJ += " AND "+fPK.getName()+" = ? ";
			}
			
			for( int k = 0, s = row.getFields().length; k < s;++k )
			{
				FieldDB field = (FieldDB)row.getFields()[k];
				
				String sPkRef = StringUtilities.getNString(field.getPkField_linked());
				if( !sPkRef.equals("") )
				{
					Field fieldRef = Field.getFieldById(sPkRef, row.getFields());
					
					// After the insert, a linked field whose value differs from its referenced
					// field updates that column. In multi-save mode this is skipped when the two
					// fields belong to different table aliases, since the multi-save loop copies
					// the value later.
					if( fieldRef != null && !fieldRef.getValue().equals(field.getValue()) ) // MAJ du champ de reference si different
					{
						fieldRef.setValue(field.getValue());
						fieldRef.setInitialValue(field.getValue());
						
						// dans le cas du multi-save, verification de la table d'appartenance -> la MAJ n'est effectuee qu'en cas d'appartenance aux memes tables
						if( form.isMultiSave() && !fieldRef.getTableAlias().equals(field.getTableAlias()) )
						{
							log.info("No update for '"+fieldRef.getID()+"' - multi-save will treat this field after.");
						}
						else
						{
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
			
			if( isBlob )
			{
				this.gestTRowBlob(form, row, conn, sWhereClauseNoMAJ);
			}
			
			// GESTION DU MULTI-SAVE
			//
			if( form instanceof Form )
			{
				Form mForm = (Form)form ;
		    	if( StringUtilities.stringToBoolean((String)mForm.getCustomObjectParams("MULTI_SAVE"),false))
		    	{
		    		// Empty entries are skipped, so "A,,B" handles A and then B.
		    		String[] vlistTableAlias = StringUtilities.getNString((String)mForm.getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",");
					
					for( int i = 0; i < vlistTableAlias.length; ++i )
					{
						String talias = vlistTableAlias[i];
						if( talias.equals("") )
							continue;
						
						String sQueryMs = mForm.buildInsert(talias, mForm.getBaseRow().getFields());
						
						log.debug("<<<< WebFormDBManager.insertRow - sQuery for ["+talias+"] : '"+sQueryMs+"'");
						
						PreparedStatement psMs = null;
						try
						{
							psMs = conn.prepareStatement(sQueryMs);
							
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
						
						log.debug("<<<< WebFormDBManager.insertRow - MULTI_SAVE.PK_FIELD.LIST.["+talias+"] : '"+sPKListValue+"'");
						
						// An alias without a PK list gets no key retrieval and no linked-field
						// pass.
						if( sPKListValue.equals("") )
							continue;
						
						String[] vlistPKField = sPKListValue.split(",");
						
						String sWhereClause = "";
						
						for( int j = 0; j < vlistPKField.length; ++j )
						{
							FieldDB fPK = (FieldDB)row.getField(vlistPKField[j]);
							
							if( StringUtilities.getNString(fPK.getValue()).equals("") )
							{
								// Here the table comes only from the field, with no base-table
								// fallback.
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
							if( !sPkRef.equals("") )
							{
								Field fieldRef = Field.getFieldById(sPkRef, row.getFields());
								
								if( fieldRef != null )
								{
									fieldRef.setValue(field.getValue());
									fieldRef.setInitialValue(field.getValue());
								}
							}
							// This mode never matches "AI", so updateRow is not called from here.
							this.saveFieldValueAs(field, row, form, conn, "--------");
							
							this.saveFieldFileAs( field, row, form, conn );
						}
					}
		    	}
			}
			
			// Commit happens only on a connection opened here; a caller's connection is left for
			// the caller to commit or roll back.
			if( !externalConn )
			{
				conn.commit();
			}
			
			return returnV;
		}
		catch( Throwable th )
		{
			for( int i = 0, s = row.getFields().length; i < s;++i )
			{	
				// Any failure clears every sequence-backed field, so the row does not keep a
				// sequence value that was never stored.
				FieldDB field = (FieldDB)row.getFields()[i];
				if( !StringUtilities.getNString(field.getSeqName()).equals("") )
				{
					field.setValue("");
					field.setInitialValue("");
				}
			}
			
			// Integrity violations are logged without the stack trace; every other error keeps it.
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
				// The inner try ensures an owned connection is still closed if closing the
				// statement fails.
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
		if( !sValuePattern.equals("") )
		{
			String sVal = WebForm.applyPatternForValue(sValuePattern,field.getValue(),row,field,true);
			if( !sVal.equals(field.getValue()) )
			{
				field.setValue(sVal);
				
				// Only after the insert does the row exist to be updated. In other modes the new
				// value stays in memory.
				if( saveMode.equals("AI") )
				{
					this.updateRow(row, form, new String[]{field.getID()},conn);
				}
			}
		}
	}
}
