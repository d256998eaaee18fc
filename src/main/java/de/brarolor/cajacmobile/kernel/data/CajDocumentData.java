/*
 * Holds the six columns of the CajDocument table: parent GUID, file extension, file name, path,
 * work element and error flag. It converts them between a Cursor row, a key-value map and the
 * fields, with getDataMap and both setData methods letting CajBase handle its part first. clone
 * copies the non-null values onto the base clone.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

/**
 * Tabelle CajDocument
 *
 */
public class CajDocumentData extends CajBase {
	
	/**
	 * Shared by all instances and returned by getTableName.
	 */
	public static String TableName 		= "CajDocument";						// Name der Tabelle

		/**
		 * All six fields start empty, so a fresh document maps to empty strings. A NULL from the
		 * cursor turns a field into null.
		 */
		public String m_sParentGUID       		= "";
		public String m_sExtension       		= "";
		public String m_sFileName       		= "";
		public String m_sPath               	= "";
		public String m_sWorkElement           	= "";
		public String m_bError              	= "";
	/**
	 * Tabellendefinition
	 */
	public static Vector<TableColumn> getColumnConfig(){
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();

		// Column lengths are 300 for parent GUID, file name, path and work element, 10 for the
		// extension, and 1 for the error flag, which is held as a one-character string rather than
		// a boolean.
		RetVal.add(new TableColumn( "m_sParentGUID"       , 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sExtension"        , 10, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sFileName"       , 300, false, TableColumn.ColumnDataType.sql_varchar));	
		RetVal.add(new TableColumn( "m_sPath"       , 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_sWorkElement"       , 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn( "m_bError"       	, 1, false, TableColumn.ColumnDataType.sql_varchar));
		return RetVal;
	};
	
	public String getTableName(){
		return TableName;
	}

	public HashMap<String, Object> getDataMap(boolean WebService) {
		HashMap<String, Object> retVal = super.getDataMap(WebService);

		retVal.put("m_sParentGUID", m_sParentGUID);
		retVal.put("m_sExtension", m_sExtension);
		retVal.put("m_sFileName", m_sFileName);
		retVal.put("m_sPath", m_sPath);
		retVal.put("m_sWorkElement", m_sWorkElement);
		retVal.put("m_bError", m_bError);

		return retVal;
	}
	
	public void setData(Cursor c){
		// Reads the current row only, so the cursor must already be positioned, for example by
		// moveToNext, and must contain all six columns.
		super.setData(c);
		m_sParentGUID = c.getString(c.getColumnIndex("m_sParentGUID"));
		m_sExtension = c.getString(c.getColumnIndex("m_sExtension"));
		m_sFileName = c.getString(c.getColumnIndex("m_sFileName"));
		m_sPath = c.getString(c.getColumnIndex("m_sPath"));
		m_sWorkElement = c.getString(c.getColumnIndex("m_sWorkElement"));
		m_bError = c.getString(c.getColumnIndex("m_bError"));
	}	
	public void setData(HashMap<String, Object> c) {
		super.setData(c);

		// Keys missing from the map leave the matching field as it was, so a partial map updates
		// only the fields it names.
		for (String sColumn : c.keySet()) {
			if (sColumn.equals("m_sParentGUID")) {
				m_sParentGUID = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sExtension")) {
				m_sExtension = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sFileName")) {
				m_sFileName = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sPath")) {
				m_sPath = (String) c.get(sColumn);
			} else if (sColumn.equals("m_sWorkElement")) {
				m_sWorkElement = (String) c.get(sColumn);
			} else if (sColumn.equals("m_bError")) {
				m_bError = (String) c.get(sColumn);
			}
		}
	}
	
    public Object clone() throws CloneNotSupportedException {
        CajDocumentData o = (CajDocumentData)super.clone();
         
    	// A null field is not copied, so the clone keeps the base clone's value for it.
    	if (this.m_sParentGUID != null)
    		o.m_sParentGUID = this.m_sParentGUID;
    	
    	if (this.m_sExtension != null)
    		o.m_sExtension = this.m_sExtension;
    	
    	if (this.m_sFileName != null)
    		o.m_sFileName = this.m_sFileName;
    	
    	if (this.m_sPath != null)
    		o.m_sPath = this.m_sPath;
    	
    	if (this.m_sWorkElement != null)
    		o.m_sWorkElement = this.m_sWorkElement;
    	
    	if (this.m_bError != null)
    		o.m_bError = this.m_bError;
    	
    	return o;
    }
}
