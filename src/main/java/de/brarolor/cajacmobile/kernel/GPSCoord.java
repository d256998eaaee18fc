/*
 * Stores GPS fixes per parent record, answers date-based queries on them, and turns them into KML
 * tracks. setAsLatest keeps a single row flagged with m_bLatest and mirrors its position into a
 * global setting. deleteOldEntries and isOld measure age from the day in m_sDate, read as midnight
 * in dd.MM.yyyy. createKMLFile collects one list of points per day, either for one date or for an
 * inclusive date range. It then writes all days into one temporary KML file and returns its base
 * name.
 */
package de.brarolor.cajacmobile.kernel;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.kernel.data.GPSCoordData;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class GPSCoord extends GPSCoordData implements Serializable
{
	
	@Override
	public Vector<GPSCoord> retrieve_All() 
	{
		return dbretrieve(null);
	}
	
	public Vector<GPSCoord> retrieveBy_m_nParentID(int m_nParentID)
	{
		return dbretrieve("m_nParentID = " + m_nParentID);
	}
	
	public Vector<GPSCoord> retrieve_Latest()
	{
		return dbretrieve("m_bLatest = 1");
	}
	
	public Vector<GPSCoord> retrieve_TodayBy_m_nParentID(int m_nParentID)
	{
		// Selects by exact string equality, so the text from DateAndTime.dateOnly() has to match
		// the stored m_sDate text character for character.
		return dbretrieve("m_nParentID = " + m_nParentID + " AND m_sDate = '" + DateAndTime.instance.dateOnly() + "'");
	}
	
	public Vector<GPSCoord> retrieveBy_m_sParentID_And_m_sDate(int m_nParentID, String m_sDate)
	{
		// The date is compared as quoted text with apostrophes doubled; a null date becomes the
		// text 'null' through String.valueOf.
		return dbretrieve("m_nParentID = " + m_nParentID + " AND m_sDate = '" + String.valueOf(m_sDate).replace("'", "''") + "'");
	}
	
	public void setAsLatest()
	{
		//erst alle bisherigen letzten deaktivieren
		for (GPSCoord old : new GPSCoord().retrieve_Latest ())
		{
			old.m_bLatest = 0;
			old.store();
		}
		
		m_bLatest = 1;
		store();
		
		// Stores the position as "latitude, longitude" in the global GPS setting, in the reverse
		// order of KML output.
		GlobalSettings.instance.m_sSV_GPSPos.m_sValue = this.m_sLatitude + ", " + this.m_sLongitude;
		GlobalSettings.instance.m_sSV_GPSPos.store();
	}
	
	public void deleteEntriesForToday(int m_nParentID)
	{
		try
		{
			Vector<GPSCoord> coords = new GPSCoord().retrieve_TodayBy_m_nParentID(m_nParentID);
			for(GPSCoord c : coords)
			{
				c.delete();
			}
		}
		catch(Exception e)
		{
			Log.instance.addLogEntry(e);
		}
	}
	
	public void deleteOldEntries(int days)
	{
		try
		{
			Long tmp = new Date().getTime();
			// The multiplication is done in long (24L), so large day counts do not overflow int
			// milliseconds.
			tmp -= (days * 24L * 60 * 60 * 1000);
			final Date deletionDate = new Date(tmp);
			final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			int counter = 0;
			String statement = ""; 
			final Vector<GPSCoord> coords = new GPSCoord().retrieve_All();
			for(GPSCoord c : coords)
			{
				// Each date is parsed as midnight. With now at 14:00 on 10.05 and days = 1, the
				// cutoff is 14:00 on 09.05, so an entry dated 09.05 (midnight) is before it and
				// gets deleted. A single unparsable date jumps to the catch, and then nothing is
				// deleted.
				final Date d = sdf.parse(c.m_sDate);
				if(d.before(deletionDate))
				{
					if(counter == 0)
					{
						// Builds an OR chain such as "m_nID = 3 OR m_nID = 8"; counter only tracks
						// whether the first term has been written.
						statement += "m_nID = " + c.m_nID;
						++counter;
					}
					else
					{
						statement += " OR m_nID = " + c.m_nID;
						++counter;
					}
				}
			}
			// The parentheses bind the OR chain before the AND, so the user filter applies to
			// every listed ID.
			statement = "(" + statement + ") AND m_cPersonCreate = " + GlobalSettings.instance.m_pCurrentUser.m_nID; //Darauf achten, dass man nur die eigenen löschen darf
			
			// With no matches the statement would read "() AND ...", so the delete is issued only
			// when at least one ID was added.
			if(counter > 0)
			{
				GlobalSettings.instance.db.getWritableDatabase().delete(getTableName(), statement, null);
				Log.instance.addLogEntry("Alle GPS-Einträge, die älter sind als " + days + " Tag(e) wurden gelöscht!");
			}
			else
			{
				Log.instance.addLogEntry("Keine Einträge älter als " + days + " Tag(e) gefunden!");
			}
		}
		catch(Exception e)
		{
			Log.instance.addLogEntry(e);
		}
	}
	
	public String createKMLFile (int m_nID, String m_sFirstName, String m_sLastName, String m_sDate)
	{
		return createKMLFile (m_nID, m_sFirstName, m_sLastName, m_sDate, null);
	}
	
	/**
	 * Erzeugt (falls möglich) eine KML-Datei aus den GPS-Daten und gibt den Dateinamen zurück
	 * @return Dateiname ohne Endung als String, leer wenn keine Datei erzeugt wurde
	 */
	public String createKMLFile (int m_nID, String m_sFirstName, String m_sLastName, String m_sDateFrom, String m_sDateTo)
	{
		final Vector<Vector<GPSCoord>> allCoords = new Vector<Vector<GPSCoord>> ();
		final String colors [] = {"ff0000ff", "ffffff00", "ff00ff00", "ffff00ff", "ff00ffff"};
		int colorCounter = 0;
		String fileName = "";
		String kmlBody = "";
		
		//Koordinaten in Liste speichern
		if (m_sDateTo != null && m_sDateTo.length () > 0) //alle zwischen From und To
		{
			try
			{
				final SimpleDateFormat sdf = new SimpleDateFormat ("dd.MM.yyyy");
				Date startDate = sdf.parse (m_sDateFrom);
				Date endDate = sdf.parse (m_sDateTo);
				
				// The end date is inclusive. Each step adds one calendar day. Days
				// without points are skipped.
				while (startDate.getTime () <= endDate.getTime ())
				{
					String tmp = sdf.format (startDate);
					final Vector<GPSCoord> dayCoords = new GPSCoord ().retrieveBy_m_sParentID_And_m_sDate (m_nID, tmp);
					if (dayCoords.size () > 0)
					{
						allCoords.add (dayCoords);
					}
					
					final Calendar cal = Calendar.getInstance ();
					cal.setTime (startDate);
					cal.add (Calendar.DAY_OF_MONTH, 1);
					startDate = cal.getTime (); //+1d
				}
			}
			catch (Exception e)
			{
				Log.instance.addLogEntry (e);
			}
		}
		else //nur das datum von From
		{
			// Without an end date only the From day is read; it is passed as text without parsing,
			// so no format check happens here.
			final Vector<GPSCoord> dayCoords = new GPSCoord ().retrieveBy_m_sParentID_And_m_sDate (m_nID, m_sDateFrom);
			if (dayCoords.size () > 0)
			{
				allCoords.add (dayCoords);
			}
		}
		
		//je Tag eine Linie erzeugen
		if (allCoords.size () > 0)
		{
			//Dokumentenkopf und Style-Definitionen (für 5 farblich verschiedene Tage)
			final String kmlDefinition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n"
			+ "<Document>\n"
			+ "<name>GPS-Track von " + m_sFirstName + " " + m_sLastName + "</name>\n"
			+ "<open>1</open>\n"
			+ "<Style id=\"line0\">\n"
			+ "<LineStyle>\n"
			+ "<color>" + colors[0] + "</color>\n"
			+ "<gx:physicalWidth>10</gx:physicalWidth>\n"
			+ "</LineStyle>\n"
			+ "</Style>"
			+ "<Style id=\"line1\">\n"
			+ "<LineStyle>\n"
			+ "<color>" + colors[1] + "</color>\n"
			+ "<gx:physicalWidth>10</gx:physicalWidth>\n"
			+ "</LineStyle>\n"
			+ "</Style>"
			+ "<Style id=\"line2\">\n"
			+ "<LineStyle>\n"
			+ "<color>" + colors[2] + "</color>\n"
			+ "<gx:physicalWidth>10</gx:physicalWidth>\n"
			+ "</LineStyle>\n"
			+ "</Style>"
			+ "<Style id=\"line3\">\n"
			+ "<LineStyle>\n"
			+ "<color>" + colors[3] + "</color>\n"
			+ "<gx:physicalWidth>10</gx:physicalWidth>\n"
			+ "</LineStyle>\n"
			+ "</Style>"
			+ "<Style id=\"line4\">\n"
			+ "<LineStyle>\n"
			+ "<color>" + colors[4] + "</color>\n"
			+ "<gx:physicalWidth>10</gx:physicalWidth>\n"
			+ "</LineStyle>\n"
			+ "</Style>"
			
			+ "<Style id =\"icon0\">\n"
			+ "<IconStyle><color>" + colors[0] + "</color></IconStyle>\n"
			+ "</Style>\n"
			+ "<Style id =\"icon1\">\n"
			+ "<IconStyle><color>" + colors[1] + "</color></IconStyle>\n"
			+ "</Style>\n"
			+ "<Style id =\"icon2\">\n"
			+ "<IconStyle><color>" + colors[2] + "</color></IconStyle>\n"
			+ "</Style>\n"
			+ "<Style id =\"icon3\">\n"
			+ "<IconStyle><color>" + colors[3] + "</color></IconStyle>\n"
			+ "</Style>\n"
			+ "<Style id =\"icon4\">\n"
			+ "<IconStyle><color>" + colors[4] + "</color></IconStyle>\n"
			+ "</Style>\n";
			
			//Dokumentenfuß
			final String kmlFooter = "</Document>\n</kml>";
			
			//Für jeden Tag der Koordinaten eine Linie definieren (und einen Ordnerbereich)
			for (Vector<GPSCoord> dateCoords : allCoords)
			{
				if (dateCoords.size () > 0)
				{
					//Bereichskopf: Tag mit Namen
					final String tmpHeader = "<Folder>\n"
						+ "<name>" + m_sFirstName + " " + m_sLastName + " am " + dateCoords.elementAt (0).m_sDate + "</name>\n"
						+ "<open>0</open>";
					
					//Bereichsinhalt: Linie plus Placemarks
					//Linie
					String tmpBody = "<Placemark>\n"
						+ "<styleUrl>#line" + colorCounter + "</styleUrl>\n"
						+ "<name>Route</name>\n"
						+ "<LineString id=\"ID\">\n"
						+ "<gx:altitudeOffset>0</gx:altitudeOffset>\n"
						+ "<extrude>0</extrude>\n"
						+ "<tesselate>0</tesselate>\n"
						+ "<altitudeMode>clampToGround</altitudeMode>\n"
						+ "<gx:drawOrder>0</gx:drawOrder>\n"
						+ "<coordinates>\n"
					;
					for (GPSCoord c : dateCoords)
					{
						// KML expects longitude before latitude in each coordinate tuple.
						tmpBody += c.m_sLongitude + "," + c.m_sLatitude + "\n";
					}
					tmpBody += "</coordinates>\n"
						+ "</LineString>\n"
						+ "</Placemark>\n";
					
					//Placemarks
					String tmpPlacemarks = "";
					for (GPSCoord c : dateCoords)
					{
						// Each placemark is named by the creation time of the point as HH:mm:ss.
						final SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm:ss");
						
						tmpPlacemarks += "<Placemark>\n"
							+ "<styleUrl>#icon" + colorCounter + "</styleUrl>\n"
							+ "<name>" + sdf.format (c.m_sDateCreate) + "</name>\n"
							+ "<Point>\n"
							+ "<coordinates>" + c.m_sLongitude + "," + c.m_sLatitude + "</coordinates>\n"
							+ "</Point>\n"
							+ "</Placemark>\n"
						;
					}
					
					//Zufügen zu allen Bereichen, mit Bereichsfuß
					kmlBody += tmpHeader + tmpBody + tmpPlacemarks + "</Folder>\n";
					
					// Days cycle through the five style pairs line0–line4 and icon0–icon4. For
					// example, the sixth day that has points uses colour 0 again. Days skipped for
					// having no points do not advance the counter.
					if (++colorCounter > 4)
					{
						colorCounter = 0;
					}
				}
			}
			
			//Koordinaten in KML-Code formatieren
			final String kmlCode = kmlDefinition + kmlBody + kmlFooter;
			
			//KML-Code in Datei schreiben
			try
			{
				// The current time in milliseconds is the file's base name; the caller gets this
				// name without the .kml ending.
				fileName = String.valueOf (System.currentTimeMillis ());
				final File kml = new File (GlobalSettings.HOME_TMP + File.separator + fileName + ".kml");
				final BufferedWriter writer = new BufferedWriter (new FileWriter (kml));
				try
				{
					writer.write (kmlCode);
				}
				finally
				{
					writer.close ();
				}
			}
			catch (Exception ex)
			{
				Log.instance.addLogEntry (ex);
				// If writing fails, an empty name is returned, just as when there were no points
				// at all.
				fileName = "";
			}
		}		
		
		return fileName;
	}
	
	
	/**
	 * m_sDate holds only the day, so age is measured from midnight. The product is long arithmetic.
	 * A parse failure returns false.
	 */
	public boolean isOld(int hours)
	{
		boolean old = false;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			Date timeStamp = sdf.parse(m_sDate);
			Date now = new Date();
			// The multiplication is done in long, so large hour values do not overflow int.
			if(now.getTime() - timeStamp.getTime() > (hours * 60L * 60 * 1000))
			{
				old = true;
			}
			else
			{
				old = false;
			}
		}
		catch(Exception e)
		{
			Log.instance.addLogEntry(e);
		}
		
		return old;
	}
	
}
