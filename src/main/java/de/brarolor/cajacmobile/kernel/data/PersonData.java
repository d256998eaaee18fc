/*
 * Holds one row of the Person table as eight string fields added after CajBase's columns. Data
 * enters through setData, either from a database cursor or from a key/value map, and leaves
 * through getDataMap. All three use the field names as keys, so they must stay in step with the
 * column list in getColumnConfig and with the constructor and clone. Each override delegates to
 * CajBase first.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public abstract class PersonData extends CajBase
{
	/**
	 * Static, so every instance reports the same name, and assigning it changes the name for all
	 * of them.
	 */
	public static String TableName = "Person";
	
	public String m_sLogin;
	public String m_sFirstName;
	public String m_sLastName;
	public String m_sNameDraw;
	public String m_sTelefon;
	public String m_sSuperUser;
	public String m_sRFID;
	public String m_sMainStock;
	
	public PersonData()
	{		
		super();
		
		m_sLogin = "";
		m_sFirstName = "";
		m_sLastName = "";
		m_sNameDraw = "";
		m_sTelefon = "";
		m_sSuperUser = "";
		m_sRFID = "";
		m_sMainStock = "";
	}
	
	public static Vector <TableColumn> getColumnConfig()
	{
		// Columns are appended after the inherited ones in field order; lengths run from 4 for
		// m_sSuperUser to 80 for m_sRFID and m_sMainStock.
		Vector <TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sLogin", 40, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sFirstName", 20, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sLastName", 30, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sNameDraw", 16, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sTelefon", 30, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sSuperUser", 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sRFID", 80, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sMainStock", 80, false, TableColumn.ColumnDataType.sql_varchar));
		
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
		// The base map is built first, and a key put below replaces an equal inherited key.
		retVal = super.getDataMap(WebService);
		retVal.put("m_sLogin", m_sLogin);
		retVal.put("m_sFirstName", m_sFirstName);
		retVal.put("m_sLastName", m_sLastName);
		retVal.put("m_sNameDraw", m_sNameDraw);
		retVal.put("m_sTelefon", m_sTelefon);
		retVal.put("m_sSuperUser", m_sSuperUser);
		retVal.put("m_sRFID", m_sRFID);
		retVal.put("m_sMainStock", m_sMainStock);
		
		return retVal;
	}
	
	public void setData(Cursor c)
	{
		// All eight names must be selected by the query, because getColumnIndex returns -1 for a
		// missing column.
		super.setData(c);	
		m_sLogin = c.getString(c.getColumnIndex("m_sLogin"));
		m_sFirstName = c.getString(c.getColumnIndex("m_sFirstName"));
		m_sLastName = c.getString(c.getColumnIndex("m_sLastName"));
		m_sNameDraw = c.getString(c.getColumnIndex("m_sNameDraw"));
		m_sTelefon = c.getString(c.getColumnIndex("m_sTelefon"));
		m_sSuperUser = c.getString(c.getColumnIndex("m_sSuperUser"));
		m_sRFID = c.getString(c.getColumnIndex("m_sRFID"));
		m_sMainStock = c.getString(c.getColumnIndex("m_sMainStock"));
	}
	
	public void setData(HashMap <String, Object> c)
	{
		super.setData(c);
		// A partial map updates only its own keys; for example, a map holding just m_sTelefon and
		// m_sRFID changes those two fields and leaves the other six as they were. A non-String
		// value throws ClassCastException at the cast.
		for (String sColumn : c.keySet())
		{
			if (sColumn.equals("m_sLogin"))
			{
				m_sLogin = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sFirstName"))
			{
				m_sFirstName = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sLastName"))
			{
				m_sLastName = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sNameDraw"))
			{
				m_sNameDraw = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sTelefon"))
			{
				m_sTelefon = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sSuperUser"))
			{
				m_sSuperUser = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sRFID"))
			{
				m_sRFID = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sMainStock"))
			{
				m_sMainStock = (String) c.get(sColumn);
				continue;
			}
		}
	}	

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Each non-null field is assigned to the clone by reference, which is enough for immutable
		// Strings; a null field is left as super.clone() produced it.
		PersonData o = (PersonData) super.clone();	
		if (this.m_sLogin != null)
		{
			o.m_sLogin = this.m_sLogin;
		}
		if (this.m_sFirstName != null)
		{
			o.m_sFirstName = this.m_sFirstName;
		}
		if (this.m_sLastName != null)
		{
			o.m_sLastName = this.m_sLastName;
		}
		if (this.m_sNameDraw != null)
		{
			o.m_sNameDraw = this.m_sNameDraw;
		}
		if (this.m_sTelefon != null)
		{
			o.m_sTelefon = this.m_sTelefon;
		}
		if (this.m_sSuperUser != null)
		{
			o.m_sSuperUser = this.m_sSuperUser;
		}
		if (this.m_sRFID != null)
		{
			o.m_sRFID = this.m_sRFID;
		}
		if (this.m_sMainStock != null)
		{
			o.m_sMainStock = this.m_sMainStock;
		}

		return o;
	}
}
