/*
 * Helpers for sending support mail. getMailAccount picks a Google account name from the
 * AccountManager, and getMailPassword asks the XML-RPC server for a password using the stored user
 * credentials. sendGmail attaches a log file to a compose intent aimed directly at the Gmail app,
 * with a subject built from the device settings. If Gmail is missing or disabled, it shows a
 * dialog instead.
 */
package de.brarolor.cajacmobile.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Patterns;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.io.File;
import java.net.URI;
import java.util.regex.Pattern;

import org.xmlrpc.android.XMLRPCClient;

/**
 * Versendet Mails mit bestimmten Programmen samt vorgefertigter Daten
 */
public class MailHelper
{
	public static String getMailAccount(Context c)
	{
		String mailAccount="";
		
		Pattern emailPattern=Patterns.EMAIL_ADDRESS; 
		AccountManager am=AccountManager.get(c);
		// Each account overwrites the previous one, so the last Google account is returned, or ""
		// when there is none.
		Account[] accounts=am.getAccountsByType("com.google");
		for (Account account: accounts) 
		{
			mailAccount=account.name;
		}
		
		return mailAccount;
	}
	
	public static String getMailPassword()
	{		
		String sURI=GlobalSettings.instance.m_sSV_URI.m_sValue;
		XMLRPCClient client=new XMLRPCClient(URI.create(sURI));
		// Stays "" when the call throws; the error is only logged.
		String result="";
		String FunctionName="brarolor.getMailPassword";
		Object[] params={
				GlobalSettings.instance.m_sSV_UserName.m_sValue,
				GlobalSettings.instance.m_sSV_Password.m_sValue,
				GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue};
		try
		{
			result=(String) client.callEx(FunctionName, params);
		}
		catch(Exception e)
		{
			Log.instance.addLogEntry(e);
		}
		
		return result;
	}
	
	private static boolean isGmailInstalledAndEnabled(Context c)
	{
		boolean working=false;
		PackageManager pm=c.getPackageManager();
		try
		{
			// getPackageInfo throws when Gmail is not installed; the catch turns that into false.
			PackageInfo info=pm.getPackageInfo("com.google.android.gm", PackageManager.GET_ACTIVITIES);
			if(info!=null)
			{
				int enabled=pm.getApplicationEnabledSetting("com.google.android.gm");
				// Both the explicitly enabled state and the default state count as usable; any
				// disabled state gives false.
				if(enabled==PackageManager.COMPONENT_ENABLED_STATE_ENABLED || enabled==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
					working=true;
			}
		}
		catch(Exception e)
		{
			Log.instance.addLogEntry(e);
		}
		return working;
	}
	
	public static void sendGmail(Context c, File log)
	{
		if(isGmailInstalledAndEnabled(c))
		{
			Intent mailIntent=new Intent(android.content.Intent.ACTION_SEND);
			mailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			mailIntent.setData(Uri.parse("support@vendor.example"));
			// With a customization value "X" and device name "D", the subject becomes "X -
			// BrarolorMobile-Log [D]"; without one it is "BrarolorMobile-Log [D]".
			if(GlobalSettings.instance.m_sSV_Customize!=null && GlobalSettings.instance.m_sSV_Customize.m_sValue!=null && GlobalSettings.instance.m_sSV_Customize.m_sValue.length()>0)
				mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, GlobalSettings.instance.m_sSV_Customize.m_sValue + " - BrarolorMobile-Log [" + GlobalSettings.instance.m_sSV_DeviceName.m_sValue + "]");
			else
				mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "BrarolorMobile-Log [" + GlobalSettings.instance.m_sSV_DeviceName.m_sValue + "]");
			// The log is attached as a file Uri to the Gmail compose activity named above.
			mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(log));
			c.startActivity(mailIntent);
		}
		else
		{
			AlertDialog noGmail=new AlertDialog.Builder(c).create();
			noGmail.setMessage("Die Anwendung \"Gmail\" (com.google.android.gm) konnte nicht gefunden werden oder ist deaktiviert.\nBitte installieren, bzw. aktivieren Sie \"Gmail\".");
			// The listener does nothing; pressing the button only dismisses the dialog.
			noGmail.setButton(DialogInterface.BUTTON_NEUTRAL, "Schließen", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					
				}
			});
			noGmail.show();
		}
	}
}
