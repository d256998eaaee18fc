package de.brarolor.cajacmobile.kernel;

import de.brarolor.cajacmobile.kernel.data.FacilityBaseData;

import java.util.Vector;

/**
 * Abgeleitete Facility-Klasse
 */
public class FacilityBase extends FacilityBaseData
{
	/**
	 * Ruft alle Facilities ab
	 * @return alle Facilities
	 */
	@Override
	public Vector<FacilityBase> retrieve_All()
	{
		// A null filter applies no condition, so every facility row is returned.
		return dbretrieve(null);
	}
	
	/**
	 * Ruft alle Facilities (sowohl Objekte als auch Posten) ab, deren m_nParentID gleich sFacilityID ist
	 * @param sFacilityID übergeordnete Facility-ID
	 * @return alle Facilities, die m_nParentID = sFacilityID haben und vom Typ Objekt oder vom Typ Posten sind
	 */
	public Vector<FacilityBase> retrieveBy_m_nParentID_Both(int sFacilityID)
	{
		// The parent ID is an int, so it is concatenated directly; both objects and items are
		// returned, unsorted.
		return dbretrieve("(m_sClass = 'FacilityObject' OR m_sClass = 'FacilityItem') AND m_nParentID = " + sFacilityID);
	}
	
	/**
	 * Ruft alle Facilities (nur Objekte) ab, deren m_nParentID gleich sFacilityID ist
	 * @param sFacilityID übergeordnete Facility-ID
	 * @return alle Facilities, die m_nParentID = sFacilityID haben und vom Typ Objekt sind, sortiert nach Name
	 */
	public Vector<FacilityBase> retrieveBy_m_nParentID_facilityObjects(int sFacilityID)
	{
		// Unlike the Both variant, only objects are returned, ordered by m_sName.
		return dbretrieve("m_sClass = 'FacilityObject' AND m_nParentID = " + sFacilityID, "m_sName");
	}
	
	/**
	 * Ruft alle Facilities ab, deren m_sRFIDTag gleich sRFIDTag ist
	 * @param sRFIDTag RFID-Tag
	 * @return alle Facilities, die das RFID-Tag sRFIDTag haben
	 */
	public Vector<FacilityBase> retrieveBy_m_sRFIDTag(String sRFIDTag)
	{
		return dbretrieve("m_sRFIDTag=" + sqlText(sRFIDTag));
	}
	
	/**
	 * Ruft alle Facilities ab, deren m_sObjektNrExtern gleich sObjektNrExtern ist
	 * @param sObjektNrExtern Externe Objektnummer
	 * @return alle Facilities, die die externe Objektnummer sObjektNrExtern haben
	 */
	public Vector<FacilityBase> retrieveBy_m_sObjektNrExtern(String sObjektNrExtern)
	{
		return dbretrieve("m_sObjektNrExtern=" + sqlText(sObjektNrExtern));
	}
	
	/**
	 * Ruft alle Facilities ab, deren Ident gleich sIdent ist
	 * @param sIdent Ident
	 * @return alle Facilities, die den Ident sIdent haben
	 */
	public Vector<FacilityBase> retrieveBy_m_sIdent(String sIdent)
	{
		return dbretrieve("m_sIdent = " + sqlText(sIdent));
	}
	
