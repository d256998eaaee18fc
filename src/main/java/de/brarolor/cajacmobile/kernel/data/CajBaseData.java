/*
 * Describes the twenty columns of the CajBase table and moves their values between an Android
 * Cursor row, a string-keyed map and public String fields. getColumnConfig lists these columns
 * after those of CajBase. getDataMap and setData(HashMap) convert to and from a map,
 * setData(Cursor) reads the current cursor row, and clone copies the values onto the object made
 * by the base clone. getDataMap, both setData methods and clone call the base version first, so
 * base columns are handled before these.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

/**
 * Tabelle CajBase
 *
 */
public abstract class CajBaseData extends CajBase {
	/**
	 * Static, so getTableName returns the same value for every instance.
	 */
	public static String TableName 		= "CajBase";						// Name der Tabelle
	/**
	 * Even numeric columns such as this ID are held as Strings. Every field starts as an empty
	 * string, so a fresh object maps to empty strings rather than null.
	 */
	public String m_nID = ""; 
	public String m_nParentID = "";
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
	 * Kept as text, matching its one-character varchar column.
	 */
	public String m_bDeleted = "";
	public String m_cPersonCreate = "";
	public String m_sNameCreate = "";
	public String m_sDateCreate = "";
	public String m_cPersonChange = "";
	public String m_sNameChange = "";
	public String m_sDateChange = "";
	public String m_sLevelType = "";
	public String m_sGUID = "";
	
