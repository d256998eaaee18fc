/*
 * Concrete model of one "TaskAssignment" row holding two text identifiers, copied between a
 * Cursor, a HashMap and fields; every method lets CajBase handle its columns first, then adds
 * these two.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public class TaskAssignmentData extends CajBase
{
	public static String TableName = "TaskAssignment";
	public String m_nDocumentID;
	public String m_nPersonID;
	
	public TaskAssignmentData()
	{
		super();
		m_nDocumentID = "";
		m_nPersonID = "";
	}

	/**
	 * Both identifiers are declared as varchar, so they stay Strings in every method; the names
	 * here must match the keys used in getDataMap and both setData overloads.
	 */
	public static Vector<TableColumn> getColumnConfig()
	{
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_nDocumentID", 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_nPersonID", 300, false, TableColumn.ColumnDataType.sql_varchar));
		return RetVal;
	}
	
	public String getTableName()
	{
		return TableName;
	}

	public HashMap<String, Object> getDataMap(boolean WebService)
	{
		HashMap<String, Object> retVal = super.getDataMap(WebService);
		retVal.put("m_nDocumentID", m_nDocumentID);
		retVal.put("m_nPersonID", m_nPersonID);
		return retVal;
	}
	
	public void setData(Cursor c)
	{
		super.setData(c);
		m_nDocumentID = c.getString(c.getColumnIndex("m_nDocumentID"));
		m_nPersonID = c.getString(c.getColumnIndex("m_nPersonID"));
	}	

	/**
	 * Keys absent from the map leave the current values; a present value that is not a String
	 * makes the cast throw ClassCastException.
	 */
	public void setData(HashMap<String, Object> c)
	{
		super.setData(c);
		for (String sColumn : c.keySet())		
		{
			if (sColumn.equals("m_nDocumentID"))
			{
				m_nDocumentID = (String) c.get(sColumn);
			}
			else if (sColumn.equals("m_nPersonID"))
			{
				m_nPersonID = (String) c.get(sColumn);
			}
		}
	}	

	public Object clone() throws CloneNotSupportedException
		{
			TaskAssignmentData o = (TaskAssignmentData) super.clone();
			if(m_nDocumentID != null) o.m_nDocumentID = m_nDocumentID;
			if(m_nPersonID != null) o.m_nPersonID = m_nPersonID;
			return o;
		}

}
