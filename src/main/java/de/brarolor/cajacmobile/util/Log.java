/*
 * Singleton logger that writes three kinds of log: a user log, a main debug log and a GPS log of
 * KML placemarks. Each entry is also kept in a newest-first in-memory buffer of at most 300 lines.
 * The main log goes to numbered files in HOME_LOGS. When the current file reaches the size limit,
 * writing moves on to the next number, which is saved in GlobalSettings. After each main-log
 * write, files older than the configured count are deleted. callCreateKML sends the whole GPS log
 * file to the server over XML-RPC.
 */
package de.brarolor.cajacmobile.util;

import android.text.format.DateFormat;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

/**
 * Eine Klasse zum Schreiben von Log-Dateien
 */
public class Log
{
	final private String CALLCREATEKML="brarolor.callCreateKML";
	final private String TAG=Log.class.getSimpleName();
	/**
	 * Each buffer is replaced, not changed, by its add...BufferEntry method, so a vector returned
	 * by a getter earlier never changes afterwards.
	 */
	private Vector<String> UserlogBuffer=new Vector<String>();
	private int UserlogBufferMax=300;
	private Vector<String> LogBuffer=new Vector<String>();
	private int LogBufferMax=300;
	private Vector<String> GPSLogBuffer=new Vector<String>();
	private int GPSLogBufferMax=300;
	
	/**
	 * Singleton-Attribut
	 */
	static public Log instance=new Log();
	
	public static File[] getLogFiles()
	{
		// listFiles returns null when the directory is missing or cannot be read, and an empty
		// array when it holds no .log files.
		File[] logFiles=new File(GlobalSettings.HOME_LOGS).listFiles(new FilenameFilter()
		{
		    public boolean accept(File dir, String filename)
		    {
		        return filename.endsWith(".log");
		    }
		});
		
		return logFiles;
	}

	public void addUserLogEntry (String sEntry, boolean Error)
	{
		try
		{
			// The user log is a single file in HOME, not in HOME_LOGS, so it is never rotated or
			// removed by checkForDeletableLogs.
			String sUserLogFileName= GlobalSettings.HOME + File.separator + "BrarolorUser" + ".log";
	
			File logfile= new File(sUserLogFileName);
			if (!logfile.exists())
				logfile.createNewFile();

			String sTagstart=null;
			String sTagend=" | OK";
			if (Error)
				sTagend=" | Fehler";
			
			new DateFormat();
			// Gives lines such as "dd.MM.yy | HH:mm:ss | entry | OK", with " | Fehler" in place of
			// " | OK" when Error is true.
			final String DATE_FORMAT="dd.MM.yy | HH:mm:ss | ";
			sTagstart= (String) DateFormat.format(DATE_FORMAT, new Date());
			String s =sTagstart + sEntry +sTagend+ "\n";
			FileWriter fw= new FileWriter(logfile, true);
			try
			{
				fw.append(s);
				fw.flush();
			}
			finally
			{
				fw.close();
			}
			
			addUserLogBufferEntry(s);
		}
		catch (IOException e)
		{
			instance.addLogEntry(e);
		}
	}

	private void addUserLogBufferEntry(String sEntry)
	{
		// Builds a new vector holding the new entry at index 0, followed by up to
		// UserlogBufferMax-1 older entries; with 300 entries already held, 1 + 299 are kept and
		// the oldest is dropped.
		Vector<String> tmpBuffer=new Vector<String>();
		tmpBuffer.add(0, sEntry);
		for(int i=0; i<UserlogBufferMax-1; i++)
		{
			if(i<UserlogBuffer.size())
				tmpBuffer.add(i+1, UserlogBuffer.get(i));
		}
		UserlogBuffer=tmpBuffer;
	}

	/**
	 * Eine Exception wird vollständig in einen String als Stacktrace verwandelt und anschließend in die Log-Datei geschrieben
	 * @param e
	 */
	public void addLogEntry (Exception e)
	{
		StringWriter sWriter=new StringWriter();
		PrintWriter pWriter=new PrintWriter(sWriter);
		e.printStackTrace(pWriter);
		String stackTrace=sWriter.toString();
		// If the exception has no message, the entry starts with "null", followed by the full
		// stack trace.
		String msg=e.getMessage() + "\n" + stackTrace;
		addLogEntry(msg);
	}
	
