/*
 * Reads and writes DataValueData rows in the local database. Lookups by m_sIdent come back ordered
 * by m_sSort, either as objects or as a cursor over chosen fields. store_DataValue turns the
 * object's field map into ContentValues and issues a table delete before inserting the row.
 * callXMLRpc_GetData clears the local rows before running the inherited server fetch.
 */
package de.brarolor.cajacmobile.kernel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.DataValueData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

@SuppressWarnings("serial")
public class DataValue extends DataValueData implements Serializable
{
		public DataValue()
		{
			
		}
		
		public Vector<DataValue> retrieve_All()
		{
			return dbretrieve(null);
		}
		
		public Vector<DataValue> retrieveBy_m_sIdent(String Ident)
		{
			return dbretrieve("m_sIdent=" + sqlLiteral(Ident), "m_sSort");
		}
		
		private static String sqlLiteral(String sValue)
		{
			return DatabaseUtils.sqlEscapeString(String.valueOf(sValue));
		}
		
		public Cursor retrieveCursor_All(Vector<String> retFields)
		{
			Cursor c = null;
			// A null field list becomes an empty one, so retrieveCursor never receives null. On an
			// error this logs and returns null, so callers must check the cursor.
			if(retFields == null)
				retFields = new Vector<String>();
			
			try
			{
				c = retrieveCursor(retFields, null, null);
			}
			catch(Exception ex)
			{
				Log.instance.addLogEntry(ex);
			}
			
			return c;
		}
		
		public Cursor retrieveCursorBy_m_sIdent(Vector<String> retFields, String Ident)
		{
			Cursor c = null;
			String WhereClause;
		    WhereClause = "m_sIdent = " + sqlLiteral(Ident);
			
			if(retFields == null)
				retFields = new Vector<String>();
			
			try
			{
				c = retrieveCursor(retFields, WhereClause, "m_sSort");
			}
			catch(Exception ex)
			{
				Log.instance.addLogEntry(ex);
			}
			
			return c;
		}
		
		public void store_DataValue(boolean bMerge)
		{
			ContentValues values = new ContentValues();
			
			// The creator is filled only for a non-merge store, when a user is logged in and no
			// creator above 0 is set yet.
			if(!bMerge)
				if(GlobalSettings.instance.m_pCurrentUser != null && (m_cPersonCreate == null || m_cPersonCreate < 1))
					m_cPersonCreate = GlobalSettings.instance.m_pCurrentUser.m_nID;
			
			HashMap<String, Object> tmpDate = this.getDataMap(bMerge);
			
			for(String sColumn : tmpDate.keySet())
			{
				// Dates are stored as strings via CajBase.DateToString, Integers as ints and
				// Floats in their string form. Any other value is cast to String, so null passes
				// and other types throw ClassCastException before the database is touched.
				if(tmpDate.get(sColumn) instanceof Date)
				{
					values.put(sColumn, CajBase.DateToString((Date) tmpDate.get(sColumn)));
				}
				else if(tmpDate.get(sColumn) instanceof Integer)
				{
					values.put(sColumn, (Integer) tmpDate.get(sColumn));
				}
				else if(tmpDate.get(sColumn) instanceof String)
				{
					values.put(sColumn, (String) tmpDate.get(sColumn));
				}
				else if(tmpDate.get(sColumn) instanceof Float)
				{
					values.put(sColumn, String.valueOf(tmpDate.get(sColumn)));
				}
				else
				{
					values.put(sColumn, (String) tmpDate.get(sColumn));
				}
			}

			
			try
			{
				// The delete is issued before the insert on the writable database; errors from
				// either are logged, not thrown.
				GlobalSettings.instance.db.getWritableDatabase().rawQuery("DELETE FROM " + this.TableName, null);
				GlobalSettings.instance.db.getWritableDatabase().insert(this.TableName, null, values);
			}
			catch(Exception ex)
			{
				Log.instance.addLogEntry(ex);
			}
		}
		
		public Vector<String> callXMLRpc_GetData()
		{
			// Deletes locally first, then runs the inherited fetch and returns its result.
			this.deleteAll();
			return super.callXMLRpc_GetData();
		}
}
