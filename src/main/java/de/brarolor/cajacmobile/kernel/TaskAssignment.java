/*
 * Looks up task assignments by document, by person or by both, passing escaped where clauses to
 * the inherited dbretrieve.
 */
package de.brarolor.cajacmobile.kernel;

import android.database.DatabaseUtils;

import de.brarolor.cajacmobile.kernel.data.TaskAssignmentData;

import java.util.Vector;

public class TaskAssignment extends TaskAssignmentData {

	public static final String GET_ASSIGNMENTS = "brarolor.getTaskAssignment";
	public static final String UPDATE_ASSIGNMENTS = "brarolor.updateTaskAssignment";

	private static String sqlLiteral(String s) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(s));
	}

	public Vector<TaskAssignment> retrieveBy_m_nDocumentID(String sDocumentID, String sDocumentGUID){
		// A document can be matched by its ID or by its GUID, and both are compared against the
		// same m_nDocumentID column.
		return dbretrieve("m_nDocumentID = "+sqlLiteral(sDocumentID)+" OR m_nDocumentID = "+sqlLiteral(sDocumentGUID));
	}

	public Vector<TaskAssignment> retrieveBy_m_nPersonID(String sPersonID){
		return dbretrieve("m_nPersonID = "+sqlLiteral(sPersonID));
	}

	public Vector<TaskAssignment> retrieveBy_m_nPersonID_AND_m_nDocumentID(String sPersonID, String sDocumentID, String sDocumentGUID){
		// The parentheses around the OR are needed because AND binds tighter; without them any row
		// holding the GUID would match regardless of person.
		return dbretrieve("m_nPersonID = "+sqlLiteral(sPersonID)+" AND (m_nDocumentID = "+sqlLiteral(sDocumentID)+" OR m_nDocumentID = "+sqlLiteral(sDocumentGUID)+")");
	}
}
