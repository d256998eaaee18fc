/*
 * Uploads a batch of local files to an FTP directory in one background task, after first
 * registering each file that has a matching CajDocument record with the server over XML-RPC.
 * uploadFiles registers those documents and logs in with the FTP settings from GlobalSettings. It
 * then uses directoryIsExisting to walk into the target directory, stores each file under its
 * extension-less name, and renames it to add the extension once the transfer succeeds. The names
 * of stored files pass to onPostExecute, which archives and removes the local copies and their
 * records. A static flag shared by all calls keeps a second batch from starting while one runs.
 */
package de.brarolor.cajacmobile.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.xmlrpc.android.XMLRPCClient;

/**
 * Beinhaltet Methoden zum Durchführen von FTP-Operationen
 */
public class FTPHelper
{
	/**
	 * XML-RPC method called once for each file that has a CajDocument record, before any FTP
	 * connection is opened.
	 */
	private static final String CREATEDOC="brarolor.createDocument";
	/**
	 * Set on the calling thread before the task starts and cleared inside the task, so a call made
	 * while a batch is running returns without uploading or queuing its files; volatile makes the
	 * background thread's reset visible to callers.
	 */
	private static volatile boolean isUploading=false;
	
	/**
	 * With no context, no notification or toast is shown; remote files with the same name are
	 * replaced.
	 */
	public static void uploadFiles (final Vector<File> files, final String directory)
	{
		uploadFiles(null, files, directory, true, false);
	}

	/**
	 * Always replaces remote files with the same name; the notification also needs a non-null
	 * context.
	 */
	public static void uploadFiles (Context c, final Vector<File> files, final String directory, boolean bShowNotification)
	{
		uploadFiles(c, files, directory, true, bShowNotification);
	}
	
