/*
 * Base SQLiteOpenHelper for the local database. Its onCreate and onUpgrade are empty here. It
 * holds static registries shared by every instance: a list of data tables paired with display
 * labels, and a map from view name to ViewMetadata giving the view's base table and an optional
 * foreign key field. It also defines status code strings and a helper that turns parallel field
 * and value arrays into ContentValues.
 */
package org.project.trunks.mobile.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.logger.TLogger;

public class SQLiteManager extends SQLiteOpenHelper {
  static TLogger logger = new TLogger(SQLiteManager.class);

  public static final String TABLE_LOGS = "_LOGS";
  public static final String TABLE_DATA_TO_SEND_STATUS = "DATA_TO_SEND_STATUS";
  
  protected static boolean firstTime = true;

  public static String DATA_TO_SEND_STATUS_REQUEST = "R";
  public static String DATA_TO_SEND_STATUS_TREATED = "Y";
  public static String SYNC_STATUS_NEW = "NEW";
  public static String SYNC_STATUS_MODIFIED = "MODIFIED";
  public static String SYNC_STATUS_UNCHANGED = "UNCHANGED";
  
  /**
   * Matches the start of the message SQLiteOpenHelper gives when the stored database version is
   * higher than the requested one.
   */
  public static String ERROR_MESSAGE_DOWNGRADE_VERSION = "Can't downgrade database from version";
  
  // Liste des TABLEs DATA a prendre en compte
  // Le second champ sert à etre afficher lors d'une synchro
  protected static ArrayList<String []> listGEST_DATA_TABLE = new ArrayList<String []>();
  
  // [Viewname , baseTable]
  protected static HashMap<String, ViewMetadata> hmViewMetadata = new HashMap<String, ViewMetadata>();
  /**
   * Inner (non-static) class, so it needs an enclosing SQLiteManager instance to be created.
   * fkField stays null when the one-argument constructor is used.
   */
  public class ViewMetadata {
    protected String baseTable;
    protected String fkField = null;
    
    public ViewMetadata(String pBaseTable) {
      this.baseTable = pBaseTable;
    }
    
    public ViewMetadata(String pBaseTable , String pFkField) {
      this.baseTable = pBaseTable;
      this.fkField = pFkField;
    }
    
    public String getBaseTable() {
      return baseTable;
    }
    public void setBaseTable(String baseTable) {
      this.baseTable = baseTable;
    }
    public String getFkField() {
      return fkField;
    }
    public void setFkField(String fkField) {
      this.fkField = fkField;
    }
  }
  
  public SQLiteManager(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }
  
  
  /**
   * Puts fieldsList[i] with values[i] for each value. Extra field names are ignored, but fewer
   * names than values throws ArrayIndexOutOfBoundsException, and a repeated field name keeps the
   * later value. For example, fields {A,B,C} with values ("1","2") give A=1, B=2.
   */
  protected ContentValues toContentValues(String [] fieldsList , String... values) {
      ContentValues ret = new ContentValues();
      for (int i=0 ;  i<values.length ;  i++)
       ret.put(fieldsList[i], values[i]);
      return ret;
  }

  /**
   * Creates nothing, so a fresh database has no tables from this class.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {

  }

  /**
   * Does nothing on a version increase.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
  
  // Recupere le libelle attache à une table visible en consultation
  public static String getLabelForTable(String Table) {
    // Scans the registry in order with equals on element 0 and returns element 1 of the first
    // match. A missing or null Table gives "" with no log. A runtime error, such as a null entry
    // or a matched entry with one element, is logged as a warning and also gives "".
    try {
      if (listGEST_DATA_TABLE!=null)
        for (int j=0;j<listGEST_DATA_TABLE.size();j++)
          if (listGEST_DATA_TABLE.get(j)[0].equals(Table))
            return listGEST_DATA_TABLE.get(j)[1];
    } catch (Throwable e) {
      logger.w("<<<< SQLiteManager.getLabelForTable("+Table+") - WARN " + e.getMessage());
    }
    return "";
  }


  
  /**
   * Returns the live static list, so entries a caller adds are seen by getLabelForTable.
   */
  public static ArrayList<String []> getListGEST_DATA_TABLE() {
    return listGEST_DATA_TABLE;
  }

  /**
   * Returns the live static map, not a copy.
   */
  public static HashMap<String, ViewMetadata> getHmViewMetadata() {
    return hmViewMetadata;
  }
}
