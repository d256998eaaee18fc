/*
 * Local and server-side stock lookups for a stock location. Finder methods build SQL WHERE clauses
 * and hand them to the inherited dbretrieve or retrieveCursor, while getPartLotNo and getQuant ask
 * an XML-RPC server configured in GlobalSettings. The static transaction method books a quantity
 * change into the local StockToPart table and, in offline mode, also into a StockAccountRecord.
 * Values placed inside quotes in a WHERE clause go through sqlLiteral first. Network and cursor
 * failures are logged and turned into empty or null results rather than thrown.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.StockData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.net.URI;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

public class Stock extends StockData implements Serializable
{
	/**
	 * Names of the XML-RPC methods, each called with user name, password, device name, this
	 * stock's m_nID and a part ID, in that order.
	 */
	private static final String GETLOTNO = "brarolor.getPartLotNoInStock";
	private static final String GETQUANT = "brarolor.getQuantInStock";
	
	/**
	 * Escapes a value for use inside single quotes by doubling each quote, so a'b becomes a''b; a
	 * null value becomes the text null through String.valueOf.
	 */
	private static String sqlLiteral(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}
	
	public Vector<Stock> retrieve_All()
	{
		// A null WHERE clause applies no filter.
		return dbretrieve(null);
	}
	
	public Vector<Stock> retrieveBy_m_cOwner(String sOwner)
	{
		String WhereClause = "m_cOwner=" + "'" + sqlLiteral(sOwner) + "'"; 
		
		return dbretrieve(WhereClause);
	}

	public Vector<Stock> retrieveBy_m_sStockType(String sStockType)
	{
		String WhereClause = "m_sStockType=" + "'" + sqlLiteral(sStockType) + "'"; 
		
		return dbretrieve(WhereClause);
	}
	
	public Vector<Stock> retrieveBy_m_sStockType_m_sMainStock(String sStockType, String sMainStock)
	{
		// sMainStock is compared with m_nID, so this finds a stock of the given type whose own ID
		// matches.
		String WhereClause = "m_sStockType=" + "'" + sqlLiteral(sStockType) + "' and m_nID=" + "'" + sqlLiteral(sMainStock) + "'"; 
		
		return dbretrieve(WhereClause);
	}

	public Vector<Stock> retrieveBy_m_sBarcode(String sBarcode)
	{
		String WhereClause = "m_sBarcode=" + "'" + sqlLiteral(sBarcode) + "'"; 
		
		return dbretrieve(WhereClause);
	}
	
	public Vector<Stock> retrieveBy_m_sBarcode_NotHauptlager(String sBarcode)
	{
		// Same barcode match, but rows whose stock type is Hauptlager are left out.
		String WhereClause = "m_sBarcode=" + "'" + sqlLiteral(sBarcode) + "' and m_sStockType<>'Hauptlager'"; 		
		return dbretrieve(WhereClause);
	}

	public Vector<Stock> retrieveBy_m_sBarcode_m_sStockType(String sBarcode, String sStockType)
	{
		String WhereClause = "m_sBarcode='" + sqlLiteral(sBarcode) + "' AND m_sStockType='" + sqlLiteral(sStockType) + "'";
		return dbretrieve(WhereClause);
	}
	
	public Vector<Stock> retrieveBy_m_cTechnicalEquipment(String m_cTechnicalEquipment)
	{
		String WhereClause = "m_cTechnicalEquipment = '" + sqlLiteral(m_cTechnicalEquipment) + "'";
	    return dbretrieve(WhereClause);
	}

	public Vector<Stock> retrieveAll_Hauptlager()
	{
		String WhereClause = "m_sStockType='Hauptlager'";
	    return dbretrieve(WhereClause);
	}
	
	public Vector<Stock> retrieveAll_NotHauptlager()
	{
		String WhereClause = "m_sStockType<>'Hauptlager'";
	    // Unlike the other finders, this passes m_sIdent as a second argument to dbretrieve.
	    return dbretrieve(WhereClause, "m_sIdent");
	}
	
	/**
	 * Returns null when retrieveCursor throws, and the exception is only logged. A null field list
	 * is replaced by an empty vector before the call.
	 */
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
	
	public Cursor retrieveCursorBy_m_cOwner(Vector<String> retFields, String sOwner)
	{
		Cursor c = null;
		// sOwner is concatenated without quotes or escaping, so the caller must pass a complete
		// SQL literal, such as a number or an already quoted string.
		String WhereClause = "m_cOwner = " + sOwner;
		if (retFields == null) { retFields = new Vector<String>(); }
		try 
		{ 
			c = this.retrieveCursor(retFields, WhereClause, null); 
		}
		catch( Exception e ) { Log.instance.addLogEntry(e); }
		return c;		
	}
	
	public Cursor retrieveCursorBy_m_sStockType(Vector<String> retFields, String sStockType)
	{
		Cursor c = null;
		// As above, sStockType goes in unquoted, so a text stock type has to carry its own quotes.
		String WhereClause = "m_sStockType = " + sStockType;
		if (retFields == null) { retFields = new Vector<String>(); }
		try 
		{ 
			c = this.retrieveCursor(retFields, WhereClause, null); 
		}
		catch( Exception e ) { Log.instance.addLogEntry(e); }
		return c;		
	}
	
	public void FacilityReportAddArtikel(Part Artikel, float Quant, FacilityReport Report)
	{
	}
	
	/**
	 * Asks the server for the lot number of a part in this stock. Returns an empty string when the
	 * call fails, and the cast requires the server to answer with a string.
	 */
	public String getPartLotNo(String partID)
	{
		String lotNo = "";
		try
		{
			// Server address, credentials and device name are read from GlobalSettings on every
			// call, so changes there take effect on the next request.
			String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
			XMLRPCClient client = new XMLRPCClient(URI.create(sURI));
			Object[] params = new Object[]{ 
					GlobalSettings.instance.m_sSV_UserName.m_sValue, 
					GlobalSettings.instance.m_sSV_Password.m_sValue, 
					GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
					String.valueOf(m_nID),
					partID 
				};
					
			lotNo = (String)client.callEx(GETLOTNO, params);
		} 
		catch( Exception e ) 
		{
			Log.instance.addLogEntry(e);; 
		}	
		return lotNo;
	}
	
	/**
	 * Online mode asks the server, and offline mode reads the first matching local StockToPart
	 * row. Either way the result is an empty string when nothing is found or the call fails; a
	 * first local row holding 2.5 gives "2.5".
	 */
	public String getQuant(String partID, boolean bOnline)
	{
		String quant = "";
		if(bOnline)
		{
			try
			{
				String sURI = GlobalSettings.instance.m_sSV_URI.m_sValue;
				XMLRPCClient client = new XMLRPCClient(URI.create(sURI));
				Object[] params = new Object[]{ 
						GlobalSettings.instance.m_sSV_UserName.m_sValue, 
						GlobalSettings.instance.m_sSV_Password.m_sValue, 
						GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
						String.valueOf(m_nID),
						partID 
					};
				
				quant = (String)client.callEx(GETQUANT, params);
			} 
			catch( Exception e ) 
			{
				Log.instance.addLogEntry(e);
			}	
		}
		else
		{
			Vector<StockToPart> r = (new StockToPart()).retrieveBy_PartAndStock(String.valueOf(partID), String.valueOf(m_nID));
			// Only the first matching row counts, and any further rows for the same part and stock
			// are ignored.
			quant = r.size() > 0 ? String.valueOf(r.elementAt(0).m_rQuant) : quant;
		}
		return quant;
	}
	
	/**
	 * A zero quantity books nothing. Offline mode also writes a local account record. Both modes
	 * create a StockToPart row when none exists for this part and stock; otherwise the quantity
	 * is added to the existing row.
	 */
	public static void transaction(String retmsg, String success, String partID, int stockID, float quant, String comment, String lotNot, String sMeldungsID, String sGUIDMeldung, boolean bOnline)
	{
		if(quant != 0)
		{
			if(!bOnline)
			{
				// add local stock-account		
				StockAccountRecord stockRec = new StockAccountRecord();
				stockRec.m_cPart = partID;
				// The person is stored by full name here, while the bookings in StockAccountRecord
				// store the user ID.
				stockRec.m_cPerson = GlobalSettings.instance.m_pCurrentUser.getFullName(); 
				stockRec.m_nParentID = stockID;
				stockRec.m_rQuant = quant;
				stockRec.m_sComment = comment;
				stockRec.m_sLotNo = lotNot;
				stockRec.m_sReportGUID = sGUIDMeldung;
				stockRec.m_sFacilityReportID = sMeldungsID;
				stockRec.store();
			}
			
			// store quant local
			Vector<StockToPart> r = (new StockToPart()).retrieveBy_PartAndStock(partID, String.valueOf(stockID));
			if(r.size() <= 0)
			{
				// create Stock record
				StockToPart stp = new StockToPart();
				stp.m_cReference = String.valueOf(stockID);
				// partID must parse as an integer. Otherwise Integer.valueOf throws
				// NumberFormatException out of this method, after any offline account record has
				// already been stored.
				stp.m_nParentID = Integer.valueOf(partID);
				stp.m_rQuant = quant;
				stp.m_sPosition = "";
				stp.m_sStatus = "";
				stp.m_sLotNo = lotNot;
				stp.store();
			}
			else
			{
				// update existing Stock record
				StockToPart stp = r.elementAt(0);
				// A negative quant reduces stock: an existing row holding 5 with quant -2 is left
				// at 3.
				stp.m_rQuant += quant;
				stp.store();
			}
		}
	}
	
	public Vector<String> callXMLRpc_GetData(boolean first)
	{
		// Clears every local row first; the inherited call then runs without the first argument.
		this.deleteAll();
		return super.callXMLRpc_GetData();
	}
}
