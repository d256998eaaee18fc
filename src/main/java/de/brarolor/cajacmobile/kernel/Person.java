/*
 * Manages local person records. Lookups by login, RFID and name text return object vectors or
 * cursors. Before the inherited server fetch, every person except the logged-in user is deleted,
 * so that user's row survives a refresh. The class also builds a display name and links a person
 * to a facility report through TaskAssignment rows, creating a link only when none exists yet.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.PersonData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * Personendaten laden, speichern und verwalten.
 * 
 * 
 */

public class Person extends PersonData implements Serializable{

	public Person() {

	}

	/**
	 * Datenbankabfragen:
	 */

	public Vector<Person> retrieve_All_OrderByLogin() {
		return dbretrieve(null, "m_sLogin");
	}
	
	public Vector<Person> retrieve_All_OrderByLastName() {
		return dbretrieve(null, "m_sLastName");
	}

	public Vector<Person> retrieve_All_withoutCurrentUser_OrderByLastName() {
		// Requires GlobalSettings.instance.m_pCurrentUser to be set; its ID is appended unquoted
		// to exclude that user.
		return dbretrieve("m_nID <> " + GlobalSettings.instance.m_pCurrentUser.m_nID, "m_sLastName");
	}
	
	public Vector<Person> retrieveBy_m_sRFID(String sRFID) {
		return dbretrieve("m_sRFID=" + DatabaseUtils.sqlEscapeString(sRFID));
	}
	
	public Vector<Person> retrieveBy_m_sLogin(String sLogin) {
		return dbretrieve("m_sLogin=" + DatabaseUtils.sqlEscapeString(sLogin), "m_sLogin");
	}

	public Vector<Person> retrieve_Search(String sText) {
		// Empty text returns an empty vector without querying, and "*" returns everyone ordered by
		// login. Other text is matched against login, first and last name joined without
		// separators. For example, login "u1", first "F", last "L" gives "u1FL", so "1F" matches
		// across a field boundary. A null sText throws on equals.
		if (sText.equals(""))
			return new Vector<Person>();
		else if (sText.equals("*")) {
			return retrieve_All_OrderByLogin();
		}
		else
			return dbretrieve("m_sLogin ||  m_sFirstName || m_sLastName LIKE " + DatabaseUtils.sqlEscapeString("%" + sText + "%"), "m_sLogin");
	}

	public void deleteAll() {
		try {
			SQLiteDatabase db;
			db = GlobalSettings.instance.db.getWritableDatabase();
			// Deletes every person row except the current user's; failures are logged and not
			// rethrown.
			db.execSQL("DELETE FROM " + getTableName() + " WHERE m_nID <> " + GlobalSettings.instance.m_pCurrentUser.m_nID);
		} catch (Exception exp) {
			Log.instance.addLogEntry(exp);
		}
	}
	
	/**
	 * A null field list is replaced by an empty vector; any exception from retrieveCursor is
	 * logged and leaves the returned cursor null. The other cursor methods here follow the same
	 * pattern.
	 */
	public Cursor retrieveCursor_All_OrderByLogin(Vector<String> retFields) {
		Cursor c=null;
		String WhereClause=null;
		String OrderBy="m_sLogin";
		
		if(retFields==null) retFields=new Vector<String>();
		
		try {
			c=retrieveCursor(retFields, WhereClause, OrderBy);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}
		
		return (c);
	}

	
	public Cursor retrieveCursorBy_m_sRFID(Vector<String> retFields, String sRFID) {
		Cursor c=null;
		String WhereClause="m_sRFID = " + DatabaseUtils.sqlEscapeString(sRFID);
		String OrderBy="m_sLogin";
		
		if(retFields==null) retFields=new Vector<String>();
		
		try {
			c=retrieveCursor(retFields, WhereClause, OrderBy);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}
		
		return (c);
	}	
		
	
	public Cursor retrieveCursorBy_m_sLogin(Vector<String> retFields, String sLogin) {
		Cursor c=null;
		String WhereClause="m_sLogin = " + DatabaseUtils.sqlEscapeString(sLogin);
		String OrderBy="m_sLogin";
		
		if(retFields==null) retFields=new Vector<String>();
		
		try {
			c=retrieveCursor(retFields, WhereClause, OrderBy);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}
		
		return (c);
	}


	public Cursor retrieveCursor_Search(Vector<String> retFields, String sText) {
		Cursor c=null;
		String sPattern=DatabaseUtils.sqlEscapeString("%" + sText + "%");
		// Unlike retrieve_Search, each column is tested separately and there is no special case
		// for "" or "*". Empty text gives the pattern '%%', which matches any non-null value.
		String WhereClause="m_sLogin LIKE " + sPattern + " OR m_sFirstName LIKE " + sPattern + " OR m_sLastName LIKE " + sPattern;
		String OrderBy="m_sLogin";
		
		if(retFields==null) retFields=new Vector<String>();
		
		try {
			c=retrieveCursor(retFields, WhereClause, OrderBy);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}
		
		return (c);
	}
	
	/**
	 * Get Full Name:
	 */
	public String getFullName() {
		// Chooses "Last, First" when both names are present, otherwise whichever single name
		// exists, and falls back to the login. For example, last "L" and first "F" yield "L, F".
		String sFullName = "";
		if (!m_sFirstName.toString().equals("") && !m_sLastName.toString().equals("")) {
			sFullName = m_sLastName.toString() + ", " + m_sFirstName.toString();
		}
		else if (!m_sLastName.toString().equals("")) {
			sFullName = m_sLastName.toString();
		}
		else if (!m_sFirstName.toString().equals("")) {
			sFullName = m_sFirstName.toString();
		}
		else {
			sFullName = m_sLogin.toString();
		}
		return sFullName;
	}
		
	
	public Vector<String> callXMLRpc_GetData() {

		// Clearing runs first so that rows deleted on the server do not linger locally after the
		// fetch.
		new Person().deleteAll();
		Vector<String> newIDs = super.callXMLRpc_GetData();
				
		return newIDs;
		}


	public void assignTo(FacilityReport report) {
		// Stores a new TaskAssignment only if none exists for this person and report, so repeated
		// calls do not create duplicate links.
		if (!isAssignedTo(report)) {
			TaskAssignment ta = new TaskAssignment();
			ta.m_nDocumentID = String.valueOf(report.m_nID);
			ta.m_nPersonID =  String.valueOf(this.m_nID);
			ta.store();
		}
		
	}


	public boolean isAssignedTo(FacilityReport report) {
		// Delegates using the report's numeric ID and its GUID.
		return isAssignedTo(report.m_nID.intValue(), report.m_sGUID);
	}
		
	public boolean isAssignedTo(int reportID, String reportGUID) {
		TaskAssignment ta = new TaskAssignment();
		// Loads an assignment by person ID, document ID and report GUID; the answer is whether
		// that lookup left a valid ID.
		ta.retrieveBy_m_nPersonID_AND_m_nDocumentID(String.valueOf(this.m_nID), String.valueOf(reportID), reportGUID);
		return ta.isValidId();
	}


}