	/**
	 * Ein bestimmter String wird in die Log-Datei geschrieben
	 * @param sEntry
	 */
	public void addLogEntry (String sEntry)
	{
		try
		{
			File HomeDir=new File(GlobalSettings.HOME_LOGS);
			if (!HomeDir.exists())
			{
				HomeDir.mkdir(); 
			}
			
			// The file number comes from m_nCurrentLog, e.g. 3 gives "3_BrarolorMobile.log";
			// checkForDeletableLogs parses this number before the "_".
			String sLogFileName=GlobalSettings.HOME_LOGS + File.separator + GlobalSettings.instance.m_nCurrentLog + "_BrarolorMobile.log";
			File logfile= new File(sLogFileName);
			if (!logfile.exists())
			{
				logfile.createNewFile();
			}

			if(logfile.exists())
			{
				long maxFileSize=1024*1024*10;	// 10mb
				try
				{
				// The setting is in megabytes, e.g. 5 gives 5*1024*1024 = 5242880 bytes; the 10 MB
				// value stays only if this assignment throws.
				maxFileSize=1024*1024*GlobalSettings.instance.m_nMaxLogLimit;
				}
				catch(Exception e)
				{
					instance.addLogEntry(e);
				}
				logfile.length();
				if(logfile.length()>=maxFileSize)
				{
					// Moving to the next file number happens before the write, so the entry that
					// crosses the limit still goes to the old file, and the next entry starts the
					// new one; the counter is also stored through setSharedPreferences.
					GlobalSettings.instance.m_nCurrentLog+=1;
					GlobalSettings.instance.setSharedPreferences("m_nCurrentLog", String.valueOf(GlobalSettings.instance.m_nCurrentLog));
					sLogFileName=GlobalSettings.HOME_LOGS + File.separator + GlobalSettings.instance.m_nCurrentLog + "_BrarolorMobile.log";
					logfile= new File(sLogFileName);
					logfile.createNewFile();
				}
			}

			new DateFormat();
			new DateAndTime();
			String sTagstart= DateAndTime.instance.dateAndTime();
			String s =sTagstart + " " + sEntry + "\n";
			FileWriter fw= new FileWriter(logfile, true);
			try
			{
				fw.append(s);
				fw.flush();
			}
			finally
			{
				fw.close();
			}
							
			addLogBufferEntry(s);
			
			android.util.Log.d(TAG, s);
		}
		catch (IOException e)
		{
			// IOExceptions go only to logcat, so a write failure does not re-enter this method.
			android.util.Log.w(TAG, e);
		}
		// Cleanup runs after every call, even when the write failed.
		checkForDeletableLogs();
	}

	private void addLogBufferEntry(String sEntry)
	{
		Vector<String> tmpBuffer=new Vector<String>();
		tmpBuffer.add(0, sEntry);
		for(int i=0; i<LogBufferMax-1; i++)
		{
			if(i<LogBuffer.size())
				tmpBuffer.add(i+1, LogBuffer.get(i));
		}
		LogBuffer=tmpBuffer;
	}

	/**
	 * Appends one placemark per line; callCreateKML later reads the file back line by line.
	 */
	public void addGPSLogEntry(String kmlPlacemark)
	{
		try
		{
			String sLogFileName=GlobalSettings.HOME + File.separator + "BrarolorGPS" + ".log";
			File logfile=new File(sLogFileName);
			FileWriter fw=new FileWriter(logfile, true);
			if(!logfile.exists())
				logfile.createNewFile();
			try
			{
				fw.append(kmlPlacemark + "\n");
				fw.flush();
			}
			finally
			{
				fw.close();
			}
			
			addGPSLogBufferEntry(kmlPlacemark);
		}
		catch(IOException e)
		{
			instance.addLogEntry(e);
		}
	}
		
