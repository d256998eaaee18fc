/*
 * Describes one column of a local SQL table and turns it into the column fragment of a CREATE
 * TABLE statement. The fragment is the name, the type text, and then optional constraints taken
 * from the nullability and primary key flags.
 */
package de.brarolor.cajacmobile.kernel.DataComp;

public class TableColumn {
	public enum ColumnDataType { sql_varchar, sql_int, sql_integer, sql_date, sql_float}
	
	public String 			 m_sColumnName;
	public int    			 m_nLength; 
	public boolean           m_bPrimaerKey;
	public ColumnDataType 	 m_cDatatype;
	public boolean           m_bNullAble;
	
	public TableColumn ()
	{
		
	}
	
	/**
	 * This form always makes the column not nullable; use the five-argument form to allow nulls.
	 */
	public TableColumn(String sColumnName, int nLenght, boolean bPrimaryKey, ColumnDataType cDataTyp)
	{
		this.m_sColumnName = sColumnName;
		this.m_nLength     = nLenght;	
		this.m_bPrimaerKey = bPrimaryKey;
		this.m_cDatatype   = cDataTyp;
		this.m_bNullAble   = false;
	}
	
	public TableColumn(String sColumnName, int nLenght, boolean bPrimaryKey, ColumnDataType cDataTyp, boolean NullAble)
	{
		this.m_sColumnName = sColumnName;
		this.m_nLength     = nLenght;	
		this.m_bPrimaerKey = bPrimaryKey;
		this.m_cDatatype   = cDataTyp;
		this.m_bNullAble   = NullAble;
	}
	
	
	
	/**
	 * Builds "name type[constraints]". For example, name Name, length 50, sql_varchar, not
	 * nullable and not a key gives "Name varchar(50) NOT NULL DEFAULT ''". Length and nullability
	 * are read only for varchar columns; the other handled types emit just the bare type word.
	 */
	public String getSqlDefinitionString()
	{
		String retVal = m_sColumnName + " ";
		
		switch (m_cDatatype){
	      case sql_varchar:  retVal += "varchar("+ String.valueOf(m_nLength) +")" + (m_bNullAble ? "" : " NOT NULL DEFAULT ''");
	                         break;
	      case sql_int:      retVal += "int";
	                         break;
	      case sql_integer:  retVal += "integer";
	                         break;
	      case sql_float:    retVal += "float";
	                         break;
	                      
		}
		// Appended after any NOT NULL default, so a key varchar reads "... NOT NULL DEFAULT ''
		// primary key".
		if (m_bPrimaerKey) {retVal += " primary key";}
		
		return retVal;
	
	}
}
