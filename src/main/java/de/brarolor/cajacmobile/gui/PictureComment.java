/*
 * Dialog under a custom camera title bar where the user names a picture and adds a comment; both
 * fields can be prefilled from the "picName" and "picComment" extras. onCreate reads the extras,
 * setHeader fills the title bar, and init prefills the fields and wires the buttons.
 * afterTextChanged then keeps OK hidden while the name is blank. OK returns both texts under the
 * same keys with RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityReport;

/**
 * Android Activity for showing a dialog to enter picturename and comment for
 * given picture.
 *
 */
public class PictureComment extends Activity implements View.OnClickListener,
		TextWatcher {
	private EditText etName;
	private EditText etComment;

	/**
	 * Hold the prefill values until init copies them into the fields; a missing extra leaves them
	 * null, which the fields show as empty text.
	 */
	private String tmpName;
	private String tmpComment;

	private FacilityReport parentReport;

	private Button btn_ok;
	private Button btn_cancel;

	/** Methode onCreate @see android.app.Activity#onCreate(android.os.Bundle) */
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this); // general dialog layout
		
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is attached
		// afterwards in setHeader.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.picturecomment);

		// The launching intent must carry an extras bundle, since getExtras() is dereferenced
		// directly; each key inside it is optional.
		if (getIntent().getExtras().containsKey("picName"))
			tmpName = getIntent().getExtras().getString("picName");

		if (getIntent().getExtras().containsKey("picComment"))
			tmpComment = getIntent().getExtras().getString("picComment");

		setHeader();
		init();
	}

	/**
	 * Methode setHeader
	 */
	private void setHeader() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.dialog_title);
		TextView title = (TextView) findViewById(R.id.tv_dialog_title);
		ImageView icon = (ImageView) findViewById(R.id.iv_dialog_title);
		title.setText("Bild aufnehmen:");
		icon.setImageResource(R.drawable.camera64x64);
		
	}

	/**
	 * Methode init
	 */
	private void init() {
		btn_ok = (Button) findViewById(R.id.btn_picturecomment_ok);
		btn_ok.setOnClickListener(this);

		btn_cancel = (Button) findViewById(R.id.btn_picturecomment_cancel);
		btn_cancel.setOnClickListener(this);

		etName = (EditText) findViewById(R.id.et_picturecomment_name);
		etName.setText(tmpName);
		// Only the name field is watched, so edits to the comment never change the OK button.
		etName.addTextChangedListener(this);

		etComment = (EditText) findViewById(R.id.et_picturecomment_comment);
		etComment.setText(tmpComment);

		// Handles a prefilled name that is blank: "  " trims to length 0, so OK starts hidden, and
		// afterTextChanged takes over from here.
		if (etName.getText().toString().trim().length() == 0)
			btn_ok.setVisibility(View.INVISIBLE);
	}

	/** Methode onClick @see android.view.View.OnClickListener#onClick(android.view.View) */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_picturecomment_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.btn_picturecomment_ok:
			Intent i = new Intent();
			i.putExtra("picName", etName.getText().toString());
			i.putExtra("picComment", etComment.getText().toString());

			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

	/** Methode afterTextChanged @see android.text.TextWatcher#afterTextChanged(android.text.Editable) */
	@Override
	public void afterTextChanged(Editable e) {
		// Trimming means a name of only spaces counts as empty and hides OK again.
		if (etName.getText().toString().trim().length() > 0)
			btn_ok.setVisibility(View.VISIBLE);
		else
			btn_ok.setVisibility(View.INVISIBLE);
	}

	/** Methode beforeTextChanged @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int) */
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	/** Methode onTextChanged @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int) */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

}
