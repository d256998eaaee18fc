/*
 * Keeps one ongoing status-bar notification in step with the stored Bluetooth status of an
 * external barcode scanner. setContext has to run first, because both checkStatus and
 * setNotification get the NotificationManager through the context. onFirstStart stores status 2
 * and then refreshes. checkStatus picks the icon and text from the stored status value and posts
 * them through setNotification. Messages with what 1, 2 or 3 sent to the handler run the same
 * refresh. When the scanner type is not EXTERNAL_BARCODE, the notification is cancelled instead.
 */
package de.brarolor.cajacmobile.gui.datacomp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.gui.BluetoothRestart;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

public class BluetoothNotification
{
	/**
	 * Shared instance that callers reach through the static field; its context still has to be set
	 * before any status check.
	 */
	public static BluetoothNotification instance = new BluetoothNotification();
	NotificationManager manager;
	/**
	 * Fixed notification id, so each notify replaces the same entry and cancel removes exactly
	 * that entry.
	 */
	static final int ID = 1337;
	
	private Context context;
	
	public BluetoothNotification()
	{
		
	}
	
	public void setContext(Context cContext)
	{
		this.context = cContext;
	}
	
	public void onFirstStart()
	{ 
		// status 2 = not connected
		GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(2);
		GlobalSettings.instance.m_sSV_BluetoothStatus.store();
		this.checkStatus();
	}
	
	public void checkStatus()
	{
		if(GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE"))
		{
			// Status "1" shows the connected icon and "2" the error icon. Any other value,
			// including one that is not a known status, shows the warning icon with "connecting"
			// text.
			if(GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue.equals(String.valueOf(1)))
			{
				this.setNotification(R.drawable.bluetooth64x64, "BRAROLORMobile - Verbunden: " + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue, "BRAROLORMobile", "Verbunden: " + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue);
			}
			else if(GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue.equals(String.valueOf(2)))
			{
				this.setNotification(R.drawable.bluetooth_error64x64, "BRAROLORMobile - Nicht verbunden", "BRAROLORMobile", "Nicht verbunden");
			}
			else
			{
				this.setNotification(R.drawable.bluetooth_warning64x64, "BRAROLORMobile - Verbinde: " + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue, "BRAROLORMobile", "Verbinde: " + GlobalSettings.instance.m_sSV_ExternalBarcodeName.m_sValue);
			}
		}
		else
		{
			// A context that was never set makes this line throw a NullPointerException.
			manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(ID);
		}
	}
	
	private void setNotification(int IconImage, String TextInStatusBar, String MessageTopInNotification, String MessageInNotification)
	{
		manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		long when = System.currentTimeMillis();
		Notification notification = new Notification(IconImage, TextInStatusBar, when);
		
		Intent notificationIntent;
		// Only in the not-connected state does tapping the notification open BluetoothRestart; in
		// other states the PendingIntent wraps an empty Intent.
		if(GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue.equals(String.valueOf(2)))
			notificationIntent = new Intent(this.context.getApplicationContext(), BluetoothRestart.class);
		else
			notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);
		
		// The ongoing flag keeps the user from clearing the entry, so it stays until checkStatus
		// cancels it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(this.context, MessageTopInNotification, MessageInNotification, contentIntent);

		manager.notify(ID, notification);
	}
	
	public Handler getHandler()
	{
		return btHandler;
	}
	
	private final Handler btHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// The message carries no status of its own and checkStatus re-reads GlobalSettings, so
			// the sender has to store the new status there before sending. Codes other than 1 to 3
			// are ignored.
			switch(msg.what)
			{
				case 1:
					checkStatus();
					break;
				case 2:
					checkStatus();
					break;
				case 3:
					checkStatus();
					break;
				default:
				break;
			}
		}
	};
}
