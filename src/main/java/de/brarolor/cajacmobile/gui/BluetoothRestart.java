package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.gui.datacomp.BluetoothNotification;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;

/**
 * Opened from the Bluetooth notification while the external scanner is not connected: restarts
 * the link with the handler that MainMenu set.
 */
public class BluetoothRestart extends Activity implements View.OnClickListener {

	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetoothrestart);

		((TextView) findViewById(R.id.tv_bluetoothrestart_msg)).setText("Keine Verbindung zu "
				+ GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue + ". Neu verbinden?");
		findViewById(R.id.btn_bluetoothrestart_1).setOnClickListener(this);
		findViewById(R.id.btn_bluetoothrestart_2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_bluetoothrestart_1) {
			GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(GlobalSettings.BLUETOOTH_CONNECTING);
			GlobalSettings.instance.m_sSV_BluetoothStatus.store();
			BluetoothNotification.instance.checkStatus();
			// start() waits before connecting, so it runs off the UI thread
			new Thread() {
				public void run() {
					ExternalBarcodeScannerService.instance.start(ExternalBarcodeScannerService.instance.getHandler());
				}
			}.start();
		}
		finish();
	}
}
