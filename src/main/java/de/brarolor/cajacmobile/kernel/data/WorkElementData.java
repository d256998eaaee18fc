/*
 * Abstract model of one "WorkElement" table row with twenty-two fields: dates, type and status
 * text, meter values, hierarchy data, a key count and four free data slots. The constructor sets
 * defaults, setData fills the fields from a positioned Cursor or from a HashMap, and getDataMap
 * writes them back under the same names that getColumnConfig declares. Each method lets CajBase
 * handle its columns first, so keeping the column names identical across these methods is what
 * keeps a row readable and writable.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public abstract class WorkElementData extends CajBase
{
	/**
	 * Status labels as public constants; m_sStatus is a plain text column, so nothing in this
	 * class limits it to these values.
	 */
	public static final String STATUS_NOT_OK	 = "Maßnahme notwendig";
	public static final String STATUS_OK		 = "Ok";
	public static final String STATUS_OFFEN 	 = "Offen";
	public static final String STATUS_TOPLEVEL_NOT_OK	= "Toplevel nicht Ok";
	public static final String STATUS_NICHTVORHANDEN	= "Nicht vorhanden";
	public static final String STATUS_NICHTDURCHFUEHRBAR	= "Nicht durchführbar";

	/**
	 * Type labels for m_sType, likewise not enforced by any method here.
	 */
	public static final String TYPE_ABLESEN		= "ABLESEN";
	public static final String TYPE_PRUEFEN		= "PRÜFEN";
	public static final String TYPE_TAETIGKEIT	= "TÄTIGKEIT";
	public static final String TYPE_LIEFERUNG	= "LIEFERUNG";
	public static final String TYPE_ABHOLUNG	= "ABHOLUNG";
	public static final String TYPE_SCHLUESSEL	= "SCHLÜSSEL";
	
	/**
	 * Static and not final, shared by all instances and returned by getTableName.
	 */
	public static String TableName = "WorkElement";
	public String m_sDateDone;
	public String m_sDateScan;
	public String m_sType;
	public String m_sStatus;
	public String m_sRFIDTagName;
	public String m_sNextAction;
	public String m_sNextActionComment;
	public String m_sWorkElementName;
	public String m_nElmLevel;
	public String m_nParentElmID;
	public String m_sSortField;
	public String m_sSection;
	public String m_sMeterUnit;
	public String m_sMeterReading;
	public String m_sMeterIdent;
	/**
	 * The only numeric field; level, parent id and the editable flag are all held as text.
	 */
	public int m_nKeyCount;
	public String m_bEditable;
	public String m_sFacilityLocation;
	public String m_sData1;
	public String m_sData2;
	public String m_sData3;
	public String m_sData4;
	
	/**
	 * A new element reports level "1", editable "0", key count 0 and empty text elsewhere until
	 * setData overwrites these values.
	 */
	public WorkElementData()
	{
		super();
		m_sDateDone = "";
		m_sDateScan = "";
		m_sType = "";
		m_sStatus = "";
		m_sRFIDTagName = "";
		m_sNextAction = "";
		m_sNextActionComment = "";
		m_sWorkElementName = "";
		m_nElmLevel = "1";
		m_nParentElmID = "";
		m_sSortField = "";
		m_sSection = "";
		m_sMeterUnit = "";
		m_sMeterReading = "";
		m_sMeterIdent = "";
		m_nKeyCount = 0;
		m_bEditable = "0";
		m_sFacilityLocation = "";
		m_sData1 = "";
		m_sData2 = "";
		m_sData3 = "";
		m_sData4 = "";
	}

	/**
	 * Appends to CajBase's list in declaration order; the dates, level and editable flag are
	 * varchar and the key count is the only integer column, which matches the getString and getInt
	 * calls in setData(Cursor).
	 */
	public static Vector<TableColumn> getColumnConfig()
	{
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sDateDone", 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sDateScan", 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sType", 60, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sStatus", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sRFIDTagName", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sNextAction", 200, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sNextActionComment", 1000, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sWorkElementName", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_nElmLevel", 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_nParentElmID", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sSortField", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sSection", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sMeterUnit", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sMeterReading", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sMeterIdent", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_nKeyCount", 300, false, TableColumn.ColumnDataType.sql_integer));
		RetVal.add(new TableColumn("m_bEditable", 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sFacilityLocation", 500, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sData1", 200, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sData2", 200, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sData3", 200, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sData4", 200, false, TableColumn.ColumnDataType.sql_varchar));
		return RetVal;
	}
	
	public String getTableName()
	{
		return TableName;
	}

	/**
	 * WebService is only forwarded to CajBase; the key count goes in boxed as an Integer and every
	 * other entry as a String.
	 */
	public HashMap<String, Object> getDataMap(boolean WebService)
	{
		HashMap<String, Object> retVal = super.getDataMap(WebService);
		retVal.put("m_sDateDone", m_sDateDone);
		retVal.put("m_sDateScan", m_sDateScan);
		retVal.put("m_sType", m_sType);
		retVal.put("m_sStatus", m_sStatus);
		retVal.put("m_sRFIDTagName", m_sRFIDTagName);
		retVal.put("m_sNextAction", m_sNextAction);
		retVal.put("m_sNextActionComment", m_sNextActionComment);
		retVal.put("m_sWorkElementName", m_sWorkElementName);
		retVal.put("m_nElmLevel", m_nElmLevel);
		retVal.put("m_nParentElmID", m_nParentElmID);
		retVal.put("m_sSortField", m_sSortField);
		retVal.put("m_sSection", m_sSection);
		retVal.put("m_sMeterUnit", m_sMeterUnit);
		retVal.put("m_sMeterReading", m_sMeterReading);
		retVal.put("m_sMeterIdent", m_sMeterIdent);
		retVal.put("m_nKeyCount", m_nKeyCount);
		retVal.put("m_bEditable", m_bEditable);
		retVal.put("m_sFacilityLocation", m_sFacilityLocation);
		retVal.put("m_sData1", m_sData1);
		retVal.put("m_sData2", m_sData2);
		retVal.put("m_sData3", m_sData3);
		retVal.put("m_sData4", m_sData4);
		return retVal;
	}
	
	/**
	 * The cursor must already be on a row; text columns that are SQL NULL replace the defaults
	 * with null, so later code cannot assume these fields are non-null.
	 */
	public void setData(Cursor c)
	{
		super.setData(c);
		m_sDateDone = c.getString(c.getColumnIndex("m_sDateDone"));
		m_sDateScan = c.getString(c.getColumnIndex("m_sDateScan"));
		m_sType = c.getString(c.getColumnIndex("m_sType"));
		m_sStatus = c.getString(c.getColumnIndex("m_sStatus"));
		m_sRFIDTagName = c.getString(c.getColumnIndex("m_sRFIDTagName"));
		m_sNextAction = c.getString(c.getColumnIndex("m_sNextAction"));
		m_sNextActionComment = c.getString(c.getColumnIndex("m_sNextActionComment"));
		m_sWorkElementName = c.getString(c.getColumnIndex("m_sWorkElementName"));
		m_nElmLevel = c.getString(c.getColumnIndex("m_nElmLevel"));
		m_nParentElmID = c.getString(c.getColumnIndex("m_nParentElmID"));
		m_sSortField = c.getString(c.getColumnIndex("m_sSortField"));
		m_sSection = c.getString(c.getColumnIndex("m_sSection"));
		m_sMeterUnit = c.getString(c.getColumnIndex("m_sMeterUnit"));
		m_sMeterReading = c.getString(c.getColumnIndex("m_sMeterReading"));
		m_sMeterIdent = c.getString(c.getColumnIndex("m_sMeterIdent"));
		m_nKeyCount = c.getInt(c.getColumnIndex("m_nKeyCount"));
		m_bEditable = c.getString(c.getColumnIndex("m_bEditable"));
		m_sFacilityLocation = c.getString(c.getColumnIndex("m_sFacilityLocation"));
		m_sData1 = c.getString(c.getColumnIndex("m_sData1"));
		m_sData2 = c.getString(c.getColumnIndex("m_sData2"));
		m_sData3 = c.getString(c.getColumnIndex("m_sData3"));
		m_sData4 = c.getString(c.getColumnIndex("m_sData4"));
	}	

	/**
	 * Each branch writes a different field, so the iteration order of the map does not matter;
	 * keys that are missing keep their current values.
	 */
	public void setData(HashMap<String, Object> c)
	{
		super.setData(c);
		for (String sColumn : c.keySet())		
		{
			if (sColumn.equals("m_sDateDone"))
			{
				m_sDateDone = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sDateScan"))
			{
				m_sDateScan = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sType"))
			{
				m_sType = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sStatus"))
			{
				m_sStatus = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sRFIDTagName"))
			{
				m_sRFIDTagName = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sNextAction"))
			{
				m_sNextAction = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sNextActionComment"))
			{
				m_sNextActionComment = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sWorkElementName"))
			{
				m_sWorkElementName = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_nElmLevel"))
			{
				// String.valueOf accepts any value type: an Integer 2 becomes "2", a String "3"
				// stays "3", and a null value becomes the four-letter text "null".
				m_nElmLevel = String.valueOf(c.get(sColumn));
			}
			else if (sColumn.equals("m_nParentElmID"))
			{
				m_nParentElmID = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sSortField"))
			{
				m_sSortField = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sSection"))
			{
				m_sSection = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sMeterUnit"))
			{
				m_sMeterUnit = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sMeterReading"))
			{
				m_sMeterReading = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sMeterIdent"))
			{
				m_sMeterIdent = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_nKeyCount"))
			{
				// The key count must arrive as text: "4" becomes 4, while "" or "4.0" throws
				// NumberFormatException and a boxed Integer throws ClassCastException.
				m_nKeyCount = Integer.parseInt((String) c.get(sColumn));
			}
			else if (sColumn.equals("m_bEditable"))
			{
				// The editable flag is cast like the other text fields, so a numeric value here
				// throws ClassCastException, unlike the level.
				m_bEditable = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sFacilityLocation"))
			{
				m_sFacilityLocation = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sData1"))
			{
				m_sData1 = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sData2"))
			{
				m_sData2 = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sData3"))
			{
				m_sData3 = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sData4"))
			{
				m_sData4 = (String) c.get(sColumn);
			}
		}
	}	

	/**
	 * String fields are shared with the clone by reference, which is harmless because Strings
	 * cannot change; null fields are skipped, so the clone keeps what super.clone() produced.
	 */
	public Object clone() throws CloneNotSupportedException
		{
			WorkElementData o = (WorkElementData) super.clone();
			if(m_sDateDone != null) o.m_sDateDone = m_sDateDone;
			if(m_sDateScan != null) o.m_sDateScan = m_sDateScan;
			if(m_sType != null) o.m_sType = m_sType;
			if(m_sStatus != null) o.m_sStatus = m_sStatus;
			if(m_sRFIDTagName != null) o.m_sRFIDTagName = m_sRFIDTagName;
			if(m_sNextAction != null) o.m_sNextAction = m_sNextAction;
			if(m_sNextActionComment != null) o.m_sNextActionComment = m_sNextActionComment;
			if(m_sWorkElementName != null) o.m_sWorkElementName = m_sWorkElementName;
			if(m_nElmLevel != null) o.m_nElmLevel = m_nElmLevel;
			if(m_nParentElmID != null) o.m_nParentElmID = m_nParentElmID;
			if(m_sSortField != null) o.m_sSortField = m_sSortField;
			if(m_sSection != null) o.m_sSection = m_sSection;
			if(m_sMeterUnit != null) o.m_sMeterUnit = m_sMeterUnit;
			if(m_sMeterReading != null) o.m_sMeterReading = m_sMeterReading;
			if(m_sMeterIdent != null) o.m_sMeterIdent = m_sMeterIdent;
			// A primitive can never be null, so it is copied without a check.
			o.m_nKeyCount = m_nKeyCount;
			if(m_bEditable != null) o.m_bEditable = m_bEditable;
			if(m_sFacilityLocation != null) o.m_sFacilityLocation = m_sFacilityLocation;
			if(m_sData1 != null) o.m_sData1 = m_sData1;
			if(m_sData2 != null) o.m_sData2 = m_sData2;
			if(m_sData3 != null) o.m_sData3 = m_sData3;
			if(m_sData4 != null) o.m_sData4 = m_sData4;
			return o;
		}

}
