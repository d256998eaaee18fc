/*
 * Stores five text fields of records in the Part table and moves them between a column list, a
 * key-to-value map and a cursor row, with a clone. Every method runs its CajBase counterpart first
 * and then handles only these fields. Each field must appear in all five methods to round-trip.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public abstract class PartData extends CajBase {

	public static String TableName = "Part";

	public static final String F_m_sMe = "m_sMe";
	public static final String F_m_fPrice = "m_fPrice";
	public static final String F_m_sBarcode = "m_sBarcode";
	public static final String F_m_fDefaultQuantity = "m_fDefaultQuantity";
	public static final String F_m_sIdentSupplier = "m_sIdentSupplier";

	/**
	 * m_fPrice and m_fDefaultQuantity are Strings backed by varchar columns, so a value such as a
	 * price travels unchanged as text, and this class does no numeric parsing or validation.
	 */
	public String m_sMe = "";
	public String m_fPrice = "";
	public String m_sBarcode = "";
	public String m_fDefaultQuantity = "";
	public String m_sIdentSupplier = "";

	public static Vector<TableColumn> getColumnConfig() {
		// The base method is named through CajBase explicitly because a static method cannot use
		// super. These five columns are then appended after the base columns in the order listed.
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn(F_m_sMe, 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_fPrice, 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sBarcode, 500, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_fDefaultQuantity, 4, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sIdentSupplier, 255, false, TableColumn.ColumnDataType.sql_varchar));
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
		retVal.put(F_m_sMe, m_sMe);
		retVal.put(F_m_fPrice, m_fPrice);
		retVal.put(F_m_sBarcode, m_sBarcode);
		retVal.put(F_m_fDefaultQuantity, m_fDefaultQuantity);
		retVal.put(F_m_sIdentSupplier, m_sIdentSupplier);
		return (retVal);
	}

	@Override
	public void setData(Cursor c) {
		super.setData(c);

		// Values are looked up by column name, so the query must select all five names but may
		// list them in any order.
		m_sMe = c.getString(c.getColumnIndex(F_m_sMe));
		m_fPrice = c.getString(c.getColumnIndex(F_m_fPrice));
		m_sBarcode = c.getString(c.getColumnIndex(F_m_sBarcode));
		m_fDefaultQuantity = c.getString(c.getColumnIndex(F_m_fDefaultQuantity));
		m_sIdentSupplier = c.getString(c.getColumnIndex(F_m_sIdentSupplier));
	}

	@Override
	public void setData(HashMap<String, Object> c) {
		super.setData(c);
		// Only keys present are applied, and iteration order has no effect since each key sets one
		// field. For example, a map with m_sBarcode alone changes just that field, and a
		// non-String value throws ClassCastException.
		Set<String> Columns = c.keySet();
		for (String sColumn : Columns) {
			if (sColumn.equals(F_m_sMe)) {
				m_sMe = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_fPrice)) {
				m_fPrice = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sBarcode)) {
				m_sBarcode = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_fDefaultQuantity)) {
				m_fDefaultQuantity = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sIdentSupplier)) {
				m_sIdentSupplier = (String) c.get(sColumn);
			}
		}
	}

	/***********************************************************************
	 * this method will create a clone
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		PartData o;
		o = (PartData) super.clone();

		// Each non-null field is assigned the same immutable String, while a null one keeps what
		// super.clone() set.
		if (m_sMe != null)
			o.m_sMe = m_sMe;
		if (m_fPrice != null)
			o.m_fPrice = m_fPrice;
		if (m_sBarcode != null)
			o.m_sBarcode = m_sBarcode;
		if (m_fDefaultQuantity != null)
			o.m_fDefaultQuantity = m_fDefaultQuantity;
		if (m_sIdentSupplier != null)
			o.m_sIdentSupplier = m_sIdentSupplier;
		return (o);
	}
}
