/*
 * Posts and removes status-bar notifications through one NotificationManager that both static
 * methods share. Whichever method runs first fetches the manager from its context and stores it,
 * and later calls reuse it. A posted notification closes itself when tapped. It shows the text as
 * both ticker and title, with the current date as its detail line.
 */
package de.brarolor.cajacmobile.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.CajBase;

import java.util.Date;

public class NotificationHelper
{
	public final static int ID_FTP = 8362163;
	
	private static NotificationManager manager;
	
	public static void setNotification(Context context, int notificationID, String text)
	{
		if(manager == null)
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent nIntent = new Intent();
		// The current time, truncated to int, is the PendingIntent request code, so successive
		// calls usually get distinct codes instead of updating one shared PendingIntent.
		int requestID = (int) System.currentTimeMillis();
		
		PendingIntent nPending = PendingIntent.getActivity(context, requestID, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification not = new Notification(R.drawable.ftp_notification, text, System.currentTimeMillis());
		not.flags |= Notification.FLAG_AUTO_CANCEL;
		
		not.setLatestEventInfo(context, text, CajBase.DateToString(new Date()), nPending);
		
		manager.notify(notificationID, not);
	}
	
	public static void cancelNotification(Context context, int notificationID)
	{
		if(manager == null)
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
		manager.cancel(notificationID);
	}
}
