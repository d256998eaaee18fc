/*
 * Maps one row of the Stock table onto four String fields on top of the base class columns. The
 * same four names serve as the column config, the map keys in getDataMap and setData(HashMap), and
 * the Cursor column names, so renaming one means changing all of them. The class is abstract and
 * is used through subclasses.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn.ColumnDataType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public abstract class StockData extends CajBase{

	public static String TableName="Stock";
	
	public static Vector<TableColumn> getColumnConfig() {
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_sStockType", 20, false, ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_cOwner", 80, false, ColumnDataType.sql_varchar));
		// The only column built with the five-argument TableColumn constructor. TableColumn
		// interprets the extra false, while the field is still read and written like the others
		// below.
		RetVal.add(new TableColumn("m_cTechnicalEquipment", 80, false, ColumnDataType.sql_varchar, false));
		RetVal.add(new TableColumn("m_sBarcode", 80, false, ColumnDataType.sql_varchar));
		return RetVal;
		}

		public String getTableName() {
		return TableName;
		}

		public HashMap<String, Object> getDataMap(final boolean WebService){
		HashMap<String, Object> retVal=super.getDataMap(WebService);
		retVal.put("m_sStockType", m_sStockType);
		retVal.put("m_cOwner", m_cOwner);
		retVal.put("m_cTechnicalEquipment", m_cTechnicalEquipment);
		retVal.put("m_sBarcode", m_sBarcode);
		return retVal;
		}

		/**
		 * Needs a cursor on a row holding all four columns, since getColumnIndex gives -1 for a
		 * missing one. Base class fields are read first.
		 */
		public void setData(Cursor c) {
			super.setData(c);
			m_sStockType = c.getString(c.getColumnIndex ("m_sStockType"));
			m_cOwner = c.getString(c.getColumnIndex ("m_cOwner"));
			m_cTechnicalEquipment = c.getString(c.getColumnIndex ("m_cTechnicalEquipment"));
			m_sBarcode = c.getString(c.getColumnIndex ("m_sBarcode"));
		}
		
		/**
		 * Applies only the four matching keys and leaves other fields unchanged. Non-String values
		 * throw ClassCastException, and null values set the field to null.
		 */
		public void setData(HashMap<String, Object> c) {
			super.setData(c);
			String sColumn;
			for (Iterator<String> i = c.keySet().iterator(); i.hasNext(); ) {
				sColumn = i.next();
				if (sColumn.equals("m_sStockType")){
					m_sStockType = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_cOwner")){
					m_cOwner = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_cTechnicalEquipment")){
					m_cTechnicalEquipment = (String) c.get(sColumn);
					continue;
				}

				if (sColumn.equals("m_sBarcode")){
					m_sBarcode = (String) c.get(sColumn);
					continue;
				}
			}
		}
		
		/**
		 * String references are shared with the copy. Null fields are skipped, so the copy keeps
		 * what super.clone() set in them.
		 */
		public Object clone() throws CloneNotSupportedException {
			StockData o = (StockData) super.clone();
			if (m_sStockType != null )  o.m_sStockType = m_sStockType;
			if (m_cOwner != null )  o.m_cOwner = m_cOwner;
			if (m_cTechnicalEquipment != null )  o.m_cTechnicalEquipment = m_cTechnicalEquipment;
			if (m_sBarcode != null )  o.m_sBarcode = m_sBarcode;
			return o;
		}

	/**
	 * Fields default to empty strings, so an unloaded object maps to empty values rather than
	 * nulls.
	 */
	public String m_sStockType = "";
	public String m_cOwner = "";
	public String m_cTechnicalEquipment = "";
	public String m_sBarcode = "";
}
