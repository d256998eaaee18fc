/*
 * Maps a facility report between its public fields, the database table named by TableName and
 * key/value maps. getColumnConfig describes the columns, getDataMap writes each field under a key
 * equal to its field name, and the two setData overloads read the fields back from a Cursor or
 * from a map. Each of these methods calls its CajBase counterpart first, so base columns and
 * values come before the report's own. Loading from a map also stores one HumanToFacilityReport
 * link per entry in an m_sHumanIDs value, tied to this report's m_nID. clone copies the report's
 * fields onto the object that the base clone returns.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;
import de.brarolor.cajacmobile.kernel.HumanToFacilityReport;
import de.brarolor.cajacmobile.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Abstract, so only subclasses are instantiated; they inherit the column list, map conversion,
 * loading and cloning below unchanged unless they override them.
 */
public abstract class FacilityReportData extends CajBase {
	
	public FacilityReportData() {
		super();
	}	
	
	/**
	 * getTableName returns this value. It is a public non-final static, so reassigning it changes
	 * the table name for every instance.
	 */
	public static String TableName = "FacilityReport";
	
	/**
	 * String fields start as empty strings, so a report that was never loaded gives "" rather than
	 * null in getDataMap. The setData overloads assign whatever the cursor or map supplies, which
	 * may be null, and clone checks for that.
	 */
	public String m_sTargetAddress = "";
	public String m_sObjekt = "";
	public String m_sUbergeordnet = "";
	public String m_sEmail = "";
	public String m_sTelPriv = "";
	public String m_sTelGesch = "";
	public String m_sDocBarcodes = "";
	public String m_sItemBarcodes = "";
	public String m_sExecutedActions = "";
	public String m_sSupportStaff = "";
	public String m_sPictureFiles = "";
	public String m_sRFID = "";
	public String m_sPriority = "";
	public String m_sWorkState = "";
	public String m_sTargetDate = "";
	public String m_sSignatory = ""; //Name of the one who signed
	public String m_sSignatureTimeStamp = ""; //Time, that the signature was taken
	public String m_sSignatureFileName = ""; //File Name of the signature file
	public String m_sShippingNoteFileName = ""; //File name of the shipping note
	public String m_sSignatory2 = "";
	public String m_sSignatureTimeStamp2 = "";
	public String m_sSignatureFileName2 = "";
	
	public String m_sAdresse = "";
	
	//Is set to one, if report has been signed
	public int m_bSigned = 0;
	
	//Is set to 1, if a signature is required
	public int m_bMustSign = 0;

	//0 = not read; defaults to 1
	public int m_bRead = 1;
	
	/**
	 * Stored as an integer column like the other m_b flags, and starts at 1 just as m_bRead does.
	 */
	public int m_bNotified = 1;
	
	public String m_sActType = "";
	
	//For customer-specific modifications...
	public String m_sCustomData = "";
	
	public String m_sContactPerson = "";
	
	public String m_sProcessIdent = "";
	public String m_sProcessName = "";
	public String m_sNameCheck = "";
	public String m_sDateCheck = "";
	
	/**
	 * Kept as a string and declared as an 80-character varchar column, not as an integer, even
	 * though the name suggests a count.
	 */
	public String m_sSyncAttempts = "";
	
	public String m_sHausmeister = "";
	
	//For customer-specific modifications...
	public String m_sCustomData2 = "";

