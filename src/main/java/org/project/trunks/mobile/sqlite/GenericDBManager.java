package org.project.trunks.mobile.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.data.LOVItem;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TFieldDTO;
import org.project.trunks.webform.dto.THelperDTO;
import org.project.trunks.webform.dto.TListDTO;
import org.project.trunks.webform.dto.TListMobileDTO;
import org.project.trunks.webform.dto.TOptionAttributeDTO;
import org.project.trunks.webform.dto.TOptionValueDTO;
import org.project.trunks.webform.dto.TRowDTO;

/**
 * Generic SQLite database manager. Provide methods to select, insert, delete, update and execute
 * statements on a SQLite database, using {@link android.content.ContentValues} for inserts and updates.
 * ProjectDBManager classes must extend this class.
 * You must define {@link GenericDBManager#getDatabaseName()} and {@link GenericDBManager#getDatabaseVersion()}
 *
 */public abstract class GenericDBManager {
	static TLogger logger = new TLogger(GenericDBManager.class);
	
	protected SQLiteDatabase db;             // android Database
	protected SQLiteManager projectSQLiteDB; // Android sqlite manager - open and close database
	// must be set in your constructor !!!

	
	/**
	 * Open database and set database to {@link GenericDBManager#db}.
	 * Activate Foreign Key.
	 * @return object {@link SQLiteDatabase#isOpen() opened}
	 * @throws SQLiteException: error if {@link SQLiteManager#ERROR_MESSAGE_DOWNGRADE_VERSION}
	 */
	public SQLiteDatabase open() {
		// Same as open(true): foreign keys are enabled.
		return open(true);
	}

	
	/**
	 * Open database and set database to{@link GenericDBManager#db}
	 * @param activateForeignKey: indicate if foreign key must be activated
	 * @return object {@link SQLiteDatabase#isOpen() opened}
	 * @throws SQLiteException: error if {@link SQLiteManager#ERROR_MESSAGE_DOWNGRADE_VERSION}
	 */
	public SQLiteDatabase open(boolean activateForeignKey) {
		int nextTry = 0;
		int maxTry = 3;
		// db is reset so that the loop always asks projectSQLiteDB for a writable database.
		// projectSQLiteDB must already be set by the subclass constructor.
		db = null;
		// Up to three attempts. Each failure sleeps 3 seconds before the attempt count is checked,
		// so three failures block the calling thread for about 9 seconds before the last exception
		// is rethrown.
		while (db==null && nextTry<maxTry) {
			try {
				db = projectSQLiteDB.getWritableDatabase();
				if (activateForeignKey) {
					// Foreign keys are turned on for this connection only. A failure here is
					// handled like a failed open.
					db.execSQL("PRAGMA foreign_keys = on;");
				}
			} catch (SQLiteException e) {
				logger.w("<<<< GenericDBManager.open - SQLiteException["+e.getClass()+"] : "+e.getMessage(),e);
				db = null;
				// A downgrade error is rethrown on the first attempt and never retried.
				if (StringUtilities.getNString(e.getMessage()).startsWith(SQLiteManager.ERROR_MESSAGE_DOWNGRADE_VERSION)) {
					throw e;  // stop all program !!!
				}
				try {
					Thread.sleep(3000);
				}  catch (Exception e2) {
					
				}
				nextTry++;
				logger.w("<<<< GenericDBManager.open - SQLiteException["+e.getClass()+"] nextTry : "+nextTry+" - db = "+db);
				if (nextTry==maxTry) {
					throw e;  // stop all program !!!
				}
			}
		}
		return db;
	}
	
	/**
	 * indicate if a database is linked to this {@link GenericDBManager} and if it is opened
	 * @return true if the database is opened
	 */
	public boolean isOpen() {
		// False both before the first open and after close, since close sets db to null.
		if (db!=null) {
			return db.isOpen();
		} else {
			return false;
		}
	}
	
	/**
	 * Close database and set database to null{@link GenericDBManager#db}
	 */
	public void close() {
		try {
			if (db!=null) {
				// db is set to null only after a successful close, which lets the next call to a
				// helper method open a connection again.
				db.close();
				db = null;
			}
		} catch (Exception e) {
			logger.e("<<<< GenericDBManager.close - Exception ",e);
		}
	}
	
	/**
	 * Returns null when no connection is currently open through this manager.
	 */
	public SQLiteDatabase getDatabase() {
		return db;
	}

	public abstract String getDatabaseName();
	
	public abstract int getDatabaseVersion();

	/**
	 * Delete all rows of a dynamic List and insert new rows
	 * Params are defined with a {@link TListMobileDTO}
	 * @param list {@link TListMobileDTO} list to insert in database
	 * @throws Throwable
	 */
	public void synchroList(TListMobileDTO list) throws Throwable {
		// The mobile table name is combined with the list id to choose the target table. The
		// list's own delete clause decides which rows are replaced.
		synchroList(StringUtilities.getEString(list.getMobileTable(), list.getId()), list, list.getMobileDeleteWhereClause());
	}
	
	/**
	 * Delete all rows of a dynamic List with a particular where clause and insert new rows
	 * Params are defined with a {@link TListMobileDTO}
	 * @param list {@link TListMobileDTO} list to insert in database
	 * @param whereClause where clause for deleting existing data
	 * @throws Throwable
	 */
	public void synchroList(TListMobileDTO list, String whereClause) throws Throwable {
		synchroList(StringUtilities.getEString(list.getMobileTable(), list.getId()), list, whereClause);
	}
	
	/**
	 * Delete all rows of a dynamic List (defined in database) and insert new rows
	 * Params are defined with a {@link TListMobileDTO}
	 * @param tableId table id in database
	 * @param list {@link TListMobileDTO} list to insert in database
	 * @throws Throwable
	 */
	public void synchroList(String tableId, TListMobileDTO list) throws Throwable {
		synchroList(tableId, list, list.getMobileDeleteWhereClause());
	}
	
	/**
	 * Delete all rows of a dynamic List (defined in database) with a particular where clause and insert new rows
	 * Params are defined with a {@link TListMobileDTO}
	 * @param tableId table id in database
	 * @param list {@link TListMobileDTO} list to insert in database
	 * @param whereClause where clause for deleting existing data
	 * @throws Throwable
	 */
	public void synchroList(String tableId, TListMobileDTO list, String whereClause) throws Throwable {
		// Connection ownership rule used by every method here: a method closes the database only
		// if it opened it because db was null. If a caller already opened it, it stays open and
		// the caller must close it. This relies on db being null only when nobody holds it open,
		// so one instance must not be shared between threads without outside locking.
		boolean must_close = false;
		try {
			if (db == null) {
				// open database connection
				open();
				must_close = true;
			} else {
				// db already opened by someone who will close it
				must_close = false;
			}
			logger.v("<<<< GenericDBManager.synchroList - DELETE ALL ["+tableId+"] WHERE ["+whereClause+"]");
			
			// Delete all rows
			db.delete(tableId, whereClause, null);
			
			// Create all rows
			logger.v("<<<< GenericDBManager.synchroList - INSERT ALL ["+tableId+"] nbr record : "+list.getRows().size());
			for (int i = 0; i < list.getRows().size(); i++) {
				TRowDTO row = list.getRows().get(i);
				logger.v("<<<< GenericDBManager.synchroList - insert : "+row.toString());
				ContentValues values = new ContentValues();
				// for each field
				for (int j=0;j<row.getFields().size(); j++) {
					TFieldDTO field = row.getFields().get(j);
					String value = field.getValue();
					// Blank field values are stored as SQL NULL, so a NOT NULL column rejects a
					// blank value and the insert fails.
					if (StringUtilities.getNString(value).equals("")) {
						value = null;
					}
					values.put(field.getId(), value);
				}
				// insertOrThrow raises on a constraint violation instead of returning -1. The
				// first failing row stops the loop and the exception is rethrown after logging.
				db.insertOrThrow(tableId, null, values);
			}
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.executeSQL - Error : " + e.toString());
			throw e;
		}  finally {
			if (must_close) {
				close();
			}
		}
	}
	
	/**
	 * Return list of database rows; manages automatically the database connection (open / close)
	 * @param listId list id, also used as table name
	 * @return
	 * @throws Throwable
	 */
	public TListDTO getTListFromDB(String listId) throws Throwable {
		// The list id is also used as the table name, and an empty where clause selects every row.
		return getTListFromDB(listId, "");
	}

	/**
	 * Return list of database rows; manages automatically the database connection (open / close)
	 * @param listId list id, also used as table name
	 * @param whereClause
	 * @return
	 * @throws Throwable
	 */
	public TListDTO getTListFromDB(String listId, String whereClause) throws Throwable {
		return getTListFromDB(listId, listId, whereClause);
	}
	
	/**
	 * Return list of database rows; manages automatically the database connection (open / close)
	 * Method who extracts data from DB
	 * @param listId
	 * @param tableName
	 * @param whereClause
	 * @return
	 * @throws Throwable
	 */
	public TListDTO getTListFromDB(String listId, String tableName, String whereClause) throws Throwable {
		// Initializing return list
		TListDTO retDto = new TListDTO();
		retDto.setId(listId);
		retDto.setRows(new ArrayList<TRowDTO>());
		
		logger.v("<<<< GenericDBManager.getTListFromDB["+listId+"] - SELECT * FROM ["+tableName+"] WHERE "+whereClause);

		Cursor cursor = null;
		boolean must_close = false;
		try {
			// cursor extract in db
			if (db == null) {
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			// The single element "rowid, *" puts rowid at index 0 of the result. The field loop
			// starts at 1 to leave it out. An empty whereClause adds no WHERE, so the whole table
			// is read.
			cursor = db.query(tableName,new String[]{"rowid" + ", " + "*"}, whereClause, null, null, null, null);
			// Implements the cursor in the rows of the result list
			logger.v("<<<< GenericDBManager.getTListFromDB["+tableName+"] - Count : " + cursor.getCount());
			String columns = "";
			if (cursor.moveToFirst()) {
				do {
					TRowDTO row = new TRowDTO();
					ArrayList<TFieldDTO> fields = new ArrayList<TFieldDTO>();
					// row id is the very first field of query result
					for (int i = 1; i < cursor.getColumnCount(); i++) {
						TFieldDTO field = new TFieldDTO(cursor.getColumnName(i), StringUtilities.getNString(cursor.getString(i)));
						fields.add(field);
						// Column names are collected only while the result list is still empty,
						// that is, during the first row.
						if (retDto.getRows().isEmpty ()) {
							// log column name only on first row !
							columns += cursor.getColumnName(i)+", ";
						}
					} // for column
					row.setFields(fields);
					retDto.getRows().add(row);
				} while (cursor.moveToNext()); // while
			}
			logger.v("<<<< GenericDBManager.getTListFromDB["+tableName+"] - Fields : " + columns);		
			logger.v("<<<< GenericDBManager.getTListFromDB["+tableName+"] - list.rows.count: "+retDto.getRows().size());
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.getTListFromDB["+tableName+"] - Error : " + e.toString());
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (must_close) {
				close();
			}
		}
		return retDto;
	}
	
	// SELECT ...

	/**
	 * Select data in database and return a list of selected columns and values for each line.
	 * Each item of list is a key / value map for each column
	 * @param tableName: Table to query
	 * @param columns: columns to select or null for all columns
	 * @param whereClause: where clause or '' or null
	 * @return list of map having key = column_name and String value. '__NUM_LIGNE__' : line number start with 1. '__NR_ROW__' : line number start with 0
	 * @throws Throwable
	 */
	public ArrayList<HashMap<String,String>> selectData(String tableName, String[] columns, String whereClause) throws Throwable {
		return selectData(tableName, columns, whereClause, null);
	}
	
	/**
	 * Select data in database and return a list of selected columns and values for each line.
	 * Each item of list is a key / value map for each column
	 * @param tableName: Table to query
	 * @param columns: columns to select or null for all columns
	 * @param whereClause: where clause or '' or null
	 * @param order: order by statement
	 * @return list of map having key = column_name and String value. '__NUM_LIGNE__' : line number start with 1. '__NR_ROW__' : line number start with 0
	 * @throws Throwable
	 */
	public ArrayList<HashMap<String,String>> selectData(String tableName, String[] columns, String whereClause, String order) throws Throwable {
		return selectData(tableName, columns, whereClause, order, null);
	}
			
	/**
	 * Select data in database and return a list of selected columns and values for each line.
	 * Each item of list is a key / value map for each column
	 * @param tableName: Table to query
	 * @param columns: columns to select or null for all columns
	 * @param whereClause: where clause or '' or null
	 * @param order: to define ordering list
	 * @param params: params for bindings
	 * @return list of map having key = column_name and String value. '__NUM_LIGNE__' : line number start with 1. '__NR_ROW__' : line number start with 0
	 * @throws Throwable
	 */
	public ArrayList<HashMap<String,String>> selectData(String tableName, String[] columns, String whereClause, String order, String params[]) throws Throwable {
		try {
			String selectWhat = "rowid";
			// rowid is always selected first so that the raw selectData can detect it and report
			// it as __ROWID__.
			if (columns == null) {
				selectWhat += ", *";
			} else {
				for (String column : columns) {
					selectWhat += ", "+ column;
				}
			}
			// The table, columns, where and order are concatenated as text; only params are bound.
			// For example, T with {"A","B"}, "A=?" and "B" gives "SELECT rowid, A, B FROM T WHERE
			// A=? ORDER BY B".
			String query = "SELECT "+selectWhat+" FROM " + tableName;
			if (!StringUtilities.getNString(whereClause).equals("")) {
				query += " WHERE " + whereClause;
			}
			if (!StringUtilities.getNString(order).equals("")) {
				query += " ORDER BY " + order;
			}
			return selectData(query, params);
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.selectData - Error : " + e.toString());
			throw e;
		}
	}
	
	/**
	 * Execute a query with bind values on Database
	 * Each item in list are a key / value hash map with columns and values
	 * @param query
	 * @param values
	 * @return list of key => values with '__NUM_LIGNE__', '__NR_ROW__'
	 * @throws Throwable
	 */
	public ArrayList<HashMap<String,String>> selectData(String query, String values[]) throws Throwable {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		logger.v("<<<< GenericDBManager.selectData - Query : " + query);
		if (values!=null) {
			for (int i=0; i<values.length;i++) {
				logger.v("<<<< GenericDBManager.selectData - params["+i+"] = '"+values[i]+"'");
			}								
		}
		
		boolean must_close = false;
		Cursor cursor = null;
		try {
			if (db==null) {
				// open database 
				open();
				must_close = true;
			} else {
				must_close = false;
				// also opened by someone who will close it
			}
			cursor = db.rawQuery(query, values);
			// Implements the cursor in map list for the result
			logger.v("<<<< GenericDBManager.selectData - Count : "+cursor.getCount());
			if (cursor.moveToFirst()) {
				int nbrVal=0;
				do {
					int shift = 0;
					HashMap<String, String> hMap = new HashMap<String, String>();
					// __NR_ROW__ is 0-based and __NUM_LIGNE__ is 1-based. For the third row they
					// are "2" and "3".
					hMap.put("__NR_ROW__", nbrVal+"");
					nbrVal++;
					hMap.put("__NUM_LIGNE__", nbrVal+"");
					// outside loop because first column may be rowid, and ADD this column with the right name !!!!
					// ADD rowid only if 'rowid' is very first column !!!!
					if (cursor.getColumnName(0).equalsIgnoreCase("rowid")) {
						shift = 1;
						hMap.put("__ROWID__", cursor.getString(0));
					}

					// skip the rowid column if it was added above
					for (int i=shift; i<cursor.getColumnCount(); i++ ) {
						// Keys are upper-cased, so two result columns that differ only in case end
						// up in one entry, and the later column wins.
						hMap.put(cursor.getColumnName(i).toUpperCase(), StringUtilities.getNString(cursor.getString(i)));
						// ALL column name are converted to upper case !!!
					} // for column
					
					list.add(hMap);
					
				}  while (cursor.moveToNext()); // while
			}
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.selectData - Error : " + e.toString());
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (must_close) {
				// close database connection
				close();
			}
		}
		return list;
	}
		
	/**
	 * Return LOV list
	 * if isEmpty, a first option with an empty value and an empty label is added
	 * @param tableName
	 * @param optionValueId : nom de la colonne associée à la valeur
	 * @param optionLabelId : nom de la colonne associée au libellé
	 * @param whereClause
	 * @param orderByClause
	 * @return
	 * @throws Throwable
	 */
	public ArrayList<TOptionValueDTO> selectData(String tableName, String optionValueId, String optionLabelId,String whereClause, String orderByClause) throws Throwable {
		// By default a leading empty option with an empty label is included.
		return selectData(tableName, optionValueId, optionLabelId, whereClause, orderByClause, true);
	}
	
	/**
	 * Return LOV list
	 * if isEmpty, a first option with an empty value and an empty label is added
	 * @param tableName
	 * @param optionValueId : nom de la colonne associée à la valeur
	 * @param optionLabelId : nom de la colonne associée au libellé
	 * @param whereClause
	 * @param orderByClause
	 * @param isEmpty : to insert first option with empty value
	 * @return
	 * @throws Throwable
	 */
	public ArrayList<TOptionValueDTO> selectData(String tableName, String optionValueId, String optionLabelId,String whereClause, String orderByClause, boolean isEmpty) throws Throwable {
		return selectData(tableName, optionValueId, optionLabelId, whereClause, orderByClause, isEmpty, "");
	}
	
	
	/**
	 * Return LOV list
	 * if isEmpty, a first option with an empty value and emptyLabel is added
	 * @param tableName
	 * @param optionValueId : nom de la colonne associée à la valeur
	 * @param optionLabelId : nom de la colonne associée au libellé
	 * @param whereClause
	 * @param orderByClause
	 * @param isEmpty : to insert first option ''==value 
	 * @param emptyLabel 
	 * @return
	 * @throws Throwable
	 */	
	public ArrayList<TOptionValueDTO> selectData(String tableName, String optionValueId, String optionLabelId, String whereClause, String orderByClause, boolean isEmpty, String emptyLabel) throws Throwable {
		// No attribute columns are added: each option gets only a value and a label.
		return selectData(tableName, optionValueId, optionLabelId, null, whereClause, orderByClause, isEmpty, emptyLabel);
	}
			
	/**
	 * Return LOV list
	 * if isEmpty, a first option with an empty value and emptyLabel is added
	 * @param tableName
	 * @param optionValueId : nom de la colonne associée à la valeur
	 * @param optionLabelId : nom de la colonne associée au libellé
	 * @param optionAttributesId : columns added as attributes of each option, or null
	 * @param whereClause
	 * @param orderByClause
	 * @param isEmpty : to insert first option ''==value 
	 * @param emptyLabel 
	 * @return
	 * @throws Throwable
	 */	
	public ArrayList<TOptionValueDTO> selectData(String tableName, String optionValueId, String optionLabelId, String[] optionAttributesId, String whereClause, 
			String orderByClause, boolean isEmpty, String emptyLabel) throws Throwable {
		if (optionAttributesId==null) {
			optionAttributesId = new String[0];	
		}
		
		// The value column is always at index 0 and the label column at index 1, followed by the
		// attribute columns. With one attribute "X" the array is {value, label, "X"}, so attribute
		// i is read from cursor index i+2.
		String[] attributesId = new String[optionAttributesId.length+2];
		attributesId[0] = optionValueId;
		attributesId[1] = optionLabelId;
		for (int i=0; i<optionAttributesId.length; i++) {
			attributesId[i+2] = optionAttributesId[i];
		}
		
		ArrayList<TOptionValueDTO> list = new ArrayList<TOptionValueDTO>();
		
		Cursor cursor = null;
		boolean must_close = false;
		logger.v("<<<< GenericDBManager.selectData - SELECT "+StringUtilities.stringArrayToString(attributesId)+" FROM ["+tableName+"] WHERE ( "+whereClause+" )");
		try {
			if (db == null) {
				// open database
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			
			cursor = db.query(tableName, attributesId, whereClause, null, null, null, orderByClause);
			// Implements the cursor in option list for the result
			logger.v("<<<< GenericDBManager.selectData - Count : "+cursor.getCount());
			
			// The empty option is added before any row is read, so it is element 0 and is present
			// even when the query returns no rows.
			if (isEmpty) {
				list.add(new LOVItem("", emptyLabel));
			};
			// empty option is always first element !
			if (cursor.moveToFirst()) {
				do {
					LOVItem option = new LOVItem(StringUtilities.getNString(cursor.getString(0)), 
							StringUtilities.getNString(cursor.getString(1)));
					// INJECT ATTRIBUTES
					for (int i=0; i<optionAttributesId.length; i++) {
						// Attribute names are upper-cased, whatever case was used in
						// optionAttributesId.
						option.getAttributes().add(new TOptionAttributeDTO(cursor.getColumnName(i+2).toUpperCase(), 
								StringUtilities.getNString(cursor.getString(i+2))));	
					}
					// ADD RECORD
					list.add(option);
				}  while (cursor.moveToNext()); // while
			}
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.selectData - Error : " + e.toString());
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (must_close) {
				close();
			}
		}
		return list;
	}

	/**
	 * return list of key values from rawQuery
	 * @param query
	 * @param isEmpty
	 * @param emptyValue
	 * @param values
	 * @return
	 * @throws Throwable
	 */
	public ArrayList<TOptionValueDTO> selectData(String query, boolean isEmpty, String emptyValue, String values[]) throws Throwable {
		ArrayList<TOptionValueDTO> list = new ArrayList<TOptionValueDTO>();
		logger.v("<<<< GenericDBManager.selectData - " + query);
		if (values!=null) {
			logger.v("<<<< GenericDBManager.selectData - " + StringUtilities.stringArrayToString(values));
		}
		Cursor cursor = null;
		boolean must_close = false;
		try {
			if (db==null) {
				// open database 
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			
			// The query must return at least two columns: column 0 is the option value and column
			// 1 its label. Any further columns are ignored.
			cursor = db.rawQuery(query, values);
			// Implements the cursor in option list for the result
			logger.v("<<<< GenericDBManager.selectData - Count : "+cursor.getCount());
			if (isEmpty) {
				list.add(new LOVItem("", emptyValue));
			};
			// empty option is always first element !
			if (cursor.moveToFirst()) {
				do {
					list.add(new LOVItem(StringUtilities.getNString(cursor.getString(0)), StringUtilities.getNString(cursor.getString(1))));
				}  while (cursor.moveToNext()); // while
			}
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.selectData - Error : " + e.toString());
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (must_close) {
				// close database connection
				close();
			}
		}
		return list;
	}
	
	// INSERT INTO ... VALUES ...
	
	/**
	 * Insert what is present into given {@link ContentValues} into table
	 * @param table
	 * @param values
	 * @return
	 * @throws Throwable
	 */
	public long insert(String table, ContentValues values) throws Throwable {
		logger.v("<<<< GenericDBManager.insert - INSERT INTO " + table + " VALUES (" + values.toString() + ")");
		long rc;
		boolean must_close = false;
		try {
			if (db==null) {
				// open database 
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			// The new row ID is returned. Constraint failures raise instead of returning -1.
			rc = db.insertOrThrow(table, null, values);
		} catch (Exception e) {
			logger.e("<<<< GenericDBManager.insert - Error : " + e.toString());
			throw e;
		} finally {
			if (must_close) {
				close();
			}
		}
		return rc;
	}
	
	// DELETE FROM ... WHERE ...

		
	/**
	 * Delete rows from table that match clause
	 * @param table
	 * @param whereClause
	 * @return
	 * @throws Throwable
	 */
	public int delete(String table, String whereClause) throws Throwable {
		logger.v("<<<< GenericDBManager.delete - DELETE FROM " + table + " WHERE " + whereClause);
		int rc;
		boolean must_close = false;
		try {
			if (db==null) {
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}

			// A null whereClause deletes every row. The number of deleted rows is returned.
			rc = db.delete(table, whereClause, null);
		} catch (Exception e) {
			logger.e("<<<< GenericDBManager.delete - Error : " + e.toString());
			throw e;
		}  finally {
			if (must_close) {
				close();
			}
		}
		return rc;
	}

	// UPDATE ... SET ... WHERE...
	/**
	 * Updates existing rows on a given table
	 * @param table
	 * @param values
	 * @param whereClause
	 * @return
	 * @throws Throwable
	 */
	public int update(String table, ContentValues values, String whereClause) throws Throwable {
		logger.v("<<<< GenericDBManager.update - UPDATE " + table + " SET (" + values.toString() + ") WHERE " + whereClause);
		int rc;
		boolean must_close = false;
		try {
			if (db==null) {
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			// A null whereClause updates every row. The number of rows changed is returned.
			rc = db.update(table, values, whereClause, null);
			logger.v("<<<< GenericDBManager.update - rc = " + rc);
		} catch (Exception e) {
			logger.e("<<<< GenericDBManager.update - Error : " + e.toString());
			throw e;
		} finally {
			if (must_close) {
				close();
			}
		}
		return rc;
	}
	
	
	/**
	 * Updates records in a List that are also available in the device database
	 * @param list
	 * @param idFieldId
	 * @throws Throwable
	 */
	public void updateList(TListMobileDTO list, String idFieldId) throws Throwable {
		// Builds an IN list of quoted ids. For example, rows with ids a and O'B give "ID in ('a',
		// 'O''B')". A null id is turned into the text 'null' by String.valueOf.
		String whereClause = idFieldId+" in (";
		int i=0;
		for (TRowDTO row:list.getRows()) {
			if (i != 0) {
				whereClause += ", ";
			}
			// quotes inside the value are doubled to keep the literal valid
			whereClause += "'"+String.valueOf(THelperDTO.getFieldValue(row, idFieldId)).replace("'", "''")+"'";
			i++;
		}

		whereClause += ")";
		// An empty list would produce "in ()", so nothing is synchronised then. Otherwise the
		// matching rows are deleted and every row of the list is inserted, including rows that
		// were not on the device before.
		if (list.getRows().size()>0) {
			synchroList(list, whereClause);
		}
	}

	// COUNT... WHERE..
	/**
	 * Records count from table that match clause
	 * @param table
	 * @param whereClause
	 * @return
	 * @throws Throwable
	 */
	public int count(String table, String whereClause) throws Throwable {
		boolean must_close = false;
		Cursor c;
		int rc;
		try {
			if (db==null) {
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}			
			// whereClause goes through manageWHERE_CLAUSE, so " SYNC_STATUS is not null" becomes "
			// WHERE  SYNC_STATUS is not null", and a null or empty clause counts all rows.
			// count(*) always returns one row.
			c = db.rawQuery("select count(*) from "+table+manageWHERE_CLAUSE(whereClause), null);
			c.moveToFirst();
			rc = c.getInt(0);
			c.close();
		} catch (Exception e) {
			logger.e("<<<< GenericDBManager.update - Error : " + e.toString());
			throw e;
		} finally {
			if (must_close) {
				close();
			}
		}
		
		return rc;
	}
	
	// utilities
	/**
	 * Prepare where clause -> add WHERE keyword if necessary
	 * @param whereClause
	 * @return
	 */
	public String manageWHERE_CLAUSE(String whereClause) {
		if (!StringUtilities.getNString(whereClause).equals("")) {
			String wC = whereClause;
			// The check ignores leading spaces and case. "where a=1" is kept as it is, while "a=1"
			// becomes " WHERE a=1".
			if (!StringUtilities.ltrim(wC).toLowerCase().startsWith("where ")) {
				wC = "WHERE "+wC;
			}
			return " "+wC;
		} else {
			return "";
		}
	}
	
	/**
	 * Execute and return single value, null if not found
	 * @param query: query to execute
	 * @return first value of first row
	 * @throws Throwable
	 */
	public String selectSingleValue(String query) throws Throwable {
		return selectSingleValue(query, null);
	}
	
	/**
	 * Execute and return single value, null if not found
	 * @param query: query to execute
	 * @param values: list of positional bind values
	 * @return first value of first row
	 * @throws Throwable
	 */
	public String selectSingleValue(String query, String[] values) throws Throwable {
		String val = null;
		String debug = "";
		Cursor cursor = null;
		boolean must_close = false;
		try {
			if (db == null) {
				// open database
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			
			// To be able to close cursor anyway !
			cursor = db.rawQuery(query, values);
			// null is returned only when the query has no row. A NULL in the first cell goes
			// through getNString like any other value.
			if (cursor.moveToFirst()) {
				val = cursor.getString(0);
				val = StringUtilities.getNString(val);
				debug = " => val = '"+val+"'";
			} else {
				debug = " => no result";
			}
			logger.v("<<<< GenericDBManager.selectSingleValue - query : '"+query+"'"+debug);
		} catch (Exception e) {
			logger.e("<<<< GenericDBManager.selectSingleValue - Error : " + e.toString());
			throw e;
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
			if (must_close) {
				close();
			}
		}
		return val;
	}
	
	/** 
	 * Class containing the name, datatype, mandatory flag and primary key flag of a column in a table
	 */
	public class ColumnMetadata {
		protected String name;
		protected String type;
		protected boolean mandatory;
		protected boolean pk;
		
		public ColumnMetadata(String name, String type,boolean mandatory, boolean pk) {
			super();
			this.name = name;
			this.type = type;
			this.mandatory = mandatory;
			this.pk = pk;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public boolean isMandatory() {
			return mandatory;
		}
		public void setMandatory(boolean mandatory) {
			this.mandatory = mandatory;
		}
		public boolean isPk() {
			return pk;
		}
		public void setPk(boolean pk) {
			this.pk = pk;
		}
	}
	
	/**
	 * Return a HashMap with the column name as key and the metadata of this column
	 * @param tableId
	 * @return
	 * @throws Throwable
	 */
	public HashMap<String, ColumnMetadata> getColumnsMetadata(String tableId) throws Throwable {
		HashMap<String, ColumnMetadata> listColumns = new HashMap<String, ColumnMetadata>();
		
		logger.v("<<<< GenericDBManager.getColumnsMetadata("+tableId+")");

		Cursor cursor = null;
		boolean must_close = false;
		try {
			if (db == null) {
				// open database
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			// table name is concatenated into the pragma
			cursor = db.rawQuery("pragma table_info("+tableId+")", null);
			logger.v("<<<< GenericDBManager.getColumnsMetadata - Count : "+cursor.getCount());
			if (cursor.moveToFirst()) {
				String name, type;
				boolean pk, mandatory;
				do {
					name = StringUtilities.getNString(cursor.getString(cursor.getColumnIndex("name")));
					type = StringUtilities.getNString(cursor.getString(cursor.getColumnIndex("type")));
					mandatory = StringUtilities.stringToBoolean(cursor.getString(cursor.getColumnIndex("notnull")));
					// In table_info, "pk" is 0 for columns outside the primary key and the 1-based
					// position within the key otherwise.
					pk = StringUtilities.stringToBoolean(cursor.getString(cursor.getColumnIndex("pk")));
					
					// Keyed by column name. HashMap does not keep column order; getListColumns
					// returns the columns in table order.
					listColumns.put(name, new ColumnMetadata(name, type, mandatory, pk));
				} while (cursor.moveToNext()); // while
			}
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.getColumnsMetadata - Error : " + e.toString());
			throw e;
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
			if (must_close) {
				close();
			}
		}
		return listColumns;
	}
	
	/**
	 * returns the list of columns of a table
	 * @param tableId
	 * @return
	 * @throws Throwable
	 */
	public String[] getListColumns(String tableId) throws Throwable {
		String[] listColumns;
		logger.v("<<<< GenericDBManager.getListColumns("+tableId+")");
		Cursor cursor = null;
		boolean must_close = false;
		try {
			if (db == null) {
				// open database
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			// table name is concatenated into the pragma
			cursor = db.rawQuery("pragma table_info("+tableId+")", null);
			listColumns = new String[cursor.getCount()];
			if (cursor.moveToFirst()) {
				int i=0;
				do {
					listColumns[i] = StringUtilities.getNString(cursor.getString(cursor.getColumnIndex("name")));
					i++;
				} while (cursor.moveToNext()); // while
			}
			logger.v("<<<< GenericDBManager.getListColumns - listColumns : "+StringUtilities.stringArrayToString(listColumns));
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.getListColumns - Error : " + e.toString());
			throw e;
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
			if (must_close) {
				close();
			}
		}
		return listColumns;
	}
	
	/**
	 * Execute a single SQL statement / no result / no where 
	 * Manages automatically db opening / closings
	 * @param s: SQL statement : create/drop/update
	 * @throws Throwable 
	 */
	public void executeSQL(String s) throws Throwable {
		// An empty array is passed instead of null because SQLiteDatabase.execSQL(String,
		// Object[]) rejects a null bindArgs with IllegalArgumentException.
		executeSQL(s, new String[]{});
	}
	
	/**
	 * Execute a single SQL statement / with binding values / no result
	 * Manages automatically db opening / closings
	 * @param s: SQL statement : create/drop/update
	 * @param bindArgs: list of values to use with ?
	 * @throws Throwable 
	 */
	public void executeSQL(String s, String[] bindArgs) throws Throwable {
		logger.v("<<<< GenericDBManager.executeSQL("+s+")");
		boolean must_close = false;
		try {
			if (db == null) {
				// open database
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			// execSQL is meant for statements that return no data; a query's rows are never read
			// here.
			db.execSQL(s, bindArgs);
			logger.v("<<<< GenericDBManager.executeSQL - OK");
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.executeSQL - Error : " + e.toString());
			throw e;
		} finally {
			if (must_close) {
				close();
			}
		}
	}

	/**
	 * Insert a log data into _LOGS table with type I
	 * @param log
	 */
	public void insertLog(String log) {
		// Logged with type "I" and an empty INFLOG.
		insertLog(log, "I", null);
	}
	
	/**
	 * Insert a log data into _LOGS table : DATLOG, TXTLOG, TYPLOG, INFLOG
	 * @param log
	 * @param TYPE I/W/E
	 * @param INF
	 */
	public void insertLog(String log, String TYPE, String INF) {
		try {
			ContentValues values = new ContentValues();
			// The timestamp comes from the session's application time, not the device clock.
			synchronized (DateUtil.completeFormatter_ss) {
				values.put("DATLOG", DateUtil.completeFormatter_ss.format(MobileUserSessionManager.getUserSession().getApplicationTime()));
			}
			values.put("TXTLOG", log);
			values.put("TYPLOG", StringUtilities.getNString(TYPE));
			values.put("INFLOG", StringUtilities.getNString(INF));
			// Every failure, including a missing session or a failed insert, is only logged.
			// Writing a log entry never throws to the caller.
			insert("_LOGS", values);
		} catch (Throwable e) {
			logger.e("<<<< GenericDBManager.insertLog - Exception : "+e.getMessage());
			logger.e("<<<< GenericDBManager.insertLog - TXTLOG : '"+log+"', TYPLOG="+TYPE+", INFLOG ='"+INF+"'");
		}
	}

	/**
	 * set hash data information; does nothing by default
	 * @param JCLDTC
	 * @param HASDTA
	 * @throws Throwable
	 */
	public void setHashDataInformation(String JCLDTC, String HASDTA) throws Throwable {
	} 

	/**
	 * Update status into _DATA_TO_SEND_STATUS table
	 * @param tableName
	 * @param status
	 * @throws Throwable
	 */
	public abstract void updateDataToSendStatus(String tableName, String status) throws Throwable;
	
	/**
	 * Update NUMVER_REF information; does nothing by default
	 * @param JCLDTC
	 * @param NUM_VER_REF
	 * @throws Throwable
	 */
	public void setNUMVER_REFInformation(String JCLDTC, String NUM_VER_REF) throws Throwable {
	} 

	/**
	 * check data to send status
	 * @see ProjectDBManager#updateDataToSendStatus(String, String)
	 * @return
	 * @throws Throwable
	 */
	public ArrayList<HashMap<String,String>> checkDataToSendStatus() throws Throwable {
		ArrayList<HashMap<String,String>> listTablesStatus;
		logger.i("<<<< ProjectDBManager.checkDataToSendStatus...");
		boolean must_close = false;
		try {
			if (db == null) {
				// open database
				open();
				must_close = true;
			} else {
				must_close = false;
				// db already opened by someone who will close it
			}
			// The database was opened just above, so the nested selectData and count calls find db
			// set and leave the connection open. It is closed once, in the finally block. Keys
			// come back upper-cased from selectData, hence "TABLE_NAME".
			listTablesStatus = selectData("DATA_TO_SEND_STATUS", null, null);
			String tableName, count;
			HashMap<String, String> hMap;
			for (int i=0;i<listTablesStatus.size(); i++) {
				hMap = listTablesStatus.get(i);
				tableName = hMap.get("TABLE_NAME");
				logger.i("<<<< ProjectDBManager.checkDataToSendStatus - table = '"+tableName+"'");
				hMap.put("LABEL", StringUtilities.getEString(SQLiteManager.getLabelForTable(tableName), tableName));
				// Gives "rows with SYNC_STATUS set / all rows", for example "3/10". Any failure
				// propagates to the caller, because this method has no catch.
				count = count(tableName, " SYNC_STATUS is not null")+"/"+count(tableName, null);
				hMap.put("COUNT", count);
			}
		} finally {
			if (must_close) {
				close();
			}
		}
		return listTablesStatus;
	}
	
}
