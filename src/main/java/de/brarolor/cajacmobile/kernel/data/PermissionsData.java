/*
 * Maps a Permissions row onto two string fields, an object column of length 50 and an action
 * column of length 200, on top of CajBase's columns. The fields are read from a cursor or a map
 * and written back to a map under the same keys. Unlike the other data classes here, this class is
 * concrete.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public class PermissionsData extends CajBase
{
	public static String TableName = "Permissions";
	
	public String m_sObject;
	public String m_sAction;
	
	public PermissionsData()
	{
		super();
		m_sObject = "";
		m_sAction = "";
	}
	
	public static Vector <TableColumn> getColumnConfig()
	{
		Vector <TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sObject", 50, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sAction", 200, false, TableColumn.ColumnDataType.sql_varchar));
		
		return RetVal;
	}
	
	public String getTableName() 
	{
		return TableName;
	}

	@Override
	public HashMap<String, Object> getDataMap(boolean WebService) 
	{
		HashMap<String, Object> retVal;
		retVal = super.getDataMap(WebService);
		retVal.put("m_sObject", m_sObject);
		retVal.put("m_sAction", m_sAction);
		
		return retVal;
	}
	
	public void setData(Cursor c)
	{
		super.setData(c);	
		// Both names must be among the cursor's columns, since getColumnIndex yields -1 for an
		// absent one.
		m_sObject = c.getString(c.getColumnIndex("m_sObject"));
		m_sAction = c.getString(c.getColumnIndex("m_sAction"));
	}
	
	public void setData(HashMap <String, Object> c)
	{
		super.setData(c);
		// Only present keys are assigned, so a map without m_sAction leaves that field unchanged.
		for (String sColumn : c.keySet())
		{
			if (sColumn.equals("m_sObject"))
			{
				m_sObject = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sAction"))
			{
				m_sAction = (String) c.get(sColumn);
				continue;
			}
		}
	}	

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The clone can share the field references because Strings are immutable.
		PermissionsData o = (PermissionsData) super.clone();	
		if (this.m_sObject != null)
		{
			o.m_sObject = this.m_sObject;
		}
		if (this.m_sAction != null)
		{
			o.m_sAction = this.m_sAction;
		}

		return o;
	}
}
