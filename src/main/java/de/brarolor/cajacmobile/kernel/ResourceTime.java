/*
 * Records time entries of several kinds (workday, pause, other, object assignment and equipment
 * use) in the ResourceTime table, queries them, and runs the workday-closing and pause flows from
 * the UI. The static startTime variants build a new entry whose type depends on the runtime class
 * of the parent object, then persist it with store(). workdayAction and pauseAction read and
 * replace state shared through GlobalSettings.instance: m_cWorkday, m_cActivePauseOrEtc and
 * m_cAktiveMeldung. An entry counts as open while its m_sEnd is null or empty, and most queries
 * filter on that. The retrieve methods build SQL WHERE fragments and pass them to the inherited
 * dbretrieve or retrieveCursor, escaping most quoted parameters with escapeSql.
 */
package de.brarolor.cajacmobile.kernel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.ResourceTimeData;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Adds creation logic, queries and UI actions to the fields inherited from ResourceTimeData;
 * instances are Serializable.
 */
public class ResourceTime extends ResourceTimeData implements Serializable {

	/**
	 * These strings are written to m_sType and compared literally in the queries below, so
	 * changing a value stops matching rows stored with the old text.
	 */
	public static final String	TIME_ARBEITSTAG	= "Arbeitstag";
	public static final String	TIME_PAUSE		= "Pause";
	public static final String	TIME_ETC		= "Sonstiges";
	public static final String	TIME_OBJEKTEINSATZ		= "Objekteinsatz";
	public static final String	TIME_EQUIPMENT		= "Gerätezeit";

	public static void restartWorkday() {
	}

