/*
 * Keeps an SQLite database's tables in line with the column lists that entity classes declare.
 * getAllTables gathers the required table names and columns, and onCreate creates all of them in a
 * new database. checkTables compares them with the tables recorded in sqlite_master, creating
 * missing tables and passing existing ones to alterTable. alterTable parses each stored CREATE
 * statement and, when column names or their count differ, rebuilds the table through a scratch
 * table named TEMPORARY, carrying over the columns both versions share; copyByLine is the
 * row-by-row fallback when the bulk copy fails. Errors are mostly logged rather than thrown, so
 * one failing table does not stop the others.
 */
package de.brarolor.cajacmobile.kernel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.brarolor.cajacmobile.kernel.Attribute;
import de.brarolor.cajacmobile.kernel.CajAttribute;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.GPSCoord;
import de.brarolor.cajacmobile.kernel.Human;
import de.brarolor.cajacmobile.kernel.Part;
import de.brarolor.cajacmobile.kernel.PartToFacilityReport;
import de.brarolor.cajacmobile.kernel.Permissions;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.SessionValues;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.StockAccountRecord;
import de.brarolor.cajacmobile.kernel.StockToPart;
import de.brarolor.cajacmobile.kernel.TaskAssignment;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.WorkElement;
import de.brarolor.cajacmobile.kernel.data.HumanToFacilityReportData;
import de.brarolor.cajacmobile.util.Log;

import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The schema methods are static, so checkTables can run on any open SQLiteDatabase, not only one
 * opened through this helper.
 */
public class BrarolorDB extends SQLiteOpenHelper{

	//*************************************************************************************************
	//*************************************************************************************************
	public static HashMap<String, Vector<TableColumn>> getAllTables(){
		// Keyed by table name, so if two classes report the same TableName the later put wins.
		// HashMap keeps no order, so callers create and check tables in an arbitrary order, not in
		// this listing order.
		HashMap<String, Vector<TableColumn>> nTables = new HashMap<String, Vector<TableColumn>>();
		nTables.put(Human.TableName, Human.getColumnConfig());
		nTables.put(Attribute.TableName, Attribute.getColumnConfig());
		nTables.put(Person.TableName, Person.getColumnConfig());
		nTables.put(FacilityReport.TableName, FacilityReport.getColumnConfig());
		nTables.put(ResourceTime.TableName, ResourceTime.getColumnConfig());
		nTables.put(SessionValues.TableName, SessionValues.getColumnConfig());
		nTables.put(DataValue.TableName, DataValue.getColumnConfig());
		nTables.put(Part.TableName, Part.getColumnConfig());
		nTables.put(PartToFacilityReport.TableName, PartToFacilityReport.getColumnConfig());
		nTables.put(RFIDTag.TableName, RFIDTag.getColumnConfig());
		nTables.put(WorkElement.TableName, WorkElement.getColumnConfig());
		nTables.put(Stock.TableName, Stock.getColumnConfig());
		nTables.put(StockAccountRecord.TableName, StockAccountRecord.getColumnConfig());
		nTables.put(StockToPart.TableName, StockToPart.getColumnConfig());
		nTables.put(TechnicalEquipment.TableName, TechnicalEquipment.getColumnConfig());
		nTables.put(CajAttribute.TableName, CajAttribute.getColumnConfig());
		nTables.put(Permissions.TableName, Permissions.getColumnConfig());
		nTables.put(GPSCoord.TableName, GPSCoord.getColumnConfig());
		nTables.put(CajDocument.TableName, CajDocument.getColumnConfig());
		nTables.put(TaskAssignment.TableName, TaskAssignment.getColumnConfig());
		nTables.put(FacilityBase.TableName, FacilityBase.getColumnConfig());
		nTables.put(HumanToFacilityReportData.TableName, HumanToFacilityReportData.getColumnConfig());
		return nTables;
	}


	

	

