/*
 * Adds database lookups to CajAttributeData: every row, or the rows whose m_nParentID equals an
 * escaped SQL literal, each passed to the inherited dbretrieve.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.DatabaseUtils;

import de.brarolor.cajacmobile.kernel.data.CajAttributeData;

import java.io.Serializable;
import java.util.Vector;

@SuppressWarnings("serial")
public class CajAttribute extends CajAttributeData implements Serializable
{
	public CajAttribute()
	{
		super();
	}
	
	public Vector<CajAttribute> retrieve_All()
	{
		return dbretrieve(null);
	}
	
	public Vector<CajAttribute> retrieveBy_m_nParentID(String sParentID)
	{
		return dbretrieve("m_nParentID=" + sqlLiteral(sParentID));
	}
	
	private static String sqlLiteral(String sValue)
	{
		// String.valueOf turns null into "null", so the escape never receives null;
		// sqlEscapeString wraps the value in quotes and doubles any single quotes.
		return DatabaseUtils.sqlEscapeString(String.valueOf(sValue));
	}
}
