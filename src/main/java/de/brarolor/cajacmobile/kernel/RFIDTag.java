/*
 * Keeps local RFID tag records and synchronises them with the server over XML-RPC. Queries select
 * tags by scan state, facility-object parent, search text, modification flag and parent IDs, as
 * vectors or cursors. A full sync runs the inherited fetch, then removes local tags the server no
 * longer lists, then compares the server's count with the local count of positive-ID rows. A match
 * records the sync time; a mismatch can trigger repeated fetches. A diff sync records the time
 * after the inherited diff call.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.RFIDTagData;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.net.URI;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

/**
 * 
 * RFID-Tags laden, speichern und mit dem Server abgleichen.
 * 
 */

public class RFIDTag extends RFIDTagData implements Serializable {
	
	private static final String GETEXISTING = "brarolor.getExistingRFIDTags";

	public RFIDTag() {
	}

	/**
	 * Datenbankabfragen:
	 */

	public Vector<RFIDTag> retrieve_All_OrderByLogin() {
		return dbretrieve(null);
	}

	public Vector<RFIDTag> retrieveBy_m_sRFID(String sRFID) {
		return dbretrieve("m_sName=" + DatabaseUtils.sqlEscapeString(sRFID));
	}
	
	public Vector<RFIDTag> retrieveBy_NotScaned() {
		// A tag counts as unscanned when m_sName is empty, NULL or a single space. m_sName is the
		// column that retrieveBy_m_sRFID matches against.
		String whereClause = "(m_sName = '') OR (m_sName IS NULL) OR (m_sName = ' ')";
		return dbretrieve(whereClause);
	}
	
	public Vector<RFIDTag> retrieveBy_Objects() {
		String whereClause = "(m_sParentClass = 'FacilityObject')";
		return dbretrieve(whereClause, "m_sParentName");
	}
	
	public Vector<RFIDTag> retrieveBy_SearchObjects(String sParam) {
		// Empty text returns an empty vector and "*" returns all facility-object tags. Other text
		// must appear in m_sObject or in m_sActivity, each tested on its own.
		if (sParam.equals(""))
			return new Vector<RFIDTag>();
		else if (sParam.equals("*")) {
			String whereClause = "m_sParentClass = 'FacilityObject'";
			return dbretrieve(whereClause, "m_sParentName");
		}
		else {
			String sPattern = DatabaseUtils.sqlEscapeString("%" + sParam + "%");
			String whereClause = "(m_sParentClass = 'FacilityObject') AND "
				+ "((m_sObject Like " + sPattern + ") OR (m_sActivity LIKE " + sPattern + "))";
			return dbretrieve(whereClause, "m_sParentName");
		}
	}
	
	
	public Vector<RFIDTag> retrieveBy_Modified() {
		// Rows with a negative ID are selected here too. checkCount leaves those same rows out of
		// the device count.
		String whereClause = "m_bModified = '1' or m_nID < 0";
		return dbretrieve(whereClause);
	}

	public Vector<RFIDTag> retrieveBy_m_nParentID(String sParentID) {
		return dbretrieve("m_nParentID=" + DatabaseUtils.sqlEscapeString(sParentID));
	}
	
	public Vector<RFIDTag> retrieveBy_m_sParentParentID(String sParentParentID) {
		return dbretrieve("m_sParentParentID=" + DatabaseUtils.sqlEscapeString(sParentParentID));
	}

	public Cursor retrieveCursor_All_OrderByLogin(Vector<String> retFields) {
		Cursor c=null;
		String WhereClause=null;
		String OrderBy=null;

		if(retFields==null) retFields=new Vector<String>();

		try {
			c=retrieveCursor(retFields, WhereClause, OrderBy);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}

		return (c);
	}


