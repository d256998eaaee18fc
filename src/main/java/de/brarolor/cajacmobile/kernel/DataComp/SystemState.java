/*
 * Collects device status and local record counts into a string map and sends it to the server over
 * XML-RPC. The server's reply map is then written back into the global settings. Network
 * interfaces, GPS position and sync time are first reduced to display strings, then stored under
 * fixed "MSTATE." keys. Any exception, from reading local data, the call itself or casting the
 * reply, is logged and the update is simply dropped, so the caller gets no result or error.
 */
package de.brarolor.cajacmobile.kernel.DataComp;

import android.content.Context;
import android.os.Build;

import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.GPSCoord;
import de.brarolor.cajacmobile.kernel.Part;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.StockToPart;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.Log;

import java.net.URI;
import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;

public class SystemState {
	
	public static void update(Context context){
        try{
			String FunctionName = "brarolor.updateStates";
			HashMap<String, String> States = new HashMap<String, String>();
			String Interfaces = "";
			String IPAddresses = "";
			HashMap<String, String> Data = GlobalSettings.instance.getLocalIPAdressesAndInterface();
			int counter = 0;
			for (String key : Data.keySet()) {
				if (counter == 0) {
					Interfaces = Interfaces + key;
					IPAddresses = IPAddresses + Data.get(key);
				} else {
					Interfaces = Interfaces + "; " + key;
					IPAddresses = IPAddresses + "; " + Data.get(key);
				}
				// strip the "%interface" scope suffix from addresses
				if (IPAddresses.contains("%" + key)){
					// The replace runs over the whole accumulated string, so every occurrence of
					// this interface's suffix is removed, not only the one just added.
					IPAddresses = IPAddresses.replace("%" + key, "");
				}
				counter++;
			}
			String gpsPos = "";
			String gpsPosTime = "";
			// Uses the newest stored coordinate; when none is valid, both GPS values stay empty
			// strings.
			GPSCoord coord = new GPSCoord();
			coord.retrieve_Latest();
			if (coord.isValidId()) {
				gpsPos = coord.m_sLatitude + ", " + coord.m_sLongitude;
				gpsPosTime = coord.m_sDateCreate.toString();
			}
			String eveningSync = "";
			// The evening value is the last full sync value, with the configured time and ":00"
			// appended only when both are set. For example, value V and time 18:30 give "V
			// 18:30:00"; with no sync value the time is ignored and the entry is empty.
			if (GlobalSettings.instance.m_sSV_LastFullSync.m_sValue != null && GlobalSettings.instance.m_sSV_LastFullSync.m_sValue.length() >0)
			{
				eveningSync = eveningSync + GlobalSettings.instance.m_sSV_LastFullSync.m_sValue;
				if (GlobalSettings.instance.m_sSV_FullSyncTime.m_sValue != null && GlobalSettings.instance.m_sSV_FullSyncTime.m_sValue.length() >0) {
					eveningSync = eveningSync + " " + GlobalSettings.instance.m_sSV_FullSyncTime.m_sValue + ":00";
				}
			}
			States.put("REMOTETOOL", "");			
			// This empty placeholder is replaced further down by the network provider, because a
			// later put on the same key overwrites it.
			States.put("MSTATE.CELLULAR", "");
			States.put("MSTATE.SYNC.MORNING", "");
			States.put("MSTATE.SYNC.EVENING", eveningSync);
			States.put("MSTATE.USER", GlobalSettings.instance.m_pCurrentUser.m_sLogin);
			// The stored battery value is sent with a percent sign appended.
			States.put("MSTATE.BATTERY", GlobalSettings.instance.m_sSV_BatteryState.m_sValue + "%");
			States.put("MSTATE.NETWORK", Interfaces);
			States.put("MSTATE.CAJVERS", GlobalSettings.instance.version);
			States.put("MSTATE.GPSPOS", gpsPos);
			States.put("MSTATE.GPSPOSTIME", gpsPosTime);
			States.put("MSTATE.GPSSTATE", "");
			States.put("MSTATE.IP", IPAddresses);
			States.put("MSTATE.OSVERSION", Build.VERSION.RELEASE);
			States.put("MSTATE.OSNAME", "ANDROID");	
			States.put("MSTATE.CELLULAR", GlobalSettings.instance.getNetworkProvider());
			States.put("MSTATE.SIMSERIALNUMBER", GlobalSettings.instance.getSimSerialNumber());
			States.put("MSTATE.IMEI", GlobalSettings.instance.getIMEI());
			// Each count comes from a fresh instance's getCount and is sent as its decimal string.
			FacilityBase fb = new FacilityBase();
			States.put("MSTATE.COUNT.FACILITYBASE", String.valueOf(fb.getCount()));	
			RFIDTag rf = new RFIDTag();
			States.put("MSTATE.COUNT.RFIDTAGS", String.valueOf(rf.getCount()));				

			FacilityReport fr = new FacilityReport();
			States.put("MSTATE.COUNT.FACILITYREPORT", String.valueOf(fr.getCount()));	
			
			TechnicalEquipment te = new TechnicalEquipment();
			States.put("MSTATE.COUNT.TECHNICALEQUIPMENT", String.valueOf(te.getCount()));				
			
			Part pt = new Part();
			States.put("MSTATE.COUNT.PART", String.valueOf(pt.getCount()));				
			
			Stock st = new Stock();
			States.put("MSTATE.COUNT.STOCK", String.valueOf(st.getCount()));	

			StockToPart sp = new StockToPart();
			States.put("MSTATE.COUNT.STOCKTOPART", String.valueOf(sp.getCount()));	
			
			XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
			
			// The server expects user name, password, device name and then the state map, in that
			// order.
			Object[] params = {GlobalSettings.instance.m_sSV_UserName.m_sValue, GlobalSettings.instance.m_sSV_Password.m_sValue,GlobalSettings.instance.m_sSV_DeviceName.m_sValue, States};                                                                               
			
			HashMap<String, String> retList = (HashMap<String, String>) client.callEx(FunctionName, params);
			
			// The reply is cast to a string map; whatever keys the server returns are applied as
			// settings.
			GlobalSettings.instance.setSettingsFromHashMap(retList);
			
        }
        catch(Exception e){
        	Log.instance.addLogEntry(e);
        }                
  }
}
