/*
 * Carries one log record of three strings (date, comment, error text) through plain getters and
 * setters, with no formatting or validation.
 */
package de.brarolor.cajacmobile.kernel.DataComp;

public class LogEntry {

	private String m_sDate;
	private String m_sComment;
	private String m_sError;
	
	/**
	 * The no-argument form leaves all three fields null until the setters are called.
	 */
	public LogEntry(){
	}
	
	public LogEntry(String m_sDate, String m_sComment, String m_sError){
		this.m_sDate = m_sDate;
		this.m_sComment = m_sComment;
		this.m_sError = m_sError;
	}
	
	public String getm_sDate() {
		return m_sDate;
	}
	public void setm_sDate(String m_sDate) {
		this.m_sDate = m_sDate;
	}
	public String getm_sComment() {
		return m_sComment;
	}
	public void setm_sComment(String m_sComment) {
		this.m_sComment = m_sComment;
	}
	public String getm_sError() {
		return m_sError;
	}
	public void setm_sError(String m_sError) {
		this.m_sError = m_sError;
	}
	
}