	//Die Objekte löschen, die als neu angelegt/upgedated markiert sind
	public void deleteModified() {
		try {
			// Uses the same condition as retrieveBy_Modified, so it removes exactly the rows that
			// query returns. The log entry is written only if execSQL did not throw.
			String selectQuery = "delete from " + getTableName() + " where m_bModified = '1' or m_nID < 0";
			GlobalSettings.instance.db.getWritableDatabase().execSQL(selectQuery);
			Log.instance.addLogEntry("RFIDTags nach update gelöscht.");
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}

	public Cursor retrieveCursorBy_m_sRFID(Vector<String> retFields, String sRFID) {
		Cursor c=null;
		String WhereClause="m_sRFID = " + DatabaseUtils.sqlEscapeString(sRFID);

		if(retFields==null) retFields=new Vector<String>();

		try {
			c=retrieveCursor(retFields, WhereClause, null);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}

		return (c);
	}	

	public Cursor retrieveCursorBy_NotScaned(Vector<String> retFields) {
		Cursor c=null;
		String WhereClause="(m_sName = '') OR (m_sName IS NULL) OR (m_sName = ' ')";
		String OrderBy="m_sLogin";

		if(retFields==null) retFields=new Vector<String>();

		try {
			c=retrieveCursor(retFields, WhereClause, OrderBy);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}

		return (c);
	}	

	public Cursor retrieveCursorBy_Objects(Vector<String> retFields) {
		Cursor c=null;
		String WhereClause="(m_sParentClass = 'FacilityObject')";
		String OrderBy="m_sParentName";

		if(retFields==null) retFields=new Vector<String>();

		try {
			c=retrieveCursor(retFields, WhereClause, OrderBy);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}

		return (c);
	}	

	public Cursor retrieveCursorBy_SearchObjects(Vector<String> retFields, String sParam) {
		Cursor c=null;
		// Object and activity are joined with a space, so text may span both fields. For example,
		// "Pump" and "Check" form "Pump Check", which matches "p C". If either column is NULL, the
		// joined value is NULL and the row never matches.
		String WhereClause="(m_sParentClass = 'FacilityObject') AND  " +
			"m_sObject || ' ' || m_sActivity " +
			"LIKE " + DatabaseUtils.sqlEscapeString("%" + sParam + "%");
		String OrderBy="m_sParentName";

		if(retFields==null) retFields=new Vector<String>();

		try {
			c=retrieveCursor(retFields, WhereClause, OrderBy);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}

		return (c);
	}
	
	public Cursor retrieveCursorBy_Modified(Vector<String> retFields, String sParam) {
		Cursor c=null;
		String WhereClause="m_bModified = '1'";
		String OrderBy="m_sParentName";

		if(retFields==null) retFields=new Vector<String>();

		try {
			c=retrieveCursor(retFields, WhereClause, OrderBy);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}

		return (c);
	}

	public Cursor retrieveCursorBy_m_nParentID(Vector<String> retFields, String sParentID) {
		Cursor c=null;
		// The parent ID is inserted without quoting, unlike retrieveBy_m_nParentID, so callers
		// must pass a value that is valid SQL as written.
		String WhereClause = "m_nParentID = " + sParentID;

		if(retFields==null) retFields=new Vector<String>();

		try {
			c=retrieveCursor(retFields, WhereClause, null);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}

		return (c);
	}
	
	public Cursor retrieveCursorBy_m_sParentParentID(Vector<String> retFields, String sParentParentID) {
		Cursor c=null;
		String WhereClause = "m_sParentParentID = " + sParentParentID;

		if(retFields==null) retFields=new Vector<String>();

		try {
			c=retrieveCursor(retFields, WhereClause, null);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}

		return (c);
	}

	public Vector<String> callXMLRpc_GetDataDiff() {

		// The last-sync time is set to now and stored after every diff call, whatever that call
		// returned.
		Vector<String> newIDs = super.callXMLRpc_Diff();
		GlobalSettings.instance.m_sSV_LastSync_RFIDTag.m_sValue = DateAndTime.instance.dateAndTime();
		GlobalSettings.instance.m_sSV_LastSync_RFIDTag.store();

		return newIDs;
	}
	
	public Vector<String> callXMLRpc_GetDataFull(boolean autoSync) {
		// A full sync starts the retry chain with counter 0.
		return callXMLRpc_GetData(0, true, autoSync);
	}	
	
	/**
	 * With autoSync, a count mismatch recurses while counter is below 10. Starting at 0, that
	 * allows up to 11 fetches in all, and null is returned if the counts still differ at counter
	 * 10. Without autoSync, the first mismatch returns null.
	 */
	public Vector<String> callXMLRpc_GetData(int counter, boolean first, boolean autoSync) {
		Vector<String> newIDs = super.callXMLRpc_GetData();
		
		//Auf dem Server gelöschte RFIDTags entfernen
		getToDelete();
		
		//Checken ob Anzahl übereinstimmt
		if (checkCount()) {
			GlobalSettings.instance.m_sSV_LastSync_RFIDTag.m_sValue = DateAndTime.instance.dateAndTime();
			GlobalSettings.instance.m_sSV_LastSync_RFIDTag.store();
		}
		else {
			if (autoSync && counter < 10) {
				//Nochmal synchronisieren
				newIDs = callXMLRpc_GetData(counter + 1, first, autoSync);
			}
			else {
				newIDs = null;
			}
		}
		
				
		return newIDs;
	}
	
	private void getToDelete() {
		String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
		XMLRPCClient client = new XMLRPCClient (URI.create(sURI));
		String FunctionName = "brarolor.getRFIDToDelete";
		Object[] params = {GlobalSettings.instance.m_sSV_UserName.m_sValue, 
						   GlobalSettings.instance.m_sSV_Password.m_sValue,
						   GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue};
		
		try {
			SQLiteDatabase db;
			
			// The server's reply is inserted verbatim into NOT IN (...), so it must already be a
			// SQL list of GUID literals. Every local row whose GUID is absent from that list is
			// deleted. If the call throws, the exception is logged and nothing is deleted.
			String sExtWhere = (String)client.callEx(FunctionName, params);
			String selectQuery = "DELETE FROM " + getTableName() +	" WHERE m_sGUID not in (" + sExtWhere + ")";
			
			db = GlobalSettings.instance.db.getReadableDatabase();
			db.execSQL(selectQuery);
			
		} catch (Exception exp) {
			Log.instance.addLogEntry(exp);
		}
	}
	
	private boolean checkCount () {
		String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
		XMLRPCClient client = new XMLRPCClient (URI.create(sURI));
		String FunctionName = "brarolor.getRFIDCount";
		Object[] params = {GlobalSettings.instance.m_sSV_UserName.m_sValue, 
						   GlobalSettings.instance.m_sSV_Password.m_sValue,
						   GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue};
		// Any exception, whether from the remote call, the Integer cast or the query, makes
		// checkCount return false, which leads to a retry or a null result. For example, a server
		// count of 120 against 118 positive-ID local rows plus 3 negative ones still returns
		// false.
		int serverResult = 0;
		int deviceResult = 0;
		try {
			//Die Anzahl RFID-Tags auf dem Server ermitteln
			serverResult = (Integer)client.callEx(FunctionName, params);
			
			//Die Anzahl Datensätze in diesem Gerät
			SQLiteDatabase db;
			String selectQuery = "SELECT COUNT(*) FROM " + getTableName() + " WHERE m_nID > 0";
			db = GlobalSettings.instance.db.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			// COUNT(*) yields a single row. deviceResult stays 0 if the cursor has no row.
			while (cursor.moveToNext()) {
				deviceResult = cursor.getInt(0);
			}
			cursor.close();
			
		} catch (Exception exp) {
			Log.instance.addLogEntry(exp);
			return false;
		}
		
		return serverResult == deviceResult;
	}
}