	/**
	 * Hochladen mehrerer Dateien per FTP in ein bestimmtes Verzeichnis
	 * @param c Context
	 * @param files Ein Vector von in SD-Card gespeicherten File-Objekten
	 * @param directory Das Zielverzeichnis im FTP-Server
	 */
	public static void uploadFiles (Context c, final Vector<File> files, final String directory, 
			final boolean replace, boolean bShowNotification)
	{
		Log.instance.addLogEntry("uploadFiles() - " + files.size() + " Dateien zu übertragen");			
		final Context context=c;
		final boolean notification=bShowNotification;
		if(!isUploading)	// Prüfen, ob bereits FTP-Uploads laufen, in diesem Fall keinen weiteren Task starten
		{
			isUploading=true;
			// The id 8362163 must match the one cancelled in onPostExecute, or the notification
			// stays visible after the batch.
			if(c != null && bShowNotification)
				NotificationHelper.setNotification(c, 8362163, "BrarolorMobile - FTP-Übertragung ...");
			AsyncTask<Void, Void, Vector<String>> uploadTask=new AsyncTask<Void, Void, Vector<String>> ()
			{
				@Override
				protected Vector<String> doInBackground(Void... params)
				{
					Log.instance.addLogEntry("uploadFiles() - AsyncTask gestartet");				
					Vector<String> transferredFileNames=new Vector<String>();
	        		isUploading=true;
			        
					FTPClient client=new FTPClient();
					try
					{
						// One client serves every createDocument call of the batch. If URI.create
						// or any call fails, the outer catch ends the task with the still-empty
						// name vector, so no FTP transfer happens and onPostExecute removes
						// nothing.
						XMLRPCClient xmlClient=new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
						for (File file: files)
						{			
							String fileName=file.getName();
							Log.instance.addLogEntry("uploadFiles() - Prüfe Datei: " + fileName);
							// Records are looked up by the name without its last extension, e.g.
							// "scan.2.pdf" gives "scan.2".
							if(fileName.contains("."))
								fileName=fileName.substring(0, fileName.lastIndexOf("."));
							
							CajDocument doc=new CajDocument(); // Immer erzeugen, im Fehlerfall bleibt es ungültig
							doc.retrieveBy_m_sFileName(fileName);
							// Files without a record are not registered but are still uploaded in
							// the FTP loop below.
							if(doc.isValidId())
							{
								Log.instance.addLogEntry("uploadFiles() - Datei in CajDocuments-Tabelle gefunden");	
								HashMap<String, String> hm=new HashMap<String, String>();
								hm.put("m_nParentID", doc.m_nParentID.toString());
								hm.put("m_sParentGUID", doc.m_sParentGUID.toString());
								hm.put("m_sExtension", doc.m_sExtension.toString());
								hm.put("m_sFileName", doc.m_sFileName.toString());
								hm.put("m_sDateCreate", doc.m_sDateCreate.toString());
								hm.put("m_sName", doc.m_sName.toString());
								hm.put("m_sComment", doc.m_sComment.toString());
								Object[] list={
										GlobalSettings.instance.m_sSV_UserName.m_sValue,
										GlobalSettings.instance.m_sSV_Password.m_sValue,
										GlobalSettings.instance.m_sSV_DeviceName.m_sValue,
										hm};
								Log.instance.addLogEntry("uploadFiles() - Führe XMLRPC aus: " + CREATEDOC);
								// The Boolean result is only logged, so a false reply does not
								// keep the file from being uploaded; a non-Boolean reply throws
								// here and ends the whole batch in the outer catch.
								boolean success=(Boolean) xmlClient.callEx(CREATEDOC, list);
								Log.instance.addLogEntry("uploadFiles() - XMLRPC-Ergebnis: " + String.valueOf(success));
							}
						}
						
						String hostName=GlobalSettings.instance.m_sSV_ServerName.m_sValue;
						String username=GlobalSettings.instance.m_sSV_FTPUser.m_sValue;
						String password=GlobalSettings.instance.m_sSV_FTPPassword.m_sValue;
						String port=GlobalSettings.instance.m_sSV_FTPPort.m_sValue;
						// An empty port setting uses the library's default FTP port; a non-numeric
						// value makes parseInt throw into the outer catch.
						if(port.length()>0)
						{
							client.connect(hostName, Integer.parseInt(port));
							Log.instance.addLogEntry("uploadFiles() - Verbinde mit FTP-Server: " + hostName + ":" + port);
						}
						else
						{
							client.connect(hostName);
							Log.instance.addLogEntry("uploadFiles() - Verbinde mit FTP-Server: " + hostName + ":" + "21");
						}
		
						if(!client.login(username, password))
						{
							Log.instance.addLogEntry("uploadFiles() - Login am FTP-Server fehlgeschlagen: Benutzername: " + username);
							client.logout();
							client.disconnect();
						}
						else
							Log.instance.addLogEntry("uploadFiles() - Login am FTP-Server erfolgreich");
						
						int reply=client.getReplyCode();
						Log.instance.addLogEntry("uploadFiles() - FTP-Server Reply-Code: " + String.valueOf(reply));
						if(!FTPReply.isPositiveCompletion(reply))
						{
							Log.instance.addLogEntry("uploadFiles() - FTP-Server Reply-Code nicht OK");
							client.logout();
							client.disconnect();
						}
						else
							Log.instance.addLogEntry("uploadFiles() - FTP-Server Reply-Code OK");
		
						Log.instance.addLogEntry("uploadFiles() - Wechsele zu passivem Modus");
						// Passive mode and binary type are set after login, so each file is sent
						// byte for byte, with line endings unchanged.
						client.enterLocalPassiveMode();
						
						Log.instance.addLogEntry("uploadFiles() - Wechsele zu binärem Modus");
						client.setFileType(FTPClient.BINARY_FILE_TYPE);
						
						// Besides checking, directoryIsExisting changes the working directory into
						// the target, and fileIsExisting and the path built below depend on that;
						// if it fails, the result becomes null and onPostExecute deletes nothing.
						if(directoryIsExisting(client, directory))
						{
							for (File file: files)
							{		
								try
								{
									String fileName=file.getName();
									String fileExtension="";
									if(fileName.contains("."))
									{						
										fileName=fileName.substring(0, fileName.lastIndexOf("."));
										// The extension is cut from the full name at the length of
										// the base, e.g. "IMG_1.jpg" gives base "IMG_1" and
										// extension ".jpg"; a name without a dot keeps an empty
										// extension.
										fileExtension=file.getName().substring(fileName.length()); // für ImportServer wird die Endung erst nach der Übertragung angehängt
									}
		
									// Looks for the extension-less transfer name in the current
									// directory; with replace false nothing is deleted and the
									// store still goes ahead.
									if (fileIsExisting(client, fileName))
									{
										if(replace)
										{
											Log.instance.addLogEntry("uploadFiles() - Lösche vorhandene Datei: " + fileName);
											client.deleteFile(fileName);
										}
									}
								
									Log.instance.addLogEntry("uploadFiles() - Beginne Dateiübertragung");
									// Joins the working directory that directoryIsExisting left in
									// place with the extension-less name, e.g. "/upload/in" and
									// "IMG_1" give "/upload/in/IMG_1".
									String filePath=client.printWorkingDirectory() + File.separator + fileName;
									InputStream input=new FileInputStream(file);
									
									// The local stream is closed in the finally even when
									// storeFile throws.
									boolean stored=false;
									try
									{
										stored=client.storeFile(filePath, input);
									}
									finally
									{
										input.close();
									}
									if(!stored)
									{
										Log.instance.addLogEntry("uploadFiles() - Dateiübertragung fehlgeschlagen: " + fileName);
										// A failed store skips the rename and leaves the name out
										// of the result, so the local file and its record are
										// kept.
										continue;
									}
									Log.instance.addLogEntry("uploadFiles() - Dateiübertragung fehlerfrei abgeschlossen");
									
									client.rename(filePath, filePath + fileExtension);
									Log.instance.addLogEntry("uploadFiles() - Hänge Endung an Datei für ImportServer: " + fileExtension);
									
									transferredFileNames.add(fileName);	// Alle erfolgreich übertragenen Dateien werden später aus der Datenbank gelöscht
			
							    } 
								catch (Exception e)
								{
									Log.instance.addLogEntry(e);
								}
							}
		
							client.logout();
							client.disconnect();
							Log.instance.addLogEntry("uploadFiles() - Upload abgeschlossen");	
							Log.instance.addLogEntry("uploadFiles() - Übertragene Dateien: " + transferredFileNames.size() + "/" + files.size());	
						}
						else
							transferredFileNames=null;
						
						isUploading=false;
					}
					catch(Exception e)
					{
						isUploading=false;
						Log.instance.addLogEntry(e);
					}
					finally
					{
						// Reached on every path; it disconnects a client that an exception left
						// connected, and its own errors are only logged.
						if(client.isConnected())
						{
							try
							{
								client.disconnect();
							}
							catch(Exception ex)
							{
								Log.instance.addLogEntry(ex);
							}
						}
					}
					// The result is the stored base names, an empty vector if the task failed
					// before the FTP loop, or null if the target directory was not found.
					return transferredFileNames;
				}
				
				// Runs on the UI thread after doInBackground and receives its vector, so it can
				// show the toast and cancel the notification.
				protected void onPostExecute(Vector<String> ret)
				{
					if(context != null && notification)
					{
						NotificationHelper.cancelNotification(context, 8362163);
						Toast.makeText(context, "FTP-Übertragung abgeschlossen!", Toast.LENGTH_LONG).show();
					}
					
					if(ret != null)
					{
						if(ret.size() > 0)
						{
							for(String fileName: ret)
							{
								// Dateien, die übertragen wurden, müssen archiviert oder gelöscht werden.
								try
								{
									CajDocument doc=new CajDocument();
									doc.retrieveBy_m_sFileName(fileName);
									
									if(doc.isValidId())
									{
										// The setting is compared to "true" ignoring case; the
										// archive copy is named from the record's file name and
										// extension, and the record is deleted whether or not it
										// was archived.
										if(GlobalSettings.instance.m_sSV_ArchivePictures.m_sValue.toLowerCase().equals("true"))
											X.copyFile(new File(doc.m_sPath), GlobalSettings.HOME_ARCHIVE + File.separator + doc.m_sFileName + "." + doc.m_sExtension);
										doc.delete();
									}
									else	// Brarolor-Bild, also nicht in CajDocuments-Tabelle enthalten
									{
										// Names without a record only match a .jpg in HOME_IMAGES;
										// files with another extension are left in place.
										File tmp = new File(GlobalSettings.HOME_IMAGES + File.separator + fileName + ".jpg");
										if(tmp.exists())
										{
											if(GlobalSettings.instance.m_sSV_ArchivePictures.m_sValue.toLowerCase().equals("true"))
												X.copyFile(tmp, GlobalSettings.HOME_ARCHIVE + File.separator + tmp.getName());
											tmp.delete();
										}
									}
								}
								catch(Exception e)
								{
									Log.instance.addLogEntry(e);
								}
							}
						}
					}
				}
			};
			// Runs the task on the AsyncTask executor; this method returns right away, before
			// anything is uploaded.
			uploadTask.execute();
		}
	}

