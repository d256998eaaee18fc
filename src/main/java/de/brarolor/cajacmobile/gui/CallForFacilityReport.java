package de.brarolor.cajacmobile.gui;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

/**
 * Screen for creating a report for the base named by the "baseID" extra from a template, picked
 * from the values below the template key. The report stays new, neither activated nor marked
 * read; otherwise as CreateFacilityReport.
 */
public class CallForFacilityReport extends CreateFacilityReport {

	@Override
	protected String getRootValue() {
		return GlobalSettings.instance.m_sSV_TemplateKey.m_sValue;
	}

	@Override
	protected boolean activatesReport() {
		return false;
	}
}
