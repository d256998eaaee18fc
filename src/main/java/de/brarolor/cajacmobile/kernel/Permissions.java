package de.brarolor.cajacmobile.kernel;

import android.database.DatabaseUtils;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.PermissionsData;
import de.brarolor.cajacmobile.util.Log;

import java.util.Vector;

/**
 * Berechtigungen dieses Nutzers laden, speichern und verwalten. Hier ist auch definiert, welche Berechtigungen es überhaupt gibt.
 * 
 * Um eine vorhandene Berechtigung in hasPermission aufzurufen ist immer der Name der Definition hier zu übergeben.
 * 
 */
public class Permissions extends PermissionsData {
	
	public static final String PERMISSION_FACILITYBASE = "CAJMOB.PERMISSION.FACILITYBASE" ;
	public static final String PERMISSION_FACILITYBASE_CHANGEDETAILS = "CAJMOB.PERMISSION.FACILITYBASE.CHANGEDETAILS" ;
	public static final String PERMISSION_FACILITYBASE_CHANGESTRUCTURE = "CAJMOB.PERMISSION.FACILITYBASE.CHANGESTRUCTURE" ;
	public static final String PERMISSION_FACILITYBASE_CREATEREPORT = "CAJMOB.PERMISSION.FACILITYBASE.CREATEREPORT" ;
	public static final String PERMISSION_FACILITYBASE_DOCUMENTBROWSER = "CAJMOB.PERMISSION.FACILITYBASE.DOCUMENTBROWSER" ;
	public static final String PERMISSION_FACILITYBASE_CALLFORREPORT = "CAJMOB.PERMISSION.FACILITYBASE.CALLFORREPORT" ;
	
	public static final String PERMISSION_FACILITYREPORT = "CAJMOB.PERMISSION.FACILITYREPORT" ;
	
	public static final String PERMISSION_FACILITYREPORT_MANUAL = "CAJMOB.PERMISSION.FACILITYREPORT.MANUAL" ;
	public static final String PERMISSION_FACILITYREPORT_SENDBACK = "CAJMOB.PERMISSION.FACILITYREPORT.SENDBACK" ;
	
	public static final String PERMISSION_HANDLAGER = "CAJMOB.PERMISSION.HANDLAGER" ;
	public static final String PERMISSION_HAUPTLAGER = "CAJMOB.PERMISSION.HAUPTLAGER" ;
	
	public static final String PERMISSION_PERSON = "CAJMOB.PERMISSION.PERSON" ;
	public static final String PERMISSION_PERSON_CHANGE = "CAJMOB.PERMISSION.PERSON.CHANGE" ;
	
	public static final String PERMISSION_RESOURCETIME = "CAJMOB.PERMISSION.RESOURCETIME" ;
	public static final String PERMISSION_RESURCETIME_MANUAL = "CAJMOB.PERMISSION.RESOURCETIME.MANUAL" ;
	
	public static final String PERMISSION_RFIDTAG = "CAJMOB.PERMISSION.RFIDTAG" ;
	public static final String PERMISSION_RFIDTAG_CHANGE = "CAJMOB.PERMISSION.RFIDTAG.CHANGE" ;
	
	public static final String PERMISSION_RUNNINGTIMES = "CAJMOB.PERMISSION.RUNNINGTIMES" ;
	
	public static final String PERMISSION_TECHNICALEQUIPMENT = "CAJMOB.PERMISSION.TECHNICALEQUIPMENT" ;
	public static final String PERMISSION_TECHNICALEQUIPMENT_MANUAL = "CAJMOB.PERMISSION.TECHNICALEQUIPMENT.MANUAL" ;
	public static final String PERMISSION_TECHNICALEQUIPMENT_CHANGE = "CAJMOB.PERMISSION.TECHNICALEQUIPMENT.CHANGE" ;
	
	
	/**
	 * Datenbankabfragen:
	 */
	
	public Permissions() {

	}

	public Vector<Permissions>
	retrieve_All() {
		return dbretrieve(null,null);
	}
	
	public Vector<Permissions>
	retrieveBy_m_nID(String sID) {
		return dbretrieve("m_nID = " + sID);
	}

	/**
	 * Bei m_sName kann es vorkommen, dass mehrere Berechtigungen den selben Namen haben.
	 * Aus diesem Grund wird das Ergebnis als Vector zurückgegeben.
	 */
	public Vector<Permissions>
	retrieveBy_m_sName(String sName) {
		return dbretrieve("m_sName = " + DatabaseUtils.sqlEscapeString(sName));
	}
	
	public Vector<Permissions>
	retrieveBy_m_sName_OrderByID(String sName) {
		return dbretrieve("m_sName = " + DatabaseUtils.sqlEscapeString(sName), "m_nID" , true);
	}
	
	public Vector<String>
	callXMLRpc_GetData() {
		Vector<String> newIDs = super.callXMLRpc_GetData();
		deleteOldPermissions();
		return newIDs;
	}
	
	/**
	 * Hier werden Berechtigungen, die 2x angelegt wurden aus der Datenbank gelöscht.
	 */
	public void deleteOldPermissions() {
		//Hier die Berechtigungen, die mehrmals angelegt sind suchen
		Vector<String> duplicateIDs = getDuplicates("m_sName"); 
		for (String tmp: duplicateIDs) {
			//Hier die Liste der Permissions holen, beginnend mit der ersten auftretenden
			Vector<Permissions> duplicates = new Permissions().retrieveBy_m_sName_OrderByID(tmp);
			for (int i=1; i<duplicates.size(); i++) {
				Permissions p = duplicates.elementAt(i);
				p.delete();
			}
		}
	}
	
	/**
	 * Hier wird in der Datenbank nachgesehen, ob die Berechtigung, die übergeben wird, vorhanden ist.
	 * Der String ist der Name der Berechtigung, die in der Datenbank nachgesehen werden muss.
	 */
	public boolean hasPermission(String permission) {
		//Superuser oder die globale Einstellung PermissionsIgnore umgehen die Prüfung
		
		boolean result = true;
		
		if ((GlobalSettings.instance.m_pCurrentUser.m_sSuperUser.toString().toUpperCase().equals("JA")) || 
				(GlobalSettings.instance.m_sSV_PermissionsIgnore.m_sValue.toString().toUpperCase().equals("TRUE"))) {
			result = true;
		}
		else {
			try {
				boolean tempResult = false;
				Vector<Permissions> permissions = new Permissions().retrieveBy_m_sName(permission); 
				if (permissions.size() > 0) {
					Permissions p = permissions.elementAt(0);
					if (p.m_sAction.toUpperCase().equals("TRUE")) {
						tempResult = true;
					}
				}
				result = tempResult;
			}
			catch (Exception exp) {
				Log.instance.addLogEntry(exp);
				result = false;
			}
		}
		return result;
	}
}
