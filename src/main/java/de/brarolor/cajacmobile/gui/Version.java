/*
 * Shows the installed package's version name and the service version from GlobalSettings in one
 * text view of a dialog-style screen.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.Log;

/**
 * Shows the app's version.
 */
public class Version extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);

		try {
			((TextView) findViewById(R.id.tv_version)).setText("Version: "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName
					+ "\nService: " + GlobalSettings.instance.serviceVersion);
		} catch (Exception e) {
			// Any failure, such as the package lookup throwing, is logged, and the view keeps the
			// text from its layout.
			Log.instance.addLogEntry(e);
		}
	}
}