	/**
	 * Closes every open entry in one UPDATE: rows with a begin time but no end get
	 * CajBase.DateToString() as end and m_bModified '1'. Workday and equipment rows are excluded,
	 * so both keep running. Exceptions are logged, not rethrown.
	 */
	public static void stopWorkday() {
		try {
			String saveSQL = "update " + ResourceTime.TableName + " set "
					+ "m_bModified = '1', "
					+ "m_sEnd = '"
					+ CajBase.DateToString()
					+ "' where (m_sEnd = '' or "
					+ "m_sEnd is null) and ("
					+ "m_sBegin != '' and "
					+ "m_sBegin is not null) and ("
					+ "m_sType != '" + ResourceTime.TIME_ARBEITSTAG + "')"
					+ " and (m_sType != '" + ResourceTime.TIME_EQUIPMENT + "')";
			GlobalSettings.instance.db.getWritableDatabase().execSQL(saveSQL);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}

	/**
	 * Formats the current moment with CajBase.DateToString(Date).
	 */
	public static String DateNow() {
		String strDateNow = CajBase.DateToString(new Date());
		return strDateNow;
	}

	/**
	 * Delegates with empty text and no subtype.
	 */
	public static ResourceTime startTime(CajBase Parent) {
		return startTime(Parent, "");
	}

	/**
	 * Delegates with no subtype; sText is used only when Parent is TechnicalEquipment.
	 */
	public static ResourceTime startTime(CajBase Parent, String sText) {
		return startTime(Parent, sText, null);
	}

	/**
	 * Chooses the entry type from the class of Parent. A Person whose ID equals the current user's
	 * gets a workday, and any other Person gets an object assignment. TechnicalEquipment gets an
	 * equipment time and DataValue an other-time; any other class, or a null Parent, returns null.
	 * Each entry is stored before it is returned. The method reads the current user, the GPS
	 * position and the active report from GlobalSettings.instance, so these must be set
	 * beforehand.
	 */
	public static ResourceTime startTime(CajBase Parent, String sText, String sSubtype) {
		if (Parent == null) {
			return null;
		}

		ResourceTime RetVal;

		// Read before the branch is chosen, so m_pCurrentUser must be non-null even for branches
		// that never use nPersonID.
		int nPersonID = GlobalSettings.instance.m_pCurrentUser.m_nID;
		int nParentID = Parent.m_nID;

		// The ID comparison picks the branch. Example: with a current user ID of 7, a Person with
		// ID 7 gets a workday entry, while a Person with ID 9 gets an object assignment owned by
		// 9.
		if (Parent instanceof Person) {
			if (nParentID == nPersonID) {
				// Arbeitstag
				RetVal = new ResourceTime();

				RetVal.m_nParentID = nParentID;
				RetVal.m_sType = TIME_ARBEITSTAG;
				RetVal.m_sBegin = CajBase.DateToString(new Date());
				RetVal.m_sBeginGPSPos = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
				RetVal.m_sParentClass = Parent.getClassName();

				RetVal.store();

				return RetVal;
			} else {
				// This branch reads m_cAktiveMeldung without checking it, so an active report must
				// exist whenever a Person other than the current user is passed.
				RetVal = new ResourceTime();

				RetVal.m_nParentID = nParentID;
				RetVal.m_sType = TIME_OBJEKTEINSATZ;
				RetVal.m_sBegin = CajBase.DateToString(new Date());
				RetVal.m_sBeginGPSPos = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
				RetVal.m_sActivity = GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet;
				// The report's numeric ID is stored as the cost unit, and retrieveBy_m_sCostUnit
				// later matches it as a string.
				RetVal.m_sCostUnit = GlobalSettings.instance.m_cAktiveMeldung.m_nID.toString();
				RetVal.m_sReportGUID = GlobalSettings.instance.m_cAktiveMeldung.m_sGUID;
				RetVal.m_sParentClass = Parent.getClassName();

				// The report's m_sObjekt is parsed as an integer to look up the facility.
				// Non-numeric text makes Integer.valueOf throw NumberFormatException. Only a
				// lookup that returns a valid ID copies its ident into m_sObject.
				FacilityBase pObjekt = new FacilityBase();
				pObjekt.retrieveBy_m_nID(Integer.valueOf(GlobalSettings.instance.m_cAktiveMeldung.m_sObjekt));
				if (pObjekt.isValidId()) {
					RetVal.m_sObject = pObjekt.m_sIdent;
				}

				RetVal.store();

				return RetVal;
			}
		}

		if (Parent instanceof TechnicalEquipment) {

			ResourceTime pTmpTime = new ResourceTime();
			// Makes sure the current user has an open workday before equipment use is recorded.
			// When no open TIME_ARBEITSTAG entry exists for that user ID, the current user is
			// passed to startTime, whose Person branch with matching IDs stores a workday.
			Vector<ResourceTime> workdays = pTmpTime.retrieveBy_OpenAction(GlobalSettings.instance.m_pCurrentUser.m_nID.toString(), TIME_ARBEITSTAG, "");
			if ((workdays.size() == 0) && GlobalSettings.instance.m_pCurrentUser.isValidId()) {
				startTime(GlobalSettings.instance.m_pCurrentUser, "");
			}

			RetVal = new ResourceTime();

			RetVal.m_nParentID = nParentID;
			RetVal.m_sType = TIME_EQUIPMENT;
			RetVal.m_sBegin = DateAndTime.instance.dateAndTime();
			RetVal.m_sBeginGPSPos = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
			// Records the login of the user who started the equipment time, because the entry
			// itself is owned by the equipment ID.
			RetVal.m_sComment = "Verwendet von: " + GlobalSettings.instance.m_pCurrentUser.m_sLogin;
			RetVal.m_sParentClass = Parent.getClassName();

			// Activity is the equipment name, with sText appended after a space when it is
			// non-empty. Example: name "Drill" and text "A" give "Drill A"; null or "" gives
			// "Drill".
			if ((sText != null) && (sText.length() > 0)) {
				RetVal.m_sActivity = ((TechnicalEquipment) Parent).m_sName + " " + sText;
			} else {
				RetVal.m_sActivity = ((TechnicalEquipment) Parent).m_sName;
			}

			// Unlike the object-assignment branch, report data is optional here and is copied only
			// while a report is active.
			if (GlobalSettings.instance.m_cAktiveMeldung != null) {
				RetVal.m_sCostUnit = GlobalSettings.instance.m_cAktiveMeldung.m_nID.toString();
				RetVal.m_sReportGUID = GlobalSettings.instance.m_cAktiveMeldung.m_sGUID;

				FacilityBase pObjekt = new FacilityBase();
				pObjekt.retrieveBy_m_nID(Integer.valueOf(GlobalSettings.instance.m_cAktiveMeldung.m_sObjekt));
				if (pObjekt.isValidId()) {
					RetVal.m_sObject = pObjekt.m_sIdent;
				}
			}

			// If the subtype is provided, overwrite the
			// activity field with it
			if ((sSubtype != null) && (sSubtype.length() > 0)) {
				RetVal.m_sActivity = sSubtype;
			}

			RetVal.store();
		}

		else if (Parent instanceof DataValue) {

			// Same open-workday check as in the equipment branch, so any other-time also starts
			// the current user's workday if none is running.
			ResourceTime pTmpTime = new ResourceTime();
			Vector<ResourceTime> workdays = pTmpTime.retrieveBy_OpenAction(GlobalSettings.instance.m_pCurrentUser.m_nID.toString(), TIME_ARBEITSTAG, "");
			if ((workdays.size() == 0) && GlobalSettings.instance.m_pCurrentUser.isValidId()) {
				startTime(GlobalSettings.instance.m_pCurrentUser, "");
			}

			// Other time
			RetVal = new ResourceTime();

			// The entry is owned by the current user, not by the DataValue; the DataValue only
			// supplies the activity text, through m_sValue.
			RetVal.m_nParentID = nPersonID;
			RetVal.m_sType = TIME_ETC;
			RetVal.m_sBegin = DateAndTime.instance.dateAndTime();
			RetVal.m_sBeginGPSPos = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
			RetVal.m_sParentClass = Parent.getClassName();
			RetVal.m_sNameCreate = GlobalSettings.instance.m_pCurrentUser.m_sLogin;

			RetVal.m_sActivity = ((DataValue) Parent).m_sValue;

			if (GlobalSettings.instance.m_cAktiveMeldung != null) {
				RetVal.m_sCostUnit = GlobalSettings.instance.m_cAktiveMeldung.m_nID.toString();
				RetVal.m_sReportGUID = GlobalSettings.instance.m_cAktiveMeldung.m_sGUID;

				FacilityBase pObjekt = new FacilityBase();
				pObjekt.retrieveBy_m_nID(Integer.valueOf(GlobalSettings.instance.m_cAktiveMeldung.m_sObjekt));
				if (pObjekt.isValidId()) {
					RetVal.m_sObject = pObjekt.m_sIdent;
				}
			}

			// Mark it modified
			RetVal.m_bModified = "1";

			RetVal.store();

		} else {
			return null;
		}

		return RetVal;

	}

	/**
	 * Builds a one-button notice that names the open entry's type and, when it is not blank, its
	 * activity. m_sActivity must be non-null because trim() is called on it. The button's listener
	 * does nothing, so pressing it only dismisses the dialog.
	 */
	private static void showOpenActionDialog(Context context, ResourceTime OpenAction) {
		String strMessage = "Es ist bereits eine Zeit gestartet:\n" + OpenAction.m_sType;
		if (OpenAction.m_sActivity.trim().length() > 0) {
			strMessage += " - " + OpenAction.m_sActivity;
		}

		strMessage += "\nBitte schließen Sie diese Zeit ab, bevor Sie eine neue Zeit starten.";

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Hinweis");
		alertDialog.setMessage(strMessage);
		alertDialog.setButton("Schließen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	@Override
	public Vector<ResourceTime> retrieve_All() {
        // The m_nID <> 0 filter leaves out rows with ID zero and returns both positive and
        // negative IDs.
        return dbretrieve("m_nID <> 0", null);
    }

	/**
	 * Doubles single quotes so that a value can sit inside a SQL string literal, e.g. O'Neil
	 * becomes O''Neil. A null input stays null, and string concatenation then writes it as the
	 * literal text null.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	public Vector<ResourceTime> retrieveBy_m_nParentID(String sParentID) {
		return dbretrieve("m_nParentID='" + escapeSql(sParentID) + "'");
	}

	/**
	 * Open entries (null or empty end) of one parent, of any type.
	 */
	public Vector<ResourceTime> retrieveOpenBy_m_nParentID(String sParentID) {
		return dbretrieve("m_nParentID='" + escapeSql(sParentID) + "' and (m_sEnd='' OR m_sEnd IS NULL)");
	}

	/**
	 * All open pause entries, whichever parent owns them.
	 */
	public Vector<ResourceTime> retrieveBy_Pausen() {
		return dbretrieve("(m_nID <> 0) AND (m_sType = '" + TIME_PAUSE + "') AND (m_sEnd IS NULL OR m_sEnd = '')");
	}

	public Vector<ResourceTime> retrieveBy_m_sCostUnit(String sCostUnit) {
		return retrieveBy_m_sCostUnit(sCostUnit, false);
	}

	/**
	 * Sorts by creation date: true lists the oldest first, false the newest first; the
	 * one-argument overload uses newest first.
	 */
	public Vector<ResourceTime> retrieveBy_m_sCostUnit(String sCostUnit, boolean oldestOnTop) {
		if (oldestOnTop) {
			return dbretrieve("m_sCostUnit='" + escapeSql(sCostUnit) + "'", "m_sDateCreate ASC");
		} else {
			return dbretrieve("m_sCostUnit='" + escapeSql(sCostUnit) + "'", "m_sDateCreate DESC");
		}

	}

	/**
	 * Retrieves all ResourceTime objects that have an end time stored and are not
	 * associated with a report that is not done yet
	 */
	public Vector retrieveBy_m_bModified() {
		// Starts with finished entries only, meaning those whose end is neither NULL nor empty.
		String sWhereClause = " m_sEnd IS NOT NULL AND m_sEnd <> ''";
				
		// -> First get all reports that are not done
		
		String sUUIDs = "";
		// Collects the GUIDs of unfinished reports into a quoted list with a trailing comma, e.g.
		// 'a','b', for an IN clause.
		FacilityReport pFacRep = new FacilityReport();
		Vector<FacilityReport> vAllNotDone = pFacRep.retrieveBy_notDone();
		Iterator<FacilityReport> it = vAllNotDone.iterator();
		while (it.hasNext()) {
			pFacRep = it.next();
			sUUIDs += "'" + escapeSql(pFacRep.m_sGUID) + "',";
		}
		
		// When there is at least one unfinished report, the last comma is cut ('a','b', becomes
		// 'a','b'). Entries linked to those reports are then excluded, while entries with an empty
		// or null report GUID stay. With no unfinished reports, no report filter is added.
		if(sUUIDs.trim().length() > 0){
			sUUIDs = sUUIDs.substring(0, sUUIDs.lastIndexOf(","));

			// -> Then restrict the retrieval of ResourceTimes to those whose
			//    report GUID is not in this list
			sWhereClause += " AND (m_sReportGUID NOT IN (" +sUUIDs+")"+ " OR m_sReportGUID = '' OR m_sReportGUID is null)";
		}

		
		
		Vector<ResourceTime> vTmp = dbretrieve(sWhereClause);
		// Walks backwards so that removing index i does not shift entries still to be visited. It
		// drops entries whose end is whitespace only, which the SQL test against '' does not
		// catch.
		for (int i = vTmp.size() - 1; i >= 0; i--) {
			if (vTmp.elementAt(i).m_sEnd.trim().length() == 0) {
				vTmp.remove(i);
			}
		}
		return vTmp;
	}

	/**
	 * Given only a parent ID, returns every open entry of that parent, whatever its type.
	 */
	public Vector<ResourceTime> retrieveBy_OpenAction(String sParam1) {
		return retrieveBy_OpenAction(sParam1, null, null);
	}

	public Vector<ResourceTime> retrieveBy_OpenAction(String sParam1, String sParam2) {
		return retrieveBy_OpenAction(sParam1, sParam2, null);
	}

	/**
	 * Calls the dbretrieve overload that takes an int, passing 50 and no WHERE clause.
	 */
	public Vector<ResourceTime> retrieveAll_Limit() {
		return dbretrieve(null, 50);
	}

	/**
	 * sParam1 is a parent ID, sParam2 a type and sParam3 an optional modifier. With no type, it
	 * returns all open entries of the parent. With "not", it returns open entries of that type
	 * owned by any other parent; otherwise, open entries of that type owned by the parent.
	 * Example: ("7", TIME_PAUSE, "not") finds pauses still running for parents other than 7.
	 */
	public Vector<ResourceTime> retrieveBy_OpenAction(String sParam1, String sParam2, String sParam3) {
		if (sParam2 == null) {
			return dbretrieve("(m_nParentID = '" + escapeSql(sParam1) + "') AND (m_sEnd = '' OR m_sEnd IS NULL)");
		}

		// Inverses action
		if ((sParam3 == null ? "" : sParam3).equals("not")) {
			return dbretrieve("(m_nParentID <> '" + escapeSql(sParam1) + "') AND (m_sEnd = '' OR m_sEnd IS NULL) AND (m_sType = '" + escapeSql(sParam2) + "')");
		}

		// Standard action
		else {
			return dbretrieve("(m_nParentID = '" + escapeSql(sParam1) + "') AND (m_sEnd = '' OR m_sEnd IS NULL) AND (m_sType = '" + escapeSql(sParam2) + "')");
		}
	}

	/**
	 * Matches the class name as a substring through LIKE '%...%'. escapeSql handles quotes, but %
	 * and _ in the argument still act as wildcards.
	 */
	public Vector<ResourceTime> retrieveBy_OpenActionClassName(String sClassName) {
		return dbretrieve("(m_sEnd = '' OR m_sEnd IS NULL) AND (m_sParentClass like '%" + escapeSql(sClassName) + "%')");
	}

	/**
	 * Open entries of every type except the workday.
	 */
	public Vector<ResourceTime> retrieveBy_OpenActionAll() {
		return dbretrieve("(m_sEnd IS NULL OR m_sEnd = '') AND (m_sType <> '" + TIME_ARBEITSTAG + "')");
	}

	/**
	 * Open entries other than workdays and equipment times; pauseAction uses this to find whose
	 * time to interrupt.
	 */
	public Vector<ResourceTime> retrieveBy_OpenActionAllButTechnicalEquipment() {
		return dbretrieve("(m_sEnd IS NULL OR m_sEnd = '') AND (m_sType <> '" + TIME_ARBEITSTAG + "') AND (m_sType <> '" + TIME_EQUIPMENT + "')");
	}

	/**
	 * Only running equipment times, of any parent.
	 */
	public Vector<ResourceTime> retrieveBy_OpenActionAllTechnicalEquipment() {
		return dbretrieve("(m_sEnd IS NULL OR m_sEnd = '') AND  m_sType = '" + TIME_EQUIPMENT + "'");
	}

	/**
	 * Rows with negative IDs that have a non-NULL end; an empty-string end still passes, because
	 * only NULL is excluded.
	 */
	public Vector<ResourceTime> retrieveBy_New() {
		return dbretrieve("(m_nID < 0) AND (m_sEnd IS NOT NULL)");
	}

	/**
	 * Every row with a negative ID, open or finished.
	 */
	public Vector<ResourceTime> retrieveBy_NewAll() {
		return dbretrieve("m_nID < 0");
	}

	/**
	 * The cursor variants share one pattern: a null field list becomes an empty Vector, exceptions
	 * are logged, and null is returned on failure. This one passes no filter.
	 */
	public Cursor retrieveCursor_All(Vector<String> retFields) {
		Cursor result = null;
		String WhereClause = null;
		Vector vWhere = (retFields == null ? new Vector() : retFields);
		try {
			result = retrieveCursor(vWhere, WhereClause, null);

		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return result;
	}

	public Vector<ResourceTime> getPersonalTime(boolean alsoObjekteinsaetze){
		if (alsoObjekteinsaetze) {
			// With alsoObjekteinsaetze true, returns open entries whose parent class is
			// FacilityReport or DataValue; otherwise only DataValue ones. Unlike
			// retrieveBy_OpenActionClassName, the class name must match exactly.
			return dbretrieve("(m_sEnd = '' OR m_sEnd IS NULL) AND (m_sParentClass = 'FacilityReport' OR m_sParentClass = 'DataValue')");
		} else { 
			return dbretrieve("(m_sEnd = '' OR m_sEnd IS NULL) AND m_sParentClass = 'DataValue'");
		}
	}
	
	public Cursor retrieveCursorBy_m_nParentID(Vector<String> retFields, String sParentID) {
		Cursor result = null;
		String WhereClause = "m_nParentID = " + sParentID;
		Vector vWhere = (retFields == null ? new Vector() : retFields);
		try {
			result = retrieveCursor(vWhere, WhereClause, null);

		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return result;
	}

	public Cursor retrieveCursorBy_Pausen(Vector<String> retFields) {
		Cursor result = null;
		// Same filter as retrieveBy_Pausen, returned as a cursor over retFields.
		String WhereClause = "(m_nID <> 0) AND (m_sType = '" + TIME_PAUSE + "') AND (m_sEnd IS NULL OR m_sEnd = '')";
		Vector vWhere = (retFields == null ? new Vector() : retFields);
		try {
			result = retrieveCursor(vWhere, WhereClause, null);

		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return result;
	}

	public Cursor retrieveCursorBy_m_sCostUnit(Vector<String> retFields, String sCostUnit) {
		Cursor result = null;
		String WhereClause = "m_sCostUnit = " + sCostUnit;
		Vector vWhere = (retFields == null ? new Vector() : retFields);
		try {
			result = retrieveCursor(vWhere, WhereClause, null);

		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return result;
	}

	/**
	 * Applies the same three-way parent/type/"not" filter as retrieveBy_OpenAction and returns a
	 * cursor instead of objects.
	 */
	public Cursor retrieveCursorBy_OpenAction(Vector<String> retFields, String sParam1, String sParam2, String sParam3) {
		Cursor result = null;
		String WhereClause = null;
		if (sParam2 == null) {
			WhereClause = "(m_nParentID = '" + escapeSql(sParam1) + "') AND (m_sEnd = '' OR m_sEnd IS NULL)";
		}

		// Inverses action
		else if ((sParam3 == null ? "" : sParam3).equals("not")) {
			WhereClause = "(m_nParentID <> '" + escapeSql(sParam1) + "') AND (m_sEnd = '' OR m_sEnd IS NULL) AND (m_sType = '" + escapeSql(sParam2) + "')";
		}

		// Standard action
		else {
			WhereClause = "(m_nParentID = '" + escapeSql(sParam1) + "') AND (m_sEnd = '' OR m_sEnd IS NULL) AND (m_sType = '" + escapeSql(sParam2) + "')";
		}
		
		
		Vector vWhere = (retFields == null ? new Vector() : retFields);
		try {
			result = retrieveCursor(vWhere, WhereClause, null);

		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return result;
	}

	public Cursor retrieveCursorBy_OpenActionAll(Vector<String> retFields) {
		Cursor result = null;
		String WhereClause = null;
		// Unlike retrieveBy_OpenActionAll, this filter keeps workday rows.
		WhereClause = "(m_sEnd IS NULL) OR (m_sEnd = '')";
		Vector vWhere = (retFields == null ? new Vector() : retFields);
		try {
			result = retrieveCursor(vWhere, WhereClause, null);

		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return result;
	}

	public Cursor retrieveCursorBy_New(Vector<String> retFields) {
		Cursor result = null;
		String WhereClause = null;
		// Same selection as retrieveBy_New, returned as a cursor.
		WhereClause = "(m_nID < 0) AND (m_sEnd IS NOT NULL)";
		Vector vWhere = (retFields == null ? new Vector() : retFields);
		try {
			result = retrieveCursor(vWhere, WhereClause, null);

		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return result;
	}

	public Cursor retrieveCursorBy_NewAll(Vector<String> retFields) {
		Cursor result = null;
		String WhereClause = null;
		// Same selection as retrieveBy_NewAll, returned as a cursor.
		WhereClause = "m_nID < 0";
		Vector vWhere = (retFields == null ? new Vector() : retFields);
		try {
			result = retrieveCursor(vWhere, WhereClause, null);

		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
		return result;
	}

	/**
	 * Sets {@link ResourceTime#m_sEnd} to the current date and time, sets the
	 * {@link ResourceTime#m_sEndGPSPos} GPS coordinates, marks the entry as
	 * modified and stores it in the database.
	 */
	public void timeStop() {
		// store() runs last so that the GPS position, end stamp and modified flag are all
		// persisted together.
		m_sEndGPSPos = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
		m_sEnd = DateAndTime.instance.dateAndTime();
		m_bModified = "1";
		store();
	}

	/**
	 * Overload without a refresh handler; the caller gets no message once the dialog has been
	 * answered.
	 */
	public void workdayAction(Context context, Person scannedPerson) {
		workdayAction(context, null, scannedPerson);
	}

	/**
	 * Closes the workday held in GlobalSettings.instance.m_cWorkday. If any non-workday entry is
	 * still open, the user is asked first: "Nein" only logs and shows a notice, while "Ja" pauses
	 * the active report, stops the tracked pause or other entry, ends every remaining open row and
	 * then closes the workday. With nothing open, the workday closes at once and the report is
	 * marked done. m_cWorkday and scannedPerson are dereferenced, so both must be set.
	 */
	public void workdayAction(final Context context, final Handler refreshHandler, final Person scannedPerson) {
		int intAnzahlOffeneZeiten = 0;
		try {

			// Counts open non-workday entries across all parents, not only those of scannedPerson;
			// the loop keeps the value of the single count row.
			String query = "select count(*) from " + ResourceTime.TableName + " where (m_sEnd = '' or m_sEnd is null) and "
					+ "m_sType <> '" + ResourceTime.TIME_ARBEITSTAG + "'";

			SQLiteDatabase db = GlobalSettings.instance.db.getWritableDatabase();
			Cursor c = db.rawQuery(query, null);
			while (c.moveToNext()) {
				intAnzahlOffeneZeiten = c.getInt(0);
			}
			c.close();

			// The dialog callbacks run later, on user input, so this method returns before
			// anything is closed; refreshHandler lets the caller redraw afterwards.
			if (intAnzahlOffeneZeiten > 0) {
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog
						.setTitle(scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName);
				alertDialog
						.setMessage("Es existieren noch offene Zeiten.\nSollen diese automatisch abgeschlossen werden?");
				alertDialog.setButton("Nein", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.instance.addUserLogEntry("Arbeitstag für "
								+ scannedPerson.m_sFirstName + " "
								+ scannedPerson.m_sLastName + " wurde nicht abgeschlossen!",
								false);

						Toast.makeText(
								context,
								"Arbeitstag für " + scannedPerson.m_sFirstName + " "
										+ scannedPerson.m_sLastName + " wurde nicht abgeschlossen!",
								Toast.LENGTH_LONG)
								.show();

						if (refreshHandler != null) {
							refreshHandler.sendEmptyMessage(0);
						}
					}
				});

				// The "Ja" path runs in a fixed order: the report is paused first, then the
				// tracked entry is stopped, then the bulk update runs, and the workday is closed
				// last.
				alertDialog.setButton2("Ja", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {


						if (GlobalSettings.instance.m_cAktiveMeldung != null) {
							Log.instance.addLogEntry("Aktive Meldung wird pausiert ...");
							Log.instance.addUserLogEntry("Meldung pausiert, "
									+ GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet
									+ ", "
									+ GlobalSettings.instance.m_cAktiveMeldung.m_sIdent
									+ ", "
									+ GlobalSettings.instance.m_cAktiveMeldung.m_sGUID,
									false);
							// Deactivates the report with "pause", so the report is only
							// suspended.
							GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
						}

						//stop open resourcetimes
						if (GlobalSettings.instance.m_cActivePauseOrEtc != null) {
							Log.instance.addLogEntry("Aktive Meldung wird beendet ...");
							if (GlobalSettings.instance.m_cAktiveMeldung != null) {
								Log.instance.addUserLogEntry("Meldung beendet, "
										+ GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet
										+ ", "
										+ GlobalSettings.instance.m_cAktiveMeldung.m_sIdent
										+ ", "
										+ GlobalSettings.instance.m_cAktiveMeldung.m_sGUID,
										false);
							}
							// Stops the entry the app tracks as the current pause or other time,
							// which also stamps its end GPS position and marks it modified.
							GlobalSettings.instance.m_cActivePauseOrEtc.timeStop();
						}

						//also stop resourcetimes in db which are open but not accessible in "m_cActivePauseOrEtc"
						try {
							SQLiteDatabase db = GlobalSettings.instance.db.getWritableDatabase();
							
							String saveSQL = "update " + ResourceTime.TableName + " set m_sEnd"
									+ " = '" + DateAndTime.instance.dateAndTime() + "' "
									+ "where m_sEnd = '' or m_sEnd is null";
							db.execSQL(saveSQL);
						} catch (Exception ex) {
							Log.instance.addLogEntry(ex);
						}
						

						// Arbeitszeitaktion
						GlobalSettings.instance.m_cWorkday.timeStop();

						// Both stored stamps are parsed back into Dates so that the workday's
						// length can be measured in milliseconds.
						Date end = CajBase
								.StringToDate(GlobalSettings.instance.m_cWorkday.m_sEnd);
						Date start = CajBase
								.StringToDate(GlobalSettings.instance.m_cWorkday.m_sBegin);

						// 20L * 60 * 60 * 1000 = 72,000,000 ms, i.e. 20 hours, computed as long.
						// Example: a day begun at 06:00 and closed at 03:00 two days later lasts
						// 45 h, which is over the limit, so its end is reset to its begin and a
						// zero-length workday is stored.
						if (end.getTime() - start.getTime() > 20L * 60 * 60 * 1000) {
							Toast.makeText(
									context,
									"Der abgeschlossene Arbeitstag für "
											+ scannedPerson.m_sFirstName
											+ " "
											+ scannedPerson.m_sLastName
											+ " "
											+ "war länger als 20 Stunden!\nDer Arbeitstag wird auf 0 Stunden gesetzt.\nZur Korrektur wenden Sie sich bitte an den Administrator.",
									Toast.LENGTH_LONG).show();

							Log.instance.addUserLogEntry(
									"Der abgeschlossene Arbeitstag für "
											+ scannedPerson.m_sFirstName
											+ " "
											+ scannedPerson.m_sLastName
											+ " "
											+ "war länger als 20 Stunden!\nDer Arbeitstag wird auf 0 Stunden gesetzt.\nZur Korrektur wenden Sie sich bitte an den Administrator.",
									false);

							GlobalSettings.instance.m_cWorkday.m_sEnd = GlobalSettings.instance.m_cWorkday.m_sBegin;

							GlobalSettings.instance.m_cWorkday.store();
						}
						// Clears the shared workday reference once the entry is closed and stored,
						// so a new workday must be assigned before this action can run again.
						GlobalSettings.instance.m_cWorkday = null;

						Toast.makeText(
								context,
								"Arbeitstag für " + scannedPerson.m_sFirstName + " "
										+ scannedPerson.m_sLastName + " abgeschlossen",
								Toast.LENGTH_LONG).show();

						if (scannedPerson != null) {
							Log.instance.addUserLogEntry("Arbeitstag für "
									+ scannedPerson.m_sFirstName + " "
									+ scannedPerson.m_sLastName + " abgeschlossen", false);
						}

						// Hides MainMenu's static ll_state view, which must already exist when the
						// dialog is answered.
						MainMenu.ll_state.setVisibility(View.GONE);

						if (refreshHandler != null) {
							refreshHandler.sendEmptyMessage(0);
						}
					}
				});

				alertDialog.show();

			}
			// wenn es keine offenen Aktionen mehr gibt...
			else {
				// Arbeitszeitaktion
				GlobalSettings.instance.m_cWorkday.timeStop();

				Date end = CajBase.StringToDate(GlobalSettings.instance.m_cWorkday.m_sEnd);
				Date start = CajBase
						.StringToDate(GlobalSettings.instance.m_cWorkday.m_sBegin);

				if (end.getTime() - start.getTime() > 20L * 60 * 60 * 1000) {
					Toast.makeText(
							context,
							"Der abgeschlossene Arbeitstag für " + scannedPerson.m_sFirstName
									+ " " + scannedPerson.m_sLastName + " "
									+ "war länger als 20 Stunden!\nDer Arbeitstag wird auf 0 Stunden gesetzt.\nZur Korrektur wenden Sie sich bitte an den Administrator.",
							Toast.LENGTH_LONG).show();

					Log.instance.addUserLogEntry(
							"Der abgeschlossene Arbeitstag für " + scannedPerson.m_sFirstName
									+ " " + scannedPerson.m_sLastName + " "
									+ "war länger als 20 Stunden!\nDer Arbeitstag wird auf 0 Stunden gesetzt.\nZur Korrektur wenden Sie sich bitte an den Administrator.",
							false);

					GlobalSettings.instance.m_cWorkday.m_sEnd = GlobalSettings.instance.m_cWorkday.m_sBegin;

					GlobalSettings.instance.m_cWorkday.store();
				}
				GlobalSettings.instance.m_cWorkday = null;

				Toast.makeText(
						context,
						"Arbeitstag für " + scannedPerson.m_sFirstName + " "
								+ scannedPerson.m_sLastName + " abgeschlossen",
						Toast.LENGTH_LONG).show();

				if (scannedPerson != null) {
					Log.instance.addUserLogEntry("Arbeitstag für " + scannedPerson.m_sFirstName
							+ " " + scannedPerson.m_sLastName + " abgeschlossen", false);
				}

				MainMenu.ll_state.setVisibility(View.GONE);

				if (GlobalSettings.instance.m_cAktiveMeldung != null) {
					// In this path the report is deactivated with "erledigt" after the workday
					// closes, rather than with "pause" before it.
					GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("erledigt");
				}
			}
		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
	}

	/**
	 * Stops all open time actions and starts a new pause for the provided person.
	 */
	public void pauseAction(Context context, Person scannedPerson) {
		// Vector for persons whose resourcetimes where closed
		Vector<Person> vAffectedPersons = new Vector<Person>();
		String sPersonID = scannedPerson.m_nID.toString();


		// Get all open actions
		ResourceTime pTime = new ResourceTime();
		// The query already leaves out workday and equipment rows, so the TIME_ARBEITSTAG check
		// below only repeats that rule.
		Vector<ResourceTime> allOpenTimes = pTime.retrieveBy_OpenActionAllButTechnicalEquipment();

		for (int i = 0; i < allOpenTimes.size(); i++) {
			pTime = allOpenTimes.elementAt(i);

			// Skip workdays
			if (pTime.m_sType.equals(ResourceTime.TIME_ARBEITSTAG)) {
				continue;
			}

			// Owners of open entries other than scannedPerson are collected once each, by ID
			// through containsPerson, so that each one later gets a pause of their own.
			if (pTime.m_nParentID.toString().equals(sPersonID)) {
			} else { //this user must also be taken into pause
				// The entry's parent ID is looked up as a Person; an ID with no Person row gives
				// an empty result and is skipped.
				Vector<Person> vTmp = new Person().retrieveBy_m_nID(pTime.m_nParentID);
				if (vTmp.size() > 0 && !containsPerson(vAffectedPersons, vTmp.elementAt(0).m_nID)) {
					vAffectedPersons.add(vTmp.elementAt(0));
				}
			}

			pTime.store();

		}

		// Close all open times except workdays and equipment times
		stopWorkday();

		// Start a new pause for the scannedPerson
		GlobalSettings.instance.m_cActivePauseOrEtc = new ResourceTime();

		// The scanned person's pause becomes the shared m_cActivePauseOrEtc, which the "Ja" path
		// of workdayAction later stops through timeStop.
		GlobalSettings.instance.m_cActivePauseOrEtc.m_nParentID = scannedPerson.m_nID;
		GlobalSettings.instance.m_cActivePauseOrEtc.m_sType = ResourceTime.TIME_PAUSE;
		GlobalSettings.instance.m_cActivePauseOrEtc.m_sBegin = DateAndTime.instance.dateAndTime();
		GlobalSettings.instance.m_cActivePauseOrEtc.m_sBeginGPSPos = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
		GlobalSettings.instance.m_cActivePauseOrEtc.store();

		// Start pause action for all affected persons
		String notificationText = "Pause für " + scannedPerson.m_sFirstName + " " + scannedPerson.m_sLastName;
		// Each affected person gets a separate stored pause, and their names are appended to the
		// notice, e.g. "Pause für A B, C D hat begonnen.".
		for (int i = 0; i < vAffectedPersons.size(); i++) {
			Person p = vAffectedPersons.elementAt(i);
			pTime = new ResourceTime();
			pTime.m_nParentID = p.m_nID;
			pTime.m_sType = ResourceTime.TIME_PAUSE;
			pTime.m_sBegin = DateAndTime.instance.dateAndTime();
			pTime.m_sBeginGPSPos = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
			pTime.m_sParentClass = p.getClassName();
			pTime.store();

			notificationText += ", " + p.m_sFirstName + " " + p.m_sLastName;
		}
		notificationText += " hat begonnen.";

		Toast.makeText(context, notificationText, Toast.LENGTH_LONG).show();
		Log.instance.addUserLogEntry(notificationText, false);

		// Deactivate report
		if (GlobalSettings.instance.m_cAktiveMeldung != null) {
			GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
		}
	}

	/**
	 * Linear search by ID. equals compares the Integer values, so two separate Integer objects
	 * holding the same number still match.
	 */
	private static boolean containsPerson(Vector<Person> vPersons, Integer nID) {
		for (Person p : vPersons) {
			if (p.m_nID.equals(nID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops only the first entry of openEtcTimes and names its activity in a toast. An empty
	 * vector makes elementAt(0) throw ArrayIndexOutOfBoundsException.
	 */
	public void otherAction(Context context, Vector<ResourceTime> openEtcTimes) {

		// Close "other" action
		openEtcTimes.elementAt(0).timeStop();

		Toast.makeText(context, "Zeit für " + openEtcTimes.elementAt(0).m_sActivity + " gestoppt!", Toast.LENGTH_LONG).show();
	}

	/**
	 * sGUIDs is placed as-is into the IN list, so the caller must pass values that are already
	 * quoted and comma-separated, such as 'a','b'. Exceptions are logged and the deletion is
	 * skipped.
	 */
	public void deleteByGUID(String sGUIDs) {
		try {

			SQLiteDatabase db = GlobalSettings.instance.db.getWritableDatabase();
			String deleteSQL = "delete from " + this.getTableName() + " where m_sGUID in (" + sGUIDs + ")";

			db.execSQL(deleteSQL);

			Log.instance.addLogEntry("ResourceTime-Einträge gelöscht: " + sGUIDs);

		} catch (Exception ex) {
			Log.instance.addLogEntry(ex);
		}
	}

}
