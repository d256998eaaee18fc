/*
 * Shows the jpg documents of one work element or one parent record, one at a time, with previous
 * and next buttons. onCreate loads the images vector and sets clicked and img. Every later move
 * goes through previousPicture, nextPicture or setPicture, which update img, the text views and
 * the button visibility together. Delete removes the current image from both the list and storage.
 * The edit button and a tap on the image both open PictureComment, and onActivityResult stores the
 * edited name and comment.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.util.X;

import java.text.SimpleDateFormat;
import java.util.Vector;

public class ImageView extends Activity implements View.OnClickListener {

	private final String TAG = "ImageView";
	private CajDocument img;
	private Vector<CajDocument> images;
	/**
	 * Index into images; img is expected to be the element at this index.
	 */
	private int clicked;
	private android.widget.ImageView iv_imageView;
	private LinearLayout ll_imageView;
	private TextView tv_imageView_1;
	private TextView tv_imageView_2;
	private TextView tv_imageView_3;
	private Button btn_imageView_1;
	private Button btn_imageView_2;
	private Button btn_delete;
	private Button btn_edit;
	/**
	 * Defaults to false, so the delete and edit buttons show unless the extra says otherwise.
	 */
	private boolean locked;

	private static final int REQUEST_CHANGE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);

		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("workelementID")) {
				// The work-element lookup always starts at the first image.
				clicked = 0;
				images = new CajDocument().retrieveBy_m_sWorkElement_AND_m_sExtension(getIntent().getExtras().getString("workelementID"), "jpg");
				img = images.elementAt(clicked);
			}

			// If both key sets are present, this lookup runs last and replaces images and img; if
			// neither runs, img stays null when setText reads it.
			if (getIntent().getExtras().containsKey("clicked")) {
				clicked = getIntent().getExtras().getInt("clicked");
				if (getIntent().getExtras().containsKey("ID")) {
					int ID = getIntent().getExtras().getInt("ID");
					images = new CajDocument().retrieveBy_m_nParentID_AND_m_sExtension(String.valueOf(ID), "jpg");
					// The passed index must lie within the loaded list, or elementAt throws.
					img = images.elementAt(clicked);
				}
			}

			// check if delete/edit buttons are locked
			if (getIntent().getExtras().containsKey("locked")) {
				locked = getIntent().getExtras().getBoolean("locked");
			}
		}

		ll_imageView = (LinearLayout) findViewById(R.id.ll_imageview_1);
		ll_imageView.setOnClickListener(this);
		iv_imageView = (android.widget.ImageView) findViewById(R.id.iv_imageview_2);
		tv_imageView_1 = (TextView) findViewById(R.id.tv_imageview_1);
		tv_imageView_2 = (TextView) findViewById(R.id.tv_imageview_2);
		tv_imageView_3 = (TextView) findViewById(R.id.tv_imageview_3);
		btn_imageView_1 = (Button) findViewById(R.id.btn_imageview_1);
		btn_imageView_1.setOnClickListener(this);
		btn_imageView_2 = (Button) findViewById(R.id.btn_imageview_2);
		btn_imageView_2.setOnClickListener(this);
		btn_delete = (Button) findViewById(R.id.btn_imageview_delete);
		btn_delete.setOnClickListener(this);
		btn_edit = (Button) findViewById(R.id.btn_imageview_edit);
		btn_edit.setOnClickListener(this);

		setText(img);

		Bitmap bmp = X.generateBitmap(img.m_sPath);
		iv_imageView.setImageBitmap(bmp);

		// check visibility of buttons
		checkButtonVisibility();

		// check lock status for delete/edit
		checkLock();
	}

	private void checkLock() {
		LinearLayout ll_buttons = (LinearLayout) findViewById(R.id.ll_imageview_3);

		// Hides the whole button row, delete and edit together.
		if (locked) {
			ll_buttons.setVisibility(View.GONE);
		} else {
			ll_buttons.setVisibility(View.VISIBLE);
		}

	}

	private void checkButtonVisibility() {

		// remove null entries from vector
		for (int i = 0; i < images.size(); i++) {
			if (images.elementAt(i) == null) {
				images.remove(i);
			}
		}

		// hide previous and next buttons if only one picture
		if (clicked == 0 && images.size() == 1) {
			btn_imageView_1.setVisibility(View.INVISIBLE);
			btn_imageView_2.setVisibility(View.INVISIBLE);
		}
		// hide previous button if first picture
		else if (clicked <= 0) {
			btn_imageView_1.setVisibility(View.INVISIBLE);
			btn_imageView_2.setVisibility(View.VISIBLE);
		}

		// hide next button if last picture
		else if (clicked >= images.size() - 1) {
			btn_imageView_1.setVisibility(View.VISIBLE);
			btn_imageView_2.setVisibility(View.INVISIBLE);
		} else {
			btn_imageView_1.setVisibility(View.VISIBLE);
			btn_imageView_2.setVisibility(View.VISIBLE);
		}

	}

	private void setPicture(int location) {

		// Used after a deletion to jump to an index chosen by the delete handler.
		img = images.elementAt(location);
		iv_imageView.setImageBitmap(null);
		iv_imageView.setImageBitmap(X.generateBitmap(images.elementAt(location).m_sPath));
		setText(images.elementAt(location));
		clicked = location;

		checkButtonVisibility();
	}

	private void previousPicture() {

		// Relies on checkButtonVisibility hiding this button at index 0, which keeps clicked - 1
		// from going below 0.
		img = images.elementAt(clicked - 1);
		iv_imageView.setImageBitmap(null);
		iv_imageView.setImageBitmap(X.generateBitmap(img.m_sPath));
		setText(img);
		clicked--;

		checkButtonVisibility();
	}

	private void nextPicture() {

		// Relies on the next button being hidden on the last image.
		img = images.elementAt(clicked + 1);
		iv_imageView.setImageBitmap(null);
		iv_imageView.setImageBitmap(X.generateBitmap(img.m_sPath));
		setText(img);
		clicked++;

		checkButtonVisibility();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.ll_imageview_1: {

				// Uses the same request code as the edit button, so onActivityResult handles both
				// the same way.
				Intent h = new Intent(this, PictureComment.class);

				h.putExtra("picName", img.m_sName);
				h.putExtra("picComment", img.m_sComment);
				startActivityForResult(h, REQUEST_CHANGE);
				break;
			}

			case R.id.btn_imageview_1: {
				previousPicture();
				break;
			}
			case R.id.btn_imageview_2: {
				nextPicture();
				break;
			}

			case R.id.btn_imageview_delete: {

				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Hinweis");
				alert.setMessage("Möchten Sie das Bild wirklich löschen?");
				alert.setButton("Nein", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.setButton2("Ja", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// With 3 images, deleting index 2 leaves size 2, so index 1 is shown;
						// deleting index 0 shows the former second image at the new index 0.
						images.remove(clicked);
						img.delete();
						Toast.makeText(ImageView.this, "Bild erfolgreich gelöscht!", Toast.LENGTH_LONG).show();

						if (images.size() == 0) {
							// Closes the viewer once the last image has been deleted.
							finish();
						}
						// remove last picture
						else if (clicked > images.size() - 1) {
							setPicture(images.size() - 1);
						}
						// remove in between picture
						else {
							setPicture(clicked);
						}

					}
				});
				alert.show();

				break;
			}
			case R.id.btn_imageview_edit: {

				Intent i = new Intent(this, PictureComment.class);

				i.putExtra("picName", img.m_sName);
				i.putExtra("picComment", img.m_sComment);
				startActivityForResult(i, REQUEST_CHANGE);

				break;
			}
			default: {
				break;
			}
		}
	}

	private void setText(CajDocument img) {

		// The fixed pattern always produces text, for example "05.03.2021 14:07:09", so the date
		// view is never hidden.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		String date = sdf.format(img.m_sDateCreate);

		if (img.m_sName.length() > 0) {
			tv_imageView_1.setText(img.m_sName);
			tv_imageView_1.setVisibility(View.VISIBLE);
		} else {
			tv_imageView_1.setVisibility(View.GONE);
		}
		if (date.length() > 0) {
			tv_imageView_2.setText(date);
			tv_imageView_2.setVisibility(View.VISIBLE);
		} else {
			tv_imageView_2.setVisibility(View.GONE);
		}
		if (img.m_sComment.length() > 0) {
			tv_imageView_3.setText(img.m_sComment);
			tv_imageView_3.setVisibility(View.VISIBLE);
		} else {
			tv_imageView_3.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		if (requestCode == REQUEST_CHANGE) {

			// Any other result code only shows a toast; nothing is stored.
			if (resultCode == RESULT_OK) {

				// Each key is optional; a missing one leaves that field unchanged.
				if (i.getExtras().containsKey("picName")) {
					img.m_sName = i.getExtras().getString("picName");
				}
				if (i.getExtras().containsKey("picComment")) {
					img.m_sComment = i.getExtras().getString("picComment");
				}

				// img is the same object held in images, so the new text stays when navigating
				// away and back.
				img.store();
				setText(img);
				Toast.makeText(ImageView.this, "Änderungen erfolgreich gespeichert!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ImageView.this, "Keine Änderungen vorgenommen!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iv_imageView.setImageBitmap(null);
	}

}
