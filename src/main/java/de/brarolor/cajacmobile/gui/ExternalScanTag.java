/*
 * Waits for one code from the external barcode scanner service and returns it as the m_sRFID extra
 * with RESULT_OK. onCreate swaps its own handler into the service and keeps the previous one,
 * which onDestroy puts back.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;

public class ExternalScanTag extends Activity {

	private Handler oldHandler;
	private TextView textTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.externalscantag);

		this.textTv = (TextView) this.findViewById(R.id.tv_externalscantag);
		this.textTv.setText(GlobalSettings.instance.m_sBlob
				+ " mit externem Gerät erfassen ...");

		/**
		 * Scan-Ergebnisse des externen Scanners an diesen Handler umleiten,
		 * der bisherige Handler wird in onDestroy wiederhergestellt
		 */
		this.oldHandler = ExternalBarcodeScannerService.instance.getHandler();
		ExternalBarcodeScannerService.instance.setHandler(this.btHandler);

	}

	/**
	 * Message what 0 carries the scanned code as a string under the key "0"; other codes are
	 * ignored and the screen stays open.
	 */
	private final Handler btHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code erkannt
			case 0:
				String scannedUID = msg.getData().getString(
						String.valueOf(0));

				Intent i = new Intent();
				i.putExtra("m_sRFID", scannedUID);
				ExternalScanTag.this.setResult(RESULT_OK, i);
				ExternalScanTag.this.finish();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the saved handler on every destroy, also when the activity ends without a scan.
		ExternalBarcodeScannerService.instance.setHandler(this.oldHandler);
	}

}
