/*
 * Keeps a Bluetooth RFCOMM link to an external barcode scanner at the MAC address held in a global
 * setting, and passes each scan to a Handler. start builds a connect thread that waits, connects,
 * and hands the socket to connected. connected starts a reader thread and reports status 1 to the
 * handler and to the notification handler. A failed attempt retries through start until the
 * configured limit is reached, then reports status 2 and stops. A lost link reports status 3 and
 * starts again. Both threads and the flags are mostly changed under the service's monitor, and a
 * background thread calls back only while it is still the current one.
 */
package de.brarolor.cajacmobile.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import de.brarolor.cajacmobile.gui.datacomp.BluetoothNotification;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ExternalBarcodeScannerService {
	/**
	 * Created eagerly and shared, but the constructor is public, so further instances are
	 * possible.
	 */
	public static ExternalBarcodeScannerService instance = new ExternalBarcodeScannerService();
	private final String TAG = ExternalBarcodeScannerService.class.getSimpleName();
	/**
	 * The standard Serial Port Profile UUID, so the scanner is spoken to as a serial device.
	 */
	private final UUID APPID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final String NAME = "ExternalBarcodeScanner";
	
	public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
	
	private BluetoothAdapter btAdapter;
	private Handler btHandler;

	private ExternalBarcodeScannerConnectThread connectThread;
    private ExternalBarcodeScannerConnectedThread connectedThread;
    private int state;
    private String tmpMac = "";
	
    /**
     * Read without locking by the connect thread's loop. connected, stop, connectionFailed and
     * connectionLost clear it, which ends that loop.
     */
    private boolean connecting = true;
    /**
     * Counts consecutive failed attempts. It is reset by a successful connection and when the
     * limit in connectionFailed is reached.
     */
    private int errorCounter = 0;
    
    //********** Methods for service administration **********
    
    public ExternalBarcodeScannerService() {}
    
    /**
     * Starts a fresh attempt only if no reader is running, or if the MAC setting differs from the
     * one used last time; otherwise the call does nothing. An invalid MAC makes getRemoteDevice
     * throw, and that exception is only logged.
     */
    public synchronized void start(Handler handler) {
    	this.btAdapter = BluetoothAdapter.getDefaultAdapter();
    	this.btHandler = handler;
        try {
			if (connectedThread == null) {
				// stop cancels any pending connect thread, so at most one attempt runs at a time.
				// It also clears connecting, which is why the flag is set again below.
				stop();
				BluetoothDevice device = btAdapter.getRemoteDevice(GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue);
				this.connectThread = new ExternalBarcodeScannerConnectThread(device);
				connecting = true;
				// The connect thread waits five seconds before each attempt, so retries from
				// connectionFailed and connectionLost are spaced at least that far apart.
				connectThread.start();
			} else if (!tmpMac.equals(GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue)) {
				stop();
				BluetoothDevice device = btAdapter.getRemoteDevice(GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue);
				this.connectThread = new ExternalBarcodeScannerConnectThread(device);
				connecting = true;
				connectThread.start();
			}
			tmpMac = GlobalSettings.instance.m_sSV_ExternalBarcodeMAC.m_sValue;
    	}
    	catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
    }
    
    /**
     * Unlike start, this takes the device directly and cancels a pending attempt only while the
     * state is STATE_CONNECTING.
     */
    public synchronized void connect(BluetoothDevice device) {
    	if (this.state == STATE_CONNECTING && connectThread != null) {
    		connectThread.cancel();
    		connectThread = null;
    	}
    	
    	if (connectedThread != null) {
    		connectedThread.cancel();
    		connectedThread = null;
    	}
    	
    	connectThread = new ExternalBarcodeScannerConnectThread(device);
    	connecting = true;
    	connectThread.start();
    	this.state = STATE_CONNECTING;

    }
    
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
    	if (connectThread != null) {
    		connectThread.cancel();
    		connectThread = null;
    	}
    	
    	if (connectedThread != null) {
    		connectedThread.cancel();
    		connectedThread = null;
    	}
    	
    	GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(1);
    	GlobalSettings.instance.m_sSV_BluetoothStatus.store();
    	
    	connectedThread = new ExternalBarcodeScannerConnectedThread(socket);
    	connectedThread.start();
    	errorCounter = 0;
    	this.state = STATE_CONNECTED;

    	// Clearing the flag here ends the connect thread's loop once this call returns, so it does
    	// not call socket.connect on the same socket again.
    	connecting = false;
    	
    	Message msg = this.btHandler.obtainMessage(1);
		this.btHandler.sendMessage(msg);
		
		// The notification handler receives the same message codes as btHandler: 1 connected, 2
		// given up, 3 lost.
		Handler fragmentHandler = BluetoothNotification.instance.getHandler();
		msg = fragmentHandler.obtainMessage(1);
		fragmentHandler.sendMessage(msg);
    }
    
    public synchronized void stop() {
    	this.connecting = false;
    	this.state = STATE_NONE;
    	
    	try {
			if (connectThread != null) {
				connectThread.cancel();
				connectThread = null;
			}
			
			if (connectedThread != null) {
				connectedThread.cancel();
				connectedThread = null;
			}
    	}
    	catch (Exception ex) {
    		Log.instance.addLogEntry(ex);
    	}
    }
    
    /**
     * Runs on the connect thread with the monitor held. The timeout setting is treated as a
     * maximum number of failed attempts, and 0 or an unparsable value means endless retries.
     * Example with "3": failures one and two call start again, while the third resets the counter,
     * stores status 2, sends code 2 and stops.
     */
    private void connectionFailed() {
		// If no handler has been set, a failure leads to no retry at all.
		if (this.btHandler != null) {
			this.connecting = false;
	    	
	    	int timeOut = 0;
	    	try {
				timeOut = Integer.parseInt(GlobalSettings.instance.m_sSV_BluetoothTimeout.m_sValue);
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
	    	
	    	if (timeOut > 0) {
				errorCounter++;
				if (errorCounter >= Integer.parseInt(GlobalSettings.instance.m_sSV_BluetoothTimeout.m_sValue)) {
					errorCounter = 0;
					GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(2);
					GlobalSettings.instance.m_sSV_BluetoothStatus.store();
					
					Message msg = this.btHandler.obtainMessage(2);
					this.btHandler.sendMessage(msg);
					
					Handler fragmentHandler = BluetoothNotification.instance.getHandler();
					msg = fragmentHandler.obtainMessage(2);
					fragmentHandler.sendMessage(msg);
					
					this.stop();
				} else {
					start(this.btHandler);
				}				
			} else {
				start(this.btHandler);
			}
		}
	}
    
    /**
     * Runs on the reader thread with the monitor held. Clearing connectedThread makes start take
     * its first branch and open a new attempt.
     */
    private void connectionLost() {
		try {
	    	Message msg = this.btHandler.obtainMessage(3);
			this.btHandler.sendMessage(msg);
			
			GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(3);
	    	GlobalSettings.instance.m_sSV_BluetoothStatus.store();
	    	
	    	Handler fragmentHandler = BluetoothNotification.instance.getHandler();
			msg = fragmentHandler.obtainMessage(3);
			fragmentHandler.sendMessage(msg);
			
			this.connectedThread.cancel();
			this.connectedThread = null;
			
			this.connecting = false;
			
			this.start(this.btHandler);
		}
		catch (Exception ex) {
    		Log.instance.addLogEntry(ex);
    	}
	}

	public synchronized int getState() {
        return state;
    }

    public Handler getHandler() {
		return btHandler;
	}

	public void setHandler(Handler btHandler) {
		this.btHandler = btHandler;
	}
    
    //********** Methods for the ConnectThread-Class **********
    
    private class ExternalBarcodeScannerConnectThread extends Thread {
		/**
		 * May be null if the socket could not be created. Then connect throws in run, and the
		 * failure is handled like any other failed attempt.
		 */
		private final BluetoothSocket socket;
		private final BluetoothDevice device;
		private String socketType;
		
		public ExternalBarcodeScannerConnectThread(BluetoothDevice device) {
			this.device = device;
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(APPID);
			}
			catch (Exception ex) {
	    		Log.instance.addLogEntry(ex);
	    	}
			socket = tmp;
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(5000);
			}
			catch (InterruptedException ie) {
				return;
			}
			// Discovery is cancelled because a running discovery slows down RFCOMM connects.
			btAdapter.cancelDiscovery();
			while (connecting == true) {
				try {
					socket.connect();
				} 
				catch (Exception e) {
		    		try {
		    			socket.close();
				    }
		    		catch (Exception ex2) {
			    		Log.instance.addLogEntry(ex2);
			    	}
		    		// Only the current connect thread reports a failure. A thread whose socket was
		    		// closed by stop or start throws here too, but it is ignored, so retries are
		    		// not doubled.
		    		synchronized (ExternalBarcodeScannerService.this) {
		    			if (connectThread == this) {
		    				connectionFailed();
		    			}
		    		}
			    	return;
				}
				
				synchronized (ExternalBarcodeScannerService.this) {
					// Cleared before connected is called, because connected would otherwise cancel
					// this thread and close the socket that just connected.
					connectThread = null;
				}
				
				connected(socket, device);
			}			
		}
		
		public void cancel() {
			try {
				socket.close();
			}
			catch (Exception ex) {
	    		Log.instance.addLogEntry(ex);
	    	}
		}
	}
	
	//********** Methods for the ConnectedThread-Class **********
    
    private class ExternalBarcodeScannerConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream inStream;
		
		public ExternalBarcodeScannerConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			InputStream tmpIn = null;
			try {
				tmpIn = socket.getInputStream();
			}
			catch (Exception ex) {
	    		Log.instance.addLogEntry(ex);
	    	}
			inStream = tmpIn;
		}
		
		@Override
		public void run() {
			// Each read is sent as its own message, so a scan split across two reads gives two
			// messages.
			byte[] buffer = new byte[10240];
			
			// The loop ends only through an IOException.
			while(true) {
				try {
					int count = inStream.read(buffer);
					// The scanner has closed its end: handled as a lost connection.
					if (count < 0)
						throw new IOException("end of stream");

					// Decodes the bytes just read. trim() strips spaces and CR at the end. Only the
					// text after the last remaining CR is kept, so "123\r456\r" yields "456".
					String txt = new String(buffer, 0, count);
					txt = txt.replace(" ", "");
					txt = txt.trim();
					if (txt.contains("\r")) {
						txt = txt.substring(txt.lastIndexOf("\r") + 1);
					}
					
					// Code 0 carries the scanned text in the Bundle under the key "0".
					Message msg = btHandler.obtainMessage(0);
					Bundle bundle = new Bundle();
					bundle.putString(String.valueOf(0), txt);
					msg.setData(bundle);
					btHandler.sendMessage(msg);
				} 
				catch (IOException e) {
					Log.instance.addLogEntry(e);
					synchronized (ExternalBarcodeScannerService.this) {
						// When cancel closes the socket of a reader that has been replaced, read
						// throws, but no lost-connection handling runs.
						if (connectedThread == this) {
							connectionLost();
						}
					}
					break;
				}
			}
		}
		
		public void cancel() {
			try {
				socket.close();
			}
			catch (IOException e) {
				Log.instance.addLogEntry(e);
				}
		}
	}
}
