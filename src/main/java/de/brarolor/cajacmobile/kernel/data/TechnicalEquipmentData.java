/*
 * Abstract model of one "TechnicalEquipment" row with an equipment type and an RFID value, both
 * text, moved between a Cursor, a HashMap and fields. Each method calls CajBase first, so the base
 * columns always come before these two.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public abstract class TechnicalEquipmentData extends CajBase
{
	public static String TableName = "TechnicalEquipment";
	public String m_sEquipmentType;
	public String m_sRFID;
	
	public TechnicalEquipmentData()
	{
		super();
		m_sEquipmentType = "";
		m_sRFID = "";
	}

	public static Vector<TableColumn> getColumnConfig()
	{
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sEquipmentType", 60, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sRFID", 60, false, TableColumn.ColumnDataType.sql_varchar));
		return RetVal;
	}
	
	public String getTableName()
	{
		return TableName;
	}

	public HashMap<String, Object> getDataMap(boolean WebService)
	{
		HashMap<String, Object> retVal = super.getDataMap(WebService);
		retVal.put("m_sEquipmentType", m_sEquipmentType);
		retVal.put("m_sRFID", m_sRFID);
		return retVal;
	}
	
	/**
	 * The cursor must already sit on a row; a SQL NULL comes back as null and replaces the
	 * empty-string default.
	 */
	public void setData(Cursor c)
	{
		super.setData(c);
		m_sEquipmentType = c.getString(c.getColumnIndex("m_sEquipmentType"));
		m_sRFID = c.getString(c.getColumnIndex("m_sRFID"));
	}	

	public void setData(HashMap<String, Object> c)
	{
		super.setData(c);
		for (String sColumn : c.keySet())		
		{
			if (sColumn.equals("m_sEquipmentType"))
			{
				m_sEquipmentType = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_sRFID"))
			{
				m_sRFID = (String) c.get(sColumn);
			}
		}
	}	

	/**
	 * Both Strings are shared with the clone by reference, which is harmless since Strings cannot
	 * change; null fields are left as super.clone() set them.
	 */
	public Object clone() throws CloneNotSupportedException
		{
			TechnicalEquipmentData o = (TechnicalEquipmentData) super.clone();
			if(m_sEquipmentType != null) o.m_sEquipmentType = m_sEquipmentType;
			if(m_sRFID != null) o.m_sRFID = m_sRFID;
			return o;
		}

}
