/*
 * Maps a row of the FacilityBase table to nine string fields: two extra names, an RFID tag, an
 * address split into postcode, town, street and house number, an external object number and a
 * location. These come on top of the columns that CajBase handles. getColumnConfig, getDataMap and
 * both setData overloads call the base version first and then handle these fields. Column names
 * act as keys in every method. The street field is m_sStrasse, but its column and map key is
 * m_sStraße.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Vector;

public class FacilityBaseData extends CajBase {

  //Table definition
  static public String TableName = "FacilityBase";

    //Data definition
  public String m_sName2;
  public String m_sName3;
  public String m_sRFIDTag;
  public String m_sPlz;
  public String m_sOrt;
  public String m_sStrasse;
  public String m_sHausnummer;
  public String m_sObjektNrExtern;
  public String m_sFacilityLocation;

  //Constructor
  public FacilityBaseData() {
    // Every field starts as an empty string, so a new object has no null fields until a setData
    // call assigns one.
    m_sName2 = "";
    m_sName3 = "";
    m_sRFIDTag="";
    m_sPlz = "";
    m_sOrt = "";
    m_sStrasse = "";
    m_sHausnummer = "";
    m_sObjektNrExtern = "";
    m_sFacilityLocation = "";
  }

  public static Vector<TableColumn> getColumnConfig() {
    // Nine varchar entries, each given 500, are appended after the base columns.
    Vector<TableColumn> RetVal =  CajBase.getColumnConfig();

    RetVal.add(new TableColumn("m_sName2",500,false,TableColumn.ColumnDataType.sql_varchar));
    RetVal.add(new TableColumn("m_sName3",500,false,TableColumn.ColumnDataType.sql_varchar));
    RetVal.add(new TableColumn("m_sRFIDTag",500,false,TableColumn.ColumnDataType.sql_varchar));
    RetVal.add(new TableColumn("m_sPlz",500,false,TableColumn.ColumnDataType.sql_varchar));
    RetVal.add(new TableColumn("m_sOrt",500,false,TableColumn.ColumnDataType.sql_varchar));
    // The ß spelling here must match the key in getDataMap and in both setData methods. Otherwise
    // the street value is written under one name and looked up under another.
    RetVal.add(new TableColumn("m_sStraße",500,false,TableColumn.ColumnDataType.sql_varchar));
    RetVal.add(new TableColumn("m_sHausnummer",500,false,TableColumn.ColumnDataType.sql_varchar));
    RetVal.add(new TableColumn("m_sObjektNrExtern",500,false,TableColumn.ColumnDataType.sql_varchar));
    RetVal.add(new TableColumn("m_sFacilityLocation",500,false,TableColumn.ColumnDataType.sql_varchar));

  	return RetVal;
  }

  public String getTableName() {return TableName;};

  public HashMap<String,Object> getDataMap(boolean WebService){
    // The flag is only passed to the base class, so all nine entries are added whether or not it
    // is set.
    HashMap<String,Object> retVal = super.getDataMap(WebService);

    retVal.put("m_sName2",m_sName2);
    retVal.put("m_sName3",m_sName3);
    retVal.put("m_sRFIDTag",m_sRFIDTag);
    retVal.put("m_sPlz",m_sPlz);
    retVal.put("m_sOrt",m_sOrt);
    retVal.put("m_sStraße",m_sStrasse);
    retVal.put("m_sHausnummer",m_sHausnummer);
    retVal.put("m_sObjektNrExtern",m_sObjektNrExtern);
    retVal.put("m_sFacilityLocation",m_sFacilityLocation);

    return retVal;
  }

  @Override
  public void setData(Cursor c){
    super.setData(c);

    // Each name must exist in the cursor, because the index from getColumnIndex is used without a
    // check. It is -1 for an unknown name.
    m_sName2 = c.getString(c.getColumnIndex("m_sName2")) ;
    m_sName3 = c.getString(c.getColumnIndex("m_sName3")) ;
    m_sRFIDTag = c.getString(c.getColumnIndex("m_sRFIDTag")) ;
    m_sPlz = c.getString(c.getColumnIndex("m_sPlz")) ;
    m_sOrt = c.getString(c.getColumnIndex("m_sOrt")) ;
    // The street value is read from the ß-spelled column into the ss-spelled field.
    m_sStrasse = c.getString(c.getColumnIndex("m_sStraße")) ;
    m_sHausnummer = c.getString(c.getColumnIndex("m_sHausnummer")) ;
    m_sObjektNrExtern = c.getString(c.getColumnIndex("m_sObjektNrExtern")) ;
    m_sFacilityLocation = c.getString(c.getColumnIndex("m_sFacilityLocation")) ;
  }

  @Override
  public void setData(HashMap<String,Object> c){
    super.setData(c);

    // Keys not named below are ignored here, and a field whose key is missing keeps its value. A
    // value that is not a String fails the cast.
    for (String sColumn : c.keySet() )
    {
        if (sColumn.equals("m_sName2")){
          m_sName2 = (String)c.get(sColumn);
              continue;
            }
          if (sColumn.equals("m_sName3")){
            m_sName3 = (String)c.get(sColumn);
                continue;
              }
          if (sColumn.equals("m_sRFIDTag")){
            m_sRFIDTag = (String)c.get(sColumn);
                continue;
              }
          if (sColumn.equals("m_sPlz")){
            m_sPlz = (String)c.get(sColumn);
                continue;
              }
          if (sColumn.equals("m_sOrt")){
            m_sOrt = (String)c.get(sColumn);
                continue;
              }
          if (sColumn.equals("m_sStraße")){
            m_sStrasse = (String)c.get(sColumn);
                continue;
              }
          if (sColumn.equals("m_sHausnummer")){
            m_sHausnummer = (String)c.get(sColumn);
                continue;
              }
          if (sColumn.equals("m_sObjektNrExtern")){
            m_sObjektNrExtern = (String)c.get(sColumn);
                continue;
              }
          if (sColumn.equals("m_sFacilityLocation")){
            m_sFacilityLocation = (String)c.get(sColumn);
                continue;
              }
    }
	}

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Every non-null string reference is copied onto the clone. Sharing them is enough because
    // strings are immutable.
    FacilityBaseData o = (FacilityBaseData)super.clone();
    if (m_sName2 != null){ o.m_sName2 = m_sName2;}
    if (m_sName3 != null){ o.m_sName3 = m_sName3;}
    if (m_sRFIDTag != null){ o.m_sRFIDTag = m_sRFIDTag;}
    if (m_sPlz != null){ o.m_sPlz = m_sPlz;}
    if (m_sOrt != null){ o.m_sOrt = m_sOrt;}
    if (m_sStrasse != null){ o.m_sStrasse = m_sStrasse;}
    if (m_sHausnummer != null){ o.m_sHausnummer = m_sHausnummer;}
    if (m_sObjektNrExtern != null){ o.m_sObjektNrExtern = m_sObjektNrExtern;}
    if (m_sFacilityLocation != null){ o.m_sFacilityLocation = m_sFacilityLocation;}

    return o;
  }

}
