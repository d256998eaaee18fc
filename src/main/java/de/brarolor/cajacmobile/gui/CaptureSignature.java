/*
 * Collects a signer's name and a finger-drawn signature, then writes the drawing as a PNG and
 * returns its path. SignatureView records every touch into one Path. Its own onDraw and the save
 * step in onClick paint that Path with the same Paint, so the saved strokes match those on screen.
 * The name field is filled in advance from the "m_sContactPerson" extra when it is present.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Android Activity for capturing a signature drawn with the finger.
 *
 * The image is stored white-backed under HOME_IMAGES; signer and file are returned as
 * "m_sSignatory" and "m_sSignatureFileName".
 */
public class CaptureSignature extends Activity implements View.OnClickListener {
	private SignatureView signature;
	private EditText yourName;

	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature);

		// set screen orientation to value specified in settings
		setRequestedOrientation(Integer
				.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));

		yourName = (EditText) findViewById(R.id.yourName);
		if (getIntent().hasExtra("m_sContactPerson"))
			yourName.setText(getIntent().getStringExtra("m_sContactPerson"));

		// Added in code to fill the layout's LinearLayout, so its size is known only after layout.
		signature = new SignatureView(this);
		((LinearLayout) findViewById(R.id.linearLayout)).addView(signature,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		findViewById(R.id.getsign).setOnClickListener(this);
		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			// Resetting the shared Path also empties it for the check at save time.
			signature.path.reset();
			signature.invalidate();
			break;

		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.getsign:
			// A name made only of spaces counts as empty, but the name returned is not trimmed.
			if (yourName.getText().toString().trim().length() == 0 || signature.path.isEmpty()) {
				Toast.makeText(this, "Bitte Namen eingeben und unterschreiben.", Toast.LENGTH_LONG).show();
				break;
			}
			// The current time in milliseconds gives saves made at different milliseconds
			// different file names.
			String sFileName = GlobalSettings.HOME_IMAGES + File.separator + "signature_" + System.currentTimeMillis() + ".png";
			// Bitmap.createBitmap rejects a width or height of 0, which a view that has not been
			// laid out reports; hence the floor of 1.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(signature.getWidth(), 1), Math.max(signature.getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Painting white first makes the PNG opaque. Without it the ARGB_8888 bitmap would be
			// transparent outside the strokes.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(signature.path, signature.paint);
			try {
				FileOutputStream out = new FileOutputStream(sFileName);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
			Intent i = new Intent();
			i.putExtra("m_sSignatory", yourName.getText().toString());
			i.putExtra("m_sSignatureFileName", sFileName);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

	/** Draws the finger's strokes. */
	private static class SignatureView extends View {
		final Path path = new Path();
		final Paint paint = new Paint();

		SignatureView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4f);
			paint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN starts a new stroke at the finger. Every other event, including MOVE and
			// UP, adds a straight line, so separate strokes do not join.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				path.moveTo(event.getX(), event.getY());
			else
				path.lineTo(event.getX(), event.getY());
			invalidate();
			// Returning true claims the gesture, which the view needs in order to keep receiving
			// the MOVE and UP events that follow.
			return true;
		}
	}
}
