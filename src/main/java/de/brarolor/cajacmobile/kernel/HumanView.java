/*
 * Plain holder for one person row in a receiver list, with the receiver flag kept as text.
 */
package de.brarolor.cajacmobile.kernel;

public class HumanView 
{
	public int		m_nID;
	public int		m_nHumanToFacilityReportID;
	public String	m_bReceiver;
	public String	m_sSortField;
	public String	m_sEmail;
	public String	m_sFunction;
	
	public HumanView(int id)
	{
		this.m_nID = 0;
		this.m_nHumanToFacilityReportID = 0;
		this.m_bReceiver = "";
		this.m_sSortField = "";
		this.m_sEmail = "";
		this.m_sFunction = "";
		
		m_nID = id;
	}
	
	public boolean isChecked()
	{
		try
		{
			// A flag of exactly 1 is checked; null or non-numeric text counts as unchecked.
			return (Integer.parseInt(this.m_bReceiver) == 1 ? true : false);
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
