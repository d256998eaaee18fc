/*
 * Maps one row of the PartToFacilityReport table onto seven string fields and back, on top of the
 * columns CajBase already handles. getColumnConfig describes the columns, setData(Cursor) fills
 * the fields from a database row, setData(HashMap) fills them from a key/value map, and getDataMap
 * writes them out under the same keys. Each method calls the CajBase version first, so inherited
 * columns are handled before these. The class is abstract, so only subclasses can be instantiated.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public abstract class PartToFacilityReportData extends CajBase
{
	public static String TableName = "PartToFacilityReport";
	
	public String m_nPos;
	/**
	 * Stored under the key "m_nQuant", not under the field's own name; the column list, getDataMap
	 * and both setData overloads all use that key, so changing it in only one place breaks the
	 * round trip.
	 */
	public String m_rQuant;
	public String m_sLotNo;
	public String m_cReference;
	public String m_sPartME;
	public String m_sPartIdent;
	public String m_sPartName;
	
	public PartToFacilityReportData()
	{
		super();
		m_nPos = "";
		m_rQuant = "";
		m_sLotNo = "";
		m_cReference = "";
		m_sPartME = "";
		m_sPartIdent = "";
		m_sPartName = "";
	}
	
	public static Vector <TableColumn> getColumnConfig()
	{
		// Appends seven varchar columns of length 100 after the inherited ones.
		Vector <TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn("m_nPos", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_nQuant", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sLotNo", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_cReference", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sPartME", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sPartIdent", 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn("m_sPartName", 100, false, TableColumn.ColumnDataType.sql_varchar));
		
		return RetVal;
	}
	
	public String getTableName() 
	{
		return TableName;
	}

	@Override
	public HashMap<String, Object> getDataMap(boolean WebService) 
	{
		HashMap<String, Object> retVal;
		retVal = super.getDataMap(WebService);
		// The WebService flag only reaches the base map; these keys are put whatever its value.
		retVal.put("m_nPos", m_nPos);
		retVal.put("m_nQuant", m_rQuant);
		retVal.put("m_sLotNo", m_sLotNo);
		retVal.put("m_cReference", m_cReference);
		retVal.put("m_sPartME", m_sPartME);
		retVal.put("m_sPartIdent", m_sPartIdent);
		retVal.put("m_sPartName", m_sPartName);
		
		return retVal;
	}
	
	public void setData(Cursor c)
	{
		super.setData(c);	
		// getColumnIndex returns -1 for a name the cursor lacks, so the query must select all
		// seven columns listed here.
		m_nPos = c.getString(c.getColumnIndex("m_nPos"));
		m_rQuant = c.getString(c.getColumnIndex("m_nQuant"));
		m_sLotNo = c.getString(c.getColumnIndex("m_sLotNo"));
		m_cReference = c.getString(c.getColumnIndex("m_cReference"));
		m_sPartME = c.getString(c.getColumnIndex("m_sPartME"));
		m_sPartIdent = c.getString(c.getColumnIndex("m_sPartIdent"));
		m_sPartName = c.getString(c.getColumnIndex("m_sPartName"));
	}
	
	public void setData(HashMap <String, Object> c)
	{
		super.setData(c);
		// Only keys present in the map are assigned: a field whose key is absent keeps its value,
		// unknown keys are skipped, and a non-String value throws ClassCastException.
		for (String sColumn : c.keySet())
		{
			if (sColumn.equals("m_nPos"))
			{
				m_nPos = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_nQuant"))
			{
				m_rQuant = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sLotNo"))
			{
				m_sLotNo = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_cReference"))
			{
				m_cReference = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sPartME"))
			{
				m_sPartME = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sPartIdent"))
			{
				m_sPartIdent = (String) c.get(sColumn);
				continue;
			}
			if (sColumn.equals("m_sPartName"))
			{
				m_sPartName = (String) c.get(sColumn);
				continue;
			}
		}
	}	

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Strings are immutable, so the clone can share the same references; a null field stays as
		// super.clone() left it.
		PartToFacilityReportData o = (PartToFacilityReportData) super.clone();	
		if (this.m_nPos != null)
		{
			o.m_nPos = this.m_nPos;
		}
		if (this.m_rQuant != null)
		{
			o.m_rQuant = this.m_rQuant;
		}
		if (this.m_sLotNo != null)
		{
			o.m_sLotNo = this.m_sLotNo;
		}
		if (this.m_cReference != null)
		{
			o.m_cReference = this.m_cReference;
		}
		if (this.m_sPartME != null)
		{
			o.m_sPartME = this.m_sPartME;
		}
		if (this.m_sPartIdent != null)
		{
			o.m_sPartIdent = this.m_sPartIdent;
		}
		if (this.m_sPartName != null)
		{
			o.m_sPartName = this.m_sPartName;
		}

		return o;
	}
}
