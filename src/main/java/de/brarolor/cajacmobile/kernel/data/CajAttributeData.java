/*
 * Applies the same mapping as for the Attribute table to the CajAttribute table, which has title,
 * value and type columns. Unlike AttributeData, the class is concrete and its fields start as
 * null.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public class CajAttributeData extends CajBase {
	public static String TableName 		= "CajAttribute";						// Name der Tabelle
    /**
     * These fields have no initial value, so they stay null until setData runs, and getDataMap on
     * a fresh object puts null under all three keys.
     */
    public String m_sTitle; 
    public String m_sValue;
    public String m_sType;

	
	/**
	 * Tabellendefinition
	 */
	public static Vector<TableColumn> getColumnConfig(){
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();

		RetVal.add(new TableColumn( "m_sTitle"       , 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sValue"       , 2000, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sType"        , 200, false, TableColumn.ColumnDataType.sql_varchar));

	
		return RetVal;
	};
	
	public String getTableName(){
		return TableName;
	}

	public HashMap<String, Object> getDataMap(boolean WebService) {
		HashMap<String, Object> retVal = super.getDataMap(WebService);

		retVal.put("m_sTitle", m_sTitle);
		retVal.put("m_sValue", m_sValue);
		retVal.put("m_sType", m_sType);

		return retVal;
	}
	
	public void setData(Cursor c){
		super.setData(c);
		m_sTitle = c.getString(c.getColumnIndex("m_sTitle"));
		m_sValue = c.getString(c.getColumnIndex("m_sValue"));
		m_sType = c.getString(c.getColumnIndex("m_sType"));
	}	
	public void setData(HashMap<String, Object> c) {
		super.setData(c);

		// Keys other than these three names are skipped, so one map can also carry the columns
		// that super.setData reads. A key mapped to a non-String value throws ClassCastException.
		for (String sColumn : c.keySet()) {
			if (sColumn.equals("m_sTitle")) {
				m_sTitle = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sValue")) {
				m_sValue = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sType")) {
				m_sType = (String) c.get(sColumn);
			}
		}
	}
	
	public Object clone() throws CloneNotSupportedException {
		CajAttributeData o = (CajAttributeData)super.clone();

    	// A null field is skipped, leaving whatever value the base clone holds for it.
    	if (this.m_sTitle != null)
    		o.m_sTitle = this.m_sTitle;
    	
    	if (this.m_sValue != null)
    		o.m_sValue = this.m_sValue;
    	
    	if (this.m_sType != null)
    		o.m_sType = this.m_sType;

    	return o;

	}
}
