/*
 * Looks up part-to-report rows in the local database and returns them either as object vectors or
 * as cursors. The parent and reference lookups filter out zero quantities. The combined
 * parent-and-reference lookup keeps every quantity. The cursor queries return all rows or the rows
 * of one parent.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;
import android.database.DatabaseUtils;

import de.brarolor.cajacmobile.kernel.data.PartToFacilityReportData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * Technische Details, die dem Bericht zugewiesen werden.
 * 
 *
 */
public class PartToFacilityReport extends PartToFacilityReportData implements Serializable{
	
	public PartToFacilityReport() {
		
	}
	
	/**
	 * Datenbankabfragen:
	 */
	
	public Vector<PartToFacilityReport>
	retrieve_All() {
		return dbretrieve(null);
	}


	public Vector<PartToFacilityReport>
	retrieveBy_m_nParentID(String sParentID) {
		// The quantity is compared with the text literals '0' and '0.0', so only those two
		// spellings are excluded; a stored '0.00' would still be returned.
		return dbretrieve(
			"m_nParentID=" + DatabaseUtils.sqlEscapeString(sParentID) + " and (m_nQuant <> '0') and (m_nQuant <> '0.0')");
	}
	
	public Vector<PartToFacilityReport>
	retrieveBy_m_cReference(String sReference) {
		return dbretrieve(
				"(m_cReference=" + DatabaseUtils.sqlEscapeString(sReference) + ") and (m_nQuant <> '0') and (m_nQuant <> '0.0')");
	}
	
	/**
	 * A null field list becomes an empty vector before retrieveCursor is called. If the query
	 * throws, the exception is logged and null is returned.
	 */
	public Cursor retrieveCursor_All(Vector<String> retFields) {
		Cursor c=null;
		String WhereClause=null;
		
		if(retFields==null) retFields=new Vector<String>();
		
		try {
			c=retrieveCursor(retFields, WhereClause, null);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}
		
		return (c);
	}
	
	public Cursor retrieveCursorBy_m_sRFID(Vector<String> retFields, String sParentID) {
		Cursor c=null;
		String WhereClause="m_nParentID = " + sParentID;
		
		if(retFields==null) retFields=new Vector<String>();
		
		try {
			c=retrieveCursor(retFields, WhereClause, null);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}
		
		return (c);
	}
	
	public Vector<StockToPart>
	retrieveBy_m_nParentIDAND_m_cReference(String sParentID, String sReference) {
		// Both values are quoted, but unlike the single-key lookups there is no quantity filter
		// here, so rows with zero quantity are included.
		return dbretrieve("(m_nParentID = "+ DatabaseUtils.sqlEscapeString(sParentID)  +") and (m_cReference = "+ DatabaseUtils.sqlEscapeString(sReference)  +")",null);
	}
	

}
