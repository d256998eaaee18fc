/*
 * Manages facility reports stored in a local SQLite table. Ad-hoc reports are created from a
 * facility base, and WHERE-clause queries group reports by m_sWorkState and read flags. Activation
 * and deactivation open and close ResourceTime bookings and update the MainMenu panel. XML-RPC
 * synchronisation runs in both directions. The active report is held in
 * GlobalSettings.instance.m_cAktiveMeldung and in the persisted m_sActiveReport session value;
 * setAktiveMeldung and isActive keep the two in step. Downloads go through callXMLRpc_GetData,
 * which is capped by a report limit, and setData writes nested lists into child tables. Uploads
 * run per report in callXMLRpc_UpdateData, after which the server decides in deleteReports which
 * local copies are removed.
 */
package de.brarolor.cajacmobile.kernel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import de.brarolor.cajacmobile.gui.MainMenu;
import de.brarolor.cajacmobile.kernel.DataComp.ItemQuant;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.FacilityReportData;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

/**
 * Instances serve both as the records returned by the retrieve methods and as query helpers: a
 * fresh instance is created only to call a retrieve method on it.
 */
public class FacilityReport extends FacilityReportData implements Serializable  {

	private ResourceTime activePauseOrEtc;
	/**
	 * Set only by meldung_Aktivieren, when the current user had no open Arbeitstag booking and a
	 * new one is stored.
	 */
	private ResourceTime workday;

	/**
	 * Used as both key and value of the Bundle entry that meldung_Aktivieren sends to the caller's
	 * Handler once activation finishes.
	 */
	public final static String REFRESH_GUI = "REFRESH_GUI";

