/*
 * Handles a broadcast that the log text marks as device boot. It initializes the global settings,
 * starts the AutomatedTasks service when automatic sync is on, and runs a background task that
 * only writes a log entry.
 */
package de.brarolor.cajacmobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.Log;

public class StartupReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.instance.addLogEntry("+++ Gerät wurde gebootet +++");
		// Started first because the sync check below reads from the settings.
		GlobalSettings.instance.start(context);
		
		if (GlobalSettings.instance.automaticSyncIsOn()) {
			Log.instance.addLogEntry("+++ Starte Dienste +++");
			Intent sIntent = new Intent("de.brarolor.cajacmobile.AutomatedTasks");
			sIntent.setClass(context, AutomatedTasks.class);
			context.startService(sIntent);
		}

		new AsyncTask<Void, Void, Void>() {			
			@Override
			protected Void doInBackground(Void... params) {
				Log.instance.addLogEntry("+++ Mail wird versendet +++");
				return null;
			}
		}.execute();
	}
}
