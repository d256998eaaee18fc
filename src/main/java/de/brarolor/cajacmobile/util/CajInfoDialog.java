/*
 * Shows an alert with a fixed title and one close button. Pressing the button finishes the given
 * activity, so the dialog also closes that screen. The dialog's context and the finished activity
 * are separate arguments and may differ.
 */
package de.brarolor.cajacmobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CajInfoDialog implements DialogInterface.OnClickListener{
	private Activity activity;
	private Context context;
	private String message;
	
	public CajInfoDialog(Activity act, Context context, String message) {
		super();
		this.activity = act;
		this.context = context;
		this.message = message;
	}
	
	public void create() {
		AlertDialog alert = new AlertDialog.Builder(this.context).create();
		alert.setTitle("Hinweis!");
		alert.setMessage(message);
		alert.setButton("Schließen", this);
		alert.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button finishes the activity, because which is ignored.
		activity.finish();
	}
}
