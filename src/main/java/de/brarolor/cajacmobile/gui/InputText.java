/*
 * Shows the text passed in the "message" extra above a free-text field and returns what the user
 * typed. onCreate reads the extra and then calls init, which wires the OK and cancel buttons to
 * onClick. OK puts the field's content into the "input" result extra with RESULT_OK. Cancel
 * returns RESULT_CANCELED with no data.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

/**
 * Android Activity for showing a free text Screen with ok and cancel button.
 *
 * Users Text Input is returned via intent data.
 */
public class InputText extends Activity implements View.OnClickListener {
	private EditText et_input;
	/**
	 * Stays empty when the intent has no "message" extra, so the label then shows nothing.
	 */
	private String message = "";

	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this); // general dialog layout

		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputtext);

		// set screen orientation to value specified in settings
		setRequestedOrientation(Integer
				.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));

		if (getIntent().hasExtra("message")) {
			message = getIntent().getExtras().getString("message");
		}

		init();
	}

	private void init() {
		TextView tv_message = (TextView) findViewById(R.id.tv_inputtext_message);
		tv_message.setText(message);

		Button btn_cancel = (Button) findViewById(R.id.btn_inputtext_cancel);
		btn_cancel.setOnClickListener(this);

		Button btn_ok = (Button) findViewById(R.id.btn_inputtext_ok);
		btn_ok.setOnClickListener(this);

		et_input = (EditText) findViewById(R.id.et_inputtext_input);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_inputtext_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.btn_inputtext_ok:
			Intent i = new Intent();
			i.putExtra("input", et_input.getText().toString());
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}
}
