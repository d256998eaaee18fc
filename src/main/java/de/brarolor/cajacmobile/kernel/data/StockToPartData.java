/*
 * Abstract model of one "StockToPart" table row that moves eight values between a database Cursor,
 * a key/value HashMap and public fields, letting CajBase handle its own part first in every
 * method. getColumnConfig declares the columns, getDataMap writes them under the same names, and
 * both setData overloads read them back by those names, so renaming a column means changing all
 * four methods plus clone.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public abstract class StockToPartData extends CajBase
{
	/**
	 * Static and not final, shared by every instance and returned by getTableName.
	 */
	public static String TableName = "StockToPart";
	public String m_sPosition;
	public String m_sStatus;
	public float m_rQuant;
	public String m_sLotNo;
	public String m_sPartName;
	public String m_sPartME;
	public String m_sPartIdent;
	public String m_cReference;
	
	/**
	 * Empty-string and zero defaults keep getDataMap from emitting null for a freshly built
	 * object; only a later setData can put null into these fields.
	 */
	public StockToPartData()
	{
		super();
		m_sPosition = "";
		m_sStatus = "";
		m_rQuant = 0;
		m_sLotNo = "";
		m_sPartName = "";
		m_sPartME = "";
		m_sPartIdent = "";
		m_cReference = "";
	}

	/**
	 * Static, so subclasses hide rather than override it; it takes CajBase's column list and
	 * appends this table's columns in declaration order, with the quantity as the only float
	 * column.
	 */
	public static Vector<TableColumn> getColumnConfig()
	{
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sPosition", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sStatus", 30, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_rQuant", 4, false, TableColumn.ColumnDataType.sql_float));
		RetVal.add(new TableColumn("m_sLotNo", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sPartName", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sPartME", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sPartIdent", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_cReference", 100, false, TableColumn.ColumnDataType.sql_varchar));
		return RetVal;
	}
	
	public String getTableName()
	{
		return TableName;
	}

	/**
	 * WebService is only forwarded to CajBase; these entries are added the same way either way,
	 * the quantity boxed as a Float.
	 */
	public HashMap<String, Object> getDataMap(boolean WebService)
	{
		HashMap<String, Object> retVal = super.getDataMap(WebService);
		retVal.put("m_sPosition", m_sPosition);
		retVal.put("m_sStatus", m_sStatus);
		retVal.put("m_rQuant", m_rQuant);
		retVal.put("m_sLotNo", m_sLotNo);
		retVal.put("m_sPartName", m_sPartName);
		retVal.put("m_sPartME", m_sPartME);
		retVal.put("m_sPartIdent", m_sPartIdent);
		retVal.put("m_cReference", m_cReference);
		return retVal;
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must have moved the cursor onto
	 * a row first; a SQL NULL text column replaces the empty default with null.
	 */
	public void setData(Cursor c)
	{
		super.setData(c);
		m_sPosition = c.getString(c.getColumnIndex("m_sPosition"));
		m_sStatus = c.getString(c.getColumnIndex("m_sStatus"));
		m_rQuant = c.getFloat(c.getColumnIndex("m_rQuant"));
		m_sLotNo = c.getString(c.getColumnIndex("m_sLotNo"));
		m_sPartName = c.getString(c.getColumnIndex("m_sPartName"));
		m_sPartME = c.getString(c.getColumnIndex("m_sPartME"));
		m_sPartIdent = c.getString(c.getColumnIndex("m_sPartIdent"));
		m_cReference = c.getString(c.getColumnIndex("m_cReference"));
	}	

	/**
	 * Only keys present in the map overwrite fields; missing keys keep the current values, and
	 * keys not listed here are skipped after CajBase has seen the whole map.
	 */
	public void setData(HashMap<String, Object> c)
	{
		super.setData(c);
		for (String sColumn : c.keySet())		
		{
			if (sColumn.equals("m_sPosition"))
			{
				m_sPosition = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sStatus"))
			{
				m_sStatus = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_rQuant"))
			{
				// The map must carry the quantity as text: "2.5" becomes 2.5f, a non-numeric
				// string throws NumberFormatException and a non-String value throws
				// ClassCastException.
				m_rQuant = Float.parseFloat((String) c.get(sColumn));
			}
			else if (sColumn.equals("m_sLotNo"))
			{
				m_sLotNo = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sPartName"))
			{
				m_sPartName = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sPartME"))
			{
				m_sPartME = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sPartIdent"))
			{
				m_sPartIdent = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_cReference"))
			{
				m_cReference = (String) c.get(sColumn);
			}
		}
	}	

	/**
	 * Strings cannot change, so sharing the same references with the clone is harmless; a null
	 * field is skipped and the clone keeps whatever super.clone() gave it.
	 */
	public Object clone() throws CloneNotSupportedException
		{
			StockToPartData o = (StockToPartData) super.clone();
			if(m_sPosition != null) o.m_sPosition = m_sPosition;
			if(m_sStatus != null) o.m_sStatus = m_sStatus;
			o.m_rQuant = m_rQuant;
			if(m_sLotNo != null) o.m_sLotNo = m_sLotNo;
			if(m_sPartName != null) o.m_sPartName = m_sPartName;
			if(m_sPartME != null) o.m_sPartME = m_sPartME;
			if(m_sPartIdent != null) o.m_sPartIdent = m_sPartIdent;
			if(m_cReference != null) o.m_cReference = m_cReference;
			return o;
		}

}
