/*
 * Numeric keypad that builds a PIN as text in tv_pin, one digit per button press. init clears the
 * display and registers this activity as click listener on the ten digit keys, the delete key, OK
 * and cancel. onClick then edits the displayed string, the only state the screen keeps, or ends
 * the activity with RESULT_CANCELED on cancel.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;

/**
 * Android Activity for entering a PIN.
 *
 */
public class PIN extends Activity implements View.OnClickListener {

	/**
	 * The display doubles as the PIN buffer; every edit reads its current text, changes it and
	 * writes it back.
	 */
	private TextView tv_pin;

	/** Methode onCreate @see android.app.Activity#onCreate(android.os.Bundle) */
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this); // general dialog layout

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pin);

		init();
	}

	/**
	 * Methode init
	 */
	private void init() {
		tv_pin = (TextView) findViewById(R.id.tv_pin_1);
		// Starts each screen from an empty PIN, so the first digit pressed becomes its first
		// character.
		tv_pin.setText("");

		Button btn_1 = (Button) findViewById(R.id.btn_pin_1);
		btn_1.setOnClickListener(this);

		Button btn_2 = (Button) findViewById(R.id.btn_pin_2);
		btn_2.setOnClickListener(this);

		Button btn_3 = (Button) findViewById(R.id.btn_pin_3);
		btn_3.setOnClickListener(this);

		Button btn_4 = (Button) findViewById(R.id.btn_pin_4);
		btn_4.setOnClickListener(this);

		Button btn_5 = (Button) findViewById(R.id.btn_pin_5);
		btn_5.setOnClickListener(this);

		Button btn_6 = (Button) findViewById(R.id.btn_pin_6);
		btn_6.setOnClickListener(this);

		Button btn_7 = (Button) findViewById(R.id.btn_pin_7);
		btn_7.setOnClickListener(this);

		Button btn_8 = (Button) findViewById(R.id.btn_pin_8);
		btn_8.setOnClickListener(this);

		Button btn_9 = (Button) findViewById(R.id.btn_pin_9);
		btn_9.setOnClickListener(this);

		Button btn_10 = (Button) findViewById(R.id.btn_pin_10);
		btn_10.setOnClickListener(this);

		Button btn_del = (Button) findViewById(R.id.btn_pin_del);
		btn_del.setOnClickListener(this);

		Button btn_ok = (Button) findViewById(R.id.btn_pin_ok);
		btn_ok.setOnClickListener(this);

		Button btn_cancel = (Button) findViewById(R.id.btn_pin_cancel);
		btn_cancel.setOnClickListener(this);
	}

	/** Methode onClick @see android.view.View.OnClickListener#onClick(android.view.View) */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_pin_1:
			tv_pin.setText(tv_pin.getText().toString() + "1");
			break;
		case R.id.btn_pin_2:
			tv_pin.setText(tv_pin.getText().toString() + "2");
			break;
		case R.id.btn_pin_3:
			tv_pin.setText(tv_pin.getText().toString() + "3");
			break;
		case R.id.btn_pin_4:
			tv_pin.setText(tv_pin.getText().toString() + "4");
			break;
		case R.id.btn_pin_5:
			tv_pin.setText(tv_pin.getText().toString() + "5");
			break;
		case R.id.btn_pin_6:
			tv_pin.setText(tv_pin.getText().toString() + "6");
			break;
		case R.id.btn_pin_7:
			tv_pin.setText(tv_pin.getText().toString() + "7");
			break;
		case R.id.btn_pin_8:
			tv_pin.setText(tv_pin.getText().toString() + "8");
			break;
		case R.id.btn_pin_9:
			tv_pin.setText(tv_pin.getText().toString() + "9");
			break;
		// The tenth digit key appends "0", not "10", so pressing 1, 2 and then this key gives
		// "120".
		case R.id.btn_pin_10:
			tv_pin.setText(tv_pin.getText().toString() + "0");
			break;

		case R.id.btn_pin_del:
			// Removes the last digit, so "120" becomes "12". On an empty display the press does
			// nothing, which keeps substring from getting an end index of -1.
			if (tv_pin.getText().toString().length() > 0) {
				tv_pin.setText(tv_pin.getText().toString().substring(0,
						tv_pin.getText().toString().length() - 1));
			}
			break;

		case R.id.btn_pin_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