	/**
	 * Prüft ob eine bestimmte Datei im FTP in dem aktuellen Verzeichnis existiert
	 * @param fileName Der Dateiname, siehe File.getName()
	 * @return
	 */
	private static boolean fileIsExisting(FTPClient client, String fileName)
	{
		boolean fileExisting=false;
		Log.instance.addLogEntry("fileIsExisting() - Suche Datei: " + fileName);
		try
		{
			client.printWorkingDirectory();
			FTPFile[] files=client.listFiles();
			
			Log.instance.addLogEntry("fileIsExisting() - Durchlaufe Struktur");
			// Looks for an exact, case-sensitive match among the entries of the current working
			// directory; if the listing throws, the result stays false.
			for(FTPFile file: files)
			{
				if(file.getName().equals(fileName))
				{
					fileExisting=true;
				}
			}
		}	
		catch(Exception e)
		{
			// Errors go only to the Android log, so a failed listing is reported as "file does not
			// exist".
			if(e.getMessage()!=null)
				android.util.Log.e("fileIsExisting()", e.getMessage());
		}
		
		if(fileExisting)
			Log.instance.addLogEntry("fileIsExisting() - Datei existiert");
		else
			Log.instance.addLogEntry("fileIsExisting() - Datei existiert nicht");
		
		return fileExisting;
	}
	
