package be.telmemex.predict.connection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.GenericDBManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TFieldDTO;

/**
 * Project database manager -> extends {@link GenericDBManager}
 * 
 * @className : ProjectDBManager
 */
public class ProjectDBManager extends GenericDBManager {
	final static public String DB_NAME = "db_predict.db";
	/**
	 * The same value goes to ProjectSQLiteManager and is returned by getDatabaseVersion, so the
	 * two always agree.
	 */
	public final static int VERSION_BDD = 24;	

	static TLogger logger = new TLogger(ProjectDBManager.class);

	/**
	 * Constructor
	 * @param context = Application
	 */
	public ProjectDBManager(Context context) {
		super();
		
		// In this classe, we will open
		// the default application database
		projectSQLiteDB = new ProjectSQLiteManager(context, DB_NAME, null, VERSION_BDD);
	}

	@Override
	public String getDatabaseName() {
		return DB_NAME;
	}
	
	// --------------------------------------------------------------------------------------
    // Method name : getRefVersion
    // Parameters : nothing
    // Returns : Table_name : Ref_version
    // Role : Returns a List of Ref Versions
    // Calls : nothing
    // --------------------------------------------------------------------------------------
	public List<TFieldDTO> getRefVersion() {
		List<TFieldDTO> arrayList = new ArrayList<TFieldDTO>();

		Cursor cursor = db.query("NUMVER_REF", new String[]{"TBLNAM", "NUMVER"},"", null, null, null, null);
	
		// moveToFirst is false on an empty table, so the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst())
		do {			
			// The key gets a "_VER" suffix, so a TBLNAM of "TOP4" becomes the field "TOP4_VER".
			arrayList.add(new TFieldDTO(cursor.getString(0) + "_VER", cursor.getString(1)));
		}while(cursor.moveToNext());
		
		cursor.close();
		return arrayList;
	}

	// --------------------------------------------------------------------------------------
    // Method name : getHashDataInformation
    // Parameters : nothing
    // Returns : List
    // Role : Reads the HASH_DATA table 
    // Calls : nothing
    // --------------------------------------------------------------------------------------
	public List<TFieldDTO> getHashDataInformation() {
	
		Cursor cursor = null;
	
		List<TFieldDTO> list = new ArrayList<TFieldDTO>();
		cursor = db.query("HASH_DATA", new String[]{"TBLNAM", "HASH"},"", null, null, null, null);
	
		if (cursor.moveToFirst())
		do {
			// The suffix "_HASH" keeps these keys apart from the "_VER" keys. For example, "TOP2"
			// becomes "TOP2_HASH".
			list.add(new TFieldDTO(cursor.getString(0) + "_HASH", cursor.getString(1)));
		}while(cursor.moveToNext());
	
		cursor.close();
	
		return list;
	}

	@Override
	public void setHashDataInformation(String tableName, String hash) throws Throwable {
		// DELETE referential into HASH_DATA table
		delete("HASH_DATA", " TBLNAM = '" + tableName + "'");

		if (!StringUtilities.getNString(hash).equals("")) {
			ContentValues values = new ContentValues();
			values.put("TBLNAM", tableName);
			values.put("HASH", hash);

			// INSERT only if a hash is given
			insert("HASH_DATA", values);
		}
	}
	
	@Override
	// --------------------------------------------------------------------------------------
    // Method name : updateDataToSendStatus
    // Parameters : sTableName : the table name, sData_status : the new status
    // Returns : nothing
    // Role : Updates the STATUS of the table in DATA_TO_SEND_STATUS
    // Calls : nothing
    // --------------------------------------------------------------------------------------
	public void updateDataToSendStatus(String sTableName, String sData_status) throws Throwable {
		
		logger.i("<<<< ProjectDBManager.updateDataToSendStatus(" + sTableName + ", " + sData_status + ")...");
		ContentValues values = new ContentValues();
		values.put("STATUS", sData_status);
		
		update("DATA_TO_SEND_STATUS", values, " TABLE_NAME = '" + sTableName + "'");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDatabaseVersion() {
		return VERSION_BDD;
	}

}
