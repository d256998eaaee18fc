/*
 * Connects an activity to the device's NFC adapter. The constructor turns on reader mode, skipping
 * the NDEF check, and prepares a PendingIntent that brings back the same activity as single-top.
 * enableForeground registers foreground dispatch for tag, NDEF (any MIME type) and NfcF tech
 * intents, and disableForeground removes it. The foreground flag makes repeated calls to either
 * method do nothing. Android expects foreground dispatch to be enabled while the activity is
 * resumed and disabled before it pauses. The listener is only stored and returned here.
 */
package de.brarolor.cajacmobile.scanner;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;

import de.brarolor.cajacmobile.util.Log;

public class NFCScanner {
	private Activity context;
	private PendingIntent pendingIntent;
    private NfcAdapter nfcAdapter;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
	private final String TAG = "NFCHelper";
	
	private boolean foreground = false; 
	
	private NfcIntentListener listener;
	
    public NFCScanner(Activity callerContext) {
    	this.context = callerContext;
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(callerContext);

        // Without NFC hardware the adapter is null. enableForeground then does nothing, and
        // disableForeground never reaches the adapter because foreground stays false.
        if (this.nfcAdapter != null) {
            this.nfcAdapter.enableReaderMode(callerContext, null, NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
        
        // SINGLE_TOP makes tag intents reach the running activity through onNewIntent instead of
        // starting a new instance.
        this.pendingIntent = PendingIntent.getActivity(callerContext, 0, new Intent(callerContext, callerContext.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }
    
    public void enableForeground() {
    	if (!this.foreground && this.nfcAdapter != null) {
    		// The tech list is matched only against the TECH_DISCOVERED filter.
    		this.techLists = new String[][]{new String[] {NfcF.class.getName()}};
            
            IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED); 
            IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            try {
				ndefDetected.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				Log.instance.addLogEntry(e);
			} 
            IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            this.intentFilters = new IntentFilter[] {tagDetected, ndefDetected, techDetected};
            
            this.nfcAdapter.enableForegroundDispatch(this.context, this.pendingIntent, this.intentFilters, this.techLists);
            this.foreground = true;
    	}        
    }
    
    public void disableForeground() {
    	if (this.foreground) {
    		this.nfcAdapter.disableForegroundDispatch(this.context);
    		this.foreground = false;
    	}        
    }
    
    public NfcIntentListener getListener() {
		return listener;
	}

	public void setNfcIntentListener(NfcIntentListener listener) {
		this.listener = listener;
	}

	public interface NfcIntentListener {
        public void nfcIntentDetected(Intent intent, String action);
    }
}