	/**
	 * Get a description of the columns of the table
	 * @return Vector of the table columns
	 */
	public static Vector<TableColumn> getColumnConfig() {
		// The column name strings here must match the keys used in getDataMap and both setData
		// overloads, because the same names serve as table columns, map keys and cursor lookups.
		Vector<TableColumn> retVal;
		
		// Starts from the base class list, so base columns come first and these are appended after
		// them.
		retVal = CajBase.getColumnConfig();
		// m_sAdresse is listed first here although it is declared further down; only the names
		// have to agree with the other methods.
		retVal.add(new TableColumn("m_sAdresse", 500, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sTargetAddress", 500, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sObjekt", 500, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sUbergeordnet", 500, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sEmail", 200, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sTelPriv", 200, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sTelGesch", 200, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sDocBarcodes", 500, false, TableColumn.ColumnDataType.sql_varchar));
		// Item barcodes and executed actions get the largest limit, 6000, against 80 to 1000 for
		// the other text columns.
		retVal.add(new TableColumn("m_sItemBarcodes", 6000, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sExecutedActions", 6000, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sSupportStaff", 1000, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sPictureFiles", 1000, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sRFID", 80, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sPriority", 80, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sWorkState", 200, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sTargetDate", 200, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sSignatory", 300, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sSignatureTimeStamp", 100, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sSignatureFileName", 100, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sShippingNoteFileName", 100, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sSignatory2", 300, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sSignatureTimeStamp2", 100, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sSignatureFileName2", 100, false, TableColumn.ColumnDataType.sql_varchar));
		// The four flag columns use the integer type and pass a length of 0 plus an extra false
		// argument, unlike the varchar columns.
		retVal.add(new TableColumn("m_bSigned", 0, false, TableColumn.ColumnDataType.sql_integer, false));
		retVal.add(new TableColumn("m_bMustSign", 0, false, TableColumn.ColumnDataType.sql_integer, false));
		retVal.add(new TableColumn("m_bRead", 0, false, TableColumn.ColumnDataType.sql_integer, false));
		retVal.add(new TableColumn("m_bNotified", 0, false, TableColumn.ColumnDataType.sql_integer, false));
		retVal.add(new TableColumn("m_sActType", 300, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sCustomData", 300, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sContactPerson", 300, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sProcessIdent", 1000, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sProcessName", 1000, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sNameCheck", 80, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sDateCheck", 80, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sSyncAttempts", 80, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sHausmeister", 80, false, TableColumn.ColumnDataType.sql_varchar));
		retVal.add(new TableColumn("m_sCustomData2", 300, false, TableColumn.ColumnDataType.sql_varchar));
		
		return retVal;
	}

	/**
	 * Return the table name for the data
	 * @return the table name
	 */
	@Override
	public String getTableName() {
		// Returns the shared static name, so every instance of every subclass reports the same
		// table unless TableName is reassigned.
		return TableName;
	}
	
	/**
	 * Return all data members of the object as a hash map
	 * @param WebService
	 * @return map of column names to values
	 */
	@Override
	public HashMap<String, Object> getDataMap(boolean WebService) {
		HashMap<String, Object> retVal;
		
		// The base map is filled first. The puts below add keys, and one with a name already in
		// the base map would overwrite the base value.
		retVal = super.getDataMap(WebService);

		// WebService is passed only to the base call. These report fields are added in the same
		// way whatever its value.
		retVal.put("m_sAdresse", m_sAdresse);
		retVal.put("m_sTargetAddress", m_sTargetAddress);
		retVal.put("m_sObjekt", m_sObjekt);
		retVal.put("m_sUbergeordnet", m_sUbergeordnet);
		retVal.put("m_sEmail", m_sEmail);
		retVal.put("m_sTelPriv", m_sTelPriv);
		retVal.put("m_sTelGesch", m_sTelGesch);
		retVal.put("m_sDocBarcodes", m_sDocBarcodes);
		retVal.put("m_sItemBarcodes", m_sItemBarcodes);
		retVal.put("m_sExecutedActions", m_sExecutedActions);
		retVal.put("m_sSupportStaff", m_sSupportStaff);
		retVal.put("m_sPictureFiles", m_sPictureFiles);
		retVal.put("m_sRFID", m_sRFID);
		retVal.put("m_sPriority", m_sPriority);
		retVal.put("m_sWorkState", m_sWorkState);
		retVal.put("m_sTargetDate", m_sTargetDate);
		retVal.put("m_sSignatory", m_sSignatory);
		retVal.put("m_sSignatureTimeStamp", m_sSignatureTimeStamp);
		retVal.put("m_sSignatureFileName", m_sSignatureFileName);
		retVal.put("m_sSignatory2", m_sSignatory2);
		retVal.put("m_sSignatureTimeStamp2", m_sSignatureTimeStamp2);
		retVal.put("m_sSignatureFileName2", m_sSignatureFileName2);
		// The int flags are autoboxed to Integer, which is the type setData(HashMap) casts back
		// to, so a map produced here loads again without conversion.
		retVal.put("m_bSigned", m_bSigned);
		retVal.put("m_bMustSign", m_bMustSign);
		retVal.put("m_bRead", m_bRead);
		retVal.put("m_bNotified", m_bNotified);
		retVal.put("m_sShippingNoteFileName", m_sShippingNoteFileName);
		retVal.put("m_sActType", m_sActType);
		retVal.put("m_sCustomData", m_sCustomData);
		retVal.put("m_sContactPerson", m_sContactPerson);
		retVal.put("m_sProcessIdent", m_sProcessIdent);
		retVal.put("m_sProcessName", m_sProcessName);
		retVal.put("m_sNameCheck", m_sNameCheck);
		retVal.put("m_sDateCheck", m_sDateCheck);
		retVal.put("m_sSyncAttempts", m_sSyncAttempts);
		retVal.put("m_sHausmeister", m_sHausmeister);
		retVal.put("m_sCustomData2", m_sCustomData2);

		return retVal;
	}
	
	/**
	 * Set all data members from a database cursor
	 * @param cursor
	 */
	@Override
	public void setData(Cursor cursor) {
		// Base fields are loaded first from the same cursor row. The cursor must already be
		// positioned on the row to read.
		super.setData(cursor);
		
		// Each column is found by name, so the column order in the query does not matter, but
		// every column named here must be present in the cursor.
		m_sAdresse = cursor.getString(cursor.getColumnIndex("m_sAdresse"));
		m_sTargetAddress = cursor.getString(cursor.getColumnIndex("m_sTargetAddress"));
		m_sObjekt = cursor.getString(cursor.getColumnIndex("m_sObjekt"));
		m_sUbergeordnet = cursor.getString(cursor.getColumnIndex("m_sUbergeordnet"));
		m_sEmail = cursor.getString(cursor.getColumnIndex("m_sEmail"));
		m_sTelPriv = cursor.getString(cursor.getColumnIndex("m_sTelPriv"));
		m_sTelGesch = cursor.getString(cursor.getColumnIndex("m_sTelGesch"));
		m_sDocBarcodes = cursor.getString(cursor.getColumnIndex("m_sDocBarcodes"));
		m_sItemBarcodes = cursor.getString(cursor.getColumnIndex("m_sItemBarcodes"));
		m_sExecutedActions = cursor.getString(cursor.getColumnIndex("m_sExecutedActions"));
		m_sSupportStaff = cursor.getString(cursor.getColumnIndex("m_sSupportStaff"));
		m_sPictureFiles = cursor.getString(cursor.getColumnIndex("m_sPictureFiles"));
		m_sRFID = cursor.getString(cursor.getColumnIndex("m_sRFID"));
		m_sPriority = cursor.getString(cursor.getColumnIndex("m_sPriority"));
		m_sWorkState = cursor.getString(cursor.getColumnIndex("m_sWorkState"));
		m_sTargetDate = cursor.getString(cursor.getColumnIndex("m_sTargetDate"));
		m_sSignatory = cursor.getString(cursor.getColumnIndex("m_sSignatory"));
		m_sSignatureTimeStamp = cursor.getString(cursor.getColumnIndex("m_sSignatureTimeStamp"));
		m_sSignatureFileName = cursor.getString(cursor.getColumnIndex("m_sSignatureFileName"));
		m_sSignatory2 = cursor.getString(cursor.getColumnIndex("m_sSignatory2"));
		m_sSignatureTimeStamp2 = cursor.getString(cursor.getColumnIndex("m_sSignatureTimeStamp2"));
		m_sSignatureFileName2 = cursor.getString(cursor.getColumnIndex("m_sSignatureFileName2"));
		// The four flags are read with getInt to match their integer column type. The other fields
		// are read with getString.
		m_bSigned = cursor.getInt(cursor.getColumnIndex("m_bSigned"));
		m_bMustSign = cursor.getInt(cursor.getColumnIndex("m_bMustSign"));
		m_bRead = cursor.getInt(cursor.getColumnIndex("m_bRead"));
		m_bNotified = cursor.getInt(cursor.getColumnIndex("m_bNotified"));
		m_sShippingNoteFileName = cursor.getString(cursor.getColumnIndex("m_sShippingNoteFileName"));
		m_sActType = cursor.getString(cursor.getColumnIndex("m_sActType"));
		m_sCustomData = cursor.getString(cursor.getColumnIndex("m_sCustomData"));
		m_sContactPerson = cursor.getString(cursor.getColumnIndex("m_sContactPerson"));
		m_sProcessIdent = cursor.getString(cursor.getColumnIndex("m_sProcessIdent"));
		m_sProcessName = cursor.getString(cursor.getColumnIndex("m_sProcessName"));
		m_sNameCheck = cursor.getString(cursor.getColumnIndex("m_sNameCheck"));
		m_sDateCheck = cursor.getString(cursor.getColumnIndex("m_sDateCheck"));
		m_sSyncAttempts = cursor.getString(cursor.getColumnIndex("m_sSyncAttempts"));
		m_sHausmeister = cursor.getString(cursor.getColumnIndex("m_sHausmeister"));
		m_sCustomData2 = cursor.getString(cursor.getColumnIndex("m_sCustomData2"));
	}

	/**
	 * Load all data members from a hash map and store the linked humans given in it
	 * @param data
	 */
	@Override
	public void setData(HashMap<String, Object> data) {
		
		String sColumn; 
		
		// Base fields are assigned first, so m_nID carries whatever the base class took from the
		// map by the time the m_sHumanIDs links below use it.
		super.setData(data);
		
		// Only the keys actually present in the map are visited, so a report field with no key
		// keeps its current value. Keys with no branch here, m_sHumanIDs included, are ignored by
		// this loop.
		for (Iterator<String> it = data.keySet().iterator(); it.hasNext();) {
			sColumn = it.next();

			if (sColumn.equals("m_sAdresse")) {
				// A direct String cast: a value of another type throws ClassCastException, while a
				// null value is simply assigned.
				m_sAdresse = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sTargetAddress")) {
				m_sTargetAddress = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sObjekt")) {
				m_sObjekt = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sUbergeordnet")) {
				m_sUbergeordnet = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sEmail")) {
				// Email and both phone fields use toString() rather than a cast, so a non-string
				// value such as the Integer 12345 becomes "12345". A null value here throws
				// NullPointerException instead.
				m_sEmail = data.get(sColumn).toString();
			} else if (sColumn.equals("m_sTelPriv")) {
				m_sTelPriv = data.get(sColumn).toString();
			} else if (sColumn.equals("m_sTelGesch")) {
				m_sTelGesch = data.get(sColumn).toString();
			} else if (sColumn.equals("m_sDocBarcodes")) {
				m_sDocBarcodes = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sItemBarcodes")) {
				m_sItemBarcodes = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sExecutedActions")) {
				m_sExecutedActions = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sSupportStaff")) {
				m_sSupportStaff = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sPictureFiles")) {
				m_sPictureFiles = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sRFID")) {
				m_sRFID = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sPriority")) {
				m_sPriority = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sWorkState")) {
				m_sWorkState = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sTargetDate")) {
				m_sTargetDate = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sSignatory")) {
				m_sSignatory = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sSignatureTimeStamp")) {
				m_sSignatureTimeStamp = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sSignatureFileName")) {
				m_sSignatureFileName = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sSignatory2")) {
				m_sSignatory2 = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sSignatureTimeStamp2")) {
				m_sSignatureTimeStamp2 = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sSignatureFileName2")) {
				m_sSignatureFileName2 = (String) data.get(sColumn);
			} else if (sColumn.equals("m_bSigned")) {
				// A cast to Integer followed by unboxing: a null value throws
				// NullPointerException, and a Long or String value throws ClassCastException.
				m_bSigned = (Integer) data.get(sColumn);
			} else if (sColumn.equals("m_bMustSign")) {
				m_bMustSign = (Integer) data.get(sColumn);
			} else if (sColumn.equals("m_bRead")) {
				m_bRead = (Integer) data.get(sColumn);
			} else if (sColumn.equals("m_bNotified")) {
				m_bNotified = (Integer) data.get(sColumn);				
			} else if (sColumn.equals("m_sShippingNoteFileName")) {
				m_sShippingNoteFileName = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sActType")) {
				m_sActType = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sCustomData")) {
				m_sCustomData = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sContactPerson")) {
				m_sContactPerson = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sProcessIdent")) {
				m_sProcessIdent = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sProcessName")) {
				m_sProcessName = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sNameCheck")) {
				m_sNameCheck = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sDateCheck")) {
				m_sDateCheck = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sSyncAttempts")) {
				m_sSyncAttempts = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sHausmeister")) {
				m_sHausmeister = (String) data.get(sColumn);
			} else if (sColumn.equals("m_sCustomData2")) {
				m_sCustomData2 = (String) data.get(sColumn);
			}
		}
		
		//Store the linked humans, given as comma-separated "reference|function" entries
		if (data.containsKey("m_sHumanIDs")) {
			// Read after the field loop and only if the key exists. The value must be a String or
			// null.
			String allIDs = (String) data.get("m_sHumanIDs");
			// A null or blank value stores no links.
			if ((allIDs != null) && (allIDs.trim().length() > 0)) {
				// Entries are parsed only if the value contains a comma or a pipe, so a single
				// "ref|func" is accepted, but a lone "ref" with neither is skipped without any
				// error being logged.
				if (allIDs.contains(",") || allIDs.contains("|")) {
					// Splitting "abc|Owner,def|Helper" on commas gives the two entries "abc|Owner"
					// and "def|Helper", and each becomes its own link.
					for (String entry : allIDs.split(",")) {
						try {
							// The pipe is escaped because split takes a regular expression.
							// "abc|Owner" gives ["abc", "Owner"]. "abc|" gives only ["abc"]
							// because split drops trailing empty strings, so parts[1] below then
							// throws.
							String[] parts = entry.split("\\|");
							HumanToFacilityReport htf = new HumanToFacilityReport();
							htf.m_cReference = parts[0];
							// Each link points back to this report through its current m_nID. If
							// no ID has been set yet, the links carry whatever value m_nID holds.
							htf.m_nParentID = m_nID;
							htf.m_sFunction = parts[1];
							// Each link is stored immediately while the map is loaded, not later
							// with the report itself.
							htf.store();
						} catch (Exception e) {
							// A failure on one entry, for example a missing pipe or a failed
							// store, is logged and the loop continues with the next entry. Links
							// stored before the failure remain.
							Log.instance.addLogEntry(e);
						}
					}
				}
				
			}
		}
	}	
	/**
	 * Builds on the object that the base clone returns, then reassigns the report's fields from
	 * this instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		
	    FacilityReportData retVal;
	    
	    // The cast holds as long as the base clone returns an object of this object's runtime
	    // class, which is a FacilityReportData subclass.
	    retVal = (FacilityReportData) super.clone();

	    // String fields are copied only when non-null; a null field keeps whatever value the base
	    // clone left in the copy. Strings are immutable, so sharing the reference gives the copy
	    // the same value without a new object.
	    if (m_sAdresse != null) {
	    	retVal.m_sAdresse = m_sAdresse;
	    }
	    if (m_sTargetAddress != null) {
	    	retVal.m_sTargetAddress = m_sTargetAddress;
	    }	    
	    if (m_sObjekt != null) {
	    	retVal.m_sObjekt = m_sObjekt;
	    }
	    if (m_sUbergeordnet != null) {
	    	retVal.m_sUbergeordnet = m_sUbergeordnet;
	    }	    
	    if (m_sEmail != null) {
	    	retVal.m_sEmail = m_sEmail;
	    }
	    if (m_sTelPriv != null) {
	    	retVal.m_sTelPriv = m_sTelPriv;
	    }	    
	    if (m_sTelGesch != null) {
	    	retVal.m_sTelGesch = m_sTelGesch;
	    }
	    if (m_sDocBarcodes != null) {
	    	retVal.m_sDocBarcodes = m_sDocBarcodes;
	    }	    
	    if (m_sItemBarcodes != null) {
	    	retVal.m_sItemBarcodes = m_sItemBarcodes;
	    }
	    if (m_sExecutedActions != null) {
	    	retVal.m_sExecutedActions = m_sExecutedActions;
	    }	    
	    if (m_sSupportStaff != null) {
	    	retVal.m_sSupportStaff = m_sSupportStaff;
	    }
	    if (m_sPictureFiles != null) {
	    	retVal.m_sPictureFiles = m_sPictureFiles;
	    }	    
	    if (m_sRFID != null) {
	    	retVal.m_sRFID = m_sRFID;
	    }
	    if (m_sPriority != null) {
	    	retVal.m_sPriority = m_sPriority;
	    }
	    if (m_sWorkState != null) {
	    	retVal.m_sWorkState = m_sWorkState;
	    }
	    if (m_sTargetDate != null) {
	    	retVal.m_sTargetDate = m_sTargetDate;
	    }	    
	    if (m_sSignatory != null) {
	    	retVal.m_sSignatory = m_sSignatory;
	    }	    
	    if (m_sSignatureTimeStamp != null) {
	    	retVal.m_sSignatureTimeStamp = m_sSignatureTimeStamp;
	    }
	    if (m_sSignatureFileName != null) {
	    	retVal.m_sSignatureFileName = m_sSignatureFileName;
	    }
	    // The process fields come before the flags here although they follow them in the column
	    // list. The order of the copies has no effect on the result.
	    if (m_sProcessIdent != null) {
	    	retVal.m_sProcessIdent = m_sProcessIdent;
	    }
	    if (m_sProcessName != null) {
	    	retVal.m_sProcessName = m_sProcessName;
	    }	    
	    
	    // The int flags are primitives, so they are copied directly without a null check.
	    retVal.m_bSigned = m_bSigned;
	    retVal.m_bMustSign = m_bMustSign;
	    retVal.m_bRead = m_bRead;
	    retVal.m_bNotified = m_bNotified;
	    
	    if (m_sShippingNoteFileName != null) {
	    	retVal.m_sShippingNoteFileName = m_sShippingNoteFileName;
	    }
	    if (m_sActType != null) {
	    	retVal.m_sActType = m_sActType;
	    }
	    if (m_sCustomData != null) {
	    	retVal.m_sCustomData = m_sCustomData;
	    }
	    if (m_sContactPerson != null) {
	    	retVal.m_sContactPerson = m_sContactPerson;
	    }
	    if (m_sNameCheck != null) {
	    	retVal.m_sNameCheck = m_sNameCheck;
	    }
	    if (m_sDateCheck != null) {
	    	retVal.m_sDateCheck = m_sDateCheck;
	    }
	    if (m_sSyncAttempts != null) {
	    	retVal.m_sSyncAttempts = m_sSyncAttempts;
	    }
	    if (m_sHausmeister != null) {
	    	retVal.m_sHausmeister = m_sHausmeister;
	    }
	    if (m_sCustomData2 != null) {
	    	retVal.m_sCustomData2 = m_sCustomData2;
	    }	    
	    
	    // Fields not reassigned above, such as the second signature fields, hold whatever the base
	    // clone produced.
	    return retVal;
	}
	
}
