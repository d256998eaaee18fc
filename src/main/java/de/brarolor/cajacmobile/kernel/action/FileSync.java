/*
 * Sends one local file to a server through an XML-RPC call. uploadFile reads the whole file into a
 * byte array and passes it along with the server address, user name, password and device name
 * taken from GlobalSettings. The caller learns the outcome only through Log entries, since every
 * path returns false.
 */
package de.brarolor.cajacmobile.kernel.action;

import de.brarolor.cajacmobile.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.URI;
import java.util.Arrays;

import org.xmlrpc.android.XMLRPCClient;

public class FileSync implements Serializable {

	private final String UPLOADFILE = "brarolor.uploadFile";
	public FileSync() {
	}

	/**
	 * Datei zum Server senden
	 * 
	 * @return immer false
	 */
	public Boolean uploadFile(String sFileFullName){
		try 
		{
			File upFile = new File(sFileFullName);
			Log.instance.addUserLogEntry("Upload Datei auf Server: " + sFileFullName, false);
			if (upFile.exists()){
				// Datei existiert
				XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
				
				// The remote method takes five positional values: user, password, device, the bare
				// file name without its directory, and then the file bytes.
				Object[] params = new Object[5];
				params[0] = GlobalSettings.instance.m_sSV_UserName.m_sValue;
				params[1] = GlobalSettings.instance.m_sSV_Password.m_sValue;
				params[2] = GlobalSettings.instance.m_sSV_DeviceName.m_sValue;
				params[3] = upFile.getName().toString();			
				// Check File Size (max size ca. 2 GB)
				if (upFile.length() < 2147483647){
					RandomAccessFile f = new RandomAccessFile(upFile, "r");
					try {
						byte[] data = new byte[(int) upFile.length()];
						f.readFully(data);
						params[4] = data;
					} finally {
						f.close();
					}
				}else {
					return false;
				}
				
				Object[] os = (Object[])client.callEx(UPLOADFILE, params);
			}else {
				Log.instance.addUserLogEntry("Datei nicht gefunden: " + sFileFullName, false);
			}


		} 
		catch (Exception ex) 
		{
			Log.instance.addLogEntry(ex.getMessage());
			Log.instance.addLogEntry(Arrays.toString(ex.getStackTrace()));
		}
		return false;
	}

}
