/*
 * Base record for the app's local SQLite tables: each instance holds one row's common columns and
 * moves them between Cursor rows, field maps and ContentValues, and it syncs its table with an
 * XML-RPC server. store chooses between dbupdate and dbInsert through dbexists, which first gives
 * the object an ID and GUID if it lacks them and then looks the row up by GUID and by ID. The
 * retrieval methods reuse the instance as a row buffer and collect clones, so after a query the
 * instance itself holds the last row read. Server calls fetch row maps and write each one through
 * resetData, setData and store(true), and they push rows flagged m_bModified, clearing the flag
 * according to the server's answer. Every SQL statement and RPC function name is built from
 * getTableName, and the database, current user, server settings and the dbLocked flag all come
 * from GlobalSettings.instance.
 */
package de.brarolor.cajacmobile.kernel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn.ColumnDataType;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

/**
 * Implements Cloneable because the dbretrieve methods fill this instance row by row and add a
 * clone of it per row; clone must therefore copy every field that a caller reads back.
 */
public class CajBase implements Cloneable {
	public static final String AUTHORITY = "de.raevo.cajacmobile";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Zero means the row has no ID yet: checkID swaps a null or 0 for
	 * GlobalSettings.instance.getNextID(), and isValidId reports false for both.
	 */
	public Integer m_nID = 0;
	public Integer m_nParentID = 0;
	public String m_sClass = "";
	public String m_sName = "";
	public String m_sDescription1 = "";
	public String m_sDescription2 = "";
	public String m_sIdent = "";
	public String m_sComment = "";
	public String m_sAttrSetDef = "";
	public String m_sBaseAcl = "";
	public String m_sBaseSortField = "";
	/**
	 * Kept as text like m_bModified; dbSetDeleteFlag writes 1 into this column for the current
	 * m_nID.
	 */
	public String m_bDeleted = "";
	public Integer m_cPersonCreate = 0;
	public String m_sNameCreate = "";
	/**
	 * StringToDate returns null when the text is empty or does not parse as dd.MM.yyyy HH:mm:ss,
	 * so this field, and m_sDateChange below, can start as null.
	 */
	public Date m_sDateCreate = StringToDate(DateAndTime.instance.dateAndTime());
	public String m_sNameChange = "";
	public Integer m_cPersonChange = 0;
	public Date m_sDateChange = StringToDate(DateAndTime.instance.dateAndTime());
	public String m_sLevelType = "";
	public String m_sGUID = "";
	/**
	 * Holds "1" after a local dbInsert or dbupdate. The dbresetModifiedFlag methods write "0", and
	 * retrieveBy_m_bModified(true) selects the "1" rows for upload.
	 */
	public String m_bModified = "";
	/**
	 * m_sSyncGUID and m_nHashCode are the two values per row that dbretrieveVersion reports to the
	 * server in dataDiff.
	 */
	public String m_sSyncGUID = "";
	public Integer m_nHashCode = 0;

	public CajBase() {
	}

