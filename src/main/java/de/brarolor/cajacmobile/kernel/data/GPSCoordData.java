/*
 * Converts one GPS coordinate record between its table column list, a key-to-value map and a
 * database cursor row, and clones it. Each F_ constant is both the column name and the map key for
 * its same-named field. A new field must therefore be added to getColumnConfig, getDataMap, both
 * setData overloads and clone to survive every path.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class GPSCoordData extends CajBase {

	public static String TableName = "GPSCoord";

	public static final String F_m_sDate = "m_sDate";
	public static final String F_m_sLongitude = "m_sLongitude";
	public static final String F_m_sLatitude = "m_sLatitude";
	public static final String F_m_bLatest = "m_bLatest";

	public String m_sDate = "";
	public String m_sLongitude = "";
	public String m_sLatitude = "";
	public int m_bLatest = 0;

	/**
	 * Because it is static, this hides CajBase.getColumnConfig() instead of overriding it, so the
	 * version used depends on the class name at the call. It appends four columns to what the base
	 * returns.
	 */
	public static Vector<TableColumn> getColumnConfig() {
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn(F_m_sDate, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sLongitude, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sLatitude, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_bLatest, 0, false, TableColumn.ColumnDataType.sql_integer, false));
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
		// Fields are put after the base entries, so a key equal to a base key would replace it.
		// m_bLatest is boxed, e.g. 0 becomes Integer 0, which is the type setData(HashMap) casts
		// back.
		HashMap<String, Object> retVal = super.getDataMap(WebService);
		retVal.put(F_m_sDate, m_sDate);
		retVal.put(F_m_sLongitude, m_sLongitude);
		retVal.put(F_m_sLatitude, m_sLatitude);
		retVal.put(F_m_bLatest, m_bLatest);
		return (retVal);
	}

	@Override
	public void setData(Cursor c) {
		super.setData(c);

		m_sDate = c.getString(c.getColumnIndex(F_m_sDate));
		m_sLongitude = c.getString(c.getColumnIndex(F_m_sLongitude));
		m_sLatitude = c.getString(c.getColumnIndex(F_m_sLatitude));
		m_bLatest = c.getInt(c.getColumnIndex(F_m_bLatest));
	}

	@Override
	public void setData(HashMap<String, Object> c) {
		super.setData(c);
		// Key order in a HashMap is unspecified, but each key sets at most one field, so order
		// does not matter. A null m_bLatest value throws NullPointerException on unboxing.
		Set<String> Columns = c.keySet();
		for (String sColumn : Columns) {
			if (sColumn.equals(F_m_sLongitude)) {
				m_sLongitude = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sLatitude)) {
				m_sLatitude = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_bLatest)) {
				m_bLatest = (Integer) c.get(sColumn);
			} else if (sColumn.equals(F_m_sDate)) {
				m_sDate = (String) c.get(sColumn);
			}
		}
	}

	/***********************************************************************
	 * this method will create a clone
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		GPSCoordData o;
		o = (GPSCoordData) super.clone();
		// A null field skips its assignment, leaving whatever super.clone() put there.
		if (m_sLongitude != null) o.m_sLongitude = m_sLongitude;
		if (m_sLatitude != null) o.m_sLatitude = m_sLatitude;
		if (m_sDate != null) o.m_sDate = m_sDate;
		o.m_bLatest = m_bLatest;
		return (o);
	}
}
