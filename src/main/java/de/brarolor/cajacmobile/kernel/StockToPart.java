/*
 * Builds SQL filters over the StockToPart table, mostly inner-joined to Part on
 * StockToPart.m_nParentID = Part.m_nID. It hands them to the inherited dbretrieve,
 * dbretrieve_InnerJoin, retrieveCursor and retrieveCursor_InnerJoin helpers, which return either a
 * Vector of rows or a Cursor. Each caller value is escaped by sqlLiteral and pasted into a where
 * clause, except in getLotNo, which binds its two values as query arguments. Several method pairs
 * differ only in whether rows with m_rQuant of zero or less are kept. The Cursor variants log any
 * exception and return null instead of throwing.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;
import android.database.DatabaseUtils;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.StockToPartData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.util.Vector;

public class StockToPart extends StockToPartData implements Serializable
{
	
	/**
	 * Wraps the value in single quotes and doubles embedded quotes, so O'Brien becomes 'O''Brien'.
	 * A null argument becomes the text 'null' through String.valueOf rather than SQL NULL, so it
	 * only matches a stored string null.
	 */
	private static String sqlLiteral(String s) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(s));
	}
	
	@Override
	public Vector<StockToPart> retrieve_All() {
		return dbretrieve(null);
	}
	
	/**
	 * Keeps rows of any quantity for the reference, unlike retrieveBy_m_cReference below; the *
	 * case of retrieve_SearchWithQuant0 uses it.
	 */
	public Vector<StockToPart> retrieveBy_m_cReferenceWithQuant0(String sReference)
	{
		return dbretrieve_InnerJoin(Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID"
				,"(StockToPart.m_cReference = " + sqlLiteral(sReference) + ")", "Part.m_sName");
	}
	/*
	* Only entries with m_rQuant > 0
	*/
	public Vector<StockToPart> retrieveBy_m_cReference(String sReference)
	{
		return dbretrieve_InnerJoin(Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID"
				,"(StockToPart.m_cReference = " + sqlLiteral(sReference) + ") and (StockToPart.m_rQuant > 0)", "Part.m_sName");
	}
	
	public Vector<StockToPart> retrieveBy_m_nParentID(String sParentID)
	{
		return dbretrieve_InnerJoin(Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID"
				,"StockToPart.m_nParentID = " + sqlLiteral(sParentID), null);
	}
	
	public Vector<StockToPart> retrieveBy_PartAndStock(String sParentID, String sReference)
	{
		return dbretrieve_InnerJoin(Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID",
				"(StockToPart.m_nParentID = " + sqlLiteral(sParentID) + ") and (StockToPart.m_cReference = " + sqlLiteral(sReference) + ")",
				null);
	}
	
	/*
	* Search with Quant0
	*/
	public Vector<StockToPart> retrieve_SearchWithQuant0(String sReference, String sParam) {
		Vector<StockToPart> v;
		// An empty term yields an empty list without querying, * lists everything for the
		// reference, and other text is a substring search. In SQLite || binds tighter than LIKE,
		// so the three Part columns are concatenated first: name AB and ident CD give ABCD, which
		// matches the term BC across the column boundary. A NULL in any of the three makes the
		// concatenation NULL, so that row never matches.
		if ( sParam.equals("") )
			v = new Vector<StockToPart>();
		else if ( sParam.equals("*") )
			v = retrieveBy_m_cReferenceWithQuant0(sReference);
		else
			v = dbretrieve_InnerJoin(Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID",
					"(StockToPart.m_cReference = " + sqlLiteral(sReference) + ") and " +
					"(Part.m_sName || Part.m_sIdent || Part.m_sME LIKE " + sqlLiteral("%" + sParam + "%") + ")", "Part.m_sName");
		return v;
	}
	/*
	* Search without Quant0
	*/
	public Vector<StockToPart> retrieve_Search(String sReference, String sParam) {
		Vector<StockToPart> v;
		// Same three cases as retrieve_SearchWithQuant0, with m_rQuant > 0 added to both the
		// wildcard and the text branch.
		if ( sParam.equals("") )
			v = new Vector<StockToPart>();
		else if ( sParam.equals("*") )
			v = retrieveBy_m_cReference(sReference);
		else
			v = dbretrieve_InnerJoin(Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID",
					"(StockToPart.m_cReference = " + sqlLiteral(sReference) + ") and " +
					"(StockToPart.m_rQuant > 0) and " +
					"(Part.m_sName || Part.m_sIdent || Part.m_sME LIKE " + sqlLiteral("%" + sParam + "%") + ")", "Part.m_sName");
		return v;
	}
	
	public Vector<StockToPart> retrieveBy_m_nParentIDAND_m_cReference(String sParentID, String sReference)
	{
		// Queries StockToPart alone without the Part join, so only StockToPart columns take part
		// in the filter.
		return dbretrieve("(m_nParentID = " + sqlLiteral(sParentID) + ") and (m_cReference = " + sqlLiteral(sReference) + ")",null);
	}
	
	public static String getLotNo(String sStock,String sPart) {
		// Values are bound as ? arguments instead of going through sqlLiteral. sPart fills
		// m_nParentID and sStock fills m_cReference, the reverse of the parameter order.
		String SqlSTock="select m_sLotNo from StockToPart where m_nParentID=? and m_cReference=?";
		Cursor cursor = GlobalSettings.instance.db.getReadableDatabase().rawQuery(SqlSTock,
				new String[] { String.valueOf(sPart), String.valueOf(sStock) });
		String LotNo = null;
		// When several rows match, each overwrites LotNo, so the last row the cursor returns wins;
		// with no rows the result stays null.
		while (cursor.moveToNext()) {
			LotNo = cursor.getString(cursor.getColumnIndex("m_sLotNo"));
		}
		cursor.close();
		return LotNo;		
	}
	/**************************************************************************************
	 * RETURN AS CURSOR
	 **************************************************************************************/
	public Cursor retrieveCursor_All(Vector<String> retFields) {
		// A null retFields is replaced with an empty Vector before the call. On any exception the
		// error is logged and null is returned, so callers must check for null.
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
	
	/*
	 * Retrieve with Quant > 0
	 */
	public Cursor retrieveCursorBy_m_cReference(Vector<String> retFields,String sReference) {
		Cursor c=null;
		String InnerJoin =Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID";
		String WhereClause = "(StockToPart.m_cReference = " + sqlLiteral(sReference) + ") and (StockToPart.m_rQuant > 0)";
		String GroupByClause= "Part.m_sName";
		Vector<String> v;
		if (retFields!=null) v=retFields;
		else v = new Vector<String>();
		try {
			c=retrieveCursor_InnerJoin(v,InnerJoin,WhereClause,GroupByClause);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		return c;
	}
	
	
	public Cursor retrieveCursorBy_m_nParentID(Vector<String> retFields,String sParentID)
	{
		Cursor c=null;

		String InnerJoin=Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID";
		String WhereClause="StockToPart.m_nParentID = " + sqlLiteral(sParentID);
		String GroupByClause=null;
		Vector<String> v;
		if (retFields!=null) v=retFields;
		else v = new Vector<String>();
		try {
			c=retrieveCursor_InnerJoin(v,InnerJoin,WhereClause,GroupByClause);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		return c;
	}
	
	public Cursor retrieveCursorBy_PartAndStock(Vector<String> retFields,String sParentID, String sReference)
	{
			Cursor c=null;
			String InnerJoin=Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID";
			String WhereClause= "StockToPart.m_nParentID = " + sqlLiteral(sParentID) + ") and (StockToPart.m_cReference = " + sqlLiteral(sReference);
			String GroupByClause=null;
			Vector<String> v;
			if (retFields!=null) v=retFields;
			else v = new Vector<String>();
			try {
				c=retrieveCursor_InnerJoin(v,InnerJoin,WhereClause,GroupByClause);
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
		return c;
	}

	/**
	 * Unlike retrieve_Search this has no empty or * shortcut: an empty sParam builds the pattern
	 * %%, which matches every row whose concatenation is not NULL.
	 */
	public Cursor retrieveCursor_Search(Vector<String> retFields,String sReference, String sParam) {
		Cursor c=null;
		String InnerJoin =Part.TableName + " ON StockToPart.m_nParentID = Part.m_nID";
		String WhereClause = "(StockToPart.m_cReference = " + sqlLiteral(sReference) + ") and " +
				"(StockToPart.m_rQuant > 0) and " +
				"(Part.m_sName || Part.m_sIdent || Part.m_sME LIKE " + sqlLiteral("%" + sParam + "%") + ")";
		String GroupByClause= "Part.m_sName";
		Vector<String> v;
		if (retFields!=null) v=retFields;
		else v = new Vector<String>();
		try {
			c=retrieveCursor_InnerJoin(v,InnerJoin,WhereClause,GroupByClause);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		return c;
	}
	
	@Override
	public Vector<String> callXMLRpc_GetData() {
		// deleteAll runs before delegating, so local rows are already gone when the inherited call
		// starts, whatever its outcome.
		deleteAll();
		return super.callXMLRpc_GetData();
	}
}