	/**
	 * Static description of the 23 base columns, with m_nID as the only primary key. The dates are
	 * varchar(80) because they are stored as DateToString text. resetData and columnExists read
	 * this list; being static, it is not dispatched to a subclass.
	 */
	public static Vector<TableColumn> getColumnConfig()
	{
		Vector<TableColumn> RetVal = new Vector<TableColumn>();
		// Name / Länge / primary key / Datentyp / onlyWeb
		RetVal.add(new TableColumn("m_nID", 0, true, ColumnDataType.sql_integer, false));
		RetVal.add(new TableColumn("m_nParentID", 0, false, ColumnDataType.sql_integer, false));
		RetVal.add(new TableColumn("m_sClass", 60, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sName", 500, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sDescription1", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sDescription2", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sIdent", 255, false, ColumnDataType.sql_varchar, false));
		RetVal.add(new TableColumn("m_sComment", 8000, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sAttrSetDef", 40, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sBaseAcl", 500, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sBaseSortField", 50, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_bDeleted", 1, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_cPersonCreate", 1, false, ColumnDataType.sql_integer));
		RetVal.add(new TableColumn("m_sNameCreate", 40, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sDateCreate", 80, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_cPersonChange", 1, false, ColumnDataType.sql_integer));
		RetVal.add(new TableColumn("m_sNameChange", 40, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sDateChange", 80, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sLevelType", 10, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sGUID", 60, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_bModified", 1, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sSyncGUID", 60, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_nHashCode", 1, false, ColumnDataType.sql_integer));
		return RetVal;
	}

	/**
	 * Führt ein beliebiges SQL-Kommando aus
	 * 
	 * @param command
	 *            SQL-Statement
	 */
	public static void executeSQL(String command) {
		// Runs any statement on the writable database and writes it to both the developer and the
		// user log; a failure is only logged, so the caller cannot tell success from failure.
		try {
			GlobalSettings.instance.db.getWritableDatabase().execSQL(command);
			Log.instance.addLogEntry("SQL-Kommando ausgeführt: " + command);
			Log.instance.addUserLogEntry("SQL-Kommando ausgeführt: " + command,
					false);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}

	/**
	 * Berechnet aus einem String ein Datum.
	 * 
	 * @param sDate
	 *            String Datum
	 * @return Date
	 */
	public static Date StringToDate(String sDate) {
		// Parses the app's text date format; null or empty input returns null without logging, and
		// a parse error is logged and also returns null.
		Date date = null;

		if (null != sDate && !sDate.equals("")) {
			SimpleDateFormat iso8601Format = new SimpleDateFormat(
					"dd.MM.yyyy HH:mm:ss");
			try {
				// Accepts values without seconds: a 16-character dd.MM.yyyy HH:mm text gets ":00"
				// appended to reach the 19-character pattern before parsing.
				if (sDate.length() == 16) {
					sDate += ":00";
				}
				date = iso8601Format.parse(sDate);
			} catch (ParseException e) {
				Log.instance.addLogEntry(e);
			}
		}
		return date;
	}

	/**
	 * Berechnet String aus aktuellem Datum
	 * 
	 * @return String
	 */
	public static String DateToString() {
		// Formats the current moment with the same dd.MM.yyyy HH:mm:ss pattern as the overload
		// below.
		return DateToString(new Date());
	}

	/**
	 * Berechnet aus einem Datum einen String
	 * 
	 * @param cDate
	 *            Date
	 * @return String
	 */
	public static String DateToString(Date cDate) {
		String s;
		// A null date becomes an empty string, which StringToDate turns back into null, so null
		// dates round-trip through the database.
		if (null == cDate) {
			s = "";
		} else {
			SimpleDateFormat iso8601Format = new SimpleDateFormat(
					"dd.MM.yyyy HH:mm:ss");
			s = iso8601Format.format(cDate);
		}

		return s;
	}

	/**
	 * Every query, update and RPC function name in this class is built from this value, for
	 * example "brarolor.get" + "CajBase" in callXMLRpc_GetData.
	 */
	public String getTableName() {
		return "CajBase";
	}

	/**
	 * Builds a column-to-value map of the base fields for dbInsert, dbupdate and the upload in
	 * callXMLRpc_UpdateData. Dates are converted to text here, so the map holds Integer and String
	 * values, and a null date appears as "".
	 */
	public HashMap<String, Object> getDataMap(boolean WebService) {
		HashMap<String, Object> retVal = new HashMap<String, Object>();
		retVal.put("m_nID", m_nID);
		retVal.put("m_nParentID", m_nParentID);
		retVal.put("m_sClass", m_sClass);
		retVal.put("m_sName", m_sName);
		retVal.put("m_sDescription1", m_sDescription1);
		retVal.put("m_sDescription2", m_sDescription2);
		retVal.put("m_sIdent", m_sIdent);
		retVal.put("m_sComment", m_sComment);
		retVal.put("m_sAttrSetDef", m_sAttrSetDef);
		retVal.put("m_sBaseAcl", m_sBaseAcl);
		retVal.put("m_sBaseSortField", m_sBaseSortField);
		retVal.put("m_bDeleted", m_bDeleted);
		retVal.put("m_cPersonCreate", m_cPersonCreate);
		retVal.put("m_sNameCreate", m_sNameCreate);
		retVal.put("m_sDateCreate", CajBase.DateToString(m_sDateCreate));
		retVal.put("m_cPersonChange", m_cPersonChange);
		retVal.put("m_sNameChange", m_sNameChange);
		retVal.put("m_sDateChange", CajBase.DateToString(m_sDateChange));
		retVal.put("m_sLevelType", m_sLevelType);
		retVal.put("m_sGUID", m_sGUID);
		retVal.put("m_bModified", m_bModified);
		retVal.put("m_sSyncGUID", m_sSyncGUID);
		retVal.put("m_nHashCode", m_nHashCode);
		return retVal;
	}

	/**
	 * Removes entries with null values from the given map in place and returns that same map;
	 * callXMLRpc_UpdateData applies it to each row before sending.
	 */
	public HashMap<String, Object> CheckDataMap(HashMap<String, Object> Data) {
		/* Null Felder rausfiltern */
		Vector<String> delKeys = new Vector<String>();
		for (String key : Data.keySet()) {
			if (null == Data.get(key)) {
				delKeys.add(key);
			}
		}
		// Keys are removed only after the scan is over, because removing from the map while
		// iterating its keySet would throw ConcurrentModificationException.
		for (String key : delKeys) {
			Data.remove(key);
		}
		return Data;
	}

	/**
	 * Copies one cursor row into the fields by column name. The dates are parsed back from text,
	 * so a stored "" yields null. dbretrieve calls this once per row before cloning.
	 */
	public void setData(Cursor c) {
		m_nID = c.getInt(c.getColumnIndex("m_nID")); // brarolor.base.m_nID
		m_nParentID = c.getInt(c.getColumnIndex("m_nParentID")); // brarolor.base.m_nParentID
		m_sClass = c.getString(c.getColumnIndex("m_sClass")); // brarolor.base.m_sClass
		m_sName = c.getString(c.getColumnIndex("m_sName")); // brarolor.base.m_sName
		m_sDescription1 = c.getString(c.getColumnIndex("m_sDescription1")); // brarolor.sD1
		m_sDescription2 = c.getString(c.getColumnIndex("m_sDescription2")); // brarolor.sD2
		m_sIdent = c.getString(c.getColumnIndex("m_sIdent")); // brarolor.base.m_sIdent
		m_sComment = c.getString(c.getColumnIndex("m_sComment")); // brarolor.sComment
		m_sAttrSetDef = c.getString(c.getColumnIndex("m_sAttrSetDef")); // brarolor.base.m_sAttrSetDef
		m_sBaseAcl = c.getString(c.getColumnIndex("m_sBaseAcl")); // brarolor.base.m_sBaseAcl
		m_sBaseSortField = c.getString(c.getColumnIndex("m_sBaseSortField")); // brarolor.base.m_sBaseSortField
		m_bDeleted = c.getString(c.getColumnIndex("m_bDeleted")); // brarolor.base.m_bDeleted
		m_cPersonCreate = c.getInt(c.getColumnIndex("m_cPersonCreate")); // brarolor.base.m_cPersonCreate
		m_sNameCreate = c.getString(c.getColumnIndex("m_sNameCreate")); // brarolor.base.m_sNameCreate
		m_sDateCreate = CajBase.StringToDate(c.getString(c.getColumnIndex("m_sDateCreate"))); // brarolor.base.m_sDateCreate
		m_cPersonChange = c.getInt(c.getColumnIndex("m_cPersonChange")); // brarolor.base.m_cPersonChange
		m_sNameChange = c.getString(c.getColumnIndex("m_sNameChange")); // brarolor.base.m_sNameChange
		m_sDateChange = CajBase.StringToDate(c.getString(c.getColumnIndex("m_sDateChange"))); // brarolor.base.m_sDateChange
		m_sLevelType = c.getString(c.getColumnIndex("m_sLevelType")); // brarolor.base.m_sLevelType
		m_sGUID = c.getString(c.getColumnIndex("m_sGUID")); // brarolor.base.m_sGUID
		m_bModified = c.getString(c.getColumnIndex("m_bModified"));
		m_sSyncGUID = c.getString(c.getColumnIndex("m_sSyncGUID"));
		m_nHashCode = c.getInt(c.getColumnIndex("m_nHashCode"));
	}

	/**
	 * Applies a field map such as one row received from the server. Keys that match no base field
	 * are ignored, and fields whose key is absent keep their current value, which is why the sync
	 * loops call resetData first.
	 */
	public void setData(HashMap<String, Object> c) {
		// Relation rows embedded in the map are stored before this object's own fields are set; an
		// empty map such as the one built in resetData stores nothing here.
		fillRelations(c);
		for (String sColumn : c.keySet()) {
			if (sColumn.equals("m_nID")) {
				// Numeric fields go through toString and parseInt, so both an Integer and numeric
				// text such as "17" are accepted.
				m_nID = Integer.parseInt(c.get(sColumn).toString());
				continue;
			}
			if (sColumn.equals("m_nParentID")) {
				m_nParentID = Integer.parseInt(c.get(sColumn).toString());
				continue;
			}
			if (sColumn.equals("m_sClass")) {
				m_sClass = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sDescription1")) {
				m_sDescription1 = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sDescription2")) {
				m_sDescription2 = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sIdent")) {
				m_sIdent = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sComment")) {
				m_sComment = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sAttrSetDef")) {
				m_sAttrSetDef = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sBaseAcl")) {
				m_sBaseAcl = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sBaseSortField")) {
				m_sBaseSortField = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sBaseSortField")) {
				m_sBaseSortField = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_bDeleted")) {
				m_bDeleted = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_cPersonCreate")) {
				m_cPersonCreate = Integer.parseInt(c.get(sColumn).toString());
				continue;
			}
			if (sColumn.equals("m_sNameCreate")) {
				m_sNameCreate = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sDateCreate")) {
				// ImputDateCheck accepts either the text form or a Date object and yields null for
				// anything else.
				m_sDateCreate = ImputDateCheck(c.get(sColumn));
				continue;
			}
			if (sColumn.equals("m_cPersonChange")) {
				// Unlike m_nID and m_nParentID, this field and m_nHashCode are cast straight to
				// Integer, so a value that is not an Integer raises ClassCastException here.
				m_cPersonChange = (Integer) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sNameChange")) {
				m_sNameChange = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sDateChange")) {
				m_sDateChange = ImputDateCheck(c.get(sColumn));
				continue;
			}
			if (sColumn.equals("m_sLevelType")) {
				m_sLevelType = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sGUID")) {
				m_sGUID = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_bModified")) {
				// toString lets a number or boolean from the server be stored as its text form,
				// for example 1 becomes "1".
				m_bModified = c.get(sColumn).toString();
				continue;
			}
			if (sColumn.equals("m_sName")) {
				m_sName = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sSyncGUID")) {
				m_sSyncGUID = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_nHashCode")) {
				m_nHashCode = (Integer) c.get(sColumn);
				continue;
			}
		}
	}

	/**
	 * Each relation key is a table name. Its value in c must be an Object[] of maps, and each map
	 * is stored through the shared relation object. Any exception is logged and skips the rest of
	 * that relation.
	 */
	private void fillRelations(HashMap<String, Object> c) {
		HashMap<String, Object> rel = getRelations();
		for (String TableName : rel.keySet()) {
			try {
				if (c.containsKey(TableName)) {
					Object[] tmpArr = (Object[]) c.get(TableName);
					CajBase obj = (CajBase) rel.get(TableName);
					for (int j = 0; j < tmpArr.length; j++) {
						// obj is reused for every map without resetData, so a field missing from
						// one map keeps the value set by the previous map of the same relation.
						obj.setData((HashMap<String, Object>) tmpArr[j]);
						obj.store();
					}
				}
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
		}
	}

	/**
	 * Maps a relation table name to a fresh instance used to store that table's embedded rows;
	 * this base version has the single key "CajAttribute".
	 */
	protected HashMap<String, Object> getRelations() {
		HashMap<String, Object> attr = new HashMap<String, Object>();
		attr.put("CajAttribute", (Object) new CajAttribute());
		return attr;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone already copies every field, including m_sSyncGUID and m_nHashCode. The
		// explicit assignments repeat that copy, and only the two Dates get new objects, so a
		// change to a returned row's Date cannot reach the buffer instance or the other rows.
		CajBase o = (CajBase) super.clone();
		if (null != m_nID) {
			o.m_nID = m_nID.intValue();
		}
		if (null != m_nParentID) {
			o.m_nParentID = m_nParentID.intValue();
		}
		if (null != m_sClass) {
			o.m_sClass = m_sClass;
		}
		if (null != m_sName) {
			o.m_sName = m_sName;
		}
		if (null != m_sDescription1) {
			o.m_sDescription1 = m_sDescription1;
		}
		if (null != m_sDescription2) {
			o.m_sDescription2 = m_sDescription2;
		}
		if (null != m_sIdent) {
			o.m_sIdent = m_sIdent;
		}
		if (null != m_sComment) {
			o.m_sComment = m_sComment;
		}
		if (null != m_sAttrSetDef) {
			o.m_sAttrSetDef = m_sAttrSetDef;
		}
		if (null != m_sBaseAcl) {
			o.m_sBaseAcl = m_sBaseAcl;
		}
		if (null != m_sBaseSortField) {
			o.m_sBaseSortField = m_sBaseSortField;
		}
		if (null != m_bDeleted) {
			o.m_bDeleted = m_bDeleted;
		}
		if (null != m_cPersonCreate) {
			o.m_cPersonCreate = m_cPersonCreate.intValue();
		}
		if (null != m_sNameCreate) {
			o.m_sNameCreate = m_sNameCreate;
		}
		if (null != m_sDateCreate) {
			// Date is mutable, so sharing it would let a later change to one object's date show up
			// in the clone.
			o.m_sDateCreate = (Date) m_sDateCreate.clone();
		}
		if (null != m_cPersonChange) {
			o.m_cPersonChange = m_cPersonChange.intValue();
		}
		if (null != m_sNameChange) {
			o.m_sNameChange = m_sNameChange;
		}
		if (null != m_sDateChange) {
			o.m_sDateChange = (Date) m_sDateChange.clone();
		}
		if (null != m_sLevelType) {
			o.m_sLevelType = m_sLevelType;
		}
		if (null != m_sGUID) {
			o.m_sGUID = m_sGUID;
		}
		if (null != m_bModified) {
			o.m_bModified = m_bModified;
		}
		return o;
	}

	/**
	 * Passing WebService=true marks data coming from the server: beforeInsert then skips the ident
	 * rewrite and user stamping, and neither path sets m_bModified to "1", so the row is not
	 * uploaded again.
	 */
	protected boolean store(boolean WebService) {
		if (dbexists())
			return (dbupdate(WebService));
		else
			return dbInsert(WebService);
	}

	/**
	 * Store for a local edit: same as store(false), so the row is stamped with the current user
	 * and flagged modified.
	 */
	public boolean store() {
		if (dbexists())
			return (dbupdate(false));
		else
			return dbInsert(false);
	}

	/**
	 * Writes the simple class name into m_sClass, for example "Part" for a class named a.b.Part,
	 * before the row is inserted.
	 */
	protected void beforeInsert(boolean WebService) {
		String sClassName = getClass().getName();
		m_sClass = sClassName.substring(sClassName.lastIndexOf('.') + 1);
		if (!WebService) {
			// For local inserts a non-empty ident longer than one character is replaced by
			// "CAJMOB" plus the ID, for example m_nID 42 gives "CAJMOB42"; an ident of zero or one
			// character is left as it is.
			if (m_sIdent.length() > 1) {
				m_sIdent = "CAJMOB" + m_nID;
			}

			// Without a logged-in user the creation and change fields keep whatever values the
			// object already has.
			if (null != GlobalSettings.instance.m_pCurrentUser) {
				this.m_sDateCreate = new Date();
				this.m_cPersonCreate = GlobalSettings.instance.m_pCurrentUser.m_nID;
				this.m_sNameCreate = GlobalSettings.instance.m_pCurrentUser
						.getFullName();
				this.m_sDateChange = new Date();
				this.m_cPersonChange = GlobalSettings.instance.m_pCurrentUser.m_nID;
				this.m_sNameChange = GlobalSettings.instance.m_pCurrentUser
						.getFullName();
			}
		}
	}

	/**
	 * Only the change stamp is refreshed; the creation fields are left alone so they keep the
	 * values of the first insert.
	 */
	protected void beforeUpdate() {
		if (null != GlobalSettings.instance.m_pCurrentUser) {
			this.m_sDateChange = new Date();
			this.m_cPersonChange = GlobalSettings.instance.m_pCurrentUser.m_nID;
			this.m_sNameChange = GlobalSettings.instance.m_pCurrentUser
					.getFullName();
		}
	}

	protected boolean dbInsert(boolean Webservice) // m_xColms_Insert
	{
		// dbLocked is shared through GlobalSettings and is set back to false on both the success
		// and the failure path below.
		GlobalSettings.instance.dbLocked = true; // reverse false at End
		ContentValues values = new ContentValues();
		// The value map is built here, before beforeInsert and the m_bModified assignment below
		// change the fields, so the values written come from this earlier snapshot.
		HashMap<String, Object> tmpDate = getDataMap(Webservice);
		beforeInsert(Webservice);
		if (!Webservice) {
			m_bModified = "1";
		}
		// Dates become DateToString text, Integers are stored as numbers, Strings are trimmed, and
		// Floats are stored as text; other value types, including null, are not written.
		for (String sColumn : tmpDate.keySet()) {
			if (tmpDate.get(sColumn) instanceof java.util.Date)
				values.put(sColumn,
						CajBase.DateToString((Date) tmpDate.get(sColumn)));
			else if (tmpDate.get(sColumn) instanceof Integer)
				values.put(sColumn, ((Integer) tmpDate.get(sColumn)));
			else if (tmpDate.get(sColumn) instanceof String)
				values.put(sColumn, ((String) tmpDate.get(sColumn)).trim());
			else if (tmpDate.get(sColumn) instanceof Float)
				values.put(sColumn, String.valueOf((Float) tmpDate.get(sColumn)));
		}
		// The flag is written into the values directly because the snapshot above was taken before
		// m_bModified was set to "1".
		if (!Webservice) {
			values.put("m_bModified", "1");
		}
		try {
			GlobalSettings.instance.db.getWritableDatabase().insert(
					getTableName(), null, values);
		} catch (Exception e) {
			GlobalSettings.instance.dbLocked = false; // reverse true at Begining
			Log.instance.addLogEntry(e);
			return false;
		}
		GlobalSettings.instance.dbLocked = false; // reverse true at Begining
		return true;
	}
	
	/**
	 * Returns each value of the given column that occurs in more than one row, one entry per
	 * value. A query error is logged and yields an empty or partial list, and the timing is logged
	 * only when SQL logging is on.
	 */
	public Vector<String> getDuplicates(String sColumnName) {
		String selectQuery = "SELECT " + sColumnName + " FROM "
				+ getTableName() + " GROUP BY " + sColumnName
				+ " HAVING COUNT(" + sColumnName + ") > 1";
		Long start = Calendar.getInstance().getTimeInMillis();
		if (GlobalSettings.instance.sqlLoggingIsOn())
			Log.instance.addLogEntry("Beginn - select " + selectQuery);
		Vector<String> dups = new Vector<String>();
		try {
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase()
					.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				dups.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		if (GlobalSettings.instance.sqlLoggingIsOn())
			Log.instance.addLogEntry("Ende - select: "
					+ String.valueOf(Calendar.getInstance().getTimeInMillis()
							- start) + "ms");
		return dups;
	}

	/**
	 * 
	 * Prüft ob Daten an den Server übermittelt, verändert oder neu bezogen
	 * werden müssen.
	 * 
	 * @return true, wenn eine vollständige Synchronisation nötig ist
	 */
	@SuppressWarnings("unchecked")
	public boolean dataDiff() {
		// Sends the local versions (ID mapped to sync GUID and hash code) to
		// "brarolor.getTableDiffs" and expects back [fullSync flag, row maps, IDs to delete]. A
		// failed call, a null answer or any exception returns true, which tells the caller that a
		// full sync is needed.
		boolean fullSync;
		try {
			String FunctionName = "brarolor.getTableDiffs";
			URI sURI;
			Object[] retList = null;

			// Reads every local row with no filter, ordered by m_nID, into a map from ID text to
			// {m_sSyncGUID, m_nHashCode}.
			HashMap<String, String[]> retVal = dbretrieveVersion(null, "m_nID");

			String sURLTmp = GlobalSettings.instance.m_sSV_URI.m_sValue;
			sURI = URI.create(sURLTmp);
			XMLRPCClient client = new XMLRPCClient(sURI);
			Object[] params = { GlobalSettings.instance.m_sSV_UserName.m_sValue,
					GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue, "XXX",
					retVal, getTableName() };

			try {
				retList = (Object[]) client.callEx(FunctionName, params);

			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}

			// A null answer means the call above threw and was logged, and it is treated like a
			// server request for a full sync.
			if (retList == null) {
				fullSync = true;
			} else
			{
				fullSync = (Boolean) retList[0];
				Object[] data = (Object[]) retList[1];
				Object[] delete = (Object[]) retList[2];

				if (!fullSync) {
					// If the current user owns several Stock rows, the loop leaves the ID of the
					// last row read; with none it stays null and no server row is filtered out
					// below.
					String StockID = null;
					String SqlSTock = "select m_nID from Stock where m_cOwner="
							+ GlobalSettings.instance.m_pCurrentUser.m_nID;
					Cursor cursor = GlobalSettings.instance.db
							.getReadableDatabase()
							.rawQuery(SqlSTock, null);
					while (cursor.moveToNext()) {
						StockID = String.valueOf(cursor.getInt(cursor
								.getColumnIndex("m_nID")));
					}
					cursor.close();

					Vector<HashMap> vData = new Vector<HashMap>();
					for(int i=0; i<data.length; i++)
						vData.add((HashMap) data[i]);

					// Datensatz des eigenen Lagers aus den Serverdaten entfernen
					if (StockID != null
							&& getTableName().equals(
									new StockToPart().getTableName())) {
						// Only the last row whose m_cReference matches the user's stock ID is
						// removed, because remover is overwritten on each match; for example
						// matches at positions 1 and 4 remove only position 4.
						int counter = 0;
						int remover = -1;
						for (HashMap hm : vData) {
							if (hm.containsKey("m_cReference")
									&& hm.get("m_cReference").toString()
											.equals(StockID)) {
								remover = counter;
							}
							counter++;
						}
						if (remover >= 0)
							vData.removeElementAt(remover);
					}										
					// Each server row is written with store(true) after resetData, so it is not
					// flagged modified and no field of the previous row remains.
					for (HashMap hm : vData) {
						this.resetData();
						this.setData(hm);
						this.store(true);
					}
					// Example: delete IDs 3 and 8 build "Delete from T where m_nID in (3,8,", the
					// trailing comma is cut and ")" closes the list.
					String sql = "Delete from " + getTableName()
							+ " where m_nID in (";
					for (int i = 0; i < delete.length; i++) {
						Integer hm = (Integer) delete[i];
						sql = sql + hm + ",";
					}

					if (sql.endsWith(","))
						sql = sql.substring(0, sql.lastIndexOf(","));
					sql = sql + ")";
					GlobalSettings.instance.db.getWritableDatabase().execSQL(
							sql);
				}
			}

		} catch (Exception e) {
			Log.instance.addLogEntry(e);
			fullSync = true;
		}
		return fullSync;
	}

	@SuppressWarnings("unused")
	protected HashMap<String, String[]> dbretrieveVersion(String sWhereClause,
			String sOrderBy) // m_xColms_retrieve
	{
		// Builds an ID-keyed map of {m_sSyncGUID, m_nHashCode} pairs; the hash code is read as
		// text, and a query error is logged and returns the rows read so far.
		HashMap<String, String[]> retVal = new HashMap<String, String[]>();

		String selectQuery = "SELECT m_nID,m_sSyncGUID,m_nHashCode FROM "
				+ getTableName();

		if ((null != sWhereClause) && (!(sWhereClause.length() <= 0)))
			selectQuery = selectQuery + " WHERE " + sWhereClause;
		if ((null != sOrderBy) && (!(sOrderBy.length() <= 0)))
			selectQuery = selectQuery + " ORDER BY " + sOrderBy;

		try {
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase()
					.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				String m_nID = String.valueOf(cursor.getInt(cursor
						.getColumnIndex("m_nID")));
				String m_sSyncGUID = cursor.getString(cursor
						.getColumnIndex("m_sSyncGUID"));
				String m_nHashCode = cursor.getString(cursor
						.getColumnIndex("m_nHashCode"));
				// Keying by ID text means a second row with the same m_nID replaces the first, and
				// a HashMap keeps no order, so sOrderBy has no effect on the result.
				retVal.put(m_nID, new String[] { m_sSyncGUID, m_nHashCode });
			}
			cursor.close();
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		return retVal;
	}

	protected boolean dbupdate(boolean WebService) // m_xColms_update
	{
		// Like dbInsert, this sets the shared dbLocked flag and clears it on both exits below.
		GlobalSettings.instance.dbLocked = true; // reverse false at End
		String sClassName = this.getClass().getName();
		sClassName = sClassName.substring(sClassName.lastIndexOf('.') + 1);
		// A FacilityBase keeps the m_sClass it already had; every other class writes its simple
		// class name.
		if (!sClassName.equals("FacilityBase")) {
			m_sClass = sClassName;
		}
		// For server data (WebService true) neither the modified flag nor the change stamp is
		// touched, so the values from the server are written unchanged.
		if (!WebService) {
			m_bModified = "1";
			this.beforeUpdate();
		}
		ContentValues values = new ContentValues();
		// Unlike dbInsert, this map is built after the flag and stamps are set, so those new
		// values are included in the update.
		HashMap<String, Object> tmpDate = getDataMap(WebService);
		for (String sColumn : tmpDate.keySet()) {
			// m_nID is left out of the SET part because it identifies the row in the WHERE clause
			// below.
			if (sColumn.equals("m_nID"))
				continue;
			// Strings are written without trimming here, and Floats are stored as Float rather
			// than as text as dbInsert does.
			if (tmpDate.get(sColumn) instanceof java.util.Date)
				values.put(sColumn,
						CajBase.DateToString((Date) tmpDate.get(sColumn)));
			else if (tmpDate.get(sColumn) instanceof Integer)
				values.put(sColumn, (Integer) tmpDate.get(sColumn));
			else if (tmpDate.get(sColumn) instanceof String)
				values.put(sColumn, ((String) tmpDate.get(sColumn)));
			else if (tmpDate.get(sColumn) instanceof Float)
				values.put(sColumn, (Float) tmpDate.get(sColumn));
		}

		try {
			GlobalSettings.instance.db.getWritableDatabase().update(
					getTableName(), values, "m_nID = ?",
					new String[] { String.valueOf(m_nID) });
		} catch (Exception e) {
			GlobalSettings.instance.dbLocked = false; // reverse true at Begining
			Log.instance.addLogEntry(e);
			return false;
		}
		GlobalSettings.instance.dbLocked = false; // reverse true at Begining
		return true;
	}

	protected Vector dbretrieve(String sWhereClause, int nTop) // m_xColms_retrieve
	{
		// The short overloads all delegate to the five-argument dbretrieve, with no ORDER BY,
		// ascending order and nTop -1, meaning no LIMIT, wherever the caller omits them.
		return dbretrieve(sWhereClause, "", false, nTop);
	}

	protected Vector dbretrieve(String sWhereClause) // m_xColms_retrieve
	{
		return dbretrieve(sWhereClause, "", false, -1);
	}

	protected Vector dbretrieve(String sWhereClause, String sOrderBy) // m_xColms_retrieve
	{
		return dbretrieve(sWhereClause, sOrderBy, false, -1);
	}

	protected Vector dbretrieve(String sWhereClause, String sOrderBy,
			boolean sDescending) // m_xColms_retrieve
	{
		return dbretrieve(sWhereClause, sOrderBy, sDescending, -1);
	}

	protected Vector dbretrieve(String sWhereClause, String sOrderBy,
			boolean sDescending, int nTop) // m_xColms_retrieve
	{
		// Example: where "m_nID = 5", order "m_sName", descending and nTop 10 give "SELECT * FROM
		// CajBase WHERE m_nID = 5 ORDER BY m_sName DESC LIMIT 10". An empty or null where or order
		// part is left out, and nTop of 0 or less adds no LIMIT.
		Vector retVal = new Vector();
		String selectQuery = "SELECT * FROM " + getTableName();
		if ((null != sWhereClause) && (!(sWhereClause.length() <= 0)))
			selectQuery = selectQuery + " WHERE " + sWhereClause;
		if ((null != sOrderBy) && (!(sOrderBy.length() <= 0)))
			selectQuery = selectQuery + " ORDER BY " + sOrderBy;
		if (sDescending == true)
			selectQuery = selectQuery + " DESC";
		if (nTop > 0)
			selectQuery = selectQuery + " LIMIT " + nTop;

		Long start = Calendar.getInstance().getTimeInMillis();
		if (GlobalSettings.instance.sqlLoggingIsOn())
			Log.instance.addLogEntry("Beginn - select " + selectQuery);
		try {
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase()
					.rawQuery(selectQuery, null);
			// This instance serves as the buffer: every row is copied into it and then cloned, so
			// after the loop the instance holds the last row read.
			while (cursor.moveToNext()) {
				this.setData(cursor);
				retVal.add(this.clone());
			}
			cursor.close();
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		if (GlobalSettings.instance.sqlLoggingIsOn())
			Log.instance.addLogEntry("Ende - select: "
					+ String.valueOf(Calendar.getInstance().getTimeInMillis()
							- start) + "ms");
		return retVal;
	}

	protected Vector dbretrieve(String sColumnName, String sWhereClause,
			String sOrderBy) // m_xColms_retrieve
	{
		// Same row handling as the dbretrieve above, but only sColumnName is selected, and each
		// row is still read through setData(Cursor) by column name.
		Vector retVal = new Vector();
		String selectQuery = "SELECT " + sColumnName + " FROM "
				+ getTableName();
		if ((null != sWhereClause) && (!(sWhereClause.length() <= 0)))
			selectQuery = selectQuery + " WHERE " + sWhereClause;
		if ((null != sOrderBy) && (!(sOrderBy.length() <= 0)))
			selectQuery = selectQuery + " ORDER BY " + sOrderBy;

		Long start = Calendar.getInstance().getTimeInMillis();
		if (GlobalSettings.instance.sqlLoggingIsOn())
			Log.instance.addLogEntry("Beginn - select " + selectQuery);
		try {
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase()
					.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				this.setData(cursor);
				retVal.add(this.clone());
			}
			cursor.close();
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		if (GlobalSettings.instance.sqlLoggingIsOn())
			Log.instance.addLogEntry("Ende - select: "
					+ String.valueOf(Calendar.getInstance().getTimeInMillis()
							- start) + "ms");
		return retVal;
	}

	protected Vector dbretrieve_InnerJoin(String sInnerJoin,
			String sWhereClause, String sOrderBy) // m_xColms_retrieve
	{
		Vector retVal = new Vector();
		// sInnerJoin is inserted as written after INNER JOIN, so it must contain the joined table
		// and its ON condition, and both tables' columns come back from SELECT *.
		String selectQuery = "SELECT * FROM " + getTableName()
				+ " INNER JOIN " + sInnerJoin;
		if ((null != sWhereClause) && (!(sWhereClause.length() <= 0))) {
			selectQuery = selectQuery + " WHERE " + sWhereClause;
		}
		if ((null != sOrderBy) && (!(sOrderBy.length() <= 0))) {
			selectQuery = selectQuery + " ORDER BY " + sOrderBy;
		}
		try {
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase()
					.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				this.setData(cursor);
				retVal.add(this.clone());
			}
			cursor.close();
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}

		return retVal;
	}

	public Vector retrieveBy_m_nID(Integer ID) {
		// The ID is concatenated into the WHERE text; a null ID gives "m_nID = null", which
		// matches no row.
		return dbretrieve("m_nID = " + ID);
	}

	/**
	 * Example: the name it's becomes m_sName='it''s'; a null name becomes the text "null" through
	 * String.valueOf.
	 */
	public Vector retrieveBy_m_sName(String sName) {
		// Hochkommas im Namen für SQL maskieren
		return dbretrieve("m_sName='" + String.valueOf(sName).replace("'", "''") + "'");
	}

	public Vector retrieveBy_m_bModified(boolean bValue) {
		// Matches the text values "1" and "0" that the insert, update and reset methods write into
		// m_bModified.
		if (bValue)
			return dbretrieve("m_bModified='1'");
		else
			return dbretrieve("m_bModified='0'");
	}

	public Vector retrieveBy_NewEntries() {

		// Selects rows whose m_nID is below zero; rows with ID 0 or above are not returned.
		return dbretrieve("m_nID < 0");

	}

	public Vector retrieve_All() {
		// An empty where clause adds no WHERE, so every row of the table is returned.
		return (dbretrieve(""));
	}

	public Vector retrieveBy_m_nParentID(Integer nID) {
		return dbretrieve("m_nParentID=" + nID);
	}

	// Eigenschaften zurücksetzen
	protected void resetData() // m_xColms_ResetData
	{
		// Builds a map of "" for the varchar columns and 0 for the integer columns and applies it
		// through setData. As a result the dates pass "" through ImputDateCheck and StringToDate
		// and become null. Only the base columns are covered, since the static CajBase list is
		// used even for a subclass.
		HashMap<String, Object> emptyData = new HashMap<String, Object>();
		for (TableColumn colunn : CajBase.getColumnConfig()) {
			if (colunn.m_cDatatype == ColumnDataType.sql_varchar) {
				emptyData.put(colunn.m_sColumnName, "");
			} else if (colunn.m_cDatatype == ColumnDataType.sql_int) {
				emptyData.put(colunn.m_sColumnName, 0);
			} else if (colunn.m_cDatatype == ColumnDataType.sql_integer) {
				emptyData.put(colunn.m_sColumnName, 0);
			}
		}
		this.setData(emptyData);
	}

	public int getCount() {
		// Sets and clears the shared dbLocked flag around the count query; a query error is logged
		// and returns 0.
		GlobalSettings.instance.dbLocked = true; // reverse false at End
		int count = 0;
		String query = "SELECT count(*) FROM " + getTableName();
		try {
			Cursor c = GlobalSettings.instance.db.getReadableDatabase()
					.rawQuery(query, null);
			// COUNT(*) yields one row, so the loop reads one value.
			while (c.moveToNext()) {
				count = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		GlobalSettings.instance.dbLocked = false; // reverse true at Begining
		return count;
	}
	

	public boolean dbexists() {

		// Decides between update and insert for store. checkID runs first, so a new object gets an
		// ID from GlobalSettings and a random GUID before the lookup.
		GlobalSettings.instance.dbLocked = true; // reverse false at End
		checkID();
		String countQuery = "SELECT  * FROM " + getTableName()
				+ " WHERE m_sGUID=?";
		int counter = 0;
		try {
			// A row with the same GUID counts as existing even if its ID differs, and its m_nID is
			// copied into this object so that dbupdate targets that row.
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase()
					.rawQuery(countQuery, new String[] { m_sGUID.toString() });
			counter = cursor.getCount();
			if (counter > 0) {
				cursor.moveToFirst();
				m_nID = cursor.getInt(cursor.getColumnIndex("m_nID"));
			}
			cursor.close();
			if (counter > 0)
				return true;
		} catch (Exception e) {
			GlobalSettings.instance.dbLocked = false; // reverse true at Begining
			Log.instance.addLogEntry(e);
		}

		// Second lookup by ID only, for rows whose GUID did not match, for example a row stored
		// locally under another GUID.
		countQuery = "SELECT  * FROM " + getTableName() + " WHERE m_nID="
				+ m_nID;
		counter = 0;
		try {
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase()
					.rawQuery(countQuery, null);
			counter = cursor.getCount();
			cursor.close();
			if (counter > 0)
				return true;
		} catch (Exception e) {
			GlobalSettings.instance.dbLocked = false; // reverse true at Begining
			Log.instance.addLogEntry(e);
		}
		GlobalSettings.instance.dbLocked = false; // reverse true at Begining
		return false;
	}

	/**
	 * Deletes only the row with this object's m_nID and logs its ID and name; an error is logged
	 * and not rethrown.
	 */
	public void delete() {
		try {
			GlobalSettings.instance.db.getWritableDatabase().execSQL(
					"DELETE FROM " + getTableName() + " WHERE m_nID="
							+ m_nID);
			Log.instance.addLogEntry("Datensatz " + m_nID + " " + m_sName
					+ " aus Tabelle " + getTableName() + " gelöscht");
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}
	

	/**
	 * Removes every row of this object's table, with no condition.
	 */
	public void deleteAll() {
		try {
			GlobalSettings.instance.db.getWritableDatabase().execSQL(
					"DELETE FROM " + getTableName());
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}

	public Cursor retrieveCursor(Vector<String> ReturnFields, String WhereClause,
			String OrderBy) throws Exception {
		Cursor c = null;
		// Android's CursorAdapter needs a column named _id, so rowid is aliased to it. The ID,
		// parent ID and GUID are always selected, and the requested fields are appended in order.
		// An SQLiteException is logged and returns null, so callers must check for null.
		String SqlStatement = "SELECT rowid AS _id, m_nID, m_nParentID, m_sGUID";
		for (int i = 0; i < ReturnFields.size(); i++) {
			SqlStatement += ", " + ReturnFields.elementAt(i);
		}
		SqlStatement += " FROM " + getTableName();
		if (null != WhereClause && !WhereClause.equals("")) {
			SqlStatement += " WHERE " + WhereClause;
		}
		if (null != OrderBy && !OrderBy.equals("")) {
			SqlStatement += " ORDER BY " + OrderBy;
		}
		try {
			c = GlobalSettings.instance.db.getWritableDatabase().rawQuery(
					SqlStatement, null);
		} catch (SQLiteException e) {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	public Cursor retrieveCursor_InnerJoin(Vector<String> ReturnFields,
			String InnerJoin, String WhereClause, String OrderBy)
			throws Exception {
		Cursor c = null;
		// Same as retrieveCursor but joined; unqualified names such as rowid or m_nID must be
		// unambiguous across the joined tables or SQLite rejects the query, which makes this
		// return null.
		String SqlStatement = "SELECT rowid _id, m_nID, m_nParentID, m_sGUID";
		for (int i = 0; i < ReturnFields.size(); i++) {
			SqlStatement += ", " + ReturnFields.elementAt(i);
		}
		SqlStatement += " FROM " + getTableName() + " INNER JOIN " + InnerJoin;
		if (null != WhereClause && !WhereClause.equals("")) {
			SqlStatement += " WHERE " + WhereClause;
		}
		if (null != OrderBy && !OrderBy.equals("")) {
			SqlStatement += " ORDER BY " + OrderBy;
		}
		try {
			c = GlobalSettings.instance.db.getWritableDatabase().rawQuery(
					SqlStatement, null);
		} catch (SQLiteException e) {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	protected void dbSetDeleteFlag() // m_xColms_resetModifiedFlag
	{
		// Sets m_bDeleted to 1 for the row with this object's m_nID; an error is logged and the
		// flag is cleared on every exit.
		GlobalSettings.instance.dbLocked = true; // reverse false at End
		try {
			GlobalSettings.instance.db.getWritableDatabase().execSQL(
					"update " + getTableName() + " set m_bDeleted = 1" 
							+ " where m_nID = " + m_nID);
		} catch (Exception e) {
			GlobalSettings.instance.dbLocked = false; // reverse true at Begining
			Log.instance.addLogEntry(e);
		}
		GlobalSettings.instance.dbLocked = false; // reverse true at Begining
	}

	protected void dbresetModifiedFlag(String guids) {
		GlobalSettings.instance.dbLocked = true; // reverse false at End
		try {
			// The server's GUID list arrives as quoted comma-separated text; the GUIDs are bound
			// as parameters instead of being joined into the SQL.
			String[] guidArgs = splitQuotedList(guids);
			StringBuilder placeholders = new StringBuilder();
			// Example: "'a','b'" becomes the arguments a and b with the placeholder text "?,?",
			// giving the condition m_sGUID in (?,?).
			for (int i = 0; i < guidArgs.length; i++) {
				if (i > 0)
					placeholders.append(",");
				placeholders.append("?");
			}
			ContentValues values = new ContentValues();
			values.put("m_bModified", "0");
			GlobalSettings.instance.db.getWritableDatabase().update(
					getTableName(), values,
					"m_sGUID in (" + placeholders.toString() + ")", guidArgs);
		} catch (Exception e) {
			GlobalSettings.instance.dbLocked = false; // reverse true at Begining
			Log.instance.addLogEntry(e);
		}
		GlobalSettings.instance.dbLocked = false; // reverse true at Begining
	}

	protected void dbresetModifiedFlag() {
		GlobalSettings.instance.dbLocked = true; // reverse false at End
		try {
			// For the FacilityReport table, rows whose m_sWorkState is 'holen' keep their modified
			// flag, while every other table resets all of its rows.
			if (getTableName().equals(new FacilityReport().getTableName())) {
				GlobalSettings.instance.db.getWritableDatabase().execSQL(
						"update " + getTableName() + " set m_bModified = '0'"
								+ " where m_sWorkState <> 'holen'");
				// WorkElement rows stay flagged only when they belong to the active report; all
				// rows with another m_nParentID are reset.
				if (GlobalSettings.instance.m_cAktiveMeldung != null
						&& GlobalSettings.instance.m_cAktiveMeldung
								.isValidId()) {
					GlobalSettings.instance.db.getWritableDatabase().execSQL(
							"update "
									+ WorkElement.TableName
									+ " set m_bModified = '0'"
									+ " where m_nParentID <> "
									+ GlobalSettings.instance.m_cAktiveMeldung.m_nID);
				}
			} else {

				GlobalSettings.instance.db.getWritableDatabase().execSQL(
						"update " + getTableName() + " set m_bModified = '0'");
			}
		} catch (Exception e) {
			GlobalSettings.instance.dbLocked = false; // reverse true at Begining
			Log.instance.addLogEntry(e);
		}
		GlobalSettings.instance.dbLocked = false; // reverse true at Begining
	}

	/**
	 * Server aufrufen und geänderte Daten abholen.
	 * 
	 * @return IDs der gespeicherten Datensätze
	 */
	@SuppressWarnings("unchecked")
	public Vector<String> callXMLRpc_Diff() {
		// Fetches rows changed since this table's last sync, deletes local rows the server no
		// longer lists, asks for missing rows again and returns the IDs stored; any exception is
		// logged and returns the list built so far.
		Vector<String> newIDs = new Vector<String>();
		try {
			String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
			XMLRPCClient client = new XMLRPCClient(URI.create(sURI));
			Object[] retList = null;
			boolean success;
			
			// The function name is the table name with a prefix, for example
			// "brarolor.diffCajBase" for this class.
			String FunctionName = "brarolor.diff"+ this.getTableName();
			Object[] params = {
					GlobalSettings.instance.m_sSV_UserName.m_sValue,
					GlobalSettings.instance.m_sSV_Password.m_sValue,
					GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue,
					this.getLastSyncDate()};
			try {
				retList = (Object[]) client.callEx(FunctionName,
						params);

			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
			
			// The answer is read by position: index 0 the success flag, 1 the comma-separated IDs
			// on the server, 2 the array of row maps, 3 a flag checked at the end.
			success = (Boolean) retList[0];
			Object[] data = (Object[]) retList[2];

			if (success) {
				for (int i = 0; i < data.length; i++) {

					HashMap hm = (HashMap) data[i];

					// resetData comes before setData so a field missing from one server map does
					// not keep the previous row's value, and store(true) writes the row without
					// flagging it modified.
					resetData();
					setData(hm);
					store(true);
					newIDs.add(m_nID.toString());
					android.util.Log.e(String.valueOf(m_nID), "ID gespeichert");
				}

				// toNumericIdList parses every ID as a number, so the list can be placed into the
				// SQL; for example " 5, 8" becomes "5,8". Local rows outside it are deleted.
				String serverIDs = (String)retList[1];
				GlobalSettings.instance.db.getWritableDatabase().execSQL(
						"DELETE FROM " + this.getTableName()
								+ " WHERE m_nID NOT IN (" + toNumericIdList(serverIDs) + ")");
				
				// compareLocalAndServerIDs runs after the delete and returns the server IDs that
				// still have no local row.
				Vector<String> errorIDs = compareLocalAndServerIDs(serverIDs);
				String ids = "";
				// Joins the missing IDs with commas and no trailing comma, for example ["4","9"]
				// gives "4,9".
				for (int i = 0; i<errorIDs.size(); i++) {
					String error = errorIDs.elementAt(i);
					Log.instance.addLogEntry("Fehler bei der Synchronisation von "
							+this.getTableName()+"!\n ID: "+error+" wird erneut angefordert!");
					if (i == errorIDs.size()-1){
						ids += error;
						continue;
					}
					ids += error+",";
					
				}
				if (!ids.equals("")){
					String FunctionName1 = "brarolor.get"+this.getTableName()+"ByID";
					// The last sync date is replaced by the ID list, so the "ByID" call gets the
					// user name, password, device GUID and the IDs.
					params[3] = ids;
					try {
						retList = (Object[]) client.callEx(FunctionName1,
								params);
					} catch (Exception e) {
						Log.instance.addLogEntry(e);
						return newIDs;
					}
					
					success = (Boolean) retList[0];
					data = (Object[]) retList[2];

					if (success) {
						for (int i = 0; i < data.length; i++) {

							HashMap hm = (HashMap) data[i];

							resetData();
							setData(hm);
							store(true);
							newIDs.add(m_nID.toString());
							android.util.Log.e(String.valueOf(m_nID), "ID gespeichert");
						}
					}
				}			
				
			}
			// Reads index 3 of the most recent answer, which is the "ByID" answer when that call
			// ran; when it is false all data is fetched through callXMLRpc_GetData(false).
			success = (Boolean)retList[3];
			if (!success) {
				Vector ids = this.callXMLRpc_GetData(false);
				for (Object id : ids) {
					newIDs.add((String) id);
				}
			}

		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		return newIDs;
	}

	/**
	 * Server aufrufen und alle Daten abholen,
	 * 
	 * @return IDs der gespeicherten Datensätze
	 */
	@SuppressWarnings("unchecked")
	public Vector<String> callXMLRpc_GetData() {
		return callXMLRpc_GetData(true);
	}
	
	/**
	 * Server aufrufen und alle Daten abholen,
	 * 
	 * @return IDs der gespeicherten Datensätze
	 */
	@SuppressWarnings("unchecked")
	public Vector<String> callXMLRpc_GetData(Boolean first) {
		// Fetches every row of the table from "brarolor.get" plus the table name and stores each
		// one as server data. IDs are collected only for FacilityReport rows whose m_sWorkState is
		// not "holen", so for other tables the result stays empty.
		Vector<String> newIDs = new Vector<String>();
		try {
			String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
			String FunctionName;
			FunctionName = "brarolor.get" + this.getTableName();
			
			boolean success;
			Object[] retList = null;
			XMLRPCClient client = new XMLRPCClient(URI.create(sURI));
			Object[] params = {
					GlobalSettings.instance.m_sSV_UserName.m_sValue,
					GlobalSettings.instance.m_sSV_Password.m_sValue,
					GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue};
			try {
				retList = (Object[]) client.callEx(FunctionName, params);
			}catch(StackOverflowError e){
				return newIDs;
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
				Log.instance.addUserLogEntry("Fehler - Server nicht erreichbar!\nBitte überprüfen Sie ihre Netzwerkverbindung", true);
			}
			
			// A failed call leaves retList null, and an empty answer likewise returns the empty
			// list before any row is stored.
			if (retList == null || retList.length < 1)
				return  newIDs;
			success = (Boolean) retList[0];
			String s = (String) retList[1];
			Object[] data = (Object[]) retList[2];

			if (success) {
				for (int i = 0; i < data.length; i++) {
					HashMap hm = (HashMap) data[i];

					resetData();
					setData(hm);
					store(true);
					// The cast is only done after the instanceof check, so other tables skip this
					// block.
					if (this instanceof FacilityReport){
						FacilityReport rep = (FacilityReport) this;
						if (!rep.m_sWorkState.equals("holen")){
							newIDs.add(m_nID.toString());
						}
					}
				}
			}
			// When index 3 is false the whole fetch runs again, recursively, and the IDs from the
			// repeated call are added to this list.
			success = (Boolean)retList[3];
			if (!success) {
				
				Vector ids = callXMLRpc_GetData(false);
				for (Object id : ids) {
					newIDs.add((String) id);
				}
			}
			Log.instance.addLogEntry(DateAndTime.instance.dateAndTime()+" - " + getTableName() + " - GetData erfolgreich");
		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return newIDs;

	}

	/**
	 * Server aufrufen und alle Daten abgleichen.
	 */
	public boolean callXMLRpc_UpdateData() {
		// Same as passing null: the rows to send are then chosen per table inside the overload.
		return this.callXMLRpc_UpdateData(null);
	}

	/**
	 * Server aufrufen und alle Daten abgleichen.
	 * 
	 * @param syncData
	 *            zu übertragende Datensätze oder null
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean callXMLRpc_UpdateData(Vector syncData) {
		try {
			
			boolean RetVal = true;
			Object retVal;
			String sURI;
			Vector obj;
			Object[] list;
			
			// Sends local rows to "brarolor.update" plus the table name and clears modified flags
			// according to the reply; a failed call or any exception returns false.
			String FunctionName = "brarolor.update" + getTableName();
			sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
			XMLRPCClient client = new XMLRPCClient(URI.create(sURI));

			// Without explicit rows, each table chooses its own set of rows: StockAccountRecord
			// sends all its rows ordered by transaction ID, ResourceTime and RFIDTag use their own
			// modified queries, and the others take the rows with m_bModified '1'.
			if (null == syncData) {
				if (getTableName().equals(new StockAccountRecord().getTableName())) {
					obj = new StockAccountRecord()
							.retrieve_All_OrderByTransactionID();
				} else if (getTableName().equals(new FacilityReport().getTableName())) {
					// FacilityReport rows are only sent when the caller passes them, so in the
					// FacilityReport branch further down syncData is not null.
					return false;
				} else if (getTableName().equals(new ResourceTime().getTableName())) {
					obj = new ResourceTime().retrieveBy_m_bModified();
				} else if (getTableName().equals(new RFIDTag().getTableName())) {
					obj = new RFIDTag().retrieveBy_Modified();
				} else {
					obj = this.retrieveBy_m_bModified(true);
				}
			} else {
				obj = syncData;
			}
			// Each row is sent as its getDataMap(true) map with null values removed.
			list = new Object[obj.size()];
			for (int i = 0; i < obj.size(); i++) {
				HashMap<String, Object> Data = CheckDataMap(((CajBase) obj
						.elementAt(i)).getDataMap(true));
				list[i] = Data;
			}

			Object[] params = {
					GlobalSettings.instance.m_sSV_UserName.m_sValue,
					GlobalSettings.instance.m_sSV_Password.m_sValue,
					GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
					list};
	
			try {
				retVal = client.callEx(FunctionName, params);
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
				return false;
			}
			Log.instance.addLogEntry(DateAndTime.instance.dateAndTime()+" - " + getTableName() + " - UpdateData erfolgreich");
			// A String reply is read as the quoted GUID list of the rows the server accepted: only
			// those rows are unflagged, and for ResourceTime the same rows are deleted.
			if (retVal instanceof String) {
				this.dbresetModifiedFlag((String) retVal);
				if (getTableName().equals(ResourceTime.TableName))
					new ResourceTime().deleteByGUID((String)retVal);
			}else if (retVal instanceof Boolean) {
				// With a true reply, RFIDTag deletes its modified rows and FacilityReport unflags
				// exactly the rows that were sent.
				if ((Boolean)retVal && getTableName().equals(RFIDTag.TableName))
					new RFIDTag().deleteModified();
				if ((Boolean)retVal && getTableName().equals(FacilityReport.TableName)) {
					String guids = "";
					// Builds a quoted list such as "'g1','g2'", in the same format as a String
					// reply, so dbresetModifiedFlag(String) can split it.
					for (CajBase b : (Vector<CajBase>) syncData){					
						guids+="'"+b.m_sGUID.toString()+"',";
					}
					if (guids.endsWith(","))
						guids = guids.substring(0, guids.lastIndexOf(","));
					if (guids.length() > 0 )
						this.dbresetModifiedFlag(guids);
				}
					
			}else{
				// Any other reply type, including null, unflags the whole table through the
				// table-specific rules of dbresetModifiedFlag().
				this.dbresetModifiedFlag();
			}
			// A Boolean reply becomes the result; a String or other reply returns true.
			if (retVal instanceof Boolean) {
				RetVal = (Boolean)retVal;
			}
			
			return RetVal;
		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return false;
	}

	/**
	 * Reports the transferred report IDs to the server; only after the call succeeds are the
	 * modified flags reset, using the FacilityReport rules when this object's table is
	 * FacilityReport.
	 */
	public boolean callXMLRpc_commitReportTransfer(Vector<String> IDs) {
		String FunctionName = "brarolor.commitTransferFacilityReport";
		XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
		String[] list = new String[IDs.size()];
		for (int i = 0; i < IDs.size(); i++) {
			list[i] = IDs.elementAt(i);
		}
		Object[] params = {
				GlobalSettings.instance.m_sSV_UserName.m_sValue,
				GlobalSettings.instance.m_sSV_Password.m_sValue,
				GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
				list};

		try {
			client.callEx(FunctionName, params);
		} catch (Exception e) {
				Log.instance.addLogEntry(e);
			return false;
		}
		dbresetModifiedFlag();
		return true;
	}

	/**
	 * Empty parts are skipped and each ID is parsed as a long, so non-numeric text throws
	 * NumberFormatException instead of reaching the SQL.
	 */
	private static String toNumericIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			String t = id.trim();
			if (t.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Long.parseLong(t));
		}
		return sb.toString();
	}

	/**
	 * Splits on commas, trims and removes one pair of surrounding single quotes; for example " 'x'
	 * ,," gives {"x"}, and a lone "'" stays as it is because it is shorter than two characters.
	 */
	private static String[] splitQuotedList(String list) {
		Vector<String> items = new Vector<String>();
		for (String item : list.split(",")) {
			String t = item.trim();
			if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'"))
				t = t.substring(1, t.length() - 1);
			if (t.length() > 0)
				items.add(t);
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Used for the date fields in setData: text is parsed through StringToDate, a Date is taken as
	 * it is, and any other value, including null, gives null.
	 */
	private Date ImputDateCheck(Object date) {
		if (date instanceof String)
			return StringToDate((String) date);
		else if (date instanceof Date)
			return (Date) date;
		else
			return null;
	}

	private void checkGUID() {
		if ((m_sGUID == null || m_sGUID.length() < 1))
		{
			// GUID erzeugen
			m_sGUID = UUID.randomUUID().toString();
		}
	}

	/**
	 * Runs at the start of dbexists, so a stored row always gets an ID and GUID; an existing
	 * non-zero ID or non-empty GUID is left unchanged.
	 */
	private void checkID() {
		if (m_nID == null || m_nID == 0)
		{
			m_nID = GlobalSettings.instance.getNextID();
		}
		if ((m_sGUID == null || m_sGUID.length() == 0))
		{
			// GUID erzeugen
			m_sGUID = UUID.randomUUID().toString();
		}
	}

	/**
	 * Compares case-insensitively against the base column list only, so for example "M_NID" counts
	 * as a column.
	 */
	private boolean columnExists(String columnName) {
		boolean RetVal = false;
		for (TableColumn col : getColumnConfig()) {
			if (col.m_sColumnName.toUpperCase().equals(columnName.toUpperCase())) {
				RetVal = true;
				break;
			}
		}
		return RetVal;
	}

	/*
	 * Aktueller Klassenname ohne Package.
	 */
	public String getClassName() {
		// Returns the name after the last dot, for example "Part" for a.b.Part; a class with no
		// package gives its full name because lastIndexOf returns -1.
		String sClassName = this.getClass().getName();
		return sClassName.substring(sClassName.lastIndexOf('.') + 1);
	}

	/**
	 * An ID is valid when it is neither null nor 0; negative IDs count as valid.
	 */
	public boolean isValidId() {
		return !(m_nID == null || m_nID == 0);
	}
	
	/**
	 * Returns the server IDs that have no local row: for example server "1,2,3" and local rows 1
	 * and 3 give ["2"]. The IDs are compared as text, so " 2" with a space does not match 2.
	 */
	private Vector<String> compareLocalAndServerIDs(String ids){
		Vector<String> serverIDs = new Vector<String>();
		String[] singleIDs = ids.split(",");
		for (int i=0; i<singleIDs.length; i++){
			serverIDs.add(singleIDs[i]);
		}
		Cursor c = GlobalSettings.instance.db.getWritableDatabase().rawQuery("SELECT m_nID FROM "+this.getTableName(), null);
		while (c.moveToNext()){
			String currID = c.getString(c.getColumnIndex("m_nID"));
			if (serverIDs.contains(currID))
				serverIDs.remove(currID);
		}
		c.close();
		return serverIDs;
	}
	
	/**
	 * Picks the stored last-sync value of this table from GlobalSettings for the diff call; a
	 * table not listed here sends "".
	 */
	private String getLastSyncDate(){
		if (this.getTableName().equals(DataValue.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_DataValue.m_sValue;
		}else if (this.getTableName().equals(FacilityReport.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_FacilityReport.m_sValue;
		}else if (this.getTableName().equals(Part.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_Part.m_sValue;
		}else if (this.getTableName().equals(PartToFacilityReport.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_PartToFacilityReport.m_sValue;
		}else if (this.getTableName().equals(Permissions.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_Permissions.m_sValue;
		}else if (this.getTableName().equals(Person.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_Person.m_sValue;
		}else if (this.getTableName().equals(ResourceTime.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_ResourceTime.m_sValue;
		}else if (this.getTableName().equals(RFIDTag.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_RFIDTag.m_sValue;
		}else if (this.getTableName().equals(Stock.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_Stock.m_sValue;
		}else if (this.getTableName().equals(StockToPart.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_StockToPart.m_sValue;
		}else if (this.getTableName().equals(StockAccountRecord.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_StockAccountRecord.m_sValue;
		}else if (this.getTableName().equals(TechnicalEquipment.TableName)){
			return GlobalSettings.instance.m_sSV_LastSync_TechnicalEquipment.m_sValue;
		}
		return "";
	}

}
