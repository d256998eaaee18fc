/*
 * Maps a row of the Communication table to three string fields, on top of the columns that CajBase
 * handles. getColumnConfig, getDataMap and both setData overloads each call the base version first
 * and then add or read these fields. The column name strings are the shared key across all of
 * them, so each name must be spelled the same in every method.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public abstract class CommunicationData extends CajBase {

  //Table definition
  static public String TableName = "Communication";

  //Data definition
  public String m_sType;
  public String m_sComment;
  public String m_sCommunication;

  //Display columns -------------------------
  public String m_sDescription;

  //Constructor
  public CommunicationData() {
    m_sType = "";
    m_sComment = "";
    m_sCommunication = "";
    m_sDescription = "";
  }

  public static Vector<TableColumn> getColumnConfig() {
    // The base column list comes first, and the three varchar columns are appended after it in
    // field order.
    Vector<TableColumn> RetVal =  CajBase.getColumnConfig();

    RetVal.add(new TableColumn("m_sType", 300, false, TableColumn.ColumnDataType.sql_varchar));
    RetVal.add(new TableColumn("m_sComment", 300, false, TableColumn.ColumnDataType.sql_varchar));
    RetVal.add(new TableColumn("m_sCommunication", 300, false, TableColumn.ColumnDataType.sql_varchar));

  	return RetVal;
  }

  public String getTableName() {return TableName;};

  public HashMap<String,Object> getDataMap(boolean WebService){
    HashMap<String,Object> retVal = super.getDataMap(WebService);

    retVal.put("m_sType",m_sType);
    retVal.put("m_sComment",m_sComment);
    retVal.put("m_sCommunication",m_sCommunication);

    return retVal;
  }

  @Override
  public void setData(Cursor c){
    super.setData(c);

    m_sType = c.getString(c.getColumnIndex("m_sType")) ;
    m_sComment = c.getString(c.getColumnIndex("m_sComment")) ;
    m_sCommunication = c.getString(c.getColumnIndex("m_sCommunication")) ;
  }

  @Override
  public void setData(HashMap<String,Object> c){
    super.setData(c);

    // Keys other than these three are left to the base class. A field whose key is missing keeps
    // its current value. A key mapped to null sets the field to null.
    for (String sColumn : c.keySet() )
    {
      if (sColumn.equals("m_sType")){
        m_sType = (String)c.get(sColumn);
        continue;
      }
      if (sColumn.equals("m_sComment")){
        m_sComment = (String)c.get(sColumn);
        continue;
      }
      if (sColumn.equals("m_sCommunication")){
        m_sCommunication = (String)c.get(sColumn);
        continue;
      }
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    CommunicationData o = (CommunicationData)super.clone();
    if (m_sType != null){ o.m_sType = m_sType;}
    if (m_sComment != null){ o.m_sComment = m_sComment;}
    if (m_sCommunication != null){ o.m_sCommunication = m_sCommunication;}
    return o;
  }

}