	/**
	 * Tabellendefinition
	 */
	public static Vector<TableColumn> getColumnConfig(){
		// The first two entries are declared sql_integer with length 4 and pass an extra false
		// argument that the other entries do not. All later entries are varchar with the given
		// maximum lengths, for example 8000 for the comment and 1 for the deleted flag.
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();

		RetVal.add(new TableColumn( "m_nID" 				, 4, false, TableColumn.ColumnDataType.sql_integer, false));
		RetVal.add(new TableColumn( "m_nParentID"			, 4, false, TableColumn.ColumnDataType.sql_integer, false));
		RetVal.add(new TableColumn( "m_sClass"       		, 60, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sName"       		, 500, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sDescription1"       , 200, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sDescription2"       , 200, false, TableColumn.ColumnDataType.sql_varchar));	
		RetVal.add(new TableColumn( "m_sIdent"       		, 255, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sComment"       		, 8000, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sAttrSetDef"       	, 40, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sBaseAcl"       		, 500, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sBaseSortField"      , 50, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_bDeleted"       		, 1, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_cPersonCreate"       , 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sNameCreate"       	, 40, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sDateCreate"       	, 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_cPersonChange"       , 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sNameChange"       	, 40, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sDateChange"         , 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sLevelType"          , 10, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sGUID"       		, 60, false, TableColumn.ColumnDataType.sql_varchar));
		return RetVal;
	};
	
	/**
	 * Returns the static TableName, so each instance reports the CajBase table.
	 */
	public String getTableName(){
		return TableName;
	}

	public HashMap<String, Object> getDataMap(boolean WebService) {
		// The WebService flag is only passed on to CajBase. All twenty entries below are added
		// whatever value it has, keyed by the exact field names.
		HashMap<String, Object> retVal = super.getDataMap(WebService);

		// These puts run after super.getDataMap, so a key here that shares a name with a base key
		// overwrites the base entry.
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
		retVal.put("m_sDateCreate", m_sDateCreate);
		retVal.put("m_cPersonChange", m_cPersonChange);
		retVal.put("m_sNameChange", m_sNameChange);
		retVal.put("m_sDateChange", m_sDateChange);
		retVal.put("m_sLevelType", m_sLevelType);
		retVal.put("m_sGUID", m_sGUID);
		return retVal;
	}
	
	public void setData(Cursor c){
		super.setData(c);
		// getColumnIndex returns -1 for a name the cursor lacks, and getString then fails, so the
		// query must select every one of these columns. The integer ID columns come back in their
		// text form, and a NULL value yields null, replacing the empty-string default.
		m_nID = c.getString(c.getColumnIndex("m_nID"));
		m_nParentID = c.getString(c.getColumnIndex("m_nParentID"));
		m_sClass = c.getString(c.getColumnIndex("m_sClass"));
		m_sName = c.getString(c.getColumnIndex("m_sName"));
		m_sDescription1 = c.getString(c.getColumnIndex("m_sDescription1"));
		m_sDescription2 = c.getString(c.getColumnIndex("m_sDescription2"));	
		m_sIdent = c.getString(c.getColumnIndex("m_sIdent"));
		m_sComment = c.getString(c.getColumnIndex("m_sComment"));
		m_sAttrSetDef = c.getString(c.getColumnIndex("m_sAttrSetDef"));
		m_sBaseAcl = c.getString(c.getColumnIndex("m_sBaseAcl"));
		m_sBaseSortField = c.getString(c.getColumnIndex("m_sBaseSortField"));
		m_bDeleted = c.getString(c.getColumnIndex("m_bDeleted"));
		m_cPersonCreate = c.getString(c.getColumnIndex("m_cPersonCreate"));
		m_sNameCreate = c.getString(c.getColumnIndex("m_sNameCreate"));
		m_sDateCreate = c.getString(c.getColumnIndex("m_sDateCreate"));
		m_cPersonChange = c.getString(c.getColumnIndex("m_cPersonChange"));
		m_sNameChange = c.getString(c.getColumnIndex("m_sNameChange"));
		m_sDateChange = c.getString(c.getColumnIndex("m_sDateChange"));
		m_sLevelType = c.getString(c.getColumnIndex("m_sLevelType"));
		m_sGUID = c.getString(c.getColumnIndex("m_sGUID"));
	}	
	/**
	 * The base fields are applied from the same map first, so the map may mix base and CajBase
	 * columns.
	 */
	public void setData(HashMap<String, Object> c) {
		super.setData(c);

		// Each key is matched against the names in order and its value is copied with a String
		// cast. For the map {m_sName: A, other: 5}, only m_sName becomes A; other is ignored here
		// without a cast, and the nineteen remaining fields keep their values.
		for (String sColumn : c.keySet()) {
			if (sColumn.equals("m_nID")) {
				// A value of another type, such as an Integer, throws ClassCastException here and
				// stops the loop part-way, leaving earlier fields already updated.
				m_nID = (String) c.get(sColumn);
			} else if (sColumn.equals("m_nParentID")) {
				m_nParentID = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sClass")) {
				m_sClass = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sName")) {
				m_sName = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sDescription1")) {
				m_sDescription1 = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sDescription2")) {
				m_sDescription2 = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sIdent")) {
				m_sIdent = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sComment")) {
				m_sComment = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sAttrSetDef")) {
				m_sAttrSetDef = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sBaseAcl")) {
				m_sBaseAcl = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sBaseSortField")) {
				m_sBaseSortField = (String) c.get(sColumn);
			} else if (sColumn.equals("m_bDeleted")) {
				m_bDeleted = (String) c.get(sColumn);
			} else if (sColumn.equals("m_cPersonCreate")) {
				m_cPersonCreate = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sNameCreate")) {
				m_sNameCreate = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sDateCreate")) {
				m_sDateCreate = (String) c.get(sColumn);
			} else if (sColumn.equals("m_cPersonChange")) {
				m_cPersonChange = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sNameChange")) {
				m_sNameChange = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sDateChange")) {
				m_sDateChange = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sLevelType")) {
				m_sLevelType = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sGUID")) {
				m_sGUID = (String) c.get(sColumn);
			}
		}
	}
	
    public Object clone() throws CloneNotSupportedException {
        // Each non-null field is copied onto the object from the base clone. Strings are
        // immutable, so sharing the reference is enough, and a null field keeps the clone's value.
        CajBaseData o = (CajBaseData)super.clone();
        
    	if (this.m_nID != null)
    		o.m_nID = this.m_nID;
    	
    	if (this.m_nParentID != null)
    		o.m_nParentID = this.m_nParentID;
    	
    	if (this.m_sClass != null)
    		o.m_sClass = this.m_sClass;
    	
    	if (this.m_sName != null)
    		o.m_sName = this.m_sName;
    	
    	if (this.m_sDescription1 != null)
    		o.m_sDescription1 = this.m_sDescription1;
    	
    	if (this.m_sDescription2 != null)
    		o.m_sDescription2 = this.m_sDescription2;
    	
    	if (this.m_sIdent != null)
    		o.m_sIdent = this.m_sIdent;
    	
    	if (this.m_sComment != null)
    		o.m_sComment = this.m_sComment;
    	
    	if (this.m_sAttrSetDef != null)
    		o.m_sAttrSetDef = this.m_sAttrSetDef;

    	if (this.m_sBaseAcl != null)
    		o.m_sBaseAcl = this.m_sBaseAcl;
    	
    	if (this.m_sBaseSortField != null)
    		o.m_sBaseSortField = this.m_sBaseSortField;
    	
    	if (this.m_bDeleted != null)
    		o.m_bDeleted = this.m_bDeleted;
    	
    	if (this.m_cPersonCreate != null)
    		o.m_cPersonCreate = this.m_cPersonCreate;
    	
    	if (this.m_sNameCreate != null)
    		o.m_sNameCreate = this.m_sNameCreate;
    	
    	if (this.m_sDateCreate != null)
    		o.m_sDateCreate = this.m_sDateCreate;
    	
    	if (this.m_cPersonChange != null)
    		o.m_cPersonChange = this.m_cPersonChange;
    	
    	if (this.m_sNameChange != null)
    		o.m_sNameChange = this.m_sNameChange;
    	
    	if (this.m_sDateChange != null)
    		o.m_sDateChange = this.m_sDateChange;
    	
    	if (this.m_sLevelType != null)
    		o.m_sLevelType = this.m_sLevelType;
    	
    	if (this.m_sGUID != null)
    		o.m_sGUID = this.m_sGUID;
    	// The clone is independent for these fields, since reassigning a String on one object
    	// never changes the other.
    	return o;
    }
}
