/*
 * Stores three text fields of records in the HumanToFacilityReport table and converts them between
 * a column list, a key-to-value map and a cursor row, with a clone. Each method calls CajBase
 * first and then handles m_bReceiver, m_sFunction and m_cReference. A new field must therefore be
 * added to all five methods.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public abstract class HumanToFacilityReportData extends CajBase {

	public static String TableName = "HumanToFacilityReport";

	public static final String F_m_bReceiver = "m_bReceiver";
	public static final String F_m_sFunction = "m_sFunction";
	public static final String F_m_cReference = "m_cReference";

	/**
	 * All three fields are Strings, m_bReceiver included, and map to varchar columns, so no
	 * boolean conversion happens in this class.
	 */
	public String m_bReceiver = "";
	public String m_sFunction = "";
	public String m_cReference = "";

	public static Vector<TableColumn> getColumnConfig() {
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn(F_m_bReceiver, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sFunction, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_cReference, 300, false, TableColumn.ColumnDataType.sql_varchar));
		return (RetVal);
	}

	/*
	 * The instance-methods
	 */

	@Override
	public String getTableName() {
		return (TableName);
	}

	@Override
	public HashMap<String, Object> getDataMap(boolean WebService) {
		HashMap<String, Object> retVal = super.getDataMap(WebService);
		retVal.put(F_m_bReceiver, m_bReceiver);
		retVal.put(F_m_sFunction, m_sFunction);
		retVal.put(F_m_cReference, m_cReference);
		return (retVal);
	}

	@Override
	public void setData(Cursor c) {
		super.setData(c);

		m_bReceiver = c.getString(c.getColumnIndex(F_m_bReceiver));
		m_sFunction = c.getString(c.getColumnIndex(F_m_sFunction));
		m_cReference = c.getString(c.getColumnIndex(F_m_cReference));
	}

	@Override
	public void setData(HashMap<String, Object> c) {
		// Only keys present in the map are applied, so an update naming just m_sFunction leaves
		// the other two fields untouched. Each value must be a String or null; otherwise the cast
		// throws ClassCastException.
		super.setData(c);
		Set<String> Columns = c.keySet();
		for (String sColumn : Columns) {
			if (sColumn.equals(F_m_bReceiver)) {
				m_bReceiver = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sFunction)) {
				m_sFunction = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_cReference)) {
				m_cReference = (String) c.get(sColumn);
			}
		}
	}

	/***********************************************************************
	 * this method will create a clone
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		HumanToFacilityReportData o;
		// A null field is not assigned, so the clone keeps the value super.clone() produced for
		// it.
		o = (HumanToFacilityReportData) super.clone();
		if (m_bReceiver != null)
			o.m_bReceiver = m_bReceiver;
		if (m_sFunction != null)
			o.m_sFunction = m_sFunction;
		if (m_cReference != null)
			o.m_cReference = m_cReference;
		return (o);
	}
}
