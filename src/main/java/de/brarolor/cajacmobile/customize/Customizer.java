/*
 * Picks a customer-specific theme for activities and dialogs from a customization code. The code
 * is read first from a global setting and, when that is null or empty, from the first line of the
 * customize file, where the second pipe-separated field is taken. A value found in the file is
 * written back into the setting and stored, so later calls take the fast path and skip the file.
 * Unknown, missing or CRITICALCARE codes all fall back to the default theme, and any file error
 * simply yields no customization.
 */
package de.brarolor.cajacmobile.customize;

import android.content.Context;
import android.util.Log;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class Customizer {
	public static final String CUSTOMIZE_HMP = "HMP";
	public static final String CUSTOMIZE_GS = "GS";
	public static final String CUSTOMIZE_KOESTLER = "KOESTLER";
	public static final String CUSTOMIZE_HOFMANN = "HOFMANN";
	public static final String CUSTOMIZE_CRITICALCARE = "CRITICALCARE";

	static public void setLayout(Context context) {
		// The returned code is discarded; the call only loads the setting from the file when
		// needed, so the isCustomized checks below can read it directly.
		getCustomization();
		if (isCustomized_HMP()) {
			context.setTheme(R.style.HMP_BRAROLORMobile);
		} else if (isCustomized_GS()) {
			context.setTheme(R.style.GS_BRAROLORMobile);
		} else if (isCustomized_KOESTLER()) {
			context.setTheme(R.style.KOESTLER_BRAROLORMobile);
		} else if (isCustomized_HOFMANN()) {
			context.setTheme(R.style.HOFMANN_BRAROLORMobile);
		} else if (isCustomized_CRITICALCARE()) {
			// CRITICALCARE gets the same default theme as an unknown or empty code.
			context.setTheme(R.style.BRAROLORMobile);
		} else {
			context.setTheme(R.style.BRAROLORMobile);
		}
	}

	static public void setDialogLayout(Context context) {
		getCustomization();
		if (isCustomized(CUSTOMIZE_HMP)) {
			context.setTheme(R.style.HMP_BRAROLORMobile_Dialog);
		} else if (isCustomized(CUSTOMIZE_GS)) {
			context.setTheme(R.style.GS_BRAROLORMobile_Dialog);
		} else if (isCustomized(CUSTOMIZE_KOESTLER)) {
			context.setTheme(R.style.KOESTLER_BRAROLORMobile_Dialog);
		} else if (isCustomized(CUSTOMIZE_HOFMANN)) {
			context.setTheme(R.style.HOFMANN_BRAROLORMobile_Dialog);
		} else if (isCustomized(CUSTOMIZE_CRITICALCARE)) {
			context.setTheme(R.style.BRAROLORMobile_Dialog);
		} else {
			context.setTheme(R.style.BRAROLORMobile_Dialog);
		}
	}

	static public boolean isCustomized_HMP() {
		return isCustomized(CUSTOMIZE_HMP);
	}

	static public boolean isCustomized_GS() {
		return isCustomized(CUSTOMIZE_GS);
	}

	static public boolean isCustomized_KOESTLER() {
		return isCustomized(CUSTOMIZE_KOESTLER);
	}

	static public boolean isCustomized_HOFMANN() {
		return isCustomized(CUSTOMIZE_HOFMANN);
	}

	static public boolean isCustomized_CRITICALCARE() {
		return isCustomized(CUSTOMIZE_CRITICALCARE);
	}

	/**
	 * The comparison ignores case, so a stored "hmp" matches CUSTOMIZE_HMP. Unlike
	 * getCustomization, a stored value that is present but empty is compared as is, so it matches
	 * no named customer and the file is not read.
	 */
	static public boolean isCustomized(String sCustomer) {
		boolean bReturn = false;

		// Try to get the value from the global_values (fast way ;-)
		if (GlobalSettings.instance.m_sSV_Customize != null && GlobalSettings.instance.m_sSV_Customize.m_sValue != null) {
			bReturn = GlobalSettings.instance.m_sSV_Customize.m_sValue.toUpperCase()
					.equals(sCustomer.toUpperCase());
		} else {
			// Reached only when the setting object or its value is null.
			bReturn = getCustomization().toUpperCase().equals(sCustomer.toUpperCase());
		}

		return bReturn;
	}

	static public String getCustomization() {
		String sReturn = "";

		// Try to get the value from the global_values (fast way ;-)
		if (GlobalSettings.instance.m_sSV_Customize != null && GlobalSettings.instance.m_sSV_Customize.m_sValue != null
				&& GlobalSettings.instance.m_sSV_Customize.m_sValue.length() > 0) {
			sReturn = GlobalSettings.instance.m_sSV_Customize.m_sValue;
		} else {
			try {
				File fileCustomize = new File(GlobalSettings.HOME_CUSTOMIZE_FILE);
				if (fileCustomize.exists()) {
					FileInputStream fIn = new FileInputStream(fileCustomize);
					BufferedReader myReader = new BufferedReader(
							new InputStreamReader(fIn));	
					try {
					// Only the first line of the file is read.
					String aDataRow = myReader.readLine();
					if (aDataRow != null) {
						// Example: the line "KEY|HMP" gives values[1] = "HMP". A line without a
						// pipe makes values[1] throw; the exception is caught below and the result
						// stays empty.
						String[] values = aDataRow.split("\\|");
						sReturn = values[1];
						if (sReturn != null && sReturn.length() > 0) {
							// gefunden -> Wert in den globalen Einstellungen speichern
							if (GlobalSettings.instance.m_sSV_Customize != null) {
								GlobalSettings.instance.m_sSV_Customize.m_sValue = sReturn;
                                GlobalSettings.instance.m_sSV_Customize.store();
							}
						}
					}
					} finally {
						// Closing in finally releases the file even when the parsing above throws.
						myReader.close();
					}
				}
			} catch (Exception e) {
				// ist auch OK
				if (e.getMessage() != null) {
					Log.e("getCustomization()", e.getMessage());
				}
			}
		}

		return sReturn;
	}
}
