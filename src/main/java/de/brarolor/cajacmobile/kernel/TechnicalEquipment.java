/*
 * Queries the TechnicalEquipment table by RFID, ID, identifier or free text. Results come back
 * either as a Vector of rows through the inherited dbretrieve or as a Cursor through the inherited
 * retrieveCursor. Caller values are escaped by sqlLiteral before being put into where clauses. The
 * Cursor methods replace a null retFields with an empty Vector, log any exception and then return
 * null.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;
import android.database.DatabaseUtils;

import de.brarolor.cajacmobile.kernel.data.TechnicalEquipmentData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.util.Vector;

public class TechnicalEquipment extends TechnicalEquipmentData implements Serializable
{
	/**
	 * Quotes and escapes a value, so O'Brien becomes 'O''Brien'; null becomes the quoted text
	 * null, not SQL NULL.
	 */
	private static String sqlLiteral(String s) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(s));
	}
	/**************************************************************************************
	 * RETRIEVE ALL
	 **************************************************************************************/
	@Override
	public Vector<TechnicalEquipment> retrieve_All() {
		return dbretrieve(null,"m_sName");
	}
	
	/**************************************************************************************
	 * RETRIEVE_by_OBJEKTKLASSEN
	 **************************************************************************************/
	
	public Vector<TechnicalEquipment> retrieveBy_m_sRFID(String sRFID) 
	{
		return dbretrieve("m_sRFID=" + sqlLiteral(sRFID));
	}
	
	public Vector<TechnicalEquipment> retrieveBy_m_nID(String sID) 
	{
		return dbretrieve("m_nID=" + sqlLiteral(sID));
	}

	public Vector<TechnicalEquipment> retrieveBy_m_sIdent(String sIdent)
	{
		return dbretrieve("m_sIdent=" + sqlLiteral(sIdent));
	}
	
	/**************************************************************************************
	 * RETRIEVE_SEARCH
	 **************************************************************************************/
	public Vector<TechnicalEquipment> retrieve_Search(String sParam)
	{
		Vector<TechnicalEquipment> v;
		// An empty term returns an empty list without querying, * defers to retrieve_All, and
		// other text is a substring match. The '' in the concatenation adds nothing, so RFID R1
		// and ident X9 form R1X9. A row with a NULL in any of the three columns never matches.
		if ( sParam.equals("") )
			v = new Vector<TechnicalEquipment>();
		else if ( sParam.equals("*") )
			v = retrieve_All();
		else
			v = dbretrieve("m_sRFID || '' || m_sIdent || m_sName LIKE " + sqlLiteral("%" + sParam + "%"), "m_sName");
		return v;
	}
	
	/**************************************************************************************
	 * RETURN AS CURSOR
	 **************************************************************************************/
	public Cursor retrieveCursor_All(Vector<String> retFields) {
		// On failure the exception is logged and null is returned in place of a Cursor, so callers
		// must test for null.
		Cursor c=null;
		Vector<String> v;
		if (retFields!=null) v=retFields;
		else v = new Vector<String>();
		try {
			c=retrieveCursor(v,null,null);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		return c;
	}
	public Cursor retrieveCursorBy_m_sRFID(Vector<String> retFields,String sRFID) {
		Cursor c=null;
		String WhereClause = "m_sRFID = " + sqlLiteral(sRFID);
		Vector<String> v;
		if (retFields!=null) v=retFields;
		else v = new Vector<String>();
		try {
			c=retrieveCursor(v,WhereClause,null);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		return c;
	}
	public Cursor retrieveCursorBy_m_nID(Vector<String> retFields,String sID) {
		Cursor c=null;
		String WhereClause = "m_nID = " + sqlLiteral(sID);
		Vector<String> v;
		if (retFields!=null) v=retFields;
		else v = new Vector<String>();
		try {
			c=retrieveCursor(v,WhereClause,null);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		return c;
	}
	public Cursor retrieveCursor_Search(Vector<String> retFields,String sParam) {

		Cursor c=null;
		// There is no empty or * shortcut here: an empty sParam gives %%, which matches every row
		// whose concatenation is not NULL.
		String WhereClause = "m_sRFID || '' || m_sIdent || m_sName LIKE " + sqlLiteral("%" + sParam + "%");
		Vector<String> v;
		if (retFields!=null) v=retFields;
		else v = new Vector<String>();
		try {
			c=retrieveCursor(v,WhereClause,"m_sName");
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	@Override
	public Vector<String> callXMLRpc_GetData() {
		// Rows are deleted before the overload taking true is called, so they are gone whatever
		// that call does.
		deleteAll();
		return callXMLRpc_GetData(true);
	}
}