	//*************************************************************************************************
	//*************************************************************************************************
	private static void createTable(SQLiteDatabase db, String TableName, Vector<TableColumn> Columns){
		// Joins the column definitions with ", " inside one statement; definitions A and B give
		// "create table if not exists T (A, B);".
		Log.instance.addLogEntry("Tablle wird neu angelegt");
		// Because of "if not exists", a call for an existing table changes nothing, so schema
		// changes to existing tables are left to alterTable.
		String SqlStatement = "create table if not exists "+TableName+" (";
		for (int i = 0; i < Columns.size(); i++){
			SqlStatement += Columns.elementAt(i).getSqlDefinitionString();
			if (i<Columns.size()-1){
				SqlStatement += ", ";
			}
		}
		SqlStatement += ");";
		// A failure is logged and not rethrown, so the caller cannot tell whether the table exists
		// afterwards.
		try {
			db.execSQL(SqlStatement);
			Log.instance.addLogEntry("Tabelle steht jetzt zur Verfügung");
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}

	//*************************************************************************************************
	//*************************************************************************************************
	public static void checkTables(SQLiteDatabase db){
		// Maps each existing table's name to the CREATE statement SQLite stored for it, which
		// alterTable parses.
		HashMap<String, String> eTables = new HashMap<String, String>();
		HashMap<String, Vector<TableColumn>> nTables = getAllTables();
		
		Log.instance.addLogEntry("+---------------------------------------------------------------------------");
		Log.instance.addLogEntry("| Datenbanküberprüfug gestartet");
		Log.instance.addLogEntry("+---------------------------------------------------------------------------");
		
		// If this read fails, eTables stays empty and every required table goes to createTable,
		// whose "if not exists" leaves tables that already exist as they are.
		try {
			Cursor c = db.rawQuery("SELECT name, sql FROM sqlite_master WHERE type='table' ORDER BY name", null);
			while(c.moveToNext()){
				eTables.put(c.getString(0), c.getString(1));
			}
			c.close();
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		
		Log.instance.addLogEntry("Anzahl benötigter Tabellen: "+nTables.size());
		for (String sTableName: nTables.keySet()){
			Log.instance.addLogEntry("Überprüfe Tabelle: " + sTableName);
			if (sTableName.equals(FacilityReport.TableName)){
				
			}
			// The try sits inside the loop, so an exception on one table is logged and the
			// remaining tables are still checked.
			try {
				Log.instance.addLogEntry("----------------------------------------------------------------------------");
				if (eTables.containsKey(sTableName)){
					Log.instance.addLogEntry("Tabelle vorhanden");
					alterTable(db, sTableName, eTables.get(sTableName), nTables.get(sTableName));
				}else{
					Log.instance.addLogEntry("Tabelle nicht vorhanden");
					createTable(db, sTableName, nTables.get(sTableName));
				}
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
		}
		Log.instance.addLogEntry("+---------------------------------------------------------------------------");
		Log.instance.addLogEntry("| Datenbanküberprüfung beendet");
		Log.instance.addLogEntry("+---------------------------------------------------------------------------");
	}
	
	//*************************************************************************************************
	//*************************************************************************************************
	public static void alterTable(SQLiteDatabase db, String sTableName, String sql, Vector<TableColumn> Columns){

		//debug
		if (sTableName.equals(StockToPart.TableName)){
			android.util.Log.e("STOP", "STOP");
		}
		// Decides whether the stored table matches the required columns and, if not, rebuilds it
		// while keeping the values of columns both versions have.
		Log.instance.addLogEntry("Tabellenspalten überprüfen");
		
		// Holds the columns parsed from the stored CREATE text, keyed by column name.
		HashMap<String, TableColumn> tmp = new HashMap<String, TableColumn>();
		boolean updateTable = false;
		// Takes the text between the first '(' and the last ')' and splits it on commas. For
		// "CREATE TABLE t (id integer primary key, name varchar(20))" this gives "id integer
		// primary key" and " name varchar(20)". A type with a comma inside its parentheses would
		// be split as well, which makes the parse differ or throw and so forces a rebuild.
		String[] sColumns = sql.substring(sql.indexOf('(')+1, sql.lastIndexOf(')')).split(",");
		try{
			for (String sColumn : sColumns){
				TableColumn col = new TableColumn();
				sColumn = sColumn.trim();
				// The name is the text before the first space. A column text with no space makes
				// indexOf return -1, substring throws, and the catch below marks the table for
				// rebuilding.
				String name = sColumn.substring(0, sColumn.indexOf(" "));
				col.m_sColumnName = name;
				
				sColumn = sColumn.substring(sColumn.indexOf(" ")+1).trim();
				String dataTyp = "";
				
				// The type is the first word after the name; for "name varchar(20)" the rest has
				// no space, so the whole "varchar(20)" is the type.
				if (sColumn.contains(" ")){
					dataTyp = sColumn.substring(0, sColumn.indexOf(" "));
				}else{
					dataTyp = sColumn;
				}
				if (dataTyp.toLowerCase().contains("varchar")){
					col.m_cDatatype = TableColumn.ColumnDataType.sql_varchar;
					// Reads the length between the parentheses, so "varchar(20)" gives 20. A
					// non-numeric length throws NumberFormatException, which leads to a rebuild.
					String sLength = dataTyp.substring(dataTyp.indexOf("(")+1, dataTyp.indexOf(")")).trim();
					col.m_nLength = Integer.valueOf(sLength);
				}else if(dataTyp.toLowerCase().contains("int")){
					col.m_cDatatype = TableColumn.ColumnDataType.sql_varchar;
				}else if(dataTyp.toLowerCase().contains("integer")){
					
				}
				
				// Any text after the type is treated as constraints; the primary-key flag is set
				// only when such text exists.
				if (sColumn.contains(" ")){
					sColumn = sColumn.substring(sColumn.indexOf(" ")+1).trim();
					boolean pkey = false;
					if (sColumn.toLowerCase().contains("primary key")){
						pkey = true;
					}
					col.m_bPrimaerKey = pkey;
				}	
				
				
				
				tmp.put(name, col);
			}
			//Check if tmp-Table and new-Table are equal
			if (tmp.size() != Columns.size()){
				updateTable = true;
			}
			for (TableColumn column : Columns){
				if (!tmp.containsKey(column.m_sColumnName)){
					updateTable = true;
				}
			}
		}catch (Exception e){
			updateTable = true;
		}
		if (updateTable){
			Log.instance.addLogEntry("Tabelle ist nicht aktuell");
			Log.instance.addLogEntry("Tabellenstruktur wird angepasst");
			String sTransaction = "BEGIN TRANSACTION;\n";


			//create tmp table
			String sTransactionTmpTable = "CREATE TABLE TEMPORARY (";
			for (int i = 0; i < Columns.size(); i++){
				sTransactionTmpTable += Columns.elementAt(i).getSqlDefinitionString();
				if (i<Columns.size()-1){
					sTransactionTmpTable += ", ";
				}
			}
			sTransactionTmpTable += ");\n";

			//fill tmp table with values
			String sTransactionInsertTmpTable = "INSERT INTO TEMPORARY (";
			// Lists the required columns that also exist in the old table, in required order. For
			// old {id, name} and required {id, name, city} this is "id, name", and city gets its
			// declared default or NULL. With no shared column, stmp is empty, the statement is
			// invalid, and the fallback below runs.
			String stmp = "";
			for (int i = 0; i < Columns.size(); i++){
				if (tmp.containsKey(Columns.elementAt(i).m_sColumnName)){
					if (stmp.length() > 0){
						stmp+=", ";
					}	
					stmp += Columns.elementAt(i).m_sColumnName;
				}
			}
			sTransactionInsertTmpTable += stmp + ") SELECT " + stmp;
			sTransactionInsertTmpTable += " FROM " + sTableName + ";\n";

			//drop old table
			String sTransactionDropTable = "DROP TABLE " + sTableName + ";\n";

			//create new table
			String sTransactionCreateTable = "CREATE TABLE " + sTableName + " (";
			for (int i = 0; i < Columns.size(); i++){
				sTransactionCreateTable += Columns.elementAt(i).getSqlDefinitionString();
				if (i<Columns.size()-1){
					sTransactionCreateTable += ", ";
				}
			}
			sTransactionCreateTable += ");\n";

			//copy back old table and drop tmp table
			String sTransactionCopyTable = "INSERT INTO " + sTableName + " SELECT ";
			for (int i = 0; i < Columns.size(); i++){
				if (i >0){
					sTransactionCopyTable += ", ";
				}
				sTransactionCopyTable += Columns.elementAt(i).m_sColumnName;
			}
			sTransactionCopyTable += " FROM TEMPORARY;\n";

			sTransaction+="COMMIT;";
			try {
				// Removes a TEMPORARY table left behind by an earlier interrupted run; otherwise
				// the CREATE TABLE TEMPORARY below would fail.
				db.execSQL("DROP TABLE IF EXISTS TEMPORARY");
				db.execSQL(sTransactionTmpTable);
				try {
					db.execSQL(sTransactionInsertTmpTable);
				} catch (Exception e) {
					// Starts the scratch table empty again, then copies the old rows one by one
					// with per-type defaults.
					db.execSQL("DROP TABLE IF EXISTS TEMPORARY");
					db.execSQL(sTransactionTmpTable);
					copyByLine(db, "TEMPORARY", sTableName, Columns);
				}
				
				// The old table is dropped only after its rows are in TEMPORARY. A failure before
				// this point leaves the original table untouched. Drop, recreate and copy-back run
				// in one transaction, and any exception is only logged.
				db.beginTransaction();
				try {
					db.execSQL(sTransactionDropTable);
					db.execSQL(sTransactionCreateTable);
					db.execSQL(sTransactionCopyTable);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				db.execSQL("DROP TABLE IF EXISTS TEMPORARY");
				Log.instance.addLogEntry("Tabelle erfolgreich aktuallisiert");
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
		}
	}
		
	

	//*************************************************************************************************
	//*************************************************************************************************
	private static void copyByLine(SQLiteDatabase db, String sTmpName, String sOrgName, Vector<TableColumn> columns){
        // Reads the stored CREATE statement of the original table; at most one row matches a table
        // name, and the loop keeps the last value read.
        Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type='table' AND name=?", new String[]{sOrgName});
        String tmp = "";
  
        try {
        	while (c.moveToNext()) {
        		tmp = c.getString(0);
        	}
        } finally {
        	c.close();
        }

        // Keeps the text from the first '(' on, so the pattern below can anchor column names after
        // '(' or ','. If the table is not found, tmp stays "", indexOf returns -1, and substring
        // throws into alterTable's outer catch.
        tmp = tmp.substring(tmp.indexOf("("));
        
        String selectStatement = "SELECT ";
        for (TableColumn col : columns) {
			// A column is selected when its name starts one of the column definitions in that text.
			if (tmp.matches("(?s).*[(,]\\s*" + Pattern.quote(col.m_sColumnName) + "\\s.*")){
				selectStatement+= col.m_sColumnName + ", ";
			}
		}
        // Cuts the trailing ", ". If no column matched, there is no comma, lastIndexOf returns -1,
        // and substring throws.
        selectStatement = selectStatement.substring(0, selectStatement.lastIndexOf(","));
        selectStatement+=" FROM " + sOrgName;
        c = db.rawQuery(selectStatement, null);
        try {
        
        // Builds one ContentValues per old row from the required column list. A column absent from
        // the cursor becomes "" for varchar and 0 for int, integer and float. A NULL varchar
        // becomes "", and any other type always gets "".
        while (c.moveToNext()){
    		ContentValues values = new ContentValues();
        	String insertStatement = "INSERT INTO " + sTmpName + " VALUES (";
        	for (int i = 0; i < columns.size(); i++){
            	
        		try {
        			if (i>0){
            			insertStatement+=", ";
            		}
            		System.out.println(columns.elementAt(i).m_sColumnName);
            		if (columns.elementAt(i).m_sColumnName.equals("m_sDateCreate")){
            			
            		}
					if (columns.elementAt(i).m_cDatatype == TableColumn.ColumnDataType.sql_varchar){
						if (c.getColumnIndex(columns.elementAt(i).m_sColumnName)<0){
							values.put(columns.elementAt(i).m_sColumnName, "");
						}else{
							if (c.isNull(c.getColumnIndex(columns.elementAt(i).m_sColumnName))){
								values.put(columns.elementAt(i).m_sColumnName, "");
							}else{
								values.put(columns.elementAt(i).m_sColumnName, c.getString(c.getColumnIndex(columns.elementAt(i).m_sColumnName)));
							}
						}
					}else if (columns.elementAt(i).m_cDatatype == TableColumn.ColumnDataType.sql_int){
						if (c.getColumnIndex(columns.elementAt(i).m_sColumnName)<0){
							values.put(columns.elementAt(i).m_sColumnName, 0);
						}else{
							values.put(columns.elementAt(i).m_sColumnName, c.getInt(c.getColumnIndex(columns.elementAt(i).m_sColumnName)));
						}
					}else if (columns.elementAt(i).m_cDatatype == TableColumn.ColumnDataType.sql_integer){
						if (c.getColumnIndex(columns.elementAt(i).m_sColumnName)<0){
							values.put(columns.elementAt(i).m_sColumnName, 0);
						}else{
							values.put(columns.elementAt(i).m_sColumnName, c.getInt(c.getColumnIndex(columns.elementAt(i).m_sColumnName)));
						}
					}else if (columns.elementAt(i).m_cDatatype == TableColumn.ColumnDataType.sql_float){
						if (c.getColumnIndex(columns.elementAt(i).m_sColumnName)<0){
							values.put(columns.elementAt(i).m_sColumnName, 0);
						}else{
							values.put(columns.elementAt(i).m_sColumnName, c.getFloat(c.getColumnIndex(columns.elementAt(i).m_sColumnName)));
						}
					}else{
						values.put(columns.elementAt(i).m_sColumnName, "");
					}
				} catch (Exception e) {
					Log.instance.addLogEntry(e);
				}
            	
			}
        	insertStatement += ");";
        	try {
				// db.insert matches each key to its column by name, so the order of values does
				// not matter.
				db.insert(sTmpName, null, values);
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
        	
        }
        } finally {
        	c.close();
        }
	}
	
	//*************************************************************************************************
	//*************************************************************************************************
	public BrarolorDB(Context context, String name, int version) {
		// Passing null as the factory makes SQLiteOpenHelper use its default cursor factory; name
		// is the database file and version the schema version it compares.
		super(context, name, null, version);
	}
	
	/**
	 * Runs when the database is first created and creates every table from getAllTables; each
	 * table has its own try, so one failure does not stop the others.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		HashMap<String, Vector<TableColumn>> nTables = getAllTables();
		for (String sTableName: nTables.keySet()){
			try {
				createTable(db, sTableName, nTables.get(sTableName));
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
