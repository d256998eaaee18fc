/*
 * Maps one row of the StockAccountRecord table onto fields, adding ten columns to those of the
 * base class. Most columns are text, but m_rQuant is a float and m_cFacilityBase an int. These two
 * types must match on every path: the column config, getFloat/getInt on the Cursor, the
 * Float/Integer casts in the map overload, and the boxed values getDataMap emits. Because they
 * match, a map produced by getDataMap can be fed back through setData(HashMap) to restore the same
 * values. The class is abstract and is used through subclasses.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn.ColumnDataType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public abstract class StockAccountRecordData extends CajBase{

	public static String TableName="StockAccountRecord";
	public static Vector<TableColumn> getColumnConfig() {
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sCreateDate", 4, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_cPerson", 4, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_cPart", 4, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_rQuant", 4, false, ColumnDataType.sql_float));
		RetVal.add(new TableColumn("m_sLotNo", 100, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sFacilityReportID", 60, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sReportGUID", 60, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sAccountingDate", 100, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sTransactionID", 100, false, ColumnDataType.sql_varchar));
		// Declared sql_int, matching the Integer field and the getInt read below.
		RetVal.add(new TableColumn("m_cFacilityBase", 0, false, ColumnDataType.sql_int));
		return RetVal;
		} 
	public String getTableName() {
		return TableName;
		}

		public java.util.HashMap<String, Object> getDataMap(final boolean WebService){
		java.util.HashMap<String, Object> retVal=super.getDataMap(WebService);
		retVal.put("m_sCreateDate", m_sCreateDate);
		retVal.put("m_cPerson", m_cPerson);
		retVal.put("m_cPart", m_cPart);
		// m_rQuant is autoboxed to a Float, and m_cFacilityBase goes in as its Integer; these are
		// exactly the types setData(HashMap) casts back to.
		retVal.put("m_rQuant", m_rQuant);
		retVal.put("m_sLotNo", m_sLotNo);
		retVal.put("m_sFacilityReportID", m_sFacilityReportID);
		retVal.put("m_sReportGUID", m_sReportGUID);
		retVal.put("m_sAccountingDate", m_sAccountingDate);
		retVal.put("m_sTransactionID", m_sTransactionID);
		retVal.put("m_cFacilityBase", m_cFacilityBase);
		return retVal;
		}

		/**
		 * Needs a cursor on a row with all ten columns. The quantity comes back through getFloat
		 * and the facility base through getInt, not as strings.
		 */
		public void setData(Cursor c) {
			super.setData(c);
			m_sCreateDate = c.getString(c.getColumnIndex ("m_sCreateDate"));
			m_cPerson = c.getString(c.getColumnIndex ("m_cPerson"));
			m_cPart = c.getString(c.getColumnIndex ("m_cPart"));
			m_rQuant = c.getFloat(c.getColumnIndex ("m_rQuant"));
			m_sLotNo = c.getString(c.getColumnIndex ("m_sLotNo"));
			m_sFacilityReportID = c.getString(c.getColumnIndex ("m_sFacilityReportID"));
			m_sReportGUID = c.getString(c.getColumnIndex ("m_sReportGUID"));
			m_sAccountingDate = c.getString(c.getColumnIndex ("m_sAccountingDate"));
			m_sTransactionID = c.getString(c.getColumnIndex ("m_sTransactionID"));
			m_cFacilityBase = c.getInt(c.getColumnIndex ("m_cFacilityBase"));
			
			
		}
		
		public void setData(HashMap<String, Object> c) {
			super.setData(c);
			String sColumn;
			for (Iterator<String> i = c.keySet().iterator(); i.hasNext(); ) {
				sColumn = i.next();
				if (sColumn.equals("m_sCreateDate")){
					m_sCreateDate = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_cPerson")){
					m_cPerson = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_cPart")){
					m_cPart = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_rQuant")){
					// The value must be a Float. A Double or Integer throws ClassCastException, so
					// 2.5 stored as a Double fails while 2.5f works. A null value throws
					// NullPointerException when it is unboxed into the primitive field.
					m_rQuant = (Float) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sLotNo")){
					m_sLotNo = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sFacilityReportID")){
					m_sFacilityReportID = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sReportGUID")){
					m_sReportGUID = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sAccountingDate")){
					m_sAccountingDate = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sTransactionID")){
					m_sTransactionID = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_cFacilityBase")){
					// The field is an Integer, so a null value is stored as null here rather than
					// failing.
					m_cFacilityBase = (Integer) c.get(sColumn);
					continue;
				}
			}
		}
		
		public Object clone() throws CloneNotSupportedException {
			StockAccountRecordData o = (StockAccountRecordData) super.clone();
			if (m_sCreateDate != null )  o.m_sCreateDate = m_sCreateDate;
			if (m_cPerson != null )  o.m_cPerson = m_cPerson;
			if (m_cPart != null )  o.m_cPart = m_cPart;
			// Copied without a null check because a primitive float cannot be null.
			o.m_rQuant = m_rQuant;
			if (m_sLotNo != null )  o.m_sLotNo = m_sLotNo;
			if (m_sFacilityReportID != null )  o.m_sFacilityReportID = m_sFacilityReportID;
			if (m_sReportGUID != null )  o.m_sReportGUID = m_sReportGUID;
			if (m_sAccountingDate != null )  o.m_sAccountingDate = m_sAccountingDate;
			if (m_sTransactionID != null )  o.m_sTransactionID = m_sTransactionID;
			if (m_cFacilityBase != null )  o.m_cFacilityBase = m_cFacilityBase;
			return o;
		}

	public String m_sCreateDate = "";
	public String m_cPerson = "";
	public String m_cPart = "";
	/**
	 * Starts at 0, the quantity a record has before any data is loaded.
	 */
	public float m_rQuant = 0;
	public String m_sLotNo = "";
	public String m_sFacilityReportID = "";
	public String m_sReportGUID = "";
	public String m_sAccountingDate = "";
	public String m_sTransactionID = "";
	/**
	 * A boxed Integer rather than an int, so unlike m_rQuant it can hold null, for example after
	 * setData(HashMap) is given a null value.
	 */
	public Integer m_cFacilityBase = 0;

}
