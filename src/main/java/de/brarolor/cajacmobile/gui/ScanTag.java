/*
 * Reads the ID of an NFC tag and returns it to the calling activity as the "m_sRFID" extra with
 * RESULT_OK. onCreate fetches the default NFC adapter if the device has NFC, or shows a notice
 * otherwise. onResume turns on reader mode with this activity as callback, and onPause turns it
 * off. A tag arriving in onTagDiscovered or onNewIntent goes to getNFCTech, which picks the ID
 * format. Case 1 reads the bytes in reverse as hex, converts them to decimal with hex2dec and
 * passes the result to X.fillWith; any other case keeps the bytes as hex in order.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.NFCScanner;
import de.brarolor.cajacmobile.util.Log;
import de.brarolor.cajacmobile.util.X;

public class ScanTag extends Activity implements NFCScanner.NfcIntentListener, DialogInterface.OnClickListener,
			NfcAdapter.ReaderCallback
{
	/**
	 * Null when the device lacks the NFC feature; onResume and onPause check it before use.
	 */
	private NfcAdapter nfcAdapter;
		
	private final String TAG = "ScanTag";
	
	private TextView tv;
	private TextView tv_desc;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// set before super.onCreate()
		Customizer.setDialogLayout(this);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scantag);
		
		PackageManager pm = getPackageManager();
		
		tv = (TextView)this.findViewById(R.id.tv_ScanATag);
		tv.setText(GlobalSettings.instance.m_sBlob + " erfassen ...");
			
		tv_desc = (TextView)this.findViewById(R.id.tv_scanATag_description);		
		tv_desc.setText("Stellen Sie sicher, dass in den Einstellungen \ndes Gerätes NFC aktiviert ist.");
		
		if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) 
	    {  
	    	//if NFC device present then set NFCAdpter instace 
	    	nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	    } 
		else
	    {
	      // Only a notice; the activity stays open, and since nfcAdapter is null, reader mode is
	      // never enabled.
	      AlertDialog alert = new AlertDialog.Builder(this).create();
	      alert.setTitle("Hinweis");
	      alert.setMessage("Dieses Gerät besitzt kein NFC.\n" +
	    		  		   "Sie können diese Funktion leider nicht nutzen.");
	      alert.setButton("Schließen", new DialogInterface.OnClickListener() {
	    	  
		      @Override
			public void onClick(DialogInterface dialog, int which) 
		      {
		    	  return;	    	  
		      }
	      });
	      alert.show(); 	      
	    }		
	}
				
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Callback nutzen
		int readerFlags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
		// Reader mode delivers tags to onTagDiscovered; the flags limit polling to NFC-A and skip
		// the NDEF check.
		if (nfcAdapter != null)
			nfcAdapter.enableReaderMode(this, this, readerFlags, null);
	}
	
	@Override
	protected void onPause()
	{
		// Reader mode is switched off whenever the activity leaves the foreground and switched on
		// again in onResume.
		super.onPause();
		
		// Callback nutzen
		if (nfcAdapter != null)
			nfcAdapter.disableReaderMode(this);
	}
	
	@Override
	protected void onNewIntent(Intent i)
	{
		Tag myTag = (Tag) i.getParcelableExtra(NfcAdapter.EXTRA_TAG);	
		try
		{	
			// Same conversion as onTagDiscovered, for tags delivered by intent.
			switch (getNFCTech(myTag.getTechList()))
			{
				case 1:
					UID = X.fillWith(Long.toString(hex2dec(getUID_ISO_15693(myTag.getId()))), "0", 10);
					break;
					
				default:
					UID = getHexString(myTag.getId());
					break;					
			}
		}
		catch (Exception e)
		{

		}
		
		Intent ret = new Intent();
		ret.putExtra("m_sRFID", UID);
		setResult(Activity.RESULT_OK, ret);
		finish();
	}
	
	/**
	 * Returns 1 for the first listed tech that is NfcV, NfcA or MifareClassic. It returns 0 if
	 * none matches or the scan setting's value is "false".
	 */
	private int getNFCTech(String[] sTechList)
	{
		int i = 0;
		
		String m_sValue = GlobalSettings.instance.m_sSV_ScanCorrect != null ? GlobalSettings.instance.m_sSV_ScanCorrect.m_sValue : null;
		
		if (GlobalSettings.instance.m_sSV_ScanCorrect != null && GlobalSettings.instance.m_sSV_ScanCorrect.m_sValue != null && GlobalSettings.instance.m_sSV_ScanCorrect.m_sValue.equals("false"))
		{
			// RFID-TAGs werden nicht erkannt	
		}
		else
		{
			// RFID-TAGs (spez. ISO 156903) werden erkannt
			for(String Tech : sTechList) 
			{
				if (Tech.equals("android.nfc.tech.NfcV"))
				{
					String sLog = "RFID-TAG " + "ISO 156903 erkannt";
					Log.instance.addLogEntry(sLog);
					
					return 1;
				}
				else if (Tech.equals("android.nfc.tech.NfcA"))
				{
					String sLog = "RFID-TAG " + "ISO 156903 erkannt";
					Log.instance.addLogEntry(sLog);
					
					return 1;
				}
				else if (Tech.equals("android.nfc.tech.MifareClassic"))
				{
					String sLog = "RFID-TAG " + "MifareClassic erkannt";
					Log.instance.addLogEntry(sLog);
					
					return 1;
				}
			}
		}
		
		return i;
	}
	
	/**
	 * Reads the bytes from last to first. Adding 0x100 and dropping the first character keeps two
	 * digits per byte: 0x0A gives "10a", then "0a". For example, bytes {0x01, 0xAB} give "AB01".
	 */
	private String getUID_ISO_15693(byte[] b) throws Exception
	{
		String result = "";
		
		for (int i = b.length - 1; i >= 0; i--)
		{
			result+=Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		
		return result.toUpperCase();
	}
	
	private String getHexString(byte[] b) throws Exception
	{
		String result = "";
		// Same two-digit encoding in stored order: bytes {0x01, 0xAB} give "01AB".
		for (int i = 0; i < b.length; i++)
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		
		return result.toUpperCase();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only which 0 is handled; it returns RESULT_CANCELED and closes.
		switch(which)
		{
			case 0:
				Intent ret = new Intent();
				setResult(Activity.RESULT_CANCELED, ret);
				finish();
			break;
		}
	}

	@Override
	public void nfcIntentDetected(Intent intent, String action)
	{
		
	}	
	
	/**
	 * Set by the two tag handlers. If conversion throws, the catch leaves it unchanged, so the
	 * returned extra holds its earlier value, null before any successful read.
	 */
	private String UID;
	
	/**
	 * Walks the digits from last to first and adds each digit's table index times 16 to the power
	 * of its position. For example, "1F" gives 15·1 + 1·16 = 31. Characters not in the uppercase
	 * table count as 0.
	 */
	public static long hex2dec(String hex)
	{
	    char[] hexTabelle = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	    long dezimal = 0;
	    char[] tokens = hex.toCharArray();
	    double pow = 0;

	    for (int i = tokens.length-1; i >= 0; --i) 
	    {
	        int mul = 0;
	        for (int j = 0; j < hexTabelle.length; j++) 
	        {
	            if (hexTabelle[j] == tokens[i])
	            {
	                mul = j;
	                break;
	            }
	        }
	        dezimal += mul * (long)Math.pow(16, pow);
	        pow++;
	    }
	    return dezimal;
	}

	/**
	 * Called by reader mode for each discovered tag. It sets UID, returns it with RESULT_OK and
	 * finishes, so the first tag ends the activity.
	 */
	@Override
	public void onTagDiscovered(Tag tag)
	{
		try
		{	
			switch (getNFCTech(tag.getTechList()))
			{
				case 1:
					UID = X.fillWith(Long.toString(hex2dec(getUID_ISO_15693(tag.getId()))), "0", 10);
					break;
					
				default:
					UID = getHexString(tag.getId());
					break;					
			}
		}
		catch (Exception e)
		{

		}
		
		Intent ret = new Intent();
		ret.putExtra("m_sRFID", UID);
		setResult(Activity.RESULT_OK, ret);
		finish();
	}
}
