/*
 * Holds a detached snapshot of one work element's display fields, plus its head's sort key and
 * level flags computed once at construction, and writes edits back by reloading the row by ID.
 */
package de.brarolor.cajacmobile.kernel;

public class WorkElementView {

	public int m_nID;
	public int m_nParentID;
	public String m_sSortField;
	public String m_sTopLevelSortField;
	public String m_sDateScan;
	public String m_sDateDone;
	public String m_sComment;
	public String m_sStatus;
	public String m_sRFIDTagName;
	public String m_sWorkElementName;
	public String m_sFacilityLocation;
	public String m_sType;
	public boolean isTopLevel;
	public boolean hasTopLevel;
	
	public WorkElementView(WorkElement m_cWorkElement){
		m_nID = m_cWorkElement.m_nID;
		m_nParentID = m_cWorkElement.m_nParentID;
		m_sSortField = m_cWorkElement.m_sSortField;
		// Runs one database query per view to find the head's sort key, and the value stays fixed
		// afterwards.
		m_sTopLevelSortField = m_cWorkElement.getTopLevelSortField();
		m_sDateScan = m_cWorkElement.m_sDateScan;
		m_sDateDone = m_cWorkElement.m_sDateDone;
		m_sComment = m_cWorkElement.m_sComment;
		m_sStatus = m_cWorkElement.m_sStatus;
		m_sRFIDTagName = m_cWorkElement.m_sRFIDTagName;
		m_sWorkElementName = m_cWorkElement.m_sWorkElementName;
		m_sFacilityLocation = m_cWorkElement.m_sFacilityLocation;
		m_sType = m_cWorkElement.m_sType;
		isTopLevel = m_cWorkElement.isTopLevel();
		hasTopLevel = m_cWorkElement.hasTopLevel();
	}
	
	public WorkElement getWorkElement() {
		WorkElement we = new WorkElement();
		we.retrieveBy_m_nID(m_nID);
		return we;
	}
	
	public void store() {
		WorkElement we = new WorkElement();
		we.retrieveBy_m_nID(m_nID);
		// Only the editable subset is copied back onto a freshly loaded row. The IDs and the
		// computed head fields are never written, and a row that no longer loads is skipped
		// without notice.
		if (we.isValidId()) {
			we.m_sSortField = m_sSortField;
			we.m_sDateScan = m_sDateScan;
			we.m_sDateDone = m_sDateDone;
			we.m_sComment = m_sComment;
			we.m_sStatus = m_sStatus;
			we.m_sRFIDTagName = m_sRFIDTagName;
			we.m_sWorkElementName = m_sWorkElementName;
			we.m_sFacilityLocation = m_sFacilityLocation;
			we.m_sType = m_sType;
			we.store();
		}
	}
	
	public void delete() {
		WorkElement we = new WorkElement();
		we.retrieveBy_m_nID(m_nID);
		// Nothing is deleted if the row no longer loads.
		if (we.isValidId()) {
			we.delete();
		}
	}
	
}
