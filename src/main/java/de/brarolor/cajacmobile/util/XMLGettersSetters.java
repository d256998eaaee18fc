/*
 * Plain holder for six nullable strings: name1 to name3, strasse, plz and ort. Each is read and
 * written through its own getter and setter, with no checks or conversion. Every field starts as
 * null until it is set, so callers must handle null values.
 */
package de.brarolor.cajacmobile.util;

public class XMLGettersSetters
{
	private String name1 = null;
	private String name2 = null;
	private String name3 = null;
	private String strasse = null;
	private String plz = null;
	private String ort = null;
	
	
	public String getName1()
	{
		return name1;
	}
	public void setName1(String text)
	{
		name1 = text;
	}
	public String getName2()
	{
		return name2;
	}
	public void setName2(String text)
	{
		name2 = text;
	}
	public String getName3()
	{
		return name3;
	}
	public void setName3(String text)
	{
		name3 = text;
	}
	public String getStrasse()
	{
		return strasse;
	}
	public void setStrasse(String text)
	{
		strasse = text;
	}
	public String getPlz()
	{
		return plz;
	}
	public void setPlz(String text)
	{
		plz = text;
	}
	public String getOrt()
	{
		return ort;
	}
	public void setOrt(String text)
	{
		ort = text;
	}
}