	private void addGPSLogBufferEntry(String sEntry)
	{
		Vector<String> tmpBuffer=new Vector<String>();
		tmpBuffer.add(0, sEntry);
		for(int i=0; i<GPSLogBufferMax-1; i++)
		{
			if(i<GPSLogBuffer.size())
				tmpBuffer.add(i+1, GPSLogBuffer.get(i));
		}
		GPSLogBuffer=tmpBuffer;
	}
	
	public void callCreateKML()
	{	
		XMLRPCClient client=new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
		String sLogFileName=GlobalSettings.HOME + File.separator + "BrarolorGPS" + ".log";
		File logfile=new File(sLogFileName);
		BufferedReader br;
		Vector<String> positions= new Vector<String>();
		String tmp=null;

		try
		{
			if(logfile.exists())
			{
				br=new BufferedReader(new FileReader(logfile));
				try
				{
					// The null check skips the first pass, so each line read is added exactly
					// once, and the loop ends at end of file.
					do
					{
						if(tmp!=null)
							positions.add(tmp);
						tmp=br.readLine();
					}while(tmp!=null);
				}
				finally
				{
					br.close();
				}
				// Sends the user name, the current time and every stored line; nothing is sent
				// when the GPS file does not exist.
				Object[] params={GlobalSettings.instance.m_sSV_UserName.m_sValue, getDate(), positions};
				client.callEx(CALLCREATEKML, params);
			}
		}
		catch (Exception e)
		{
			instance.addLogEntry(e);
		}
	}
	
	private String getDate()
	{
		Date d= new Date();
		// Uses the device's default locale and time zone, e.g. "dd.MM.yyyy HH.mm.ss".
		final String DATE_FORMAT="dd.MM.yyyy HH.mm.ss";
		SimpleDateFormat sdf=new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(d);
	}
	
	public Vector<String> getUserlogBuffer()
	{
		return UserlogBuffer;
	}

	public Vector<String> getLogBuffer()
	{
		return LogBuffer;
	}

	public Vector<String> getGPSLogBuffer()
	{
		return GPSLogBuffer;
	}
	
	/**
	 * Löscht unnötige Log-Dateien, sofern die Einstellung nicht auf 0 gesetzt wurde
	 */
	public void checkForDeletableLogs()
	{
			// A limit of 0 or less turns the cleanup off.
			if(GlobalSettings.instance.m_nMaxLogFiles>0)
			{
					File[] logFiles=getLogFiles();
			        if(logFiles.length>GlobalSettings.instance.m_nMaxLogFiles)
	                {
	                        String deletedLogs="";
	                        
	                        for(File log: logFiles)
	                        {
	                                try
	                                {
	                                        int logNumber=Integer.parseInt(log.getName().substring(0, log.getName().indexOf("_")));
	                                        // Keeps the newest m_nMaxLogFiles numbers: with
	                                        // current log 7 and a limit of 3, files numbered below
	                                        // 5 are deleted, and 5, 6 and 7 stay.
	                                        int oldestLog=GlobalSettings.instance.m_nCurrentLog-(GlobalSettings.instance.m_nMaxLogFiles-1);
	                                        if(logNumber<oldestLog)
	                                        {
	                                                deletedLogs+=log.getName() + ", ";
	                                                log.delete();
	                                        }
	                                }
	                                catch(Exception e)
	                                {
	                                        // Names without a numeric prefix fail parseInt and are
	                                        // skipped; they are reported to logcat only, so this
	                                        // method does not call itself again.
	                                        android.util.Log.w(TAG, e);
	                                }
	                        }
	                        
	                        // Removes the trailing ", " before the list of deleted names is
	                        // logged.
	                        if(deletedLogs.trim().endsWith(","))
	                                deletedLogs=deletedLogs.substring(0, deletedLogs.lastIndexOf(","));
	                        if(!deletedLogs.equals(""))
	                                instance.addLogEntry("Veraltete Log-Dateien gelöscht: " + deletedLogs);
	                }
			}
	}
}