	/**
	 * Prüft ob ein bestimmtes Verzeichnis im FTP existiert, prüft die Hierachie des Pfads
	 * @param client Ein bereits initialisierter und verbundener FTPClient
	 * @param directoryPath Ein Pfad, Directory-Separatoren werden am Runtime Environment festgelegt - unter Windows \ unter Unix /
	 * @return
	 */
	private static boolean directoryIsExisting(FTPClient client, String directoryPath)
	{
		boolean directoryExisting=false;
		Log.instance.addLogEntry("directoryExisting() - Suche Verzeichnis: " + directoryPath);

		try
		{
			String currentDirectory=client.printWorkingDirectory();
			// split reads the separator as a regular expression; with "/" a path such as
			// "/upload/in" gives "", "upload" and "in", and empty segments are skipped.
			String[] directoryStructure=directoryPath.split(File.separator);
			
			Log.instance.addLogEntry("directoryExisting() - Durchlaufe Struktur");
			for(String dir: directoryStructure)
			{
				if(dir.trim().length()>0)
				{
					// Each segment is searched among the subdirectories of the directory entered
					// by the previous step, so the path is walked level by level.
					FTPFile[] directories=client.listDirectories();
					for(FTPFile subdirectory: directories)
					{
						if(subdirectory.getName().equals(dir))
						{
							// exists
							currentDirectory+=dir + File.separator;
							client.changeWorkingDirectory(currentDirectory);
						}
					}
				}
			}
			
			// Starting from a working directory of "/", the walk to "/upload/in" builds
			// "/upload/in/", which matches the path once a trailing separator is added; a segment
			// that is not found leaves the built path short, so the result is false.
			if(currentDirectory.equals(!directoryPath.endsWith(File.separator)?directoryPath + File.separator:directoryPath))
				directoryExisting=true;
		}	
		catch(Exception e)
		{
			// As in fileIsExisting, a failure is logged only to Android and counts as "not
			// existing".
			if(e.getMessage()!=null)
				android.util.Log.e("directoryIsExisting()", e.getMessage());
		}
		
		if(directoryExisting)
			Log.instance.addLogEntry("directoryExisting() - Verzeichnis existiert");
		else
			Log.instance.addLogEntry("directoryExisting() - Verzeichnis existiert nicht");
		
		return directoryExisting;
	}
}
