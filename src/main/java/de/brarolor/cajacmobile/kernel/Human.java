/*
 * Loads person records from the server over XML-RPC and reads them locally by ID. Every call sends
 * the configured user name, password and device name as its first three parameters, all taken from
 * GlobalSettings. getHumans stores every returned record locally and reuses this instance as a
 * buffer for each row. getData fills only the name and address fields of this instance from the
 * server and stores nothing.
 */
package de.brarolor.cajacmobile.kernel;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.HumanData;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

public class Human extends HumanData implements Serializable 
{
	
	public Vector<Human> retrieveBy_m_nID(String sID) 
	{
		// The ID is compared as a quoted string with apostrophes doubled, and matches are sorted
		// by m_sSortField.
		return dbretrieve("m_nID='" + String.valueOf(sID).replace("'", "''") + "'", "m_sSortField");
	}
	
	public void getHumans(HashMap<String, String> humanIDs)
	{		
		try
		{
			String functionName = "brarolor.getHumans";
			// A fresh random UUID is sent as the transaction ID of each call.
			String transactionID = UUID.randomUUID().toString();
			XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
			Object[] retList = null;
			Object[] params = new Object[] 
							  { 
										GlobalSettings.instance.m_sSV_UserName.m_sValue ,
										GlobalSettings.instance.m_sSV_Password.m_sValue,
										GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
										transactionID,
										humanIDs
													
              		  };
			
			//Get data from server
            try
            {
            	// The reply is read as an array of success flag, message and record array.
            	retList =  (Object[])client.callEx(functionName,params);
            }
            catch (Exception e)
            {
        		Log.instance.addLogEntry(e);
            }
            
            //Read data from XMLRPC list
            Boolean success = (Boolean)retList[0];
            String s =  (String)retList[1];
            Object[] data = (Object[]) retList[2];
            
            if (success)
            {
            	for (int i=0; i < data.length;i++)
            	{
            		HashMap hm = (HashMap)data[i];
	        	    // Each record is written into this same instance, which is reset first so that
	        	    // values from the previous record do not carry over. store(true) then persists
	        	    // it.
	        	    resetData();
	        	    setData(hm);
	        	    store(true);
            	}
            }
            
            Log.instance.addLogEntry(DateAndTime.instance.dateAndTime()+" - "+this.getTableName()+" - GetData erfolgreich");
		}
		catch (Exception e)
		{
			Log.instance.addLogEntry(e);
			Log.instance.addLogEntry(DateAndTime.instance.dateAndTime()+" - "+this.getTableName()+" - GetData fehlerhaft");
		}
	}
	
	public void getData()
	{
		String FunctionName = "brarolor.getHumanData";
		XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
		Object[] params = new Object[] { 
														 GlobalSettings.instance.m_sSV_UserName.m_sValue, 
														 GlobalSettings.instance.m_sSV_Password.m_sValue, 
														 GlobalSettings.instance.m_sSV_DeviceName.m_sValue,  
														 String.valueOf(m_nID)
												};
		
		//Get data from server
        try
        {
        	HashMap<String, Object>  retList =  (HashMap)client.callEx(FunctionName,params);
        	
        	//Read data from XMLRPC list
            if (retList.size() > 0)
            {
            	// The fields are copied one by one; a key missing from the reply makes toString
            	// throw into the catch, which keeps only the fields assigned before it.
            	this.m_sFirstName = retList.get("m_sFirstName").toString();
            	this.m_sFirstName2 = retList.get("m_sFirstName2").toString();
            	this.m_sLastName = retList.get("m_sLastName").toString();
            	this.m_sLastName2 = retList.get("m_sLastName2").toString();
            	this.m_sFirma = retList.get("m_sFirma").toString();
            	this.m_sGroupType = retList.get("m_sGroupType").toString();
            	this.m_sStrasse = retList.get("m_sStrasse").toString();
            	this.m_sOrt = retList.get("m_sOrt").toString();
            	this.m_sOrtsteil = retList.get("m_sOrtsteil").toString();
            	this.m_sLand = retList.get("m_sLand").toString();
            	this.m_sLandPlz = retList.get("m_sLandPlz").toString();
            }
        }
        catch (Exception e)
        {
    		Log.instance.addLogEntry(e);
        }
	}
}
