/*
 * Holds one row of the SessionValues table as two String fields on top of the base class columns.
 * It moves them between a database Cursor, a key/value map and a clone, using the same column
 * names throughout. Unlike the other data classes here it is not abstract and can be created
 * directly.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn.ColumnDataType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SessionValuesData extends CajBase{

	public static String TableName="SessionValues";
	
	public static Vector<TableColumn> getColumnConfig() {
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sValue", 500, false, ColumnDataType.sql_varchar));
		// m_bExportable is a varchar column and is kept as a String, not a boolean.
		RetVal.add(new TableColumn("m_bExportable", 1, false, ColumnDataType.sql_varchar));
		return RetVal;
	} 
	
	public String getTableName() {
		return TableName;
	}
	public HashMap<String, Object> getDataMap(final boolean WebService){
		HashMap<String, Object> retVal=super.getDataMap(WebService);
		retVal.put("m_sValue", m_sValue);
		retVal.put("m_bExportable", m_bExportable);
		return retVal;
	}
	
	public void setData(Cursor c) {
		super.setData(c);
		m_sValue = c.getString(c.getColumnIndex ("m_sValue"));
		m_bExportable = c.getString(c.getColumnIndex ("m_bExportable"));
	}
	/**
	 * Only the two known keys are applied, and any other key is left to the base class. A value
	 * that is not a String throws ClassCastException, and a null value sets the field to null.
	 */
	public void setData(HashMap<String, Object> c) {
		super.setData(c);
		String sColumn;
		for (Iterator<String> i = c.keySet().iterator(); i.hasNext(); ) {
			sColumn = i.next();
			if (sColumn.equals("m_sValue")){
				m_sValue = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_bExportable")){
				m_bExportable = (String) c.get(sColumn);
				continue;
			}
		}
	}
	
	public Object clone() throws CloneNotSupportedException {
		SessionValuesData o = (SessionValuesData) super.clone();
		if (m_sValue != null )  o.m_sValue = m_sValue;
		if (m_bExportable != null )  o.m_bExportable = m_bExportable;
		return o;
	}
	

	public String m_sValue = "";
	public String m_bExportable = "";
}
