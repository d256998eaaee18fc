/*
 * Stores on-screen parameters as SessionValues rows and reads them back as objects or a cursor,
 * either all rows or those matching a caller-supplied condition.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.data.SessionValuesData;
import de.brarolor.cajacmobile.util.Log;

import java.io.Serializable;
import java.util.Vector;

/**
 * Hier werden OnScreen Parameter gespeichert.
 * 
 */
public class SessionValues extends SessionValuesData implements Serializable{

	public SessionValues() {

	}
	
	public Vector<SessionValues>retrieve_All() {
		return dbretrieve(null);
	}
	
	//Liefert die Einträge zur übergebenen Bedingung
	public Vector<SessionValues>retrieveBy_FieldName(String fieldName) {
		// fieldName is passed as the whole condition rather than as a column name, so callers must
		// supply a complete expression.
		return dbretrieve(fieldName, null, null);
	}

	public Cursor retrieveCursor_All(Vector<String> retFields) {
		Cursor c=null;
		String WhereClause=null;

		// A null field list is replaced by an empty vector; a failing query is logged and returns
		// null.
		if(retFields==null) retFields=new Vector<String>();

		try {
			c=retrieveCursor(retFields, WhereClause, null);
		} catch(Exception exp) {
			Log.instance.addLogEntry(exp);
		}

		return (c);
	}

}
