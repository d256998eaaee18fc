/*
 * Maps the value and type text columns of the Attribute table between an Android Cursor row, a
 * key-value map and the object's fields. The column config, getDataMap and both setData methods
 * call the CajBase version first.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

/**
 * Tabelle Attribute
 *
 */
public abstract class AttributeData extends CajBase {
	public static String TableName 		= "Attribute";						// Name der Tabelle
	public String m_sValue      = "";
	public String m_sType       = "";
	
	/**
	 * Tabellendefinition
	 */
	public static Vector<TableColumn> getColumnConfig(){
		// The base columns come first, then these two with declared lengths 2000 and 200. The same
		// names serve as map keys and cursor column names below, so a rename must change every one
		// of them.
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();

		RetVal.add(new TableColumn( "m_sValue"       , 2000, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sType"        , 200, false, TableColumn.ColumnDataType.sql_varchar));

	
		return RetVal;
	};
	
	public String getTableName(){
		return TableName;
	}

	public HashMap<String, Object> getDataMap(boolean WebService) {
		HashMap<String, Object> retVal = super.getDataMap(WebService);

		retVal.put("m_sValue", m_sValue);
		retVal.put("m_sType", m_sType);

		return retVal;
	}
	
	public void setData(Cursor c){
		super.setData(c);
		m_sValue = c.getString(c.getColumnIndex("m_sValue"));
		m_sType = c.getString(c.getColumnIndex("m_sType"));
	}	
	public void setData(HashMap<String, Object> c) {
		super.setData(c);

		// Only keys present in the map are applied. Absent keys leave their fields unchanged, and
		// unknown keys are ignored.
		for (String sColumn : c.keySet()) {
			if (sColumn.equals("m_sValue")) {
				m_sValue = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sType")) {
				m_sType = (String) c.get(sColumn);
			}
		}
	}
	
    public Object clone() throws CloneNotSupportedException {
    	AttributeData o = (AttributeData)super.clone();
    	
    	if (this.m_sValue != null)
    		o.m_sValue = this.m_sValue;
    	
    	if (this.m_sType != null)
    		o.m_sType = this.m_sType;

    	return o;
    }
}
