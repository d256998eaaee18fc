/*
 * Records local files (path, name, extension, parent) in a table and uploads them to a server over
 * XML-RPC. Lookup methods build WHERE clauses for the inherited dbretrieve, and every lookup shown
 * except retrieveBy_m_bError leaves out rows with m_bError = '1'. The raw-query variants return
 * only IDs or a count. The upload methods read each file fully into memory and send it with the
 * user name, password and device name from GlobalSettings. The batch uploads delete the file and
 * row once the server answers true. delete removes the file before the row, and cleanTable drops
 * rows whose file is gone.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.CajDocumentData;
import de.brarolor.cajacmobile.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

@SuppressWarnings("serial")
public class CajDocument extends CajDocumentData implements Serializable
{
	/**
	 * Holds the file the most recent call pointed at. writeFile, transfer, exists, delete and both
	 * batch uploads overwrite it, so it is not tied to this row's own path.
	 */
	private File m_cFile;
	/**
	 * XML-RPC method names called at the URI held in GlobalSettings.
	 */
	private final String TRANSFERFILE       = "brarolor.transferFile";
	private final String TRANSFERLOGFILES   = "brarolor.transferLogFiles";
	private final String FILEEXISTS         = "brarolor.fileExists";
	
	public CajDocument()
	{
		super();
	}
	
	/**
	 * Quotes values for the WHERE clauses below; a null argument becomes the quoted text 'null'.
	 */
	private static String sqlLiteral(String sValue)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(sValue));
	}
	
	public static void cleanTable()
	{
		// Loads every row and deletes each one whose m_sPath no longer exists on disk; delete()
		// then finds no file, so only the row goes.
		Vector<CajDocument> docs = new CajDocument().retrieve_All();
		for(CajDocument doc : docs)
		{
			if(!new File(doc.m_sPath).exists())
			{
				doc.delete();
			}
		}
	}
	
	public Vector<CajDocument> retrieveBy_m_bError()
	{
		// Returns only rows flagged as failed, which is the set every other lookup here leaves
		// out.
		return dbretrieve("m_bError = '1'");
	}
	
	public Vector<CajDocument> retrieveBy_m_sFileName(String sFileName)
	{
		return dbretrieve("m_sFileName = " + sqlLiteral(sFileName) + " AND m_bError <> '1'");
	}
	
	public Vector<CajDocument> retrieveBy_m_sExtension(String sExtension)
	{
		return dbretrieve("m_sExtension = " + sqlLiteral(sExtension) + " AND m_bError <> '1'");
	}
	
	public Vector<CajDocument> retrieveBy_m_sFileName_AND_m_sExtension(String sFileName, String sExtension)
	{
		return dbretrieve("m_sFileName = " + sqlLiteral(sFileName) + " AND m_sExtension = " + sqlLiteral(sExtension) + " AND m_bError <> '1'");
	}
	
	public Vector<CajDocument> retrieveBy_m_sFileName_AND_m_nParentID(String sFileName, String sParentID)
	{
		return dbretrieve("m_sFileName = " + sqlLiteral(sFileName) + " AND m_nParentID = " + sqlLiteral(sParentID) + " AND m_bError <> '1'");
	}
	
	public Vector<CajDocument> retrieveBy_m_sGUID(String sParentGUID)
	{
		return dbretrieve("m_sGUID = " + sqlLiteral(sParentGUID) + " AND m_bError <> '1'");
	}
	
	public Vector<CajDocument> retrieveBy_m_sParentGUID(String sParentGUID)
	{
		return dbretrieve("m_sParentGUID = " + sqlLiteral(sParentGUID) + " AND m_bError <> '1'");
	}
	
	public Vector<CajDocument> retrieveBy_m_nParentID_AND_m_sExtension(String sParentID, String sExtension)
	{
		return dbretrieve("m_nParentID = " + sqlLiteral(sParentID) + " AND m_sExtension = " + sqlLiteral(sExtension) + " AND m_bError <> '1'");
	}
	
	public Vector<CajDocument> retrieveBy_m_sWorkElement_AND_m_sExtension(String sWorkElement, String sExtension)
	{
		return dbretrieve("m_sWorkElement = " + sqlLiteral(sWorkElement) + " AND m_sExtension = " + sqlLiteral(sExtension) + " AND m_bError <> '1'");
	}
	
	public Vector<CajDocument> retrieveBy_parentNotExisting(String sExtension)
	{
		// Finds rows of the given extension whose m_nParentID matches no m_nID in the
		// FacilityReport table.
		return dbretrieve("m_sExtension = " + sqlLiteral(sExtension) + " AND m_nParentID NOT IN (SELECT m_nID FROM " + FacilityReport.TableName + ") AND m_bError <> '1'");
	}
	
	public Vector<String> retrieveIdBy_parentNotExisting(String sExtension)
	{
		Vector<String> retVal = new Vector<String>();
		// Same filter as retrieveBy_parentNotExisting, but the extension is bound as a ? argument
		// and only the ID column is read, so no full objects are built.
		String selectQuery = "SELECT m_nID FROM " + this.getTableName() + " WHERE m_sExtension = ? AND m_nParentID NOT IN (SELECT m_nID FROM " + FacilityReport.TableName + ") AND m_bError <> '1'";

		try
		{
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase().rawQuery(selectQuery, new String[] { sExtension });
			while (cursor.moveToNext()) 
			{
				retVal.add(cursor.getString(cursor.getColumnIndex("m_nID")));
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			// Errors are logged, and the caller gets whatever IDs were collected up to that point,
			// possibly none.
			Log.instance.addLogEntry(ex);
		}
		return retVal;
	}
	
	public Vector<String> retrieveIdBy_m_nParentID_AND_m_sExtension(String sParentID, String sExtension)
	{
		Vector<String> retVal = new Vector<String>();
		String selectQuery;
		String[] selectArgs;
		
		// A null or empty parent ID means any parent: the query then matches rows whose
		// m_nParentID is not '' and binds only the extension.
		if(sParentID == null || sParentID.length() <= 0)
		{
			selectQuery = "SELECT m_nID FROM " + this.getTableName() + " WHERE m_nParentID <> '' AND m_sExtension = ?";
			selectArgs = new String[] { sExtension };
		}
		else
		{
			selectQuery = "SELECT m_nID FROM " + this.getTableName() + " WHERE m_nParentID = ? AND m_sExtension = ?";
			selectArgs = new String[] { sParentID, sExtension };
		}
		
		// Appended after either branch so that both forms skip failed rows.
		selectQuery += " AND m_bError <> '1'";
		
		try
		{
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase().rawQuery(selectQuery, selectArgs);
			while (cursor.moveToNext()) 
			{
				retVal.add(cursor.getString(cursor.getColumnIndex("m_nID")));
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			Log.instance.addLogEntry(ex);
		}
		
		return retVal;
	}
	
	public int retrieveCountBy_m_nParentID_AND_m_sExtension(String sParentID, String sExtension)
	{
		int counter = 0;
		String selectQuery;
		String[] selectArgs;
		
		// Same branching as the ID query. For example, (null, "jpg") counts every non-failed jpg
		// row with a non-empty parent ID, while ("7", "jpg") counts only those under parent 7.
		if(sParentID == null || sParentID.length() <= 0)
		{
			selectQuery = "SELECT count(*) FROM " + this.getTableName() + " WHERE m_nParentID <> '' AND m_sExtension = ?";
			selectArgs = new String[] { sExtension };
		}
		else
		{
			selectQuery = "SELECT count(*) FROM " + this.getTableName() + " WHERE m_nParentID = ? AND m_sExtension = ?";
			selectArgs = new String[] { sParentID, sExtension };
		}
		
		selectQuery += " AND m_bError <> '1'";
		
		try
		{
			Cursor cursor = GlobalSettings.instance.db.getReadableDatabase().rawQuery(selectQuery, selectArgs);
			while (cursor.moveToNext()) 
			{
				// count(*) yields a single row, so this runs once. On an error the method returns
				// 0.
				counter = cursor.getInt(0);
			}
			cursor.close();
		}
		catch(Exception ex)
		{
			Log.instance.addLogEntry(ex);
		}
		
		return counter;
	}
	
	public void writeFile()
	{
		// Only builds the target path in m_cFile. The extension check ignores case, so name "a"
		// with extension "KML" gives HOME_TMP/a.KML, and "a" with "jpg" gives HOME_IMAGES/a.jpg.
		if(this.m_sExtension != null && this.m_sExtension.length() > 0)
		{
			if(this.m_sExtension.toLowerCase().equals("kml"))
				m_cFile = new File(GlobalSettings.HOME_TMP + File.separator + this.m_sFileName + "." + this.m_sExtension);
			else
				m_cFile = new File(GlobalSettings.HOME_IMAGES + File.separator + this.m_sFileName + "." + this.m_sExtension);
		}
		else
		{
			// Without an extension the bare file name is used, under HOME_IMAGES.
			m_cFile = new File(GlobalSettings.HOME_IMAGES + File.separator + this.m_sFileName);
		}
	}
	
	public void transfer()
	{
		// Uses the stored m_sPath, not the path writeFile builds.
		this.m_cFile = new File(this.m_sPath);
		
		// Uploads off the calling thread. The server's answer is not acted on and failures are
		// only logged, so the row and file are kept either way.
		AsyncTask<Void, Void, Void> transfer = new AsyncTask<Void, Void, Void>()
		{
			protected Void doInBackground(Void... Params)
			{
				try
				{
					XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
					FileInputStream fin = new FileInputStream(m_cFile);
		        	// The buffer is sized to the file length, so the whole file is held in memory
		        	// at once.
		        	byte[] data = new byte[(int)m_cFile.length()];  
		        	fin.read(data);  
		        	fin.close();
		        	
		        	// Parameter order is user name, password, device name, then a one-element
		        	// array holding the field map.
		        	Object[] params = new Object[4];
		        	HashMap<String, Object> hm = new HashMap<String, Object>();
		        	
		        	// Unlike the two batch uploads, this one also sends m_nID.
		        	hm.put("m_nID", m_nID);
		        	hm.put("m_nParentID", m_nParentID);
		        	hm.put("m_sParentGUID", m_sParentGUID);
		        	hm.put("m_sExtension", m_sExtension);
		        	hm.put("m_sFileName", m_sFileName);
		        	hm.put("m_sDateCreate", m_sDateCreate);
		        	hm.put("m_sName", m_sName);
		        	hm.put("m_sComment", m_sComment);
		        	hm.put("m_cFile", data);
		        	
		        	Object[] list = {hm}; 
		        	
		        	params[0] = GlobalSettings.instance.m_sSV_UserName.m_sValue;
		        	params[1] = GlobalSettings.instance.m_sSV_Password.m_sValue;
		        	params[2] = GlobalSettings.instance.m_sSV_DeviceName.m_sValue;
		        	params[3] = list;

		        	boolean res = (Boolean) client.callEx(TRANSFERFILE, params);
				}
				catch(Exception ex)
				{
					Log.instance.addLogEntry(ex);
				}
				
				return null;
			}
		};
		transfer.execute((Void[]) null);
	}
	
	public void transferDocumentsOneByOne(Vector<String> ids)
	{
		// Runs on the calling thread, one document after another, unlike the other two uploads.
		for(int i = 0; i < ids.size(); i++)
		{
			CajDocument pic			= new CajDocument();
			pic.retrieveBy_m_nID(Integer.parseInt(ids.elementAt(i)));
			
			// IDs that no longer load are skipped. A missing file drops its row, and a file over
			// 5*1024*1024 = 5,242,880 bytes is skipped but kept.
			if(pic.isValidId() == false)
				continue;
			if(!new File(pic.m_sPath).exists())
			{
				pic.delete();
				continue;
			}
			
			File f					= new File(pic.m_sPath);
			long size 				= f.length();
			
			// Zero-length files are handled like missing ones: the row is deleted.
			if(size < 1)
			{
				pic.delete();
				continue;
			}
			// files larger than 5 MB are skipped
			if(size > 5*1024*1024)
				continue;
			
			try
			{
				// The row is flagged as failed before uploading. If anything below throws or the
				// server answers false, the row keeps '1' and the lookups above stop returning it;
				// only a true answer deletes it.
				pic.m_bError		= "1";
				pic.store();
				
				XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
				// Uses this object's m_cFile as scratch, so the field on the instance this method
				// was called on changes too.
				m_cFile 			= new File(pic.m_sPath);
				FileInputStream fin = new FileInputStream(this.m_cFile);
	        	byte[] data 		= new byte[(int)m_cFile.length()];  
	        	fin.read(data);  
	        	fin.close();
	        	
	        	Object[] params 	= new Object[4];
	        	HashMap<String, Object> hm = new HashMap<String, Object>();
	        	
	        	hm.put("m_nParentID", pic.m_nParentID);
	        	hm.put("m_sParentGUID", pic.m_sParentGUID);
	        	hm.put("m_sExtension", pic.m_sExtension);
	        	hm.put("m_sFileName", pic.m_sFileName);
	        	hm.put("m_sDateCreate", pic.m_sDateCreate);
	        	hm.put("m_sName", pic.m_sName);
	        	hm.put("m_sComment", pic.m_sComment);
	        	hm.put("m_cFile", data);
	        	
	        	Object[] list = {hm}; 
	        	
	        	params[0] = GlobalSettings.instance.m_sSV_UserName.m_sValue;
	        	params[1] = GlobalSettings.instance.m_sSV_Password.m_sValue;
	        	params[2] = GlobalSettings.instance.m_sSV_DeviceName.m_sValue;
	        	params[3] = list;
	        	
	        	// kml and log documents go through TRANSFERLOGFILES first and then also through
	        	// TRANSFERFILE; only the second answer decides the delete.
	        	if(pic.m_sExtension.equals("kml") || pic.m_sExtension.equals("log"))
	        	{
					boolean res 	= (Boolean) client.callEx(TRANSFERLOGFILES, params);
	        	}

	        	boolean res 		= (Boolean) client.callEx(TRANSFERFILE, params);
	        	if(res == true)
	        		pic.delete();
			}
			catch(Exception ex)
			{
				Log.instance.addLogEntry("Fehler beim Übertragen von Bild: " + pic.m_sPath);
				Log.instance.addLogEntry(ex);
			}
		}
	}
	
	/**
	 * Copies the vector into an array for the AsyncTask varargs. One exception stops the remaining
	 * files. Each document is deleted only when its TRANSFERFILE call returns true.
	 */
	public void transferDocuments(Vector<CajDocument> files)
	{
		final CajDocument[] fileArr = new CajDocument[files.size()];
		for(int i = 0; i < files.size();i++)
			fileArr[i] = files.elementAt(i);
			
		AsyncTask<CajDocument, Void, Void> transfer = new AsyncTask<CajDocument, Void, Void>()
		{
			// Runs on a background thread and writes the outer object's m_cFile for each document.
			protected Void doInBackground(CajDocument...files)
			{
				try
				{
					for(int i = 0; i < files.length; i++)
					{
						XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
						m_cFile = new File(files[i].m_sPath);
						FileInputStream fin = new FileInputStream(m_cFile);
			        	byte[] data = new byte[(int)m_cFile.length()];  
			        	fin.read(data);  
			        	fin.close();
			        	
			        	Object[] params = new Object[4];
			        	HashMap<String, Object> hm = new HashMap<String, Object>();
			        	
			        	hm.put("m_nParentID", files[i].m_nParentID);
			        	hm.put("m_sParentGUID", files[i].m_sParentGUID);
			        	hm.put("m_sExtension", files[i].m_sExtension);
			        	hm.put("m_sFileName", files[i].m_sFileName);
			        	hm.put("m_sDateCreate", files[i].m_sDateCreate);
			        	hm.put("m_sName", files[i].m_sName);
			        	hm.put("m_sComment", files[i].m_sComment);
			        	hm.put("m_cFile", data);
			        	
			        	Object[] list = {hm}; 
			        	
			        	params[0] = GlobalSettings.instance.m_sSV_UserName.m_sValue;
			        	params[1] = GlobalSettings.instance.m_sSV_Password.m_sValue;
			        	params[2] = GlobalSettings.instance.m_sSV_DeviceName.m_sValue;
			        	params[3] = list;
			        	
			        	// Here only kml, not log, takes the extra TRANSFERLOGFILES call.
			        	if(files[i].m_sExtension.equals("kml"))
			        	{
							boolean res = (Boolean) client.callEx(TRANSFERLOGFILES, params);
			        	}

			        	boolean res = (Boolean) client.callEx(TRANSFERFILE, params);
			        	// No failure flag is set beforehand, so a document whose upload fails
			        	// stays visible to the lookups.
			        	if(res == true)
			        		files[i].delete();
					}
				}
				catch(Exception ex)
				{
					Log.instance.addLogEntry(ex);
				}
				return null;
			}
		};
		transfer.execute(fileArr);
	}
	
	public boolean exists()
	{
		// Checks m_sPath, not the writeFile path, and leaves m_cFile pointing there.
		m_cFile = new File(m_sPath);
		return m_cFile.exists();
	}
	
	public void delete()
	{
		// The file is deleted first, then the row through the inherited delete. The row goes even
		// when the file is missing or its deletion fails, since that result is ignored.
		m_cFile = new File(m_sPath);
		if(m_cFile.exists())
			m_cFile.delete();
		super.delete();
	}
}
