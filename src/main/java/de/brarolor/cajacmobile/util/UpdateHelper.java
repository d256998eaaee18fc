/*
 * Runs an app self-update cycle against an XML-RPC server. Three persisted settings (APK path, its
 * version code and the server's update ID) are the state shared between steps. checkForUpdates
 * asks the server for updates in a given state. For NEW it starts downloadUpdate, which stores the
 * APK in the updates directory and reports DOWNLOADED. For INSTALL it records the local APK's
 * path, version and ID. checkForUpdatesToInstall later reads those settings and either forces an
 * install dialog or reports DONE and clears them.
 */
package de.brarolor.cajacmobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;

public class UpdateHelper
{
	/**
	 * NEW and INSTALL select which server entries checkForUpdates handles, while DOWNLOADED and
	 * DONE are reported back as the third parameter of the commit call.
	 */
	public static final String STATE_NEW = "NEW";
	public static final String STATE_DOWNLOADED = "DOWNLOADED";
	public static final String STATE_INSTALL = "INSTALL";
	public static final String STATE_DONE = "DONE";
	
	/**
	 * XML-RPC method names sent to the server; both calls pass the device GUID as the first
	 * parameter.
	 */
	private static final String CALL_CHECKFORUPDATES = "brarolor.checkForUpdates";
	private static final String CALL_COMMIT = "brarolor.commitUpdate";
	
