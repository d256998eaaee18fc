/*
 * Maps one row of the ResourceTime table onto public String fields and back. getColumnConfig lists
 * the base class columns plus fourteen more. The same fourteen names are the keys written by
 * getDataMap, the keys read by both setData overloads and the fields copied in clone, so a new
 * column has to be added in all of those places. Data comes in from a database Cursor or a
 * key/value map and goes out as a map built on top of the base class map. The class is abstract,
 * so instances come only from subclasses.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn.ColumnDataType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public abstract class ResourceTimeData extends CajBase{
	
	/**
	 * Not final: getTableName reads it at call time, so reassigning it changes the name that every
	 * instance reports.
	 */
	public static String TableName="ResourceTime";
	/**
	 * Static, so the class named in the call picks the version, not an instance's runtime type.
	 * Columns are appended after the base class ones, in the order below. m_nObjectID and
	 * m_nDocumentID are declared as varchar here, matching their String fields.
	 */
	public static Vector<TableColumn> getColumnConfig() {
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sType", 80, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sBegin", 4, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sEnd", 4, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sObject", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sObjectDesc", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sCostUnit", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sActivity", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sActivityDesc", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sReportGUID", 60, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sBeginGPSPos", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sEndGPSPos", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sParentClass", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_nObjectID", 200, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_nDocumentID", 200, false, ColumnDataType.sql_varchar));
		return RetVal;
		} 
	public String getTableName() {
		return TableName;
		}

		/**
		 * Starts from the base class map and adds one entry per field under its column name,
		 * replacing any entry the base map already had under that key. A null field gives a null
		 * value. The WebService flag is only passed on to the base class here.
		 */
		public java.util.HashMap<String, Object> getDataMap(final boolean WebService){
		java.util.HashMap<String, Object> retVal=super.getDataMap(WebService);
		retVal.put("m_sType", m_sType);
		retVal.put("m_sBegin", m_sBegin);
		retVal.put("m_sEnd", m_sEnd);
		retVal.put("m_sObject", m_sObject);
		retVal.put("m_sObjectDesc", m_sObjectDesc);
		retVal.put("m_sCostUnit", m_sCostUnit);
		retVal.put("m_sActivity", m_sActivity);
		retVal.put("m_sActivityDesc", m_sActivityDesc);
		retVal.put("m_sReportGUID", m_sReportGUID);
		retVal.put("m_sBeginGPSPos", m_sBeginGPSPos);
		retVal.put("m_sEndGPSPos", m_sEndGPSPos);
		retVal.put("m_sParentClass", m_sParentClass);
		retVal.put("m_nObjectID", m_nObjectID);
		retVal.put("m_nDocumentID", m_nDocumentID);
		return retVal;
		}

		/**
		 * Expects the cursor to sit on a row that holds every listed column. getColumnIndex
		 * returns -1 for a missing name, and reading that index fails. Base class fields are
		 * filled first.
		 */
		public void setData(Cursor c) {
			super.setData(c);
			m_sType = c.getString(c.getColumnIndex ("m_sType"));
			m_sBegin = c.getString(c.getColumnIndex ("m_sBegin"));
			m_sEnd = c.getString(c.getColumnIndex ("m_sEnd"));
			m_sObject = c.getString(c.getColumnIndex ("m_sObject"));
			m_sObjectDesc = c.getString(c.getColumnIndex ("m_sObjectDesc"));
			m_sCostUnit = c.getString(c.getColumnIndex ("m_sCostUnit"));
			m_sActivity = c.getString(c.getColumnIndex ("m_sActivity"));
			m_sActivityDesc = c.getString(c.getColumnIndex ("m_sActivityDesc"));
			m_sReportGUID = c.getString(c.getColumnIndex ("m_sReportGUID"));
			m_sBeginGPSPos = c.getString(c.getColumnIndex ("m_sBeginGPSPos"));
			m_sEndGPSPos = c.getString(c.getColumnIndex ("m_sEndGPSPos"));
			m_sParentClass = c.getString(c.getColumnIndex ("m_sParentClass"));
			m_nObjectID = c.getString(c.getColumnIndex ("m_nObjectID"));
			m_nDocumentID = c.getString(c.getColumnIndex ("m_nDocumentID"));
			
			
		}
		
		/**
		 * Works as a partial update. The base class sees the whole map first, and here only keys
		 * that match a field name are applied, so fields with no key keep their value. Each value
		 * is cast to String, so any other type throws ClassCastException, while a null value sets
		 * the field to null.
		 */
		public void setData(HashMap<String, Object> c) {
			super.setData(c);
			String sColumn;
			for (Iterator<String> i = c.keySet().iterator(); i.hasNext(); ) {
				sColumn = i.next();
				if (sColumn.equals("m_sType")){
					m_sType = (String) c.get(sColumn);
					// Once a key has matched, continue skips the remaining name checks.
					continue;
				}

				if (sColumn.equals("m_sBegin")){
					m_sBegin = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sEnd")){
					m_sEnd = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sObject")){
					m_sObject = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sObjectDesc")){
					m_sObjectDesc = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sCostUnit")){
					m_sCostUnit = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sActivity")){
					m_sActivity = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sActivityDesc")){
					m_sActivityDesc = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sReportGUID")){
					m_sReportGUID = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sBeginGPSPos")){
					m_sBeginGPSPos = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sEndGPSPos")){
					m_sEndGPSPos = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sParentClass")){
					m_sParentClass = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_nObjectID")){
					m_nObjectID = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_nDocumentID")){
					m_nDocumentID = (String) c.get(sColumn);
					continue;
				}
			}
		}
		
		/**
		 * The copy shares the same String instances as this object. A null field is not assigned
		 * here, so the copy keeps whatever super.clone() left in it.
		 */
		public Object clone() throws CloneNotSupportedException {
			ResourceTimeData o = (ResourceTimeData) super.clone();
			if (m_sType != null )  o.m_sType = m_sType;
			if (m_sBegin != null )  o.m_sBegin = m_sBegin;
			if (m_sEnd != null )  o.m_sEnd = m_sEnd;
			if (m_sObject != null )  o.m_sObject = m_sObject;
			if (m_sObjectDesc != null )  o.m_sObjectDesc = m_sObjectDesc;
			if (m_sCostUnit != null )  o.m_sCostUnit = m_sCostUnit;
			if (m_sActivity != null )  o.m_sActivity = m_sActivity;
			if (m_sActivityDesc != null )  o.m_sActivityDesc = m_sActivityDesc;
			if (m_sReportGUID != null )  o.m_sReportGUID = m_sReportGUID;
			if (m_sBeginGPSPos != null )  o.m_sBeginGPSPos = m_sBeginGPSPos;
			if (m_sEndGPSPos != null )  o.m_sEndGPSPos = m_sEndGPSPos;
			if (m_sParentClass != null )  o.m_sParentClass = m_sParentClass;
			if (m_nObjectID != null )  o.m_nObjectID = m_nObjectID;
			if (m_nDocumentID != null )  o.m_nDocumentID = m_nDocumentID;
			return o;
		}

	/**
	 * Every field starts as an empty string, so a fresh object maps to empty values until data is
	 * loaded.
	 */
	public String m_sType = "";
	public String m_sBegin = "";
	public String m_sEnd = "";
	public String m_sObject = "";
	public String m_sObjectDesc = "";
	public String m_sCostUnit = "";
	public String m_sActivity = "";
	public String m_sActivityDesc = "";
	public String m_sReportGUID = "";
	public String m_sBeginGPSPos = "";
	public String m_sEndGPSPos = "";
	public String m_sParentClass = "";
	public String m_nObjectID = "";
	public String m_nDocumentID = "";

}
