/*
 * Maps a row of the DataValue table to seven string fields: a value, five data slots and a sort
 * string. These sit on top of the columns that CajBase handles. getColumnConfig lists the columns,
 * and getDataMap writes the fields into a map keyed by column name. The two setData overloads fill
 * the fields back from a database cursor or from such a map. Each method calls the base version
 * first, so base columns are always handled along with these.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public abstract class DataValueData extends CajBase {

  //Table definition
  static public String TableName = "DataValue";

    //Data definition
  public String m_sValue;
  public String m_sData1;
  public String m_sData2;
  public String m_sData3;
  public String m_sData4;
  public String m_sData5;
  public String m_sSort;

  //Constructor
  public DataValueData() {
    m_sValue = "";
    m_sData1 = "";
    m_sData2 = "";
    m_sData3 = "";
    m_sData4 = "";
    m_sData5 = "";
    m_sSort = "";
  }

  public static Vector<TableColumn> getColumnConfig() {
    // Seven varchar entries are appended after the base columns. m_sValue gets 255 and the other
    // six get 100.
    Vector<TableColumn> RetVal =  CajBase.getColumnConfig();

  RetVal.add(new TableColumn("m_sValue",255,false,TableColumn.ColumnDataType.sql_varchar));
  RetVal.add(new TableColumn("m_sData1",100,false,TableColumn.ColumnDataType.sql_varchar));
  RetVal.add(new TableColumn("m_sData2",100,false,TableColumn.ColumnDataType.sql_varchar));
  RetVal.add(new TableColumn("m_sData3",100,false,TableColumn.ColumnDataType.sql_varchar));
  RetVal.add(new TableColumn("m_sData4",100,false,TableColumn.ColumnDataType.sql_varchar));
  RetVal.add(new TableColumn("m_sData5",100,false,TableColumn.ColumnDataType.sql_varchar));
  RetVal.add(new TableColumn("m_sSort",100,false,TableColumn.ColumnDataType.sql_varchar));

  	return RetVal;
  }

  public String getTableName() {return TableName;};

  public HashMap<String,Object> getDataMap(boolean WebService){
    // The WebService flag is only passed to the base class, and these seven entries are added
    // either way. Because put replaces existing keys, any same-named key from the base map is
    // overwritten here.
    HashMap<String,Object> retVal = super.getDataMap(WebService);
    retVal.put("m_sValue",m_sValue);
    retVal.put("m_sData1",m_sData1);
    retVal.put("m_sData2",m_sData2);
    retVal.put("m_sData3",m_sData3);
    retVal.put("m_sData4",m_sData4);
    retVal.put("m_sData5",m_sData5);
    retVal.put("m_sSort",m_sSort);

    return retVal;
  }

  @Override
  public void setData(Cursor c){
    super.setData(c);

    // The cursor must include every listed column. getColumnIndex returns -1 for a name it does
    // not know, and that index goes straight into getString.
    m_sValue = c.getString(c.getColumnIndex("m_sValue")) ;
    m_sData1 = c.getString(c.getColumnIndex("m_sData1")) ;
    m_sData2 = c.getString(c.getColumnIndex("m_sData2")) ;
    m_sData3 = c.getString(c.getColumnIndex("m_sData3")) ;
    m_sData4 = c.getString(c.getColumnIndex("m_sData4")) ;
    m_sData5 = c.getString(c.getColumnIndex("m_sData5")) ;
    m_sSort = c.getString(c.getColumnIndex("m_sSort")) ;
  }

  @Override
  public void setData(HashMap<String,Object> c){
    super.setData(c);
    // Each key is compared against the seven names, and continue skips the rest once one matches.
    // Unmatched keys are ignored here, and absent keys leave the field unchanged. Each value is
    // cast to String, so a value of any other type throws ClassCastException.
    for (String sColumn : c.keySet() )
        {
          if (sColumn.equals("m_sValue")){
            m_sValue = (String)c.get(sColumn);
                continue;
              }
            if (sColumn.equals("m_sData1")){
              m_sData1 = (String)c.get(sColumn);
                  continue;
                }
            if (sColumn.equals("m_sData2")){
              m_sData2 = (String)c.get(sColumn);
                  continue;
                }
            if (sColumn.equals("m_sData3")){
              m_sData3 = (String)c.get(sColumn);
                  continue;
                }
            if (sColumn.equals("m_sData4")){
              m_sData4 = (String)c.get(sColumn);
                  continue;
                }
            if (sColumn.equals("m_sData5")){
              m_sData5 = (String)c.get(sColumn);
                  continue;
                }
            if (sColumn.equals("m_sSort")){
              m_sSort = (String)c.get(sColumn);
                  continue;
                }
        }
	}

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Every non-null string reference is copied into the object returned by super.clone. Strings
    // are immutable, so the copy can share them.
    DataValueData o = (DataValueData)super.clone();
    if (m_sValue != null){ o.m_sValue = m_sValue;}
    if (m_sData1 != null){ o.m_sData1 = m_sData1;}
    if (m_sData2 != null){ o.m_sData2 = m_sData2;}
    if (m_sData3 != null){ o.m_sData3 = m_sData3;}
    if (m_sData4 != null){ o.m_sData4 = m_sData4;}
    if (m_sData5 != null){ o.m_sData5 = m_sData5;}
    if (m_sSort != null){ o.m_sSort = m_sSort;}
    return o;
  }

}
