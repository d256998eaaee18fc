/*
 * Persists and queries work elements, which are rows grouped under a parent ID: level '0' rows
 * head a section, and level '1' rows in the same section are its children. Most retrieve methods
 * build a WHERE clause from DatabaseUtils-escaped literals and pass it, with m_sSortField, to the
 * inherited dbretrieve. Sort keys are zero-padded to six characters, so plain numbers of up to six
 * digits sort in numeric order as text. Child keys take the form head.n. Copying a head stores it
 * first and then copies its children into the new section. setTopLevelStatus rolls the children's
 * statuses up into their head row.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.WorkElementData;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.util.UUID;
import java.util.Vector;

public class WorkElement extends WorkElementData implements Serializable {
	
	@Override
	public Vector<WorkElement> retrieve_All() {
		return dbretrieve(null);
	}
	
	public Vector<WorkElement> retrieveBy_m_nParentID(String sParentID) {
		return dbretrieve("m_nParentID=" + DatabaseUtils.sqlEscapeString(sParentID), "m_sSortField");
	}
	
	public Vector<WorkElement> retrieveBy_m_bModified_AND_m_nParentID(String sParentID) {
		return dbretrieve("m_nParentID=" + DatabaseUtils.sqlEscapeString(sParentID) + " and m_bModified = '1'", "m_sSortField");
	}
	
	/**
	 * Returns the level '0' rows under the parent other than sID, that is, the section heads
	 * besides the given one.
	 */
	public Vector<WorkElement> retrieveOtherTopLevelBy_m_nParentID(String sParentID, String sID) {
		return dbretrieve("m_nParentID=" + DatabaseUtils.sqlEscapeString(sParentID) + " and m_nElmLevel = '0' and m_nID <> " + DatabaseUtils.sqlEscapeString(sID), "m_sSortField");
	}
	
	public Vector<WorkElement> retrieveBy_m_nID(String sID) {
		return dbretrieve("m_nID=" + DatabaseUtils.sqlEscapeString(sID), "m_sSortField");
	}
	
	public Vector<WorkElement> retrieveBy_m_sRFID(String sParentID, String sRFIDTagName) {
		return dbretrieve("m_nParentID = " + DatabaseUtils.sqlEscapeString(sParentID) + " and m_sRFIDTagName = " + DatabaseUtils.sqlEscapeString(sRFIDTagName), "m_sSortField");
	}
	
	public Vector<WorkElement> retrieveTopLevel(String sParentID, String sSection) {
		return dbretrieve("m_nParentID = " + DatabaseUtils.sqlEscapeString(sParentID) + " and m_sSection=" + DatabaseUtils.sqlEscapeString(sSection) + " and m_nElmLevel = '0'", "m_sSortField");
	}
	
	/**
	 * Open means the status is empty or 'Offen'. Rows with a NULL status match neither this query
	 * nor the closed ones, because SQL comparisons with NULL are never true.
	 */
	public Vector<WorkElement> retrieveOpenBy_m_nParentID(String sParentID) {
		return dbretrieve("m_nParentID=" + DatabaseUtils.sqlEscapeString(sParentID) + " and (m_sStatus = '' or m_sStatus = 'Offen')", "m_sSortField");
	}
	
	public Vector<WorkElement> retrieveOpenTopLevelBy_m_nParentID(String sParentID, String sSection) {
		return dbretrieve("m_nParentID = " + DatabaseUtils.sqlEscapeString(sParentID) + " and m_sSection=" + DatabaseUtils.sqlEscapeString(sSection) + " and m_nElmLevel = '0' and (m_sStatus = '' or m_sStatus = 'Offen') and m_nElmLevel = '0'", "m_sSortField");
	}
	
	public Vector<WorkElement> retrieveClosedBy_m_nParentID(String sParentID) {
		return dbretrieve("m_nParentID=" + DatabaseUtils.sqlEscapeString(sParentID) + " and (m_sStatus <> '' and m_sStatus <> 'Offen')", "m_sSortField");
	}
	
	/**
	 * Returns the closed rows plus every level '0' head, whatever the head's status.
	 */
	public Vector<WorkElement> retrieveClosedBy_m_nParentIDWithTopLevel(String sParentID) {
		return dbretrieve("m_nParentID=" + DatabaseUtils.sqlEscapeString(sParentID) + " and ((m_sStatus <> '' and m_sStatus <> 'Offen') or m_nElmLevel = '0')", "m_sSortField");
	}
	
	public Vector<WorkElement> retrieveClosedTopLevelBy_m_nParentID(String sParentID, String sSection) {
		return dbretrieve("m_nParentID = " + DatabaseUtils.sqlEscapeString(sParentID) + " and m_sSection=" + DatabaseUtils.sqlEscapeString(sSection) + " and m_nElmLevel = '0' and (m_sStatus <> '' and m_sStatus <> 'Offen') and m_nElmLevel = '0'", "m_sSortField");
	}
	
	/**
	 * Returns the level '1' rows of one section under the parent. sID excludes the caller's own
	 * row.
	 */
	public Vector<WorkElement> retrieveChildren(String sParentID, String sSection, String sID) {
		return dbretrieve("m_nParentID = " + DatabaseUtils.sqlEscapeString(sParentID) + " and m_sSection=" + DatabaseUtils.sqlEscapeString(sSection) + " and m_nElmLevel = '1' and m_nID <> " + DatabaseUtils.sqlEscapeString(sID), "m_sSortField");
	}
	
	public String getTopLevelSortField() {
		return getTopLevelSortField(String.valueOf(m_nParentID), m_sSection);
	}
	
	public String getTopLevelSortField(String sParentID, String sSection) {
		WorkElement we= new WorkElement();
		// The vector returned here is discarded. The result is read from we's own fields after the
		// call, and an empty string comes back when isValidId reports no row.
		we.retrieveTopLevel(String.valueOf(sParentID), sSection);
		return we.isValidId() ? we.m_sSortField : "";
	}
	
	public boolean isTopLevel() {
		return m_nElmLevel.equals("0");
	}
	
	public boolean hasTopLevel() {
		boolean ret = false;
		try {
			// A null section throws here and is caught, so both null and empty give false.
			ret = (m_sSection.length() > 0);
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	public WorkElement getTopLevel() {
		WorkElement we;
		// A head, or a child whose head is not found, gets a new empty WorkElement rather than
		// itself.
		if (!isTopLevel()) {
			we = new WorkElement();
			we.retrieveTopLevel(String.valueOf(m_nParentID), m_sSection);
			if (we.isValidId()) {
				return we;
			}
		}
		we = new WorkElement();
		return we;
	}
	
	public String setTopLevelStatus() {
		String ret = "";
		// Only a child triggers the roll-up. Called on a head, this returns an empty string, and a
		// child whose head is not found returns 'Ok' without storing anything.
		if (!isTopLevel()) {
			ret = "Ok";
			WorkElement we = new WorkElement();
			we.retrieveTopLevel(String.valueOf(m_nParentID), m_sSection);
			if (we.isValidId()) {
				boolean msn = false;
				boolean open = false;
				try {
					// Siblings are read through the head's parent, section and ID, so the calling
					// child is one of them.
					Vector<WorkElement> wes = new WorkElement().retrieveChildren(String.valueOf(we.m_nParentID), we.m_sSection, String.valueOf(we.m_nID));
					for (WorkElement we2 : wes) {
						// Example: children with statuses Ok, Offen and 'X' set both open and msn.
						// 'Offen' is assigned last and wins, so open outranks 'Maßnahme
						// notwendig', which outranks 'Ok'.
						if (we2.m_sStatus.equals("Offen") || we2.m_sStatus.equals("")) {
							open = true;
						} else if (!we2.m_sStatus.equals("Ok")) {
							msn = true;
						}
					}
					if (msn) {
						ret = "Maßnahme notwendig";
					}
					if (open) {
						ret = "Offen";
					}
					// The result is written to the head row. If reading or storing throws, the
					// error is logged and ret is returned as far as it was set.
					we.m_sStatus = ret;
					we.store();
				} catch (Exception e) {
					Log.instance.addLogEntry(e);
				}
				
			}
		}
		return ret;
	}
	
	public boolean hasChildren() {
		boolean ret = false;
		try {
			// Any level '1' row in this section counts. Errors are swallowed and reported as
			// false.
			Vector<WorkElement> wes = new WorkElement().retrieveChildren(String.valueOf(m_nParentID), m_sSection, String.valueOf(m_nID));
			ret = (wes.size() > 0);
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	
	//--------------------------------------------------------
	//
	//	Database-Access using Cursors
	//
	//--------------------------------------------------------
	public Cursor retrieveCursor_All(Vector<String> retFields) {
		Cursor c = null;
		String WhereClause = null;
		// A null field list becomes an empty vector before retrieveCursor. If the query throws,
		// the error is logged and null is returned, so callers must check for null and close any
		// cursor they get.
		if(retFields == null)
			retFields = new Vector<String>();
		try {
			  c = retrieveCursor(retFields, WhereClause, null);
		} catch(Exception e) {
			Log.instance.addLogEntry(e);
		}

		return c;
	}
	public Cursor retrieveCursorBy_m_nParentID(Vector<String> retFields, String sParentID) {
		
		Cursor c = null;
		String WhereClause = "m_nParentID = " + DatabaseUtils.sqlEscapeString(sParentID);
		if(retFields == null)
			retFields = new Vector<String>();
		try {
			  c = retrieveCursor(retFields, WhereClause, null);
		} catch(Exception e) {

			Log.instance.addLogEntry(e);
		}

		return c;
	}
	public Cursor retrieveCursorBy_m_nID(Vector<String> retFields, String sID) {
		
		Cursor c = null;
		String WhereClause = "m_nID = " + DatabaseUtils.sqlEscapeString(sID);
		if(retFields == null)
			retFields = new Vector<String>();
		try {
			  c = retrieveCursor(retFields, WhereClause, null);
		} catch(Exception e) {

			Log.instance.addLogEntry(e);
		}

		return c;
	}
	public Cursor retrieveCursorBy_m_sRFID(Vector<String> retFields, String sRFID) {
		
		Cursor c = null;
		String WhereClause = "m_sRFID = " + DatabaseUtils.sqlEscapeString(sRFID);
		if(retFields == null)
			retFields = new Vector<String>();
		try {
			  c = retrieveCursor(retFields, WhereClause, null);
		} catch(Exception e) {

			Log.instance.addLogEntry(e);
		}

		return c;
	}

	
	public void deleteDone() {
		try {
			// Removes every row of this table whose m_nParentID matches no m_nID in the
			// FacilityReport table. SQL errors are logged, not thrown.
			String Statement = "DELETE FROM " + this.getTableName();
			Statement = Statement + " WHERE (NOT EXISTS ";
			Statement = Statement + "(SELECT * FROM " + new FacilityReport().getTableName();
			Statement = Statement + " WHERE (m_nID = " + this.getTableName();
			Statement = Statement + ".m_nParentID)))";
			GlobalSettings.instance.db.getWritableDatabase().execSQL(Statement);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}
	
	public boolean isEditable() {
		return m_bEditable.equals("1");
	}
	
	public WorkElement copy(boolean complete) {
		return copy(this.m_sSection, complete);
	}
	
	public WorkElement copy(String section, boolean complete) {
		// Copies field by field: creator and changer become the current user, both dates become
		// now, a fresh GUID is drawn and the copy is always editable. Result fields are copied
		// only when complete is true.
		WorkElement newWE =  new WorkElement();
		newWE.m_nParentID = this.m_nParentID;
		newWE.m_sClass = this.m_sClass;
		newWE.m_sName = this.m_sName;
		newWE.m_sDescription1 = this.m_sDescription1;
		newWE.m_sDescription2 = this.m_sDescription2;
		newWE.m_sIdent = this.m_sIdent;
		newWE.m_sAttrSetDef = this.m_sAttrSetDef;
		newWE.m_sBaseAcl = this.m_sBaseAcl;
		newWE.m_sBaseSortField = this.m_sBaseSortField;
		newWE.m_bDeleted = this.m_bDeleted;
		newWE.m_cPersonCreate = GlobalSettings.instance.m_pCurrentUser.m_nID;
		newWE.m_sNameCreate = GlobalSettings.instance.m_pCurrentUser.m_sLogin;
		newWE.m_sDateCreate = this.StringToDate(DateAndTime.instance.dateAndTime());
		newWE.m_sNameChange = GlobalSettings.instance.m_pCurrentUser.m_sLogin;
		newWE.m_cPersonChange = GlobalSettings.instance.m_pCurrentUser.m_nID;
		newWE.m_sDateChange = this.StringToDate(DateAndTime.instance.dateAndTime());
		newWE.m_sLevelType = this.m_sLevelType;
		newWE.m_sGUID = UUID.randomUUID().toString();
		newWE.m_bModified = this.m_bModified;
		newWE.m_sType = this.m_sType;
		newWE.m_sRFIDTagName = this.m_sRFIDTagName;
		newWE.m_sWorkElementName = this.m_sWorkElementName;
		newWE.m_nElmLevel = this.m_nElmLevel;
		newWE.m_nParentElmID = this.m_nParentElmID;
		newWE.m_bEditable = "1";
		if (this.isTopLevel()) {
			// A copied head gets a new section name. For example, section 'A' with two heads
			// already matching '%A%' gives 'A3'. Children keep the section passed in, which is the
			// new head's section.
			newWE.m_sSection = section + this.getNextSectionCounter(section);
		} else {
			newWE.m_sSection =section;
		}
		// This is computed from this row's parent and level before newWE is stored, so the copy is
		// not counted in its own numbering.
		newWE.m_sSortField = this.getNextSortField(section);
		if (complete) {
			newWE.m_sComment = this.m_sComment;
			newWE.m_sDateDone = this.m_sDateDone;
			newWE.m_sDateScan = this.m_sDateScan;
			newWE.m_sStatus = this.m_sStatus;
			newWE.m_sNextAction = this.m_sNextAction;
			newWE.m_sNextActionComment = this.m_sNextActionComment;
			newWE.m_sMeterUnit = this.m_sMeterUnit;
			newWE.m_sMeterReading = this.m_sMeterReading;
			newWE.m_sMeterIdent = this.m_sMeterIdent;
			newWE.m_nKeyCount = this.m_nKeyCount;
		}
		// The head must be stored before its children are copied, because the first child's sort
		// key is taken from the new section's head through getTopLevelSortField.
		newWE.store();
		if (this.isTopLevel()) {
			Vector<WorkElement> wes = new Vector<WorkElement>();
			// Children are looked up by the original section and ID. The copies carry the new
			// section, so this loop does not pick them up again.
			wes = new WorkElement().retrieveChildren(String.valueOf(m_nParentID), m_sSection, String.valueOf(m_nID));
			for (WorkElement we : wes) {
				we.copy(newWE.m_sSection, complete);
			}
		}
		return newWE;
	}
	
	public int getNextSectionCounter(String section) {
		// Counts the heads under this row's parent whose section contains the text anywhere (LIKE
		// %section%) and adds one. On a database error the result is 0.
		int sectionCounter = 0;
		String sqlStatement = "SELECT count(*) ";
		sqlStatement = sqlStatement + "FROM " + getTableName() + " ";
		sqlStatement = sqlStatement + "WHERE m_nParentID = '" + m_nParentID + "' ";
		sqlStatement = sqlStatement + "AND m_nElmLevel = '0' ";
		sqlStatement = sqlStatement + "AND m_sSection LIKE ?";
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = GlobalSettings.instance.db.getWritableDatabase();
			c = db.rawQuery(sqlStatement, new String[] { "%" + section + "%" });
			c.moveToFirst();
			sectionCounter = c.getInt(0) + 1;
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return sectionCounter;
	}
	
	public String getNextSortField(String section) {
		String nextSortField = "";
		String sqlStatement = "SELECT m_sSortField ";
		sqlStatement = sqlStatement + "FROM " + getTableName() + " ";
		sqlStatement = sqlStatement + "WHERE m_nParentID = '" + m_nParentID + "' ";
		sqlStatement = sqlStatement + "AND m_nElmLevel = '" + m_nElmLevel + "' ";
		// A row that is neither a head nor carries a section gets an empty sort key.
		if (hasTopLevel() || isTopLevel()) {
			String[] sqlArgs = null;
			// Heads are numbered across the whole parent, while children are numbered only within
			// their section.
			if (!isTopLevel()) {
				sqlStatement = sqlStatement + "AND m_sSection = ? ";
				sqlArgs = new String[] { String.valueOf(section) };
			}
			sqlStatement = sqlStatement + "ORDER BY m_sSortField DESC";
			Cursor c = null;
			SQLiteDatabase db = null;
			try {
				db = GlobalSettings.instance.db.getWritableDatabase();
				c = db.rawQuery(sqlStatement, sqlArgs);
				// Takes the highest key in text order and increments its last part. For example,
				// '0001.3' gives 1 and 4, then '1.4', padded to '0001.4', while '000002' gives
				// '3', padded to '000003'.
				if (c.getCount() > 0) {
					c.moveToFirst();
					String tmp = c.getString(0);
					if (tmp.contains(".")) {
						String[] parts = tmp.split("\\.");
						int tmpStart = Integer.parseInt(parts[0]);
						int tmpEnd = Integer.parseInt(parts[1]);
						tmpEnd = tmpEnd + 1;
						nextSortField = String.valueOf(tmpStart + "." + tmpEnd);
					} else {
						int tmpSort = Integer.parseInt(tmp);
						tmpSort = tmpSort + 1;
						nextSortField = String.valueOf(tmpSort);
					}
				} else {
					// When no row exists yet, the first head gets '1'. The first child gets its
					// head's key without leading zeros plus '.1', so '000002' gives '2.1', stored
					// as '0002.1'.
					if (isTopLevel()) {
						nextSortField = "1";
					} else {
						String topLevelSortField = formatSortFieldForView(getTopLevelSortField(String.valueOf(m_nParentID), section));
						nextSortField = topLevelSortField + ".1";
					}
				}
			} catch (SQLiteException e) {
				Log.instance.addLogEntry(e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			nextSortField = formatSortFieldForStore(nextSortField);
		}
		return nextSortField;
	}
	
	public String formatSortFieldForView(String sortField) {
		// Strips every leading zero, for example '0002.1' gives '2.1'.
		while (sortField.startsWith("0")) {
			sortField = sortField.substring(1);
		}
		return sortField;
	}
	
	public String formatSortFieldForView() {
		return formatSortFieldForView(m_sSortField);
	}
	
	public String formatSortFieldForStore(String sortField) {
		String ret = "";
		// Left-pads with zeros to six characters, so '2.1' gives '0002.1'. A longer key makes
		// needed negative, the loop never runs and the key is returned unchanged.
		int needed = 6 - sortField.length();
		for (int i = 0; i < needed; i++) {
			ret = ret + "0";
		}
		return ret + sortField;
	}
	
	public String formatSortFieldForStore() {
		return formatSortFieldForStore(m_sSortField);
	}
	
}
