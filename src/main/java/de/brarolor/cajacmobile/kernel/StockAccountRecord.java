/*
 * Double-entry stock bookings kept as local account records. Each booking writes a minus record on
 * the source and a plus record on the target that share one random transaction ID, and
 * transactionCorrect checks the pair before the StockToPart and PartToFacilityReport quantities
 * are adjusted. execStockTransaction instead books between two stocks through the XML-RPC server
 * and changes local quantities only when the server reports success. updateData uploads all local
 * records and deletes those whose transaction IDs the server returns.
 */
package de.brarolor.cajacmobile.kernel;

import android.app.AlertDialog;
import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.StockAccountRecordData;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;
import de.brarolor.cajacmobile.util.StringCrypter;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

public class StockAccountRecord extends StockAccountRecordData 
                                implements Serializable
{
	/**
	 * XML-RPC method used by execStockTransaction.
	 */
	private final static String EXECTRANSACTION = "brarolor.execStockTransaction";
	private AlertDialog cajDialog;
	
	private static String sqlLiteral(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}
	
	public Vector<StockAccountRecord> retrieve_All_OrderByTransactionID()
	{
		// Passes m_sTransactionID as the second argument to dbretrieve; updateData uses this list
		// to upload every local record.
		return dbretrieve(null, "m_sTransactionID");
	}

	public Vector<StockAccountRecord> retrieveBy_m_nID(String sID)
	{
		String WhereClause = "m_nID=" + "'" + sqlLiteral(sID) + "'";
		
		return dbretrieve(WhereClause);
	}

	public Vector<StockAccountRecord> retrieveBy_m_nParentID(String sParentID)
	{
		String WhereClause = "m_nParentID=" + "'" + sqlLiteral(sParentID) + "'";
		
		return dbretrieve(WhereClause);
	}

	public Vector<StockAccountRecord> retrieveBy_m_sTransactionID(String sTransactionID)
	{
		String WhereClause = "m_sTransactionID=" + "'" + sqlLiteral(sTransactionID) + "'";
		
		return dbretrieve(WhereClause);
	}

	public Cursor retrieveCursor_All(Vector<String> retFields)
	{
		Cursor c = null;
		if (retFields == null) { retFields = new Vector<String>(); }
		try 
		{ 
			c = this.retrieveCursor(retFields, null, null); 
		}
		catch( Exception e ) { Log.instance.addLogEntry(e); }
		return c;		
	}

	public Cursor retrieveCursorBy_m_nID(Vector<String> retFields, String sID)
	{
		Cursor c = null;
		// The ID is inserted unquoted, so it must already be a valid SQL literal.
		String WhereClause = "m_nID = " + sID;
		if (retFields == null) { retFields = new Vector<String>(); }
		try 
		{ 
			c = this.retrieveCursor(retFields, WhereClause, null); 
		}
		catch( Exception e ) { Log.instance.addLogEntry(e); }
		return c;		
	}

	public Cursor retrieveCursorBy_m_nParentID(Vector<String> retFields, String sParentID)
	{
		Cursor c = null;
		String WhereClause = "m_nParentID = " + sParentID;
		if (retFields == null) { retFields = new Vector<String>(); }
		try 
		{ 
			c = this.retrieveCursor(retFields, WhereClause, null); 
		}
		catch( Exception e ) { Log.instance.addLogEntry(e); }
		return c;		
	}
	
	/**
	 * Moves quant of a part from a stock into a facility report. Returns a German status text: the
	 * success message when the record pair passes transactionCorrect, otherwise the error message
	 * after the pair has been deleted.
	 */
	public String execStockToReport(Stock from, FacilityReport to, Part what, float quant)
	{
		StockToPart articleHandlager = new StockToPart();
		// The returned vector is ignored; the later steps read and store articleHandlager's own
		// fields.
		articleHandlager.retrieveBy_m_nParentIDAND_m_cReference(String.valueOf(what.m_nID), String.valueOf(from.m_nID));

		// A fresh random ID ties the minus and plus records together, so transactionCorrect can
		// find exactly this pair.
		String transactionID = UUID.randomUUID().toString();
		
		///////// Lager -> Meldung
		// -Dinge
		StockAccountRecord sar = new StockAccountRecord();
		sar.m_nParentID = from.m_nID;
		sar.m_sCreateDate = DateAndTime.instance.dateAndTime();
		sar.m_cPerson = String.valueOf(GlobalSettings.instance.m_pCurrentUser.m_nID);
		sar.m_cPersonCreate = GlobalSettings.instance.m_pCurrentUser.m_nID;
		sar.m_cPersonChange = GlobalSettings.instance.m_pCurrentUser.m_nID;
		sar.m_cPart = String.valueOf(what.m_nID);
		// Negated so the pair sums to zero: quant 4 gives -4 here and +4 in the second record.
		sar.m_rQuant = -1 * quant;
		// Both records carry the report's ID and GUID, whichever side they belong to.
		sar.m_sFacilityReportID = String.valueOf(to.m_nID);
		sar.m_sReportGUID = to.m_sGUID;
		sar.m_sName = what.m_sName;
		sar.m_sTransactionID = transactionID;
		sar.m_sComment = "Entnommen für Meldung";
		
		sar.store();
		/////////
		
		/////////
		// +Dinge
		sar = new StockAccountRecord();
		// The plus record is parented to the report's m_nID rather than to a stock.
		sar.m_nParentID = to.m_nID;
		sar.m_sCreateDate = DateAndTime.instance.dateAndTime();
		sar.m_cPerson = String.valueOf(GlobalSettings.instance.m_pCurrentUser.m_nID);
		sar.m_cPersonCreate = GlobalSettings.instance.m_pCurrentUser.m_nID;
		sar.m_cPersonChange = GlobalSettings.instance.m_pCurrentUser.m_nID;
		sar.m_cPart = String.valueOf(what.m_nID);
		sar.m_rQuant = quant;
		sar.m_sFacilityReportID = String.valueOf(to.m_nID);
		sar.m_sReportGUID = to.m_sGUID;
		sar.m_sName = what.m_sName;
		sar.m_sTransactionID = transactionID;
		sar.m_sComment = "Entnommen aus " + from.m_sName;

		sar.store();
		/////////
		
		String s;
		if(transactionCorrect(transactionID) == true)
		{
			// Local quantities change only after the pair is verified. On failure, the only change
			// is the deletion of the records.
			articleHandlager.m_rQuant = articleHandlager.m_rQuant - quant;
			articleHandlager.store();
			PartToFacilityReport pfr = new PartToFacilityReport();
			pfr.retrieveBy_m_nParentIDAND_m_cReference(String.valueOf(to.m_nID), String.valueOf(what.m_nID));
			if(pfr.isValidId() == true)
			{				
				// The report line stores its quantity as text, so it is parsed, increased and
				// written back: "1.5" plus 2 gives "3.5". Float.parseFloat throws if the stored
				// text is not a number.
				pfr.m_rQuant = String.valueOf(Float.parseFloat(pfr.m_rQuant) + quant);
				pfr.store();
			}
			else
			{
				// With no line for this part yet, a new one gets a random GUID and takes its lot
				// number from the source stock's row.
				String guid = UUID.randomUUID().toString();
				pfr = new PartToFacilityReport();
				pfr.m_nParentID = to.m_nID;
				pfr.m_sGUID = guid;
				pfr.m_sIdent = what.m_sBarcode;
				pfr.m_sPartME = what.m_sMe;
				pfr.m_sPartIdent = what.m_sIdent;
				pfr.m_sPartName = what.m_sName;
				pfr.m_rQuant = String.valueOf(quant);
				pfr.m_sLotNo = articleHandlager.m_sLotNo;
				pfr.m_sName = what.m_sName;
				pfr.m_cReference = String.valueOf(what.m_nID);
				pfr.store();
			}
			s = "Buchung erfolgreich durchgeführt.";
		}
		else
		{
			s = "Fehler bei der Buchung aufgetreten!";
		}
			return s;
	}
	
	/**
	 * Reverse of execStockToReport: takes quant from the report line and adds it to the stock's
	 * StockToPart row.
	 */
	public String execReportToStock(FacilityReport from, Stock to, Part what, float quant)
	{
		StockToPart articleHandlager = new StockToPart();
		articleHandlager.retrieveBy_m_nParentIDAND_m_cReference(String.valueOf(what.m_nID), String.valueOf(to.m_nID));

		String transactionID = UUID.randomUUID().toString();
		
		///////// Meldung -> Lager
		// -Dinge
		StockAccountRecord sar = new StockAccountRecord();
		sar.m_nParentID = from.m_nID;
		sar.m_sCreateDate = DateAndTime.instance.dateAndTime();
		sar.m_cPerson = String.valueOf(GlobalSettings.instance.m_pCurrentUser.m_nID);
		sar.m_cPersonCreate = GlobalSettings.instance.m_pCurrentUser.m_nID;
		sar.m_cPersonChange = GlobalSettings.instance.m_pCurrentUser.m_nID;
		sar.m_cPart = String.valueOf(what.m_nID);
		sar.m_rQuant = -1 * quant;
		sar.m_sFacilityReportID = String.valueOf(from.m_nID);
		sar.m_sReportGUID = from.m_sGUID;
		sar.m_sName = what.m_sName;
		sar.m_sTransactionID = transactionID;
		sar.m_sComment = "Entnommen für " + to.m_sName;
		
		sar.store();
		/////////
		
		/////////
		// +Dinge
		sar = new StockAccountRecord();
		sar.m_nParentID = to.m_nID;
		sar.m_sCreateDate = DateAndTime.instance.dateAndTime();
		sar.m_cPerson = String.valueOf(GlobalSettings.instance.m_pCurrentUser.m_nID);
		sar.m_cPersonCreate = GlobalSettings.instance.m_pCurrentUser.m_nID;
		sar.m_cPersonChange = GlobalSettings.instance.m_pCurrentUser.m_nID;
		sar.m_cPart = String.valueOf(what.m_nID);
		sar.m_rQuant = quant;
		sar.m_sFacilityReportID = String.valueOf(from.m_nID);
		sar.m_sReportGUID = from.m_sGUID;
		sar.m_sName = what.m_sName;
		sar.m_sTransactionID = transactionID;
		sar.m_sComment = "Entnommen aus Meldung";

		sar.store();
		/////////
		
		String s;
		if(transactionCorrect(transactionID) == true)
		{
			// Unlike the other direction, a missing report line is not created; only an existing
			// one is reduced, so "5" minus 2 gives "3.0".
			articleHandlager.m_rQuant = articleHandlager.m_rQuant + quant;
			articleHandlager.store();
			PartToFacilityReport pfr = new PartToFacilityReport();
			pfr.retrieveBy_m_nParentIDAND_m_cReference(String.valueOf(from.m_nID), String.valueOf(what.m_nID));
			if(pfr.isValidId() == true)
			{				
				pfr.m_rQuant = String.valueOf(Float.parseFloat(pfr.m_rQuant) - quant);
				pfr.store();
			}
			s = "Buchung erfolgreich durchgeführt";
		}
		else
		{
			s = "Fehler bei der Buchung aufgetreten!";
		}
			return s;
	}
	
	
	/**
	 * Books between two stocks on the server. The result vector holds one element: true when more
	 * than one StockToPart row exists for the target or the source, otherwise the server's message
	 * or a local error text.
	 */
	public Vector<Object> execStockTransaction(Stock from, Stock to, Part what, float quant)
	{
		Vector<Object> results = new Vector<Object>();
		
		StockToPart articleHandlager = new StockToPart();
		Vector<StockToPart> stpVector = articleHandlager.retrieveBy_m_nParentIDAND_m_cReference(String.valueOf(what.m_nID), String.valueOf(to.m_nID));
		if(stpVector.size() > 1)
		{
			results.add(true);
		}
		else
		{
			StockToPart articleHandlager1 = null;
			// Creates a zero-quantity row for the target stock when it has none. This happens
			// before the server is asked, so the row remains even if the booking fails.
			if(stpVector.size() == 0)
			{
				articleHandlager1 = new StockToPart();
				articleHandlager1.m_sIdent = "REL";
				articleHandlager1.m_nParentID = what.m_nID;
				articleHandlager1.m_cReference = to.m_nID.toString();
				articleHandlager1.m_rQuant = 0;
				articleHandlager1.store();
			}
			else
			{
				articleHandlager1 = stpVector.elementAt(0);
			}
			StockToPart articleHauptlager = new StockToPart();
			stpVector = articleHauptlager.retrieveBy_m_nParentIDAND_m_cReference(String.valueOf(what.m_nID), String.valueOf(from.m_nID));
			if(stpVector.size() > 1)
			{		
				results.add(true);
			}
			else
			{
				// The source stock must already have a row for this part, because elementAt(0)
				// throws on an empty result.
				StockToPart articleHauptlager1 = stpVector.elementAt(0);
				
				String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
				XMLRPCClient client = new XMLRPCClient(URI.create(sURI));
				
				// The lot number is fetched from the server for the source stock and is empty if
				// that call failed.
				String sLotNo = from.getPartLotNo(String.valueOf(what.m_nID));
				HashMap<String, String> map = new HashMap<String, String>();
	    		map.put("partID", String.valueOf(what.m_nID));
	    		map.put("stockFromID", String.valueOf(from.m_nID));
	    		map.put("stockToID", String.valueOf(to.m_nID));
	    		map.put("quant", String.valueOf(quant));
	    		map.put("lotNo", sLotNo);
	    		map.put("m_sCommentFrom", "Entnahme für " + to.m_sName);
	    		map.put("m_sCommentTo", "Befüllung von " + from.m_sName);
	    			    			    		
	    			// The stored password is passed through StringCrypter.decrypt before it is
	    			// sent.
	    			Object[] params = new Object[]{ 
	    					GlobalSettings.instance.m_sSV_UserName.m_sValue, 
	    					StringCrypter.instance.decrypt(GlobalSettings.instance.m_sSV_Password.m_sValue), 
	    					GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
	    					map
	    				};
	    			Object[] retList; 
	    			try 
	    			{ 
	    				// The answer is cast to an array: element 0 is the success flag and
	    				// element 1 the message returned to the caller.
	    				retList = (Object[])client.callEx(EXECTRANSACTION, params); 
	    			}
	    			catch(Exception e)
	    			{ 
	    				Log.instance.addLogEntry(e); 
	    				results.add("Fehler bei der Buchung!");
	    				return results;
	    			}
	    			boolean success = (boolean)retList[0];
	    			if(success == true)
	    			{
	    				// Local quantities follow the server only on success: a source at 10 and a
	    				// target at 0 with quant 3 become 7 and 3.
	    				articleHauptlager1.m_rQuant = articleHauptlager1.m_rQuant - quant;
	    				articleHauptlager1.store();
	    				articleHandlager1.m_rQuant = articleHandlager1.m_rQuant + quant;
	    				articleHandlager1.store();
	    			}
	    			results.add(retList[1].toString());
			}
		}
		return results;		
	}
	
	/**
	 * Uploads every local account record and deletes the ones the server confirms. Returns false
	 * only when the server call throws; any other exception is logged and true is returned.
	 */
	public boolean updateData()
    {
    	try
		{
			// The server method name is built from the table name.
			String FunctionName = "brarolor.update" + getTableName();
			XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));	
	    	Vector<StockAccountRecord> obj = new StockAccountRecord().retrieve_All_OrderByTransactionID();
	    	Object[] list = new Object[obj.size()];
	    	int i;
	    	for(i = 0; i < obj.size(); i++)
	    	{	    		
				// Each record becomes a data map passed through CheckDataMap, and the maps keep
				// the order of the transaction IDs.
				HashMap<String, Object> Data = this.CheckDataMap(((CajBase)obj.elementAt(i)).getDataMap(true));
				list[i] = Data;
	    	}
	    			
    			Object[] params = new Object[]{ 
    					GlobalSettings.instance.m_sSV_UserName.m_sValue, 
    					GlobalSettings.instance.m_sSV_Password.m_sValue, 
    					GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
    					list
    				};
    			Object[] retList; 
    			try 
    			{ 
    				retList = (Object[])client.callEx(FunctionName, params); 
    			}
    			catch(Exception e)
    			{ 
    				Log.instance.addLogEntry(e); 
    				return false;
    				
    			}
    			// On success, element 2 of the answer lists transaction IDs, and every local
    			// record with each listed ID is deleted, so both halves of a pair go together.
    			// Records whose IDs are not listed stay for the next upload.
    			if((boolean)retList[0] == true)
    			{
    				Object[] results = (Object[])retList[2];
	    			for( i = 0; i < results.length; i++)
	    	    	{	    		
	    	    		String id = results[i].toString();
	    	    		Vector<StockAccountRecord> objdelete = new Vector<StockAccountRecord>();
	    	    		objdelete = new StockAccountRecord().retrieveBy_m_sTransactionID(id);
	    	    		for(StockAccountRecord rec : objdelete)
	    	    		{
	    	    			rec.delete();
	    	    		}
	    	    	}
    			}
    			// This entry is also logged when the server reports failure.
    			Log.instance.addLogEntry(DateAndTime.instance.dateAndTime() + " - " + this.getTableName() + " - UpdateData erfolgreich");
		} 
    	catch( Exception e )
	    {
	    	Log.instance.addLogEntry(e); 
	    }
    	return true;
    }
	
	/**
	 * A transaction is correct when exactly two records share the ID and their quantities cancel,
	 * such as -4 and 4. Any other case deletes all records with that ID and returns false, so a
	 * failed booking leaves no half pair behind.
	 */
	private boolean transactionCorrect(String transactionID)
	{
		Vector<StockAccountRecord> sar = new Vector<StockAccountRecord>();
		//number of stockAccountRecords with the same transactionID
		sar = new StockAccountRecord().retrieveBy_m_sTransactionID(transactionID);
		
		if(sar.size() != 2)
		{
			deleteWrongRecords(sar);
			return false;
		}
		
		// m_rQuant of these two StockAccountRecords has to cancel each other out
		float quant_1 = sar.elementAt(0).m_rQuant;
		float quant_2 = sar.elementAt(1).m_rQuant;
		if(quant_1 + quant_2 != 0)
		{
			deleteWrongRecords(sar);
			return false;
		}
		return true;		
	}
	
	private void deleteWrongRecords(Vector<StockAccountRecord> records)
	{
		for(StockAccountRecord sar : records)
		{
			sar.delete();
		}
	}
}
