/*
 * Holds the name, address, e-mail and phone fields of one record and converts them between a table
 * column list, a key-to-value map and a database cursor row, with a field-by-field clone. All 25
 * fields are Strings mapped to varchar columns, and each has an F_ constant that serves as both
 * column name and map key. Every method calls its CajBase counterpart first and then handles only
 * these fields, so the five member lists below must stay in step when a field is added or renamed.
 * The class is abstract, so records are created through subclasses.
 */
package de.brarolor.cajacmobile.kernel.data;

import android.database.Cursor;

import de.brarolor.cajacmobile.kernel.CajBase;
import de.brarolor.cajacmobile.kernel.DataComp.TableColumn;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public abstract class HumanData extends CajBase {

	/**
	 * Public, static and not final: getTableName() reads it on every call, so reassigning it
	 * changes the table name for all instances at once.
	 */
	public static String TableName = "Human";

	/**
	 * Each value equals its constant's name minus the F_ prefix and is shared by the column
	 * definition, the map key and the cursor column lookup, so changing one string changes all
	 * three.
	 */
	public static final String F_m_sFirma = "m_sFirma";
	public static final String F_m_sAnrede = "m_sAnrede";
	public static final String F_m_sAnredeKurz = "m_sAnredeKurz";
	public static final String F_m_sAnredeZusatz = "m_sAnredeZusatz";
	public static final String F_m_sFirstName = "m_sFirstName";
	public static final String F_m_sFirstName2 = "m_sFirstName2";
	public static final String F_m_sLastName = "m_sLastName";
	public static final String F_m_sLastName2 = "m_sLastName2";
	public static final String F_m_sDateOfBirth = "m_sDateOfBirth";

	public static final String F_m_sStrasse = "m_sStrasse";
	public static final String F_m_sOrt = "m_sOrt";
	public static final String F_m_sOrtsteil = "m_sOrtsteil";
	public static final String F_m_sLand = "m_sLand";
	public static final String F_m_sLandPlz = "m_sLandPlz";
	public static final String F_m_sGroupType = "m_sGroupType";

	public static final String F_m_sEmail = "m_sEmail";
	public static final String F_m_sEmail2 = "m_sEmail2";

	public static final String F_m_sTelPriv = "m_sTelPriv";
	public static final String F_m_sTelPriv2 = "m_sTelPriv2";
	public static final String F_m_sTelGesch = "m_sTelGesch";
	public static final String F_m_sTelGesch2 = "m_sTelGesch2";
	public static final String F_m_sFaxPriv = "m_sFaxPriv";
	public static final String F_m_sFaxGesch = "m_sFaxGesch";
	public static final String F_m_sTelMobil = "m_sTelMobil";

	public static final String F_m_sSortField = "m_sSortField";

	/**
	 * Fields start as empty strings, but setData(Cursor) stores whatever getString returns and
	 * setData(HashMap) stores map values as given, including null. For that reason clone checks
	 * each field for null.
	 */
	public String m_sFirma = "";
	public String m_sAnrede = "";
	public String m_sAnredeKurz = "";
	public String m_sAnredeZusatz = "";
	public String m_sFirstName = "";
	public String m_sFirstName2 = "";
	public String m_sLastName = "";
	public String m_sLastName2 = "";
	public String m_sDateOfBirth = "";
	public String m_sStrasse = "";
	public String m_sOrt = "";
	public String m_sOrtsteil = "";
	public String m_sLand = "";
	public String m_sLandPlz = "";
	public String m_sGroupType = "";
	public String m_sEmail = "";
	public String m_sEmail2 = "";
	public String m_sTelPriv = "";
	public String m_sTelPriv2 = "";
	public String m_sTelGesch = "";
	public String m_sTelGesch2 = "";
	public String m_sFaxPriv = "";
	public String m_sFaxGesch = "";
	public String m_sTelMobil = "";
	public String m_sSortField = "";

	/**
	 * Because it is static, this hides CajBase.getColumnConfig() rather than overriding it.
	 * Calling it through HumanData yields the base columns followed by these 25 varchar columns in
	 * the order listed, while calling it through CajBase adds none of them.
	 */
	public static Vector<TableColumn> getColumnConfig() {
		Vector<TableColumn> RetVal = CajBase.getColumnConfig();
		RetVal.add(new TableColumn(F_m_sFirma, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sAnrede, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sAnredeKurz, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sAnredeZusatz, 80, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sFirstName, 80, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sFirstName2, 80, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sLastName, 100, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sLastName2, 100, false, TableColumn.ColumnDataType.sql_varchar));
		// m_sDateOfBirth is declared varchar, so the date travels as text through every path here,
		// and this class does no parsing or format check on it.
		RetVal.add(new TableColumn(F_m_sDateOfBirth, 40, false, TableColumn.ColumnDataType.sql_varchar));

		RetVal.add(new TableColumn(F_m_sStrasse, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sOrt, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sOrtsteil, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sLand, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sLandPlz, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sGroupType, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sEmail, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sEmail2, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sTelPriv, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sTelPriv2, 300, false, TableColumn.ColumnDataType.sql_varchar));

		RetVal.add(new TableColumn(F_m_sTelGesch, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sTelGesch2, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sFaxPriv, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sFaxGesch, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sTelMobil, 300, false, TableColumn.ColumnDataType.sql_varchar));
		RetVal.add(new TableColumn(F_m_sSortField, 300, false, TableColumn.ColumnDataType.sql_varchar));
		return (RetVal);
	}

	/*
	 * The instance-methods
	 */

	@Override
	public String getTableName() {
		// Returns the static field's current value, which every subclass shares unless it
		// overrides this method.
		return (TableName);
	}

	/**
	 * Starts from the base map and adds all 25 fields under their F_ keys. HashMap.put replaces an
	 * existing entry, so a base key with the same name would be overwritten. The WebService flag
	 * is only passed on to the base and does not change which fields are added here.
	 */
	@Override
	public HashMap<String, Object> getDataMap(boolean WebService) {
		HashMap<String, Object> retVal = super.getDataMap(WebService);
		retVal.put(F_m_sFirma, m_sFirma);
		retVal.put(F_m_sAnrede, m_sAnrede);
		retVal.put(F_m_sAnredeKurz, m_sAnredeKurz);
		retVal.put(F_m_sAnredeZusatz, m_sAnredeZusatz);
		retVal.put(F_m_sFirstName, m_sFirstName);
		retVal.put(F_m_sFirstName2, m_sFirstName2);
		retVal.put(F_m_sLastName, m_sLastName);
		retVal.put(F_m_sLastName2, m_sLastName2);
		retVal.put(F_m_sDateOfBirth, m_sDateOfBirth);
		retVal.put(F_m_sStrasse, m_sStrasse);
		retVal.put(F_m_sOrt, m_sOrt);
		retVal.put(F_m_sOrtsteil, m_sOrtsteil);
		retVal.put(F_m_sLand, m_sLand);
		retVal.put(F_m_sLandPlz, m_sLandPlz);
		retVal.put(F_m_sGroupType, m_sGroupType);
		retVal.put(F_m_sEmail, m_sEmail);
		retVal.put(F_m_sEmail2, m_sEmail2);
		retVal.put(F_m_sTelPriv, m_sTelPriv);
		retVal.put(F_m_sTelPriv2, m_sTelPriv2);
		retVal.put(F_m_sTelGesch, m_sTelGesch);
		retVal.put(F_m_sTelGesch2, m_sTelGesch2);
		retVal.put(F_m_sFaxPriv, m_sFaxPriv);
		retVal.put(F_m_sFaxGesch, m_sFaxGesch);
		retVal.put(F_m_sTelMobil, m_sTelMobil);
		retVal.put(F_m_sSortField, m_sSortField);
		return (retVal);
	}

	@Override
	public void setData(Cursor c) {
		super.setData(c);

		// Each value is located by column name through getColumnIndex, so the cursor's column
		// order does not matter, but the query must select every one of the 25 names. Every field
		// is overwritten with the row's value, even one the caller set before.
		m_sFirma = c.getString(c.getColumnIndex(F_m_sFirma));
		m_sAnrede = c.getString(c.getColumnIndex(F_m_sAnrede));
		m_sAnredeKurz = c.getString(c.getColumnIndex(F_m_sAnredeKurz));
		m_sAnredeZusatz = c.getString(c.getColumnIndex(F_m_sAnredeZusatz));
		m_sFirstName = c.getString(c.getColumnIndex(F_m_sFirstName));
		m_sFirstName2 = c.getString(c.getColumnIndex(F_m_sFirstName2));
		m_sLastName = c.getString(c.getColumnIndex(F_m_sLastName));
		m_sLastName2 = c.getString(c.getColumnIndex(F_m_sLastName2));
		m_sDateOfBirth = c.getString(c.getColumnIndex(F_m_sDateOfBirth));

		m_sStrasse = c.getString(c.getColumnIndex(F_m_sStrasse));
		m_sOrt = c.getString(c.getColumnIndex(F_m_sOrt));
		m_sOrtsteil = c.getString(c.getColumnIndex(F_m_sOrtsteil));
		m_sLand = c.getString(c.getColumnIndex(F_m_sLand));
		m_sLandPlz = c.getString(c.getColumnIndex(F_m_sLandPlz));
		m_sGroupType = c.getString(c.getColumnIndex(F_m_sGroupType));

		m_sEmail = c.getString(c.getColumnIndex(F_m_sEmail));
		m_sEmail2 = c.getString(c.getColumnIndex(F_m_sEmail2));

		m_sTelPriv = c.getString(c.getColumnIndex(F_m_sTelPriv));
		m_sTelPriv2 = c.getString(c.getColumnIndex(F_m_sTelPriv2));
		m_sTelGesch = c.getString(c.getColumnIndex(F_m_sTelGesch));
		m_sTelGesch2 = c.getString(c.getColumnIndex(F_m_sTelGesch2));
		m_sFaxPriv = c.getString(c.getColumnIndex(F_m_sFaxPriv));
		m_sFaxGesch = c.getString(c.getColumnIndex(F_m_sFaxGesch));
		m_sTelMobil = c.getString(c.getColumnIndex(F_m_sTelMobil));
		m_sSortField = c.getString(c.getColumnIndex(F_m_sSortField));
	}

	@Override
	public void setData(HashMap<String, Object> c) {
		// Unlike setData(Cursor), this overload is a partial update: only keys present in the map
		// change a field. For example, a map holding just m_sEmail leaves the other 24 fields as
		// they were.
		super.setData(c);
		Set<String> Columns = c.keySet();
		// HashMap iteration order is unspecified, but each key matches at most one branch, so the
		// result is the same in any order. Keys matching no branch are skipped by this loop.
		for (String sColumn : Columns) {

			if (sColumn.equals(F_m_sAnrede)) {
				// Each value is cast to String, so a map entry of any other type throws
				// ClassCastException, while a null value is stored as null.
				m_sAnrede = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sAnredeKurz)) {
				m_sAnredeKurz = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sAnredeZusatz)) {
				m_sAnredeZusatz = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sFirstName)) {
				m_sFirstName = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sFirstName2)) {
				m_sFirstName2 = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sLastName)) {
				m_sLastName = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sLastName2)) {
				m_sLastName2 = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sDateOfBirth)) {
				m_sDateOfBirth = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sFirma)) {
				m_sFirma = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sStrasse)) {
				m_sStrasse = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sOrt)) {
				m_sOrt = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sOrtsteil)) {
				m_sOrtsteil = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sLand)) {
				m_sLand = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sLandPlz)) {
				m_sLandPlz = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sGroupType)) {
				m_sGroupType = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sEmail)) {
				m_sEmail = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sEmail2)) {
				m_sEmail2 = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sTelPriv)) {
				m_sTelPriv = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sTelPriv2)) {
				m_sTelPriv2 = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sTelGesch)) {
				m_sTelGesch = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sTelGesch2)) {
				m_sTelGesch2 = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sFaxPriv)) {
				m_sFaxPriv = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sFaxGesch)) {
				m_sFaxGesch = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sTelMobil)) {
				m_sTelMobil = (String) c.get(sColumn);
			} else if (sColumn.equals(F_m_sSortField)) {
				m_sSortField = (String) c.get(sColumn);
			}
		}
	}

	/***********************************************************************
	 * this method will create a clone
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Casting to the abstract type lets the same code serve every subclass instance.
		HumanData o = (HumanData) super.clone();
		// Strings are immutable, so pointing the clone at the same String objects means later
		// edits to either record's fields cannot change the other's. A null field skips its
		// assignment and keeps whatever super.clone() left.
		if (m_sAnrede != null) o.m_sAnrede = m_sAnrede;
		if (m_sAnredeKurz != null) o.m_sAnredeKurz = m_sAnredeKurz;
		if (m_sAnredeZusatz != null) o.m_sAnredeZusatz = m_sAnredeZusatz;
		if (m_sFirstName != null) o.m_sFirstName = m_sFirstName;
		if (m_sFirstName2 != null) o.m_sFirstName2 = m_sFirstName2;
		if (m_sLastName != null) o.m_sLastName = m_sLastName;
		if (m_sLastName2 != null) o.m_sLastName2 = m_sLastName2;
		if (m_sDateOfBirth != null) o.m_sDateOfBirth = m_sDateOfBirth;
		if (m_sFirma != null) o.m_sFirma = m_sFirma;
		if (m_sStrasse != null) o.m_sStrasse = m_sStrasse;
		if (m_sOrt != null) o.m_sOrt = m_sOrt;
		if (m_sOrtsteil != null) o.m_sOrtsteil = m_sOrtsteil;
		if (m_sLand != null) o.m_sLand = m_sLand;
		if (m_sLandPlz != null) o.m_sLandPlz = m_sLandPlz;
		if (m_sGroupType != null) o.m_sGroupType = m_sGroupType;
		if (m_sEmail != null) o.m_sEmail = m_sEmail;
		if (m_sEmail2 != null) o.m_sEmail2 = m_sEmail2;
		if (m_sTelPriv != null) o.m_sTelPriv = m_sTelPriv;
		if (m_sTelPriv2 != null) o.m_sTelPriv2 = m_sTelPriv2;
		if (m_sTelGesch != null) o.m_sTelGesch = m_sTelGesch;
		if (m_sTelGesch2 != null) o.m_sTelGesch2 = m_sTelGesch2;
		if (m_sFaxPriv != null) o.m_sFaxPriv = m_sFaxPriv;
		if (m_sFaxGesch != null) o.m_sFaxGesch = m_sFaxGesch;
		if (m_sTelMobil != null) o.m_sTelMobil = m_sTelMobil;
		if (m_sSortField != null) o.m_sSortField = m_sSortField;
		return (o);

	}

}
