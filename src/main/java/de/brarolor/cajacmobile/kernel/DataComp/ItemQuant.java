/*
 * Holds one item quantity record as six public strings, set together by the constructor and
 * mirrored one-to-one by getter and setter pairs. Quantity, identifiers and lot number are all
 * kept as text, so any numeric handling or validation happens wherever these values are read.
 */
package de.brarolor.cajacmobile.kernel.DataComp;

public class ItemQuant {
	
	private final String TAG = "ItemQuant";
	
	/**
	 * Every field is public, so callers may read or write these directly; the accessors below add
	 * no checks or conversion.
	 */
	public String m_nId;
	public String m_fQuant;
	public String m_sName;
	public String m_sIdent;
	public String m_sME;
	public String m_sLotNo;
	
	public ItemQuant(String nId, String fQuant, String sName, String sIdent, String sME, String sLotNo) {
		this.m_nId = nId;
		this.m_fQuant = fQuant;
		this.m_sName = sName;
		this.m_sIdent = sIdent;
		this.m_sME = sME;
		this.m_sLotNo = sLotNo;
    }
	
	public String getnId() {
		return m_nId;
	}

	public void setm_nId(String nId) {
		this.m_nId = nId;
	}

	public String getm_fQuant() {
		return m_fQuant;
	}

	public void setm_fQuant(String fQuant) {
		this.m_fQuant = fQuant;
	}

	public String getm_sName() {
		return m_sName;
	}

	public void setm_sName(String sName) {
		this.m_sName = sName;
	}
	
	public String getm_sIdent() {
		return m_sIdent;
	}

	public void setm_sIdent(String sIdent) {
		this.m_sIdent = sIdent;
	}
	
	public String getm_sME() {
		return m_sME;
	}

	public void setm_sME(String sME) {
		this.m_sME = sME;
	}
	
	public String getm_sLotNo() {
		return m_sLotNo;
	}

	public void setm_sLotNo(String sLotNo) {
		this.m_sLotNo = sLotNo;
	}
}
