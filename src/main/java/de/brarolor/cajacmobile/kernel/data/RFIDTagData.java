/*
 * Holds one row of the RFIDTag table as twelve string fields after CajBase's columns, including a
 * group of m_sParent fields. getColumnConfig, getDataMap and both setData overloads handle the
 * same twelve keys, each after delegating to CajBase. Adding a field therefore means touching all
 * four methods plus the constructor and clone. setData(Cursor) loads from a database row.
 * setData(HashMap) loads from a map whose keys match what getDataMap writes, so a map from
 * getDataMap can be fed back in. The class is abstract.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public abstract class RFIDTagData extends CajBase
{
	public static String TableName = "RFIDTag";
	
	/**
	 * Its column is the shortest here, at 10 characters.
	 */
	public String m_sType;
	public String m_sObject;
	public String m_sObjectDSN;
	public String m_sActivity;
	public String m_sActivityDSN;
	/**
	 * A separate column and key from m_sObject; no method copies either value into the other.
	 */
	public String m_sObjekt;
	public String m_sAddress;
	public String m_sParentName;
	public String m_sParentClass;
	public String m_sParentAttrSetDef;
	public String m_sParentIdent;
	public String m_sParentParentID;
	
	public RFIDTagData()
	{
		// All twelve fields start as empty strings rather than null, so getDataMap on a fresh
		// object yields "" for each key.
		super();
		m_sType = "";
		m_sObject = "";
		m_sObjectDSN = "";
		m_sActivity = "";
		m_sActivityDSN = "";
		m_sObjekt = "";
		m_sAddress = "";
		m_sParentName = "";
		m_sParentClass = "";
		m_sParentAttrSetDef = "";
		m_sParentIdent = "";
		m_sParentParentID = "";
	}
	
	public static Vector <TableColumn> getColumnConfig()
	{
		// Appends twelve varchar columns in field order. m_sType has length 10; m_sObject,
		// m_sObjectDSN and m_sActivityDSN have length 50; the remaining eight have length 300.
		Vector <TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sType", 10, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sObject", 50, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sObjectDSN", 50, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sActivity", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sActivityDSN", 50, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sObjekt", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sAddress", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sParentName", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sParentClass", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sParentAttrSetDef", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sParentIdent", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sParentParentID", 300, false, TableColumn.ColumnDataType.sql_varchar));
		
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
		// The WebService flag is passed only to the base class; the twelve keys below are put
		// whatever its value, and any equal key from the base map is replaced.
		retVal = super.getDataMap(WebService);
		retVal.put("m_sType", m_sType);
		retVal.put("m_sObject", m_sObject);
		retVal.put("m_sObjectDSN", m_sObjectDSN);
		retVal.put("m_sActivity", m_sActivity);
		retVal.put("m_sActivityDSN", m_sActivityDSN);
		retVal.put("m_sObjekt", m_sObjekt);
		retVal.put("m_sAddress", m_sAddress);
		retVal.put("m_sParentName", m_sParentName);
		retVal.put("m_sParentClass", m_sParentClass);
		retVal.put("m_sParentAttrSetDef", m_sParentAttrSetDef);
		retVal.put("m_sParentIdent", m_sParentIdent);
		retVal.put("m_sParentParentID", m_sParentParentID);
		
		return retVal;
	}
	
	public void setData(Cursor c)
	{
		// The cursor must include all twelve column names, since getColumnIndex returns -1 for any
		// it lacks.
		super.setData(c);			
		m_sType = c.getString(c.getColumnIndex("m_sType"));
		m_sObject = c.getString(c.getColumnIndex("m_sObject"));
		m_sObjectDSN = c.getString(c.getColumnIndex("m_sObjectDSN"));
		m_sActivity = c.getString(c.getColumnIndex("m_sActivity"));
		m_sActivityDSN = c.getString(c.getColumnIndex("m_sActivityDSN"));
		m_sObjekt = c.getString(c.getColumnIndex("m_sObjekt"));
		m_sAddress = c.getString(c.getColumnIndex("m_sAddress"));
		m_sParentName = c.getString(c.getColumnIndex("m_sParentName"));
		m_sParentClass = c.getString(c.getColumnIndex("m_sParentClass"));
		m_sParentAttrSetDef = c.getString(c.getColumnIndex("m_sParentAttrSetDef"));
		m_sParentIdent = c.getString(c.getColumnIndex("m_sParentIdent"));
		m_sParentParentID = c.getString(c.getColumnIndex("m_sParentParentID"));		
	}
	
	public void setData(HashMap <String, Object> c)
	{
		super.setData(c);
		// Each key is compared against the names in order until one matches, and continue skips
		// the rest. Only present keys are assigned; for example, a map with just m_sType and
		// m_sAddress updates those two fields and leaves the other ten unchanged. A non-String
		// value throws ClassCastException.
		for (String sColumn : c.keySet())
		{
			if (sColumn.equals("m_sType"))
			{
				m_sType = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sObject"))
			{
				m_sObject = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sObjectDSN"))
			{
				m_sObjectDSN = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sActivity"))
			{
				m_sActivity = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sActivityDSN"))
			{
				m_sActivityDSN = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sObjekt"))
			{
				m_sObjekt = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sAddress"))
			{
				m_sAddress = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sParentName"))
			{
				m_sParentName = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sParentClass"))
			{
				m_sParentClass = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sParentAttrSetDef"))
			{
				m_sParentAttrSetDef = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sParentIdent"))
			{
				m_sParentIdent = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sParentParentID"))
			{
				m_sParentParentID = (String) c.get(sColumn);
				continue;
			}
		}
	}	

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Strings are immutable, so the clone shares the field references; a null field keeps
		// whatever super.clone() gave the copy.
		RFIDTagData o = (RFIDTagData) super.clone();	
		if (this.m_sType != null)
		{
			o.m_sType = this.m_sType;
		}
		if (this.m_sObject != null)
		{
			o.m_sObject = this.m_sObject;
		}
		if (this.m_sObjectDSN != null)
		{
			o.m_sObjectDSN = this.m_sObjectDSN;
		}
		if (this.m_sActivity != null)
		{
			o.m_sActivity = this.m_sActivity;
		}
		if (this.m_sActivityDSN != null)
		{
			o.m_sActivityDSN = this.m_sActivityDSN;
		}
		if (this.m_sObjekt != null)
		{
			o.m_sObjekt = this.m_sObjekt;
		}
		if (this.m_sAddress != null)
		{
			o.m_sAddress = this.m_sAddress;
		}
		if (this.m_sParentName != null)
		{
			o.m_sParentName = this.m_sParentName;
		}
		if (this.m_sParentClass != null)
		{
			o.m_sParentClass = this.m_sParentClass;
		}
		if (this.m_sParentAttrSetDef != null)
		{
			o.m_sParentAttrSetDef = this.m_sParentAttrSetDef;
		}
		if (this.m_sParentIdent != null)
		{
			o.m_sParentIdent = this.m_sParentIdent;
		}
		if (this.m_sParentParentID != null)
		{
			o.m_sParentParentID = this.m_sParentParentID;
		}

		return o;
	}
}
