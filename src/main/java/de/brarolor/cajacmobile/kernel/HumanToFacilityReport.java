/*
 * Caches, on the client, which people receive mail for a report, and triggers the mail sending.
 * Lookups build quoted WHERE clauses through sqlText. sendMails reads the rows flagged as
 * receivers for a report, sends their m_cReference values to the server, and deletes those rows
 * once the server reports success.
 */
package de.brarolor.cajacmobile.kernel;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.HumanToFacilityReportData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.net.URI;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

/**
 * Klasse für Zuordnung von Mailempfängern zu Reports.
 * Die Klasse wird verwendet, um die Empfänger auf dem Client zwischenzuspeichern.
 */
public class HumanToFacilityReport extends HumanToFacilityReportData implements Serializable 
{
	@Override
	public Vector<HumanToFacilityReport> retrieve_All() 
	{
		return dbretrieve(null);
	}
	
	public Vector<HumanToFacilityReport> retrieveBy_m_nParentID(String sID) 
	{
		return dbretrieve("m_nParentID=" + sqlText(sID));
	}
	
	public Vector<HumanToFacilityReport> retrieveBy_m_cReference(String sID) 
	{
		return dbretrieve("m_cReference=" + sqlText(sID));
	}

	public Vector<HumanToFacilityReport> retrieveBy_m_nParentID_AND_m_cReference(String sID, String m_cReference) 
	{
		return dbretrieve("m_nParentID=" + sqlText(sID) + " AND m_cReference=" + sqlText(m_cReference));
	}
	
	public Vector<HumanToFacilityReport> retrieveBy_m_nParentID_AND_m_bReceiver(String sID, String m_bReceiver) 
	{
		return dbretrieve("m_nParentID=" + sqlText(sID) + " AND m_bReceiver=" + sqlText(m_bReceiver));
	}
	
	/**
	 * Erzeugt ein SQL-Textliteral mit maskierten Hochkommas
	 */
	private static String sqlText(String value)
	{
		// Example: O'Neil becomes 'O''Neil'. A null value becomes 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	public boolean isReceiver()
	{
		try
		{
			// Only a value that parses to 1 counts; "0", null or non-numeric text (parseInt
			// throws) yield false.
			return (Integer.parseInt(this.m_bReceiver) == 1 ? true : false);
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Verschickt E-Mails an die Empfänger
	 */
	public void sendMails(FacilityReport rep)
	{
		try
		{
			String functionName = "brarolor.sendMails";
			XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
			
			// The report ID and the flag "1" are both compared as text.
			final Vector<HumanToFacilityReport> htf = (new HumanToFacilityReport()).retrieveBy_m_nParentID_AND_m_bReceiver(String.valueOf(rep.m_nID), "1");
			if(htf.size() > 0)
			{
				Object[] retList = null;
				Object[] list = new Object[htf.size()];
				for(int i = 0; i < htf.size(); ++i)
				{
					final HumanToFacilityReport h = htf.elementAt(i);
					// Each receiver contributes its m_cReference, in query order.
					list[i] = h.m_cReference;
				}
				Object[] params = new Object[] 
				{ 
					GlobalSettings.instance.m_sSV_UserName.m_sValue, 
					GlobalSettings.instance.m_sSV_Password.m_sValue,
					GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
					String.valueOf(rep.m_nID),
					rep.m_sObjekt,
					list
        		};
				
				//Get data from server
	            try
	            {
	            	retList =  (Object[])client.callEx(functionName,params);
	            }
	            catch (Exception e)
	            {
	        		Log.instance.addLogEntry(e);
	            }
	            
	            //Read data from XMLRPC list
	            boolean success = (boolean)retList[0];
	            
	            // After a reported success the sent rows are deleted, so a later call for the same
	            // report finds no receivers and sends nothing.
	            if (success)
	            {
            		for(HumanToFacilityReport h : htf)
            		{
            			h.delete();
            		}
	            }
			}
		}
		catch(Exception e)
		{
			Log.instance.addLogEntry(e);
		}
	}

}
