/*
 * Lets the user choose a whole amount to book between two stocks, limited by the float from the
 * "maxAmount" extra. The plus and minus buttons change the number field one step at a time. The
 * field can also be typed into, so OK parses and checks the value again before returning it.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

/**
 * Android Activity for booking an amount of an article from one stock to another.
 *
 * The amount (0 < quant <= maxAmount) is returned as int extra "quant".
 */
public class Buchung extends Activity implements View.OnClickListener {
	private EditText et_quant;
	private float maxAmount;

	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this); // general dialog layout

		super.onCreate(savedInstanceState);
		setContentView(R.layout.buchung);

		// set screen orientation to value specified in settings
		setRequestedOrientation(Integer
				.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));

		Intent i = getIntent();
		// Without the extra the limit is 0, and then no amount passes the check at OK.
		maxAmount = i.getFloatExtra("maxAmount", 0);

		((TextView) findViewById(R.id.tv_adjustingentry_msg)).setText(i.getStringExtra("stockFrom"));
		((TextView) findViewById(R.id.tv_buchung_to)).setText(i.getStringExtra("stockTo"));
		((TextView) findViewById(R.id.tv_buchung_type)).setText(i.getStringExtra("what"));
		((TextView) findViewById(R.id.tv_buchung_ME)).setText(i.getStringExtra("unit"));

		et_quant = (EditText) findViewById(R.id.et_cajnumberpicker);
		// Starts at 1 when that fits the limit. With a limit below 1, such as 0.5, the field
		// starts at 0.
		et_quant.setText(maxAmount >= 1 ? "1" : "0");

		findViewById(R.id.btn_cajnumberpicker_add).setOnClickListener(this);
		findViewById(R.id.btn_cajnumberpicker_sub).setOnClickListener(this);
		findViewById(R.id.btn_buchung_ok).setOnClickListener(this);
		findViewById(R.id.btn_buchung_cancel).setOnClickListener(this);
	}

	private int getQuant() {
		try {
			// Empty or non-numeric text, or a number too large for an int, counts as 0.
			return Integer.parseInt(et_quant.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cajnumberpicker_add:
			// Compares the int with the float limit. With a limit of 2.5 and a field showing 2, 2
			// + 1 = 3 is more than 2.5, so the field stays at 2.
			if (getQuant() + 1 <= maxAmount)
				et_quant.setText(String.valueOf(getQuant() + 1));
			break;

		case R.id.btn_cajnumberpicker_sub:
			// Minus stops at 1. A typed 0 or negative value is left unchanged.
			if (getQuant() > 1)
				et_quant.setText(String.valueOf(getQuant() - 1));
			break;

		case R.id.btn_buchung_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.btn_buchung_ok:
			int quant = getQuant();
			if (quant <= 0 || quant > maxAmount) {
				Toast.makeText(this, "Bitte eine Menge zwischen 1 und " + maxAmount + " eingeben.", Toast.LENGTH_LONG).show();
				break;
			}
			Intent i = new Intent();
			i.putExtra("quant", quant);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}
}