	/**
	 * Erzeugt ein SQL-Textliteral mit maskierten Hochkommas
	 */
	private static String sqlText(String value)
	{
		// Doubles single quotes so the value stays inside the literal, e.g. O'Neil becomes
		// 'O''Neil'. String.valueOf turns null into the text null, which is then matched
		// literally.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/**
	 * Durchsucht alle Facilities 
	 * @param sText Suchparameter
	 * @param sFacilityID übergeordnete Facility-ID
	 * @return alle Facilities, deren Ident oder Name das Suchwort sText enthält und vom Typ Objekt oder Posten sind
	 */
	public Vector<FacilityBase> retrieve_search(String sText, int sFacilityID)
	{
		// sText must not be null. An empty text returns an empty list without a query, and "*"
		// lists all children of the parent.
		if(sText.length() == 0) return new Vector<FacilityBase>();
		if(sText.equals("*")) return retrieveBy_m_nParentID_Both(sFacilityID);
		
		// Hochkommas im Suchtext maskieren
		final String escaped = sText.replace("'", "''");
		// Only quotes are escaped; % and _ typed by the user keep their LIKE wildcard meaning.
		final String query =
			"(m_sClass = 'FacilityObject' OR m_sClass = 'FacilityItem') AND m_nParentID = " + sFacilityID + " AND (m_sIdent LIKE '%" + escaped + "%' OR m_sName LIKE '%" + escaped + "%')";
		
		return dbretrieve(query);
	}
	
	/**
	 * Durchsucht alle Facilities 
	 * @param sText Suchparameter
	 * @param sFacilityID übergeordnete Facility-ID
	 * @return alle Facilities, deren Ident oder Name das Suchwort sText enthält und vom Typ Objekt sind
	 */
	public Vector<FacilityBase> retrieve_search_facilityObjects(String sText, int sFacilityID)
	{
		if(sText.length() == 0) return new Vector<FacilityBase>();
		if(sText.equals("*")) return retrieveBy_m_nParentID_facilityObjects(sFacilityID);
		
		// Hochkommas im Suchtext maskieren
		final String escaped = sText.replace("'", "''");
		final String query =
			"m_sClass = 'FacilityObject' AND m_nParentID = " + sFacilityID + " AND (m_sIdent LIKE '%" + escaped + "%' OR m_sName LIKE '%" + escaped + "%')";
		
		return dbretrieve(query, "m_sName");
	}
	
	/**
	 * Frage, ob die Facility Kinder besitzt
	 * @return true, wenn die Facility Kinder besitzt
	 */
	public boolean hasChildren()
	{
		// Loads every child row only to count them; children of any class are counted.
		final Vector<FacilityBase> children = 
			(new FacilityBase()).retrieveBy_m_nParentID(m_nID);
		
		return children.size() > 0;
	}
	
	/**
	 * Hole die RFIDTag-ID
	 * @return RFIDTag-ID der Facility
	 */
	public int getRFIDTagID()
	{
		// Returns 0 when no tag is set. A non-numeric m_sRFIDTag makes Integer.valueOf throw
		// NumberFormatException.
		int result = 0;
		final String tag = m_sRFIDTag;
		if(tag == null) return result;
		if(tag.length() == 0) return result;
		
		// "0" means no ID is stored on the facility, so the tag whose parent is this facility is
		// looked up instead.
		if(!tag.equals("0"))
			result = Integer.valueOf(tag);
		else
		{
			// Tag über die Facility als Eltern-Eintrag suchen
			RFIDTag exTag = new RFIDTag();
			exTag.retrieveBy_m_nParentID(m_nID);
			if(exTag.isValidId()) result = exTag.m_nID;
		}
		
		return result;
	}
	
	/**
	 * Holt das RFIDTag eines Facilityobjektes. Falls kein RFIDTag existiert wird versucht ein speziellen zu finden.
	 * @return das tag
	 */
	public RFIDTag getRFIDTag()
	{
		// Lookup order is the stored tag ID, then a tag whose parent is this facility. The result
		// is never null, so callers test isValidId().
		String tag = this.m_sRFIDTag;
		RFIDTag result = null;
		if (tag != null && tag.length() != 0)
		{
			result = new RFIDTag();
			result.retrieveBy_m_nID(Integer.valueOf(tag));
			if (!result.isValidId())
			{
				result = new RFIDTag();
				result.retrieveBy_m_nParentID(m_nID);
				if (!result.isValidId())
				{
					result = new RFIDTag();
				}
			}
		}
		else
		{
			result = new RFIDTag();
			result.retrieveBy_m_nParentID(m_nID);
		}
		return result;
	}
	
	@Override
	public Vector<String> callXMLRpc_GetData()
	{
		return callXMLRpc_GetData(true);
	}
	
	public Vector<String> callXMLRpc_GetData(boolean replace)
	{		
		return super.callXMLRpc_GetData();
	}

}