	/**
	 * Does anything only when all three update settings are non-null and non-empty. A stored
	 * version that is not a number, or a failed package lookup, is logged and ends the method.
	 */
	public static void checkForUpdatesToInstall(final Context context)
	{
		// Check, if values are saved, that we can check for updates to install
		if( GlobalSettings.instance.m_sSV_APKUpdateFile != null &&
				GlobalSettings.instance.m_sSV_APKUpdateFile.m_sValue.length() > 0 &&
				GlobalSettings.instance.m_sSV_APKUpdateVersion != null &&
				GlobalSettings.instance.m_sSV_APKUpdateVersion.m_sValue.length() > 0 &&
				GlobalSettings.instance.m_sSV_APKUpdateID != null &&
				GlobalSettings.instance.m_sSV_APKUpdateID.m_sValue.length() > 0 )
		{
			try {
				// get values for current update
				final int version = Integer.parseInt( GlobalSettings.instance.m_sSV_APKUpdateVersion.m_sValue.toString() );
				final String path = GlobalSettings.instance.m_sSV_APKUpdateFile.m_sValue.toString();
				final String id = GlobalSettings.instance.m_sSV_APKUpdateID.m_sValue.toString();
				
				// version of current installed app
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				int currentVersion = info.versionCode;
				
				// stored update differs from installed version and apk file is present
				if( currentVersion != version && (new File( path )).exists() )
				{
					AlertDialog alert = new AlertDialog.Builder(context).create();
					// Back or an outside tap cannot dismiss the dialog, so the install button is
					// the only way out.
					alert.setCancelable(false);
					alert.setTitle("Update verfügbar!");
					alert.setMessage("Es steht eine aktualisierte Version von BrarolorMobile bereit!\nBitte installieren Sie nun das Update.");
					alert.setButton("Installieren", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File( path )), "application/vnd.android.package-archive");
							// Needed so startActivity works when the given context is not an
							// Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
					alert.show();
				}
				// if file allready installed or not present anymore
				else
				{
					// The network call runs on a background task. The settings are cleared only
					// after the commit call returns without an exception, so a failed commit
					// leaves them in place and the next check tries again.
					AsyncTask<Void, Void, Boolean> commitTask = new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... arg0)
						{
							try {
								// establish connection
						        String uri = GlobalSettings.instance.m_sSV_ServerName.m_sValue;
						        String port = GlobalSettings.instance.m_sSV_Port.m_sValue;
						        
						        // url correct
						        if( uri.toLowerCase().startsWith("http://") || uri.toLowerCase().startsWith("https://") )
						        	uri += ":"+port;
						        else
						        	uri = "http://"+uri+":"+port;
						        
						        // remove blanks from url string
						        uri = uri.replace(" ","");
						        
						    	XMLRPCClient client = new XMLRPCClient( URI.create( uri ) );
						    	
						    	// parameters
						    	Object params[] = new Object[] {
						    		GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue,
						    		id,
						    		UpdateHelper.STATE_DONE
						    	};
						    	
						    	// do the call
						    	client.callEx(UpdateHelper.CALL_COMMIT, params);
						    	
						    	// reset GlobalSettings values
						    	GlobalSettings.instance.m_sSV_APKUpdateFile.m_sValue = "";
						    	GlobalSettings.instance.m_sSV_APKUpdateFile.store();
						    	
						    	GlobalSettings.instance.m_sSV_APKUpdateVersion.m_sValue = "";
						    	GlobalSettings.instance.m_sSV_APKUpdateVersion.store();
						    	
						    	GlobalSettings.instance.m_sSV_APKUpdateID.m_sValue = "";
						    	GlobalSettings.instance.m_sSV_APKUpdateID.store();
						    	
						    	return true;
							}
							catch (Exception ex)
				            {
								Log.instance.addLogEntry(ex);
				            }
				            return false;
						}
					};
					commitTask.execute();
				}
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
		}
	}
	
	/**
	 * The caller supplies the client. The reply is read as an array of maps with keys m_nID,
	 * m_sServerFilePath and m_sFileName, and null means there is nothing to do. Any exception,
	 * including a cast failure on a reply of another shape, is logged and ends the loop.
	 */
	public static void checkForUpdates(XMLRPCClient client, String state)
	{
		try {
			PackageManager pm = GlobalSettings.instance.m_cContext.getPackageManager();
			
			String hostGUID = GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue;
			Object params[] = new Object[] {
				hostGUID,
				state
			};
			
			// get the updates for the given state
			Object[] updateReturn = (Object[])client.callEx(UpdateHelper.CALL_CHECKFORUPDATES, params);
			
			// no updates avaliable, so exit function
			if(updateReturn == null)
				return;
			else
			{
				HashMap<String, String> update;
				String updateID, updateURL, updateFileName;
				for( int counter = 0; counter < updateReturn.length; counter++)
				{
					update = (HashMap<String, String>) updateReturn[counter];
					updateID = update.get("m_nID").toString();
					updateURL = update.get("m_sServerFilePath").toString();
					updateFileName = update.get("m_sFileName").toString();
					
					// For any state other than NEW or INSTALL, the entries are read but nothing is
					// done with them.
					if(state.equals(UpdateHelper.STATE_NEW))
						downloadUpdate(updateURL, updateID, hostGUID, client);
					else if(state.equals(UpdateHelper.STATE_INSTALL))
					{
						// Get version from apk file and store in GlobalSettings
						File apkFile = new File(GlobalSettings.HOME_UPDATES + File.separator + updateFileName);
						if(apkFile.exists())
						{
							// The version code comes from the APK archive itself, not from the
							// server reply.
							PackageInfo info = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
							GlobalSettings.instance.m_sSV_APKUpdateFile.m_sValue = apkFile.getAbsolutePath();
							GlobalSettings.instance.m_sSV_APKUpdateFile.store();
							
							GlobalSettings.instance.m_sSV_APKUpdateVersion.m_sValue = String.valueOf(info.versionCode);
							GlobalSettings.instance.m_sSV_APKUpdateVersion.store();
							
							GlobalSettings.instance.m_sSV_APKUpdateID.m_sValue = updateID;
							GlobalSettings.instance.m_sSV_APKUpdateID.store();
						}
					}
				}
			}
		} catch (Exception ie) {
			Log.instance.addLogEntry(ie);
		}
	}
	
	/**
	 * Returns at once; the download and the commit run on a background task. The result of that
	 * task is only logged on failure.
	 */
	public static void downloadUpdate(final String httpUrl, final String updateID, final String hostGuid, final XMLRPCClient client)
	{
		AsyncTask<Void, Void, Boolean> downloadTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0)
			{
				try {
					// check if update dir exists... if not, create dir
					File updateDir = new File(GlobalSettings.HOME_UPDATES);
		    		if( !updateDir.exists() )
		    			updateDir.mkdirs();
					
					// prepare file handling
					int count;
					URL url = new URL(httpUrl);
					URLConnection connection = url.openConnection();
					connection.connect();
					// When the server sends no length, this is -1. A local file then never
					// matches, so it is always downloaded again.
					long fileSize = connection.getContentLength();
					boolean download = false;
					
					// remove path from file and put rest in path
					String fileName = url.getFile();
					if( fileName.contains(File.separator) )
						fileName = fileName.substring( fileName.lastIndexOf(File.separator) + 1, fileName.length());
					
					// check if local apk file exists
					File apkFile = new File(updateDir+File.separator+fileName);
					
					// file exists
					if( apkFile.exists() )
					{
						// if file length is different, set download marker
						if( apkFile.length() != fileSize )
						{
							apkFile.delete();
							download = true;
						}
						// else file is correct and nothing has to be downloaded
					}
					else
						download = true; // file don't exist, so it has to be downloaded
					
					
					String path = updateDir+File.separator+fileName;
					// check for download marker
					if( download )
					{
						// download to update dir
						InputStream in = new BufferedInputStream(url.openStream(), 8192);
						try {
							OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
							try {
								byte[] data = new byte[1024];
								while ((count = in.read(data)) != -1) {
								    out.write(data, 0, count);
								}
								out.flush();
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
						
						// Commit update to server
						try {
							Object params[] = new Object[] {
				    			hostGuid,
				    			updateID,
				    			UpdateHelper.STATE_DOWNLOADED
							};
				    		
				    		client.callEx(UpdateHelper.CALL_COMMIT, params);
						} catch (Exception e1) {
							Log.instance.addLogEntry(e1);
						}
					}
					
					return true;
				}
				catch (Exception ex)
	            {
					Log.instance.addLogEntry(ex);
	            }
				return false;
			}
		};
		
		downloadTask.execute();
	}
}
