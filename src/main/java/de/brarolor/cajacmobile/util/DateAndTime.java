package de.brarolor.cajacmobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.brarolor.cajacmobile.kernel.CajBase;

/**
 * Gibt das aktuelle Datum in den Formaten zurück, die die App speichert und an den Server sendet.
 */
public class DateAndTime
{
	static public DateAndTime instance=new DateAndTime();

	/**
	 * @return aktuelles Datum mit Uhrzeit, "dd.MM.yyyy HH:mm:ss"
	 */
	public String dateAndTime()
	{
		return CajBase.DateToString();
	}

	/**
	 * @return aktuelles Datum, "dd.MM.yyyy"
	 */
	public String dateOnly()
	{
		return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date());
	}
}
