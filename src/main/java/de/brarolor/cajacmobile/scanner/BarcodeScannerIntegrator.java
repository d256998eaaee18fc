package de.brarolor.cajacmobile.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Startet die Barcode-App (Intent com.google.zxing.client.android.SCAN) und liest ihr Ergebnis.
 */
public class BarcodeScannerIntegrator
{
	public static final String ACTION_SCAN="com.google.zxing.client.android.SCAN";
	// Eigener Request-Code, verschieden von denen der Aufrufer
	public static final int REQUEST_CODE=0x0000c0de;

	public BarcodeScannerIntegrator(Activity activity, Context context)
	{
	}

	public void initiateScan(Activity activity)
	{
		Intent intent=new Intent(ACTION_SCAN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * @return das Ergebnis der Barcode-App, sonst null
	 */
	public static BarcodeScannerResult parseActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(requestCode!=REQUEST_CODE || resultCode!=Activity.RESULT_OK || null==intent || null==intent.getStringExtra("SCAN_RESULT"))
			return null;
		return new BarcodeScannerResult(intent.getStringExtra("SCAN_RESULT"));
	}
}
