/*
 * Builds an AlertDialog with the given message and a fixed title but no buttons, and leaves
 * showing it to the caller.
 */
package de.brarolor.cajacmobile.util;

import android.app.AlertDialog;
import android.content.Context;

public class CajCommitDialog{

	public static AlertDialog create (Context context, String msg) {
		AlertDialog commit;
		commit = new AlertDialog.Builder(context).create();
		commit.setMessage(msg);
		commit.setTitle("Hinweis");

		return commit;
	}
}
