/*
 * Fetches communication entries for a parent ID from the server through the XML-RPC method
 * brarolor.getCommunicationData. The call sends the user name, password and device name from
 * GlobalSettings, with the ID as a string. Each returned map becomes a Communication whose
 * comment, communication, type and description are copied as strings.
 */
package de.brarolor.cajacmobile.kernel;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.CommunicationData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

@SuppressWarnings("serial")
public class Communication extends CommunicationData implements Serializable
{
	public Communication()
	{
		
	}
	
	@SuppressWarnings("unchecked")
	public Vector<Communication> getData(int m_nParentID)
	{
		String FunctionName = "brarolor.getCommunicationData";
		// URI.create runs outside the try, so a malformed URI setting throws to the caller instead
		// of producing null.
		XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
		Vector<Communication> comms = new Vector<Communication>();
		
		Object[] params = new Object[4];
    	params[0] = GlobalSettings.instance.m_sSV_UserName.m_sValue;
    	params[1] = GlobalSettings.instance.m_sSV_Password.m_sValue;
    	params[2] = GlobalSettings.instance.m_sSV_DeviceName.m_sValue;
  	  	params[3] = String.valueOf(m_nParentID);
		
		try
		{
			// Any failure, including a key missing from a map whose toString then throws, is
			// logged and turns the whole result into null rather than a partial list, so callers
			// must check for null.
			Object[] retList = (Object[]) client.callEx(FunctionName, params);
			for(int i = 0; i < retList.length; i++)
			{
				HashMap<String, Object> map = (HashMap<String, Object>) retList[i];
				Communication comm = new Communication();
				
				comm.m_sComment = map.get("m_sComment").toString();
				comm.m_sCommunication = map.get("m_sCommunication").toString();
				comm.m_sType = map.get("m_sType").toString();
				comm.m_sDescription = map.get("m_sDescription").toString();
				
				comms.add(comm);
			}
		}
		catch (Exception ex)
		{
			Log.instance.addLogEntry(ex);
			comms = null;
		}
		return comms;
	}
}