	/** Doubles single quotes so a value can be embedded in an SQL string literal. */
	private static String escapeSql(String value) {
		// For example O'Brien becomes O''Brien; a null argument returns null, which string
		// concatenation then embeds as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Creates, stores and optionally activates an ad-hoc report for the given base, taking the
	 * RFID name and address from the base's tag; the work state mobile keeps it out of
	 * retrieveBy_modified until activation clears the state.
	 */
	public static FacilityReport meldungErzeugen(Context context, String text, String type, FacilityBase base, boolean activateIt){
		String GUID = UUID.randomUUID().toString();
		RFIDTag tag = new RFIDTag();
		tag.retrieveBy_m_nID(base.getRFIDTagID());
		FacilityReport rep = new FacilityReport();
		rep.m_sActType = type;
		rep.m_sComment = text;
		rep.m_sObjekt = String.valueOf(base.m_nID);
		rep.m_sTargetDate = DateAndTime.instance.dateAndTime().toString();
		rep.m_sRFID = tag.m_sName.toString();
		rep.m_sUbergeordnet = base.m_sIdent + " " + base.m_sName;
		rep.m_sName = "Ad-Hoc-Meldung am Objekt durch " + GlobalSettings.instance.m_sSV_UserName.m_sValue + " am "
				+ DateAndTime.instance.dateAndTime() + " erstellt.";
		rep.m_sGUID = GUID;
		rep.m_sWorkState = "mobile";
		rep.m_bMustSign = 0;
		String adr = tag.m_sAddress.toString();
		rep.m_sTargetAddress = adr;
		// Must run before activation, because meldung_Aktivieren uses this.m_nID for the booking's
		// document id and for the active-report session value.
		rep.store();
		if (activateIt){
			rep.meldung_Aktivieren(context);
			Log.instance.addUserLogEntry("Neue Meldung für Objekt " + tag.m_sObjekt + " erstellt und aktiviert.", false);
		} else{
			Log.instance.addUserLogEntry("Neue Meldung für Objekt " + tag.m_sObjekt + " erstellt.", false);
		}
		return rep;
	}

	/**
	 * COUNT(*) yields one row, so the loop reads a single value; if anything throws, the error is
	 * logged and 0 is returned, which lets callXMLRpc_GetData proceed as if the table were empty.
	 */
	public static int getReportCount(){
		int result = 0;
		try{
			String selectQuery = "SELECT COUNT(*) FROM " + TableName;

			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase().rawQuery(selectQuery, null);

			while (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}

			cursor.close();
		} catch(Exception e){
			Log.instance.addLogEntry(e);
		}

		return result;
	}

	@Override
	public Vector<FacilityReport> retrieve_All(){
		// Null selection and arguments load every row.
		return dbretrieve(null,null);
	}

	public Vector<FacilityReport> retrieveBy_m_nID(String sID){
		// sID is inserted unquoted, so it must be numeric text such as 42.
		return dbretrieve("m_nID="+sID);
	}

	public Vector<FacilityReport> retrieveBy_m_sGUID(String sGUID){
		return dbretrieve("m_sGUID='"+escapeSql(sGUID)+"'");
	}

	public Vector<FacilityReport> retrieveBy_m_sRFID(String sRFID){
		// Returns reports for the tag that are in any state except erledigt.
		return dbretrieve("(m_sRFID='"+escapeSql(sRFID)+"') AND (m_sWorkState <> 'erledigt')");
	}

	public Vector<FacilityReport> retrieveBy_m_sIdent(String sIdent){
		return dbretrieve("m_sIdent='"+escapeSql(sIdent)+"'");
	}

	public Vector<FacilityReport> retrieveBy_tmpId(String sTmpId){
		return dbretrieve("tmpId='"+escapeSql(sTmpId)+"'");
	}

	public Vector<FacilityReport> retrieve_SearchNew(String sSearch){
		sSearch = escapeSql(sSearch);
		// Excludes the six states that retrieve_SearchDone selects and requires m_bRead = 1; the
		// term is matched as a substring of name, parent text or target date, and any % or _
		// inside it still acts as a LIKE wildcard.
		return dbretrieve("((m_sWorkState <> 'erledigt') AND (m_sWorkState <> 'holen') AND " +
				"(m_sWorkState <> 'schicken') AND (m_sWorkState <> 'zurueck') AND (m_sWorkState <> 'zurueckablage') AND (m_sWorkState <> 'abmeldung') AND m_bRead = 1) AND (m_sName like '%"+sSearch+"%' OR m_sUbergeordnet like '%"+sSearch+"%' OR m_sTargetDate like '%"+sSearch+"%')");
	}

	public Vector<FacilityReport> retrieve_SearchNotDone(String sSearch){
		sSearch = escapeSql(sSearch);
		// Same filter as retrieve_SearchNew, except that abmeldung reports and reports whose read
		// flag is 0 are included.
		return dbretrieve("((m_sWorkState <> 'erledigt') AND (m_sWorkState <> 'holen') AND " +
				"(m_sWorkState <> 'schicken') AND (m_sWorkState <> 'zurueck') AND (m_sWorkState <> 'zurueckablage')) AND (m_sName like '%"+sSearch+"%' OR m_sUbergeordnet like '%"+sSearch+"%' OR m_sTargetDate like '%"+sSearch+"%')");
	}

	public Vector<FacilityReport> retrieve_SearchDone(String sSearch){
		sSearch = escapeSql(sSearch);
		// Selects exactly the six states that retrieve_SearchNew excludes, then applies the same
		// substring search.
		return dbretrieve("((m_sWorkState = 'erledigt') OR  " +
				"(m_sWorkState = 'holen') OR (m_sWorkState = 'schicken') OR (m_sWorkState = 'zurueck') " +
				"OR (m_sWorkState = 'zurueckablage') OR (m_sWorkState = 'abmeldung')) AND (m_sName like '%"+sSearch+"%' OR m_sUbergeordnet like '%"+sSearch+"%' OR m_sTargetDate like '%"+sSearch+"%')");
	}


	public Vector<FacilityReport> retrieveBy_modified(){
		return dbretrieve("(modified = 1) AND (m_sWorkState <> 'mobile')");
	}


	public Vector<FacilityReport> retrieveBy_Done(){
		// This six-state group is also the set that increaseSyncAttempt walks.
		return dbretrieve("(m_sWorkState = 'erledigt') OR  " +
				"(m_sWorkState = 'holen') OR (m_sWorkState = 'schicken') OR (m_sWorkState = 'zurueck') " +
				"OR (m_sWorkState = 'zurueckablage') OR (m_sWorkState = 'abmeldung')");
	}

	public Vector<FacilityReport> retrieveBy_notDone(){
		// Excludes only five states, so abmeldung reports count as not done here; results are
		// ordered by m_sDateCreate.
		return dbretrieve("(m_sWorkState <> 'erledigt') AND " +
				"(m_sWorkState <> 'holen') AND (m_sWorkState <> 'schicken') AND (m_sWorkState <> 'zurueck') " +
				"" +
				"AND (m_sWorkState <> 'zurueckablage')",
				"m_sDateCreate", true);
	}

	public Vector<FacilityReport> retrieveBy_New(){
		// The m_bRead = 1 condition matches rows that beforeInsert flagged and that have not since
		// been updated or passed to setReadFlag.
		return dbretrieve("(m_sWorkState <> 'erledigt') AND " +
				"(m_sWorkState <> 'holen') AND (m_sWorkState <> 'schicken') AND (m_sWorkState <> 'zurueck') " +
				"" +
				"AND (m_sWorkState <> 'zurueckablage') AND (m_sWorkState <> 'abmeldung') AND m_bRead = 1", "m_sDateCreate", true);
	}

	public Vector<FacilityReport> retrieveBy_NotNotified(){
		// Adds m_bNotified = 1 to the retrieveBy_New filter; setNotifiedFlag sets the column to 0
		// and so removes a report from this list.
		return dbretrieve("(m_sWorkState <> 'erledigt') AND " +
				"(m_sWorkState <> 'holen') AND (m_sWorkState <> 'schicken') AND (m_sWorkState <> 'zurueck') " +
				"" +
				"AND (m_sWorkState <> 'zurueckablage') AND (m_sWorkState <> 'abmeldung') AND m_bRead = 1 AND m_bNotified = 1", "m_sDateCreate", true);
	}

	public Vector<FacilityReport> retrieveBy_m_sPictureFiles(String m_sPictureFiles){
		return dbretrieve("m_sPictureFiles like '%"+escapeSql(m_sPictureFiles)+"%'");
	}

	/**
	 * Picks reports to upload: modified or in a finished state, excluding the active report and
	 * any GUID in errorIDs. For example, errorIDs [a, b] builds 'a','b',, which is trimmed at the
	 * last comma to 'a','b' and yields AND m_sGUID NOT IN ('a','b').
	 */
	public Vector<FacilityReport> retrieveBy_modified_OR_Done(Vector<String> errorIDs){
		String whereClause = "";
		if (GlobalSettings.instance.m_cAktiveMeldung != null){
			whereClause += "m_nID <> '" + GlobalSettings.instance.m_cAktiveMeldung.m_nID +"' AND ";
		}
		String ext = "";
		if (errorIDs != null && errorIDs.size() > 0){
			String tmp = "";
			for(String id : errorIDs){
				tmp = tmp + "'"+ id +"',";
			}
			tmp = tmp.substring(0, tmp.lastIndexOf(","));

			if (tmp.length() > 1){
				ext = " AND m_sGUID NOT IN ("+tmp+")";
			}
		}
		return dbretrieve(whereClause +
				"((m_bModified='1') OR ((m_sWorkState = 'erledigt') OR " +
				"(m_sWorkState = 'holen') OR (m_sWorkState = 'schicken') OR (m_sWorkState = 'zurueck') " +
				"" +
				"OR " +
				"(m_sWorkState = 'zurueckablage') OR (m_sWorkState = 'abmeldung')))"+ext);
	}


	public Vector<FacilityReport> retrieveBy_modified_AND_Done(boolean modified){
		// The flag chooses between m_bModified '1' and '0'; the state group is the same in both
		// branches.
		return modified ? dbretrieve("m_bModified='1' AND ((m_sWorkState = 'erledigt') OR  " +
				"(m_sWorkState = 'holen') OR (m_sWorkState = 'schicken') OR (m_sWorkState = 'zurueck') " +
				"OR (m_sWorkState = 'zurueckablage') OR (m_sWorkState = 'abmeldung'))") :
					dbretrieve("m_bModified='0' AND ((m_sWorkState = 'erledigt') OR  " +
							"(m_sWorkState = 'holen') OR (m_sWorkState = 'schicken') OR (m_sWorkState = 'zurueck') " +
							"OR (m_sWorkState = 'zurueckablage') OR (m_sWorkState = 'abmeldung'))");
	}

	/**
	 * SQL binds AND tighter than OR. With active id 7 and bValue true, the clause m_bModified='1'
	 * AND m_nID <> '7' OR (m_sWorkState = 'holen' AND m_nID <> '7') therefore returns modified
	 * reports plus holen reports, excluding report 7 in both.
	 */
	public Vector<FacilityReport> retrieveBy_m_bModified_AND_NotActive(boolean bValue){
		String whereClause = "";
		if (bValue)
			whereClause += "m_bModified='1'";
		else
			whereClause += "m_bModified='0'";
		if (GlobalSettings.instance.m_cAktiveMeldung != null){
			whereClause += " AND m_nID <> '" + GlobalSettings.instance.m_cAktiveMeldung.m_nID +"'";
		}
		whereClause += " OR (m_sWorkState = 'holen'";

		if (GlobalSettings.instance.m_cAktiveMeldung != null){
			whereClause += " AND m_nID <> '" + GlobalSettings.instance.m_cAktiveMeldung.m_nID +"')";
		} else{
			whereClause += ")";
		}
		return dbretrieve(whereClause);
	}

	/**
	 * The cursor variants share one pattern: a null field list is replaced by an empty one, and
	 * any exception is logged and turned into a null return, so callers must check for null and
	 * close the cursor.
	 */
	public Cursor retrieveCursor_All(Vector<String> retFields){
		Cursor c = null;

		if(retFields == null)
			retFields = new Vector<String>();

		try {
			c = retrieveCursor(retFields, null, null);
		} catch (Exception e)  {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	public Cursor retrieveCursorBy_m_nID(Vector<String> retFields, String sID){
		Cursor c = null;

		// The ID is embedded unquoted and must be numeric text.
		String WhereClause = "m_nID = "+sID;

		if(retFields == null)
			retFields = new Vector<String>();

		try {
			c = retrieveCursor(retFields, WhereClause, null);
		} catch (Exception e)  {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	public Cursor retrieveCursorBy_m_sRFID(Vector<String> retFields, String sRFID){
		Cursor c = null;

		String WhereClause = "m_sRFID = '"+escapeSql(sRFID)+"'";

		if(retFields == null)
			retFields = new Vector<String>();

		try {
			c = retrieveCursor(retFields, WhereClause, null);
		} catch (Exception e)  {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	public Cursor retrieveCursorBy_m_sIdent(Vector<String> retFields, String sIdent){
		Cursor c = null;

		String WhereClause = "m_sIdent = '"+escapeSql(sIdent)+"'";

		if(retFields == null)
			retFields = new Vector<String>();

		try {
			c = retrieveCursor(retFields, WhereClause, null);
		} catch (Exception e)  {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	public Cursor retrieveCursorBy_tmpId(Vector<String> retFields, String sTmpId){
		Cursor c = null;

		// The temporary id is embedded as given, without quotes or escaping.
		String WhereClause = "tmpId = "+sTmpId;

		if(retFields == null)
			retFields = new Vector<String>();

		try {
			c = retrieveCursor(retFields, WhereClause, null);
		} catch (Exception e)  {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	public Cursor retrieveCursorBy_modified(Vector<String> retFields, String sTmpId){
		Cursor c = null;

		// Uses the same filter as retrieveBy_modified.
		String WhereClause = "(modified = 1) AND (m_sWorkState <> 'mobile')";

		if(retFields == null)
			retFields = new Vector<String>();

		try {
			c = retrieveCursor(retFields, WhereClause, null);
		} catch (Exception e)  {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	public Cursor retrieveCursorBy_notDone(Vector<String> retFields, String sTmpId){
		Cursor c = null;

		// Excludes only three states, fewer than retrieveBy_notDone.
		String WhereClause = "(m_sWorkState <> 'erledigt') AND " +
				"(m_sWorkState <> 'holen') AND (m_sWorkState <> 'schicken')";

		if(retFields == null)
			retFields = new Vector<String>();

		try {
			c = retrieveCursor(retFields, WhereClause, null);
		} catch (Exception e)  {
			Log.instance.addLogEntry(e);
		}
		return c;
	}

	/**
	 * Defaults to showing the toast and to running the signed-PDF check first.
	 */
	public void meldung_Aktivieren(Context context) {
		meldung_Aktivieren(context, true, false, null);
	}

	public void meldung_Aktivieren(Context context, boolean showToast) {
		meldung_Aktivieren(context, showToast, false, null);
	}

	/**
	 * With noQuestion false, the method only checks for a signed PDF referenced by
	 * m_sShippingNoteFileName and either asks the user or proceeds directly. Every path that
	 * activates does so by calling itself with noQuestion true, and the actual activation work
	 * runs only in that branch.
	 */
	public void meldung_Aktivieren(final Context c, final boolean show, boolean noQuestion, final Handler handler){

		if (noQuestion){

			// Ensures that the current user has an open Arbeitstag booking, creating one stamped
			// with the current time and GPS position if none is open.
			Vector<ResourceTime> openActions = new ResourceTime().retrieveBy_OpenAction(GlobalSettings.instance.m_pCurrentUser.m_nID.toString(), "Arbeitstag", "");
			if(openActions.size() == 0){
				workday = new ResourceTime();
				workday.m_sType = "Arbeitstag";
				workday.m_nParentID = GlobalSettings.instance.m_pCurrentUser.m_nID;
				workday.m_sBegin = DateAndTime.instance.dateAndTime();
				workday.m_sBeginGPSPos = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
				workday.m_sParentClass = "Person";
				workday.store();
			}

			// Stops every open Pause booking of the user, so activating a report ends a break.
			Vector<ResourceTime> activePause = new ResourceTime().retrieveBy_OpenAction(GlobalSettings.instance.m_pCurrentUser.m_nID.toString(), "Pause", "");

			for(ResourceTime activities : activePause){
				activities.timeStop();
			}

			boolean bWasOpen = false;

			// Detects whether an Objekteinsatz booking is already open for this report's GUID, so
			// reactivating a report does not create a second one.
			Vector<ResourceTime> resTimes = new ResourceTime().retrieveBy_OpenAction(GlobalSettings.instance.m_pCurrentUser.m_nID.toString(), "Objekteinsatz", "");
			for (int i = 0; i < resTimes.size(); i++) {
				ResourceTime res = resTimes.elementAt(i);
				if (res.m_sReportGUID.equals(this.m_sGUID.toString())) {
					bWasOpen = true;
				}
			}

			if (!bWasOpen) {
				ResourceTime rt = new ResourceTime();
				rt.m_nParentID = GlobalSettings.instance.m_pCurrentUser.m_nID;
				rt.m_sType = "Objekteinsatz";
				rt.m_sBegin = ResourceTime.DateNow();
				rt.m_sBeginGPSPos = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
				rt.m_sActivity = this.m_sUbergeordnet;
				rt.m_sReportGUID = this.m_sGUID;
				rt.m_sParentClass = this.m_sClass;
				rt.m_sComment = this.m_sComment;
				rt.m_bModified = "1";
				rt.m_nObjectID = this.m_sObjekt.toString();
				rt.m_nDocumentID = this.m_nID.toString();
				// Storing the report id as the cost unit is what lets meldung_Deaktivieren and
				// meldung_Zurueck close these bookings by SQL later.
				rt.m_sCostUnit = this.m_nID.toString();

				FacilityBase base = new FacilityBase();
				// Integer.parseInt throws NumberFormatException when m_sObjekt is not numeric, and
				// nothing in this method catches it.
				base.retrieveBy_m_nID(Integer.parseInt(this.m_sObjekt));
				if (base.isValidId()){
					rt.m_sObject = base.m_sIdent;
				}

				rt.store();
			}

			// Clearing the state moves the report out of every finished-state query; the store is
			// skipped when the state is already empty.
			if (this.m_sWorkState.length() > 0) {
				this.m_sWorkState = "";
				this.store();
			}
			// Makes this report the global active one and persists its id in the session value.
			setAktiveMeldung(false);
			
            // The panel's third line shows the target date and is hidden when the date is missing.
            if (this.m_sTargetDate != null && this.m_sTargetDate.length() > 0) {
            	MainMenu.tv_aktiveMeldung_3.setText(this.m_sTargetDate);
            	MainMenu.tv_aktiveMeldung_3.setVisibility(View.VISIBLE);
            } else {
            	MainMenu.tv_aktiveMeldung_3.setVisibility(View.GONE);
            }
            // Builds the label from the ident, or ADHOC if it is blank, followed by the parent
            // text. For example, ident M-12 and parent Halle 3 give M-12 - Halle 3, and a blank
            // ident gives ADHOC - Halle 3.
            String text = "";
            if (this.m_sIdent != null && this.m_sIdent.trim().length() > 0) {
            	text += this.m_sIdent;
            } else {
            	text += "ADHOC";
            }
            if (this.m_sUbergeordnet != null && this.m_sUbergeordnet.trim().length() > 0) {
            	if (text.length() > 0) {
                	text += " - " + this.m_sUbergeordnet;
                } else {
                	text += this.m_sUbergeordnet;
                }
            }
            if (text.length() > 0) {
            	MainMenu.tv_aktiveMeldung_2.setText(text);
            	MainMenu.tv_aktiveMeldung_2.setVisibility(View.VISIBLE);
			} else {
            	MainMenu.tv_aktiveMeldung_2.setVisibility(View.GONE);
			}
            MainMenu.tv_aktiveMeldung_4.setText(this.m_sName);
            MainMenu.ll_aktiveMeldung.setVisibility(View.VISIBLE);
            // Marking the report modified queues it for retrieveBy_modified_OR_Done once it stops
            // being the active report.
            this.m_bModified = "1";
            this.store();
            // Recomputes the same label for the user log.
            String tmp = "";
            if (this.m_sIdent != null && this.m_sIdent.trim().length() > 0) {
            	tmp += this.m_sIdent;
            } else {
            	tmp += "ADHOC";
            }
            if (this.m_sUbergeordnet != null && this.m_sUbergeordnet.trim().length() > 0) {
            	if (tmp.length() > 0) {
                	tmp += " - " + this.m_sUbergeordnet;
                } else {
                	tmp += this.m_sUbergeordnet;
                }
            }
            Log.instance.addLogEntry("Meldung aktiviert: " + this.m_sIdent);
            Log.instance.addUserLogEntry("Meldung aktiviert: " + tmp, false);
            if (show){
				Toast.makeText(c, GlobalSettings.instance.m_sReportName + " aktiviert.", Toast.LENGTH_LONG).show();
			}
			
			// Lets the caller's UI thread refresh after activation; the message carries only the
			// REFRESH_GUI marker.
			if (handler != null){
				Bundle b = new Bundle();
				b.putString(REFRESH_GUI, REFRESH_GUI);
				Message msg = Message.obtain();
				msg.setData(b);
				handler.sendMessage(msg);
			}

		} else{
			// The shipping note is looked up by GUID; the dialog appears only if the document
			// record exists and its file is still on disk.
			CajDocument cf = new CajDocument();
			cf.retrieveBy_m_sGUID(this.m_sShippingNoteFileName);
			
			if (cf.isValidId() && new File(cf.m_sPath).exists()){
				AlertDialog dialog = new AlertDialog.Builder(c).create();
				dialog.setTitle("Meldung aktivieren?");
				dialog.setMessage("Für diese Meldung ist ein unterschriebenes PDF-Dokument hinterlegt. Beim Aktivieren der Meldung wird dieses gelöscht.\nMöchten Sie fortfahren?");
				dialog.setButton("Nein", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choosing Nein leaves the report, its files and its active state
						// unchanged.
						return;
					}
				});
				dialog.setButton2("Ja", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Choosing Ja deletes the PDF and the signature files, blanks every
						// signature and shipping-note field, stores the report and deletes the
						// document record before activating.
						CajDocument doc = new CajDocument();
						doc.retrieveBy_m_sGUID(m_sShippingNoteFileName);

						File pdf = new File(doc.m_sPath);
						if (pdf.exists()){
							pdf.delete();
						}

						File signature = new File(m_sSignatureFileName);
						if (signature.exists()){
							signature.delete();
						}

						File sig = new File(m_sSignatureFileName);
						if (sig.exists()){
							sig.delete();
						}

						File sig1 = new File(m_sSignatureFileName2);
						if (sig1.exists()){
							sig1.delete();
						}

						m_sSignatory = "";
						m_sSignatureFileName = "";
						m_sSignatureTimeStamp = "";
						m_sSignatory2 = "";
						m_sSignatureFileName2 = "";
						m_sSignatureTimeStamp2 = "";
						m_sShippingNoteFileName = "";
						store();

						doc.delete();

						// Passing noQuestion true activates the report without showing the dialog
						// again.
						meldung_Aktivieren(c, show, true, handler);

					}
				});
				dialog.show();
			} else{
				meldung_Aktivieren(c, show, true, handler);
			}

		}
	}
	
	public boolean hasWorkElements() {
		// Work elements are linked to the report through m_nParentID.
		Vector<WorkElement> elements = new WorkElement().retrieveBy_m_nParentID(this.m_nID.toString());
		if (elements != null && elements.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean mayBeFinished() {
		// A report may be finished if it has work elements or if the FinishEmptyReports setting
		// reads true in any letter case.
		if (hasWorkElements() || GlobalSettings.instance.m_sSV_FinishEmptyReports.m_sValue.toString().toLowerCase().equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false and changes nothing when the report has an empty name. Otherwise it closes
	 * open bookings, applies the new state, clears the active report and stores the report as
	 * modified.
	 */
	public boolean meldung_Deaktivieren(String m_sWorkstate) {
		if (this.m_sName.length() == 0)
			return false;
		MainMenu.ll_aktiveMeldung.setVisibility(View.GONE);
		Vector<ResourceTime> resTimes = new ResourceTime().retrieveBy_OpenActionAll();
		for (int i = 0; i < resTimes.size(); i++) {
			ResourceTime res = resTimes.elementAt(i);
			// Stops open bookings whose document id matches the global active report, which is not
			// necessarily this instance. If the new state is erledigt in any case, the current
			// login and date are recorded as the check.
			if (GlobalSettings.instance.m_cAktiveMeldung != null
					&& res.m_nDocumentID.equals(GlobalSettings.instance.m_cAktiveMeldung.m_nID.toString())) {
				res.timeStop();
				if (m_sWorkstate.toLowerCase().equals("erledigt")) {
					this.m_sNameCheck = GlobalSettings.instance.m_pCurrentUser.m_sLogin;
					this.m_sDateCheck = DateToString(new Date());
				}
			}
		}

		try {
			// Sets the end to now for any Objekteinsatz booking of this report that is still open,
			// matched by the cost unit written in meldung_Aktivieren.
			GlobalSettings.instance.db.getWritableDatabase().execSQL(
					"update " + ResourceTime.TableName + " set m_sEnd = '" + DateAndTime.instance.dateAndTime()
							+ "' where (m_sEnd = '' or m_sEnd is null) and m_sCostUnit = '" + this.m_nID.toString() + "' and m_sType = 'Objekteinsatz'");
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		// A null work state stays null instead of taking the new value.
		if (this.m_sWorkState != null) {
			this.m_sWorkState = m_sWorkstate;
		}
		if (GlobalSettings.instance.m_cAktiveMeldung != null) {
			Log.instance.addLogEntry("Meldung deaktiviert: " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent);
			Log.instance.addUserLogEntry("Meldung deaktiviert: " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", "
					+ GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sGUID,
					false);
		}
		this.store();
		GlobalSettings.instance.m_cAktiveMeldung = null;
		// Flags the report so the next upload picks it up.
		this.m_bModified = "1";
		this.store();
		// Clears both the global active report and the persisted session value.
		setAktiveMeldung(true);
		return true;
	}

	/**
	 * The parameter shadows the field. The new text is appended after a dashed separator line, so
	 * existing comment A and argument B give A, a newline, the dashes, a newline and then B.
	 */
	public void meldung_Zurueck(String m_sComment) {
		final String workState = "zurueck";
		// Only the active report is deactivated first, with the zurueck state recorded.
		if (GlobalSettings.instance.m_cAktiveMeldung != null && isActive()) {
			meldung_Deaktivieren(workState);
			setAktiveMeldung(true);
		}
		Vector<ResourceTime> resTimes = new ResourceTime().retrieveBy_OpenAction(this.m_nID.toString(), "Objekteinsatz", "");
		for (int i = 0; i < resTimes.size(); i++) {
			ResourceTime res = resTimes.elementAt(i);
			if (res.m_sReportGUID.equals(this.m_sGUID.toString())) {
				res.timeStop();
			}
		}

		// Closes any Objekteinsatz bookings still open for this report by cost unit, as
		// meldung_Deaktivieren does.
		try {
			GlobalSettings.instance.db.getWritableDatabase().execSQL(
					"update " + ResourceTime.TableName + " set m_sEnd = '" + DateAndTime.instance.dateAndTime()
							+ "' where (m_sEnd = '' or m_sEnd is null) and m_sCostUnit = '" + this.m_nID.toString() + "' and m_sType = 'Objekteinsatz'");
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
		Log.instance.addLogEntry("Meldung zurückgesendet: " + this.m_sIdent);
		Log.instance.addUserLogEntry("Meldung zurückgesendet: " + this.m_sUbergeordnet + ", " + this.m_sIdent + ", " + this.m_sGUID, false);
		this.m_sWorkState = workState;
		this.m_sComment = this.m_sComment + "\n --------------------------------------------- \n" + m_sComment;
		this.store();
	}

	/**
	 * true clears the active report; false makes this report active. In both cases the
	 * m_sActiveReport session value, which isActive reads back, is persisted.
	 */
	public void setAktiveMeldung(boolean deactivated) {
		GlobalSettings.instance.m_sSV_ActiveReport.m_sName = "m_sActiveReport";
		if (deactivated) {
			GlobalSettings.instance.m_sSV_ActiveReport.m_sValue = "";
			GlobalSettings.instance.m_cAktiveMeldung = null;
		} else {
			GlobalSettings.instance.m_sSV_ActiveReport.m_sValue = this.m_nID.toString();
			GlobalSettings.instance.m_cAktiveMeldung = this;
		}
		GlobalSettings.instance.m_sSV_ActiveReport.store();
	}

	/**
	 * Appends the action and then removes duplicate lines by rebuilding the text from HashMap
	 * keys, so the line order can change. For example, a, b plus a becomes the two lines a and b
	 * in unspecified order. The report is then stored and made the active one.
	 */
	public void addExecutedActions(String action) {
		HashMap<String, String> hm = new HashMap<String, String>();
		if (!this.m_sExecutedActions.equals("")) {
			this.m_sExecutedActions += "\n";
		}
		this.m_sExecutedActions += action;
		String[] singleActions = this.m_sExecutedActions.split("\n");
		for (int i = 0; i < singleActions.length; i++) {
			if (!hm.containsKey(singleActions[i])) {
				hm.put(singleActions[i], "*");
			}
		}
		this.m_sExecutedActions = "";
		for (String act : hm.keySet()) {
			if (!this.m_sExecutedActions.equals("")) {
				this.m_sExecutedActions += "\n";
			}
			this.m_sExecutedActions += act;
		}
		this.store();
		this.setAktiveMeldung(false);

	}

	public ArrayList<String> getExecutedActions() {
		ArrayList<String> executedActionsList = new ArrayList<String>();
		// Splitting an empty string yields one empty element, so a report without actions returns
		// a list containing one empty string.
		String[] actions = this.m_sExecutedActions.split("\n");
		for (int i = 0; i < actions.length; i++) {
			executedActionsList.add(actions[i]);
		}
		return executedActionsList;
	}

	public void deleteExecutedActions(Integer ID) {
	}

	/**
	 * Reads the given report's barcodes, not this one's. Entries are separated by | and fields by
	 * ;. The first field is a Part id and the second is passed on as given. With exactly four
	 * fields the fourth is the lot number, so 15;2 gives lot empty and 15;2;x;L7 gives lot L7. An
	 * entry with fewer than two fields throws ArrayIndexOutOfBoundsException.
	 */
	public Vector<ItemQuant> getItems(FacilityReport rep) {
		String barcodes = rep.m_sItemBarcodes;
		Vector<ItemQuant> items = new Vector<ItemQuant>();
		String sLotNo = "";
		if (barcodes != null && !barcodes.equals("")) {
			String[] singleBarcodes = barcodes.split("\\|");

			for (int i = 0; i < singleBarcodes.length; i++) {
				String[] parts = singleBarcodes[i].split(";");
				sLotNo = "";

				Part p = new Part();
				p.retrieveBy_m_nID(parts[0]);

				if (parts.length == 4) {
					sLotNo = parts[3];
				}

				ItemQuant item = new ItemQuant(p.m_nID.toString(), parts[1], p.m_sName, p.m_sIdent, p.m_sMe, sLotNo);

				items.add(item);
			}

		}

		return items;
	}

	/**
	 * When a report is active, the map must contain m_nID and m_sGUID, otherwise toString on the
	 * missing value throws. Nested worklist, partlist and editorlist arrays are stored as rows of
	 * their child tables.
	 */
	@Override
	public void setData(HashMap<String, Object> c){
		// incoming data for the currently active report must not overwrite its work state
		if(GlobalSettings.instance.m_cAktiveMeldung != null && (c.get("m_nID").toString().equals(String.valueOf(GlobalSettings.instance.m_cAktiveMeldung.m_nID)) ||
				c.get("m_sGUID").toString().equals(GlobalSettings.instance.m_cAktiveMeldung.m_sGUID))){
			c.put("m_sWorkState", "");
		}

		super.setData(c);

		for (String sColumn : c.keySet()) {

			if(sColumn.equals("worklist")) {

				// Each array element must be a HashMap of column values; one child instance is
				// reused and reset before each element is applied and stored.
				Object[] tmpData = (Object[])c.get("worklist");

				if(tmpData.length > 0) {
					WorkElement elm = new WorkElement();
					HashMap<String,Object> Data;

					for(int i = 0; i < tmpData.length; i++) {

						Data = (HashMap<String,Object>)tmpData[i];

						elm.resetData();
						elm.setData(Data);
						elm.store();
					}
				}
			} else if(sColumn.equals("partlist")) {

				Object[] tmpData = (Object[])c.get("partlist");


				if(tmpData.length > 0) {

					PartToFacilityReport elm = new PartToFacilityReport();
					HashMap<String,Object> Data;

					for(int i = 0; i < tmpData.length; i++) {

						Data = (HashMap<String,Object>)tmpData[i];

						elm.resetData();
						elm.setData(Data);
						elm.store();
					}
				}
			} else if(sColumn.equals("editorlist")) {

				Object[] tmpData = (Object[])c.get("editorlist");


				if(tmpData.length > 0) {

					TaskAssignment ta = new TaskAssignment();
					HashMap<String,Object> Data;

					for(int i = 0; i < tmpData.length; i++) {

						Data = (HashMap<String,Object>)tmpData[i];
						ta.resetData();
						ta.setData(Data);
						ta.store();
					}
				}
			}
		}
	}

	/**
	 * For web-service output, the map also carries the child part, work and editor lists plus the
	 * first signature file's bytes under ImageBlob.
	 */
	@Override
	public HashMap<String, Object> getDataMap(boolean WebService) {
		HashMap<String, Object> retVal = super.getDataMap(WebService);

		if(WebService) {
			Vector<HashMap<String, Object>> partList = new Vector<HashMap<String, Object>>();

			for(PartToFacilityReport pfr : new PartToFacilityReport().retrieveBy_m_nParentID(String.valueOf(m_nID))) {
				partList.add(CheckDataMap(pfr.getDataMap(WebService)));
			}

			retVal.put("partlist", partList);

			Vector<HashMap<String, Object>> worklist = new Vector<HashMap<String, Object>>();

			for(WorkElement elm : new WorkElement().retrieveBy_m_nParentID(m_nID.toString())) {
				worklist.add(CheckDataMap(elm.getDataMap(WebService)));
			}

			retVal.put("worklist", worklist);

			Vector<HashMap<String, Object>> editorList = new Vector<HashMap<String, Object>>();

			for(TaskAssignment ta : new TaskAssignment().retrieveBy_m_nDocumentID(String.valueOf(m_nID), m_sGUID)) {
				editorList.add(CheckDataMap(ta.getDataMap(WebService)));
			}

			retVal.put("editorlist", editorList);

			if(new File(m_sSignatureFileName).exists()) {
				File m_fPicture = new File(m_sSignatureFileName);

				try {
					FileInputStream fin = new FileInputStream(m_fPicture);

					// The buffer is sized from the file length cast to int, and a single read call
					// fills it; read errors are only printed.
					byte[] data = new byte[(int) m_fPicture.length()];

					fin.read(data);

					fin.close();

					retVal.put("ImageBlob", data);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		return retVal;
	}

	/**
	 * Collects the ids of all jpg documents under this report plus the pdf shipping note found by
	 * file name, then hands them over for one-by-one transfer.
	 */
	public void transferDocuments(){
		Vector<String> ids = new CajDocument().retrieveIdBy_m_nParentID_AND_m_sExtension(String.valueOf(m_nID), "jpg");
		CajDocument doc = new CajDocument();
		doc.retrieveBy_m_sFileName_AND_m_sExtension(m_sShippingNoteFileName, "pdf");
		ids.add(doc.m_nID.toString());

		new CajDocument().transferDocumentsOneByOne(ids);
	}

	/**
	 * Uploads each candidate report in its own call, so one failure does not block the rest. A
	 * successful upload triggers server-confirmed deletion, cleanup of done work elements and
	 * mails; a failed one records the GUID. Returns false if any upload failed.
	 */
	@Override
	public boolean callXMLRpc_UpdateData() {
		boolean ret = true;
		Vector<String> ErrorIDs = new Vector<String>();

		Vector<FacilityReport> reports = retrieveBy_modified_OR_Done(null);

		for(int i = 0; i < reports.size(); i++) {
			Vector<FacilityReport> rep = new Vector<FacilityReport>();
			rep.add(reports.elementAt(i));

			if(super.callXMLRpc_UpdateData(rep)) {
				deleteReports(rep);
				new WorkElement().deleteDone();
				syncHumanToFacilityReport(rep);
			} else {
				ErrorIDs.add(rep.get(0).m_sGUID);
			}
		}

		if(ErrorIDs.size() > 0) {
			ret = false;
		}

		retrieveBy_modified_OR_Done(ErrorIDs);

		return ret;
	}

	@Override
	public Vector<String> callXMLRpc_GetData() {

		// The default cap is 25 reports. A numeric MaxReports setting replaces it, an unparsable
		// one is logged and leaves 25, and a value of 0 or less disables the cap.
		int maxReports = 25;
		int currentReports = getReportCount();

		if (GlobalSettings.instance.m_sSV_MaxReports != null && GlobalSettings.instance.m_sSV_MaxReports.m_sValue != null && GlobalSettings.instance.m_sSV_MaxReports.m_sValue.length() > 0){
			try{
				maxReports = Integer.parseInt(GlobalSettings.instance.m_sSV_MaxReports.m_sValue);
			} catch(Exception e){
				Log.instance.addLogEntry(e);
			}
		}

		Vector<String> newIDs = new Vector<String>();

		// For example, with the setting 40 and 40 local reports, nothing is downloaded and an
		// empty vector is returned.
		if (maxReports > 0 && currentReports >= maxReports){
			Log.instance.addLogEntry("Maximale Anzahl an Meldungen erreicht - Es werden keine neuen Meldungen übertragen!");
			Log.instance.addUserLogEntry("Maximale Anzahl an Meldungen erreicht - Es werden keine neuen Meldungen übertragen!", true);
		} else{
			newIDs = super.callXMLRpc_GetData();
			// After download, referenced people are fetched first and only then is the transfer of
			// the new ids committed to the server.
			checkForMissingHumans(newIDs);
			callXMLRpc_commitReportTransfer(newIDs);
		}

		return newIDs;
	}


	/**
	 * Increments the stored attempt counter of every finished-state report: 3 becomes 4, while an
	 * empty or unparsable value counts as 0 and becomes 1.
	 */
	public void increaseSyncAttempt() {

		Vector<FacilityReport> reports = new FacilityReport().retrieveBy_Done();

		for(FacilityReport rep : reports) {
			int attempts = 0;
			if (rep.m_sSyncAttempts != null && rep.m_sSyncAttempts.length() > 0) {
				try {
					attempts = Integer.parseInt(rep.m_sSyncAttempts);
				} catch(Exception e) {
					Log.instance.addLogEntry(e);
				}
			}


			attempts++;

			rep.m_sSyncAttempts = String.valueOf(attempts);
			rep.store();

		}
	}

	/**
	 * Maps every person referenced by the new reports to a date: an empty date if the person is
	 * not stored locally, otherwise the local m_sDateChange. The map is passed to Human.getHumans.
	 * Errors in one report are logged and the loop continues.
	 */
	public void checkForMissingHumans(Vector<String> newIDs){
		HashMap<String, String> missingHumans = new HashMap<String, String>();

		for(String repID : newIDs){
			try{
				FacilityReport rep = new FacilityReport();
				rep.retrieveBy_m_nID(repID);

				if (rep.isValidId()){
					Vector<HumanToFacilityReport> htf = new HumanToFacilityReport().retrieveBy_m_nParentID(rep.m_nID);
					if (htf.size() > 0){
						String IDs = "";
						for(int i = 0;i <htf.size(); i++){
							HumanToFacilityReport tmp = htf.elementAt(i);
							if (i>0){
								IDs += ",";
							}
							IDs += tmp.m_cReference;
							missingHumans.put(String.valueOf(tmp.m_cReference), "");
						}
						// The referenced ids are joined by commas and embedded unquoted into an IN
						// list.
						Cursor c = GlobalSettings.instance.db.getReadableDatabase().rawQuery("SELECT m_nID, m_sDateChange FROM "+new Human().getTableName()+" WHERE m_nID IN ("+IDs+")", null);
						while(c.moveToNext()){
							String tmpID = c.getString(0);
							String tmpDate = c.getString(1);

							if(missingHumans.containsKey(tmpID)){
								missingHumans.put(tmpID, tmpDate);
							}
						}
						c.close();

					}
				}
			} catch(Exception e){
				Log.instance.addLogEntry(e);
			}
		}

		if (missingHumans.size() > 0){
			new Human().getHumans(missingHumans);
		}
	}

	/**
	 * Sends credentials, device name and three parallel arrays of GUID, ID and work state. The
	 * reply maps each GUID to a boolean, and only GUIDs mapped to true are deleted locally. A call
	 * failure is logged and nothing is deleted.
	 */
	@SuppressWarnings("unchecked")
	public void deleteReports(Vector<FacilityReport> reps) {
		try {
			String FunctionName = "brarolor.commitFacilityReportDeletion";

			String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;

			XMLRPCClient client = new XMLRPCClient( URI.create( sURI ) );

			Object[] guidList = new Object[reps.size()];
			Object[] idList = new Object[reps.size()];
			Object[] workstates = new Object[reps.size()];

			int i = 0;
			for (FacilityReport rep : reps) {
				guidList[i] = String.valueOf(rep.m_sGUID);
				idList[i] = String.valueOf(rep.m_nID);
				workstates[i++] = String.valueOf(rep.m_sWorkState);
			}

			Object[] params = {
					GlobalSettings.instance.m_sSV_UserName.m_sValue,
					GlobalSettings.instance.m_sSV_Password.m_sValue,
					GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
					guidList,
					idList,
					workstates
			};

			HashMap<String, Boolean> map = (HashMap<String, Boolean>)client.callEx(FunctionName, params);

			Set<String> keys = map.keySet();
			for(String key : keys) {
				boolean delete = map.get(key);

				if(delete) {
					FacilityReport r = new FacilityReport();
					r.retrieveBy_m_sGUID(key);

					try {
						r.delete();
					} catch(Exception ex) {
						Log.instance.addLogEntry(ex);
					}
				}
			}
		} catch(Exception e) {
			Log.instance.addLogEntry(e);
		}
	}
	public void syncDocuments(Vector<FacilityReport> reports){
		for(FacilityReport rep : reports){
			rep.transferDocuments();
		}
	}

	public void syncHumanToFacilityReport(Vector<FacilityReport> reports){
		for(FacilityReport rep : reports){
			// Mails are sent per report through HumanToFacilityReport.
			new HumanToFacilityReport().sendMails(rep);
		}
	}

	public void removeAllAssignments(){
		// Assignments are matched by this report's id and GUID.
		Vector<TaskAssignment> assignments = new TaskAssignment().retrieveBy_m_nDocumentID(String.valueOf(m_nID), m_sGUID);

		for(TaskAssignment ta : assignments){
			ta.delete();
		}

		Log.instance.addLogEntry("Alle zur Meldung "+m_nID+" zugewiesenen Bearbeiter wurden entfernt.");
	}
	/**
	 * Returns true only when a global active report with a non-zero id has the same id as this
	 * report. As a side effect it rewrites the m_sActiveReport session value if the stored value
	 * differs.
	 */
	public boolean isActive(){
		boolean z = false;
		if(GlobalSettings.instance.m_cAktiveMeldung != null && GlobalSettings.instance.m_cAktiveMeldung.m_nID != 0){
			int ActID = GlobalSettings.instance.m_cAktiveMeldung.m_nID;
			int ID = this.m_nID;
			if(ActID == ID){
				SessionValues sStoredID = GlobalSettings.instance.retrieve_SV_ByName("m_sActiveReport");
				if (!sStoredID.m_sValue.equals(this.m_nID.toString())){
					sStoredID.m_sValue = this.m_nID.toString();
					sStoredID.store();
				}
				z = true;
			}
		}
		return  z;
	}
	
	public void setReadFlag(){
		// Setting the flag to 0 removes the report from retrieveBy_New, retrieve_SearchNew and
		// getNewReportCount.
		this.m_bRead = 0;
		this.store();
	}
	
	public void setNotifiedFlag(){
		try{
			// Writes the column directly by SQL rather than through store.
			GlobalSettings.instance.db.getWritableDatabase().execSQL("UPDATE "+ FacilityReport.this.getTableName() + " SET m_bNotified = 0 WHERE m_nID = " + this.m_nID);    
		} catch(Exception e){
			Log.instance.addLogEntry(e);
		}
	}
	
	public int getNewReportCount(){
		int counter = 0;
		
		try{
			// Counts rows by stepping through them; the filter matches retrieveBy_New except that
			// abmeldung reports are included. Errors are logged and yield the count reached so
			// far.
			Cursor c = GlobalSettings.instance.db.getReadableDatabase().rawQuery("SELECT * FROM "+ FacilityReport.this.getTableName() + " WHERE m_bRead = 1 AND (m_sWorkState <> 'erledigt') AND " +
					"(m_sWorkState <> 'holen') AND (m_sWorkState <> 'schicken') AND (m_sWorkState <> 'zurueck') " +
					"" +
					"AND (m_sWorkState <> 'zurueckablage')", null);    
			
			while(c.moveToNext()){
				counter++;
			}
			c.close();
		} catch(Exception e){
			Log.instance.addLogEntry(e);
		}
		
		return counter;
	}
	
	@Override
	protected void beforeInsert(boolean WebService) {
		// Inserted rows start with m_bRead = 1, the value the new-report queries require.
		this.m_bRead = 1;
		super.beforeInsert(WebService);
	}

	@Override
	protected void beforeUpdate() {
		// An update through this hook resets the flag to 0, taking the report out of the
		// new-report lists.
		this.m_bRead = 0;
		super.beforeUpdate();
	}
	public void afterUpdateFacilityReport()
	{
		// Affects every row in the holen state, not only this report.
		String sql = "update "+ this.getTableName() + " set m_bModified = '1' where m_sWorkState = 'holen'";
		GlobalSettings.instance.db.getWritableDatabase().execSQL(sql);
	}
	
	public void beforeUpdateFacilityReport()
	{
		checkReportAssignment();
	}
	
	
	/**
	 * Sends every local GUID as a quoted, comma-separated list. Each entry of the comma-separated
	 * reply is trimmed, one surrounding pair of quotes is removed and doubled quotes are undone,
	 * so 'a1', 'b2' deletes the rows a1 and b2. With an empty table an empty list is sent.
	 */
	public void checkReportAssignment()
	{
		String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;

		XMLRPCClient client = new XMLRPCClient( URI.create( sURI ) );

		String guids = "";
		String selectQuery = "Select m_sGUID from " + FacilityReport.TableName;

		Cursor cursor = GlobalSettings.instance.db.getReadableDatabase().rawQuery(selectQuery, null);

		while (cursor.moveToNext()) {
			guids = guids + "'" + cursor.getString(0) + "',";
		}
		cursor.close();
		if (guids.contains(","))
			guids = guids.substring(0, guids.lastIndexOf(","));
		
		
		String FunctionName = "brarolor.checkReportAssignment";

		Object[] params = {GlobalSettings.instance.m_sSV_UserName.m_sValue , GlobalSettings.instance.m_sSV_Password.m_sValue, GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue, guids};
		try{
			String result = (String)client.callEx( FunctionName, params );
			// the server returns the GUIDs of reports no longer assigned to this device
			if (result.trim().length()>0){
				for (String part : result.split(",")) {
					String guid = part.trim();
					if (guid.length() >= 2 && guid.startsWith("'") && guid.endsWith("'")) {
						guid = guid.substring(1, guid.length() - 1).replace("''", "'");
					}
					if (guid.length() > 0) {
						GlobalSettings.instance.db.getWritableDatabase().execSQL("DELETE FROM "+FacilityReport.TableName+" WHERE m_sGUID = ?", new Object[] { guid });
					}
				}
			}

		}catch(Exception e){
			Log.instance.addLogEntry(e);
		}
	}

	/**
	 * Membership is an exact match against the comma-split list. For example, A,B plus C gives
	 * A,B,C, while adding B again changes nothing and returns the already-added message.
	 */
	public String addDocBarcode(String sBarcode){
		String s;

		if (Arrays.asList(this.m_sDocBarcodes.split(",")).contains(sBarcode))
			s = "Dokument mit Barcode " + sBarcode + " bereits hinzugefügt.";
		else{
			if (this.m_sDocBarcodes.trim().length() > 0)
				this.m_sDocBarcodes += "," + sBarcode;
			else
				this.m_sDocBarcodes += sBarcode;
			this.store();
			s = "Dokument mit Barcode " + sBarcode + " erfolgreich hinzugefügt.";
		}

		return s;
	}

	/**
	 * Checks only that the document record exists, not that its file is on disk.
	 */
	public boolean hasShippingNote(){
		CajDocument cf = new CajDocument();
		cf.retrieveBy_m_sGUID(this.m_sShippingNoteFileName);

		return cf.isValidId();
	}

	/**
	 * Removes every occurrence, so A,B,A minus A gives B. The success message is returned even
	 * when the barcode was not present.
	 */
	public String removeDocBarcode(String sBarcode){
		String tmpBarcodes = "";
		String[] docs = this.m_sDocBarcodes.split(",");

		for (String docBarcode: docs) {
			if (!docBarcode.equals(sBarcode)) {
				if (tmpBarcodes.length() > 0) {
					tmpBarcodes += "," + docBarcode;
				} else {
					tmpBarcodes += docBarcode;
				}
			}
		}

		this.m_sDocBarcodes = tmpBarcodes;
		this.store();

		return "Dokument mit Barcode " + sBarcode + " erfolgreich entfernt.";
	}
}
