/*
 * Gives access to locally stored parts by barcode or ID, either as object vectors or as Android
 * cursors. Every filter value is quoted with sqlText. The cursor variants replace a null field
 * list with an empty one, log any exception and then return null. A server refresh first empties
 * the local table.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.data.PartData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.util.Vector;

public class Part extends PartData implements Serializable 
{
	@Override
	public Vector<Part> retrieve_All() 
	{
		return dbretrieve(null);
	}
	
	public Vector<Part> retrieveBy_m_sBarcode(String sBarCode) 
	{
		return dbretrieve("m_sBarcode=" + sqlText(sBarCode));
	}
	
	public Vector<Part> retrieveBy_m_nID(String sID) 
	{
		return dbretrieve("m_nID=" + sqlText(sID));
	}
	
	/**
	 * Erzeugt ein SQL-Textliteral mit maskierten Hochkommas
	 */
	private static String sqlText(String value)
	{
		// Example: 12'A becomes '12''A'. A null value becomes 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	
	public Cursor retrieveCursor_All(Vector<String> RetFields) 
	{		
		Cursor c=null;
		
		if (RetFields == null) 
		{
			RetFields = new Vector<String>();
		}
		
		try 
		{
			c = retrieveCursor(RetFields, null, null);
		}
		catch (Exception e)
		{
			Log.instance.addLogEntry(e);
		}
		
		// Null is returned when retrieveCursor throws; callers must check before use.
		return c;
	}
	
	public Cursor retrieveCursorBy_m_sBarcode(Vector<String> RetFields, String sBarCode) 
	{		
		Cursor c=null;
		
		final String WhereClause = "m_sBarcode = " + sqlText(sBarCode);
		
		if (RetFields == null) 
		{
			RetFields = new Vector<String>();
		}
		
		try 
		{
			c = retrieveCursor(RetFields, WhereClause, null);
		}
		catch (Exception e)
		{
			Log.instance.addLogEntry(e);
		}
		
		return c;
	}
	
	public Cursor retrieveCursorBy_m_nID(Vector<String> RetFields, String sID) 
	{		
		Cursor c=null;
		
		// The ID is matched as quoted text, not as a number.
		final String WhereClause = "m_nID = " + sqlText(sID);
		
		if (RetFields == null) 
		{
			RetFields = new Vector<String>();
		}
		
		try 
		{
			c = retrieveCursor(RetFields, WhereClause, null);
		}
		catch (Exception e)
		{
			Log.instance.addLogEntry(e);
		}
		
		return c;
	}
	
	
	@Override
	public Vector<String> callXMLRpc_GetData()
	{
		//tabelle leeren
		this.deleteAll();
		//und danach füllen
		return super.callXMLRpc_GetData();
	}
}
