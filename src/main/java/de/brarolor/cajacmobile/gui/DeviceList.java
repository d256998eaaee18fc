/*
 * Shows a Bluetooth device picker and returns the name and MAC address of the tapped entry. Bonded
 * devices are listed first, then discovery starts, and btReceiver adds each unbonded device it
 * finds. Entries are kept as "name\naddress" strings in the devices list, and onItemClick parses
 * the picked row back into its parts. The receiver registered in onCreate is unregistered, and
 * discovery cancelled, in onDestroy. The result is preset to RESULT_CANCELED, so leaving without a
 * pick reports a cancel.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.DeviceAdapter;
import de.brarolor.cajacmobile.customize.Customizer;

import java.util.ArrayList;
import java.util.Set;

public class DeviceList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener  {

	private BluetoothAdapter btAdapter;

	/**
	 * Backing list shared by both adapters; onItemClick reads it by row position.
	 */
	private ArrayList<String> devices;

	private Button closeBtn;
	private ListView lv_new;
	private DeviceAdapter pairedDevicesAdapter;
	private DeviceAdapter newDevicesAdapter;
	private TextView tvNew;
	private TextView tvPaired;
	private ListView lv_paired;
	
	private final String TAG = "DeviceList";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		
		// Has to come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.devicelist);

		// Any way of leaving without a pick, the back key included, returns this cancel result.
		setResult(Activity.RESULT_CANCELED);
		
		devices = new ArrayList<String>();
		
		closeBtn = (Button) findViewById(R.id.btn_devicelist_1);
		closeBtn.setText("Abbrechen");
		closeBtn.setOnClickListener(this);
		
		pairedDevicesAdapter = new DeviceAdapter(this, R.layout.row_devicelist,
                  R.id.tv_row_devicelist_1, devices);
	    newDevicesAdapter = new DeviceAdapter(this, R.layout.row_devicelist,
                  R.id.tv_row_devicelist_1, devices);
		
		lv_paired = (ListView) findViewById(R.id.lv_devicelist_1);
		lv_paired.setAdapter(pairedDevicesAdapter);
		lv_paired.setOnItemClickListener(this);
		
		lv_new = (ListView) findViewById(R.id.lv_devicelist_2);
		lv_new.setAdapter(pairedDevicesAdapter);
		lv_new.setOnItemClickListener(this);
		
		tvPaired = (TextView) findViewById(R.id.tv_devicelist_1);
		tvNew = (TextView) findViewById(R.id.tv_devicelist_2);
		tvNew.setVisibility(TextView.GONE);
		tvPaired.setVisibility(TextView.GONE);
		lv_new.setVisibility(TextView.GONE);
		lv_paired.setVisibility(TextView.GONE);
		
		// The receiver needs both actions: found devices to fill the list, and the end of
		// discovery to stop the progress indicator.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(btReceiver, filter);
		
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		
		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
		
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				// Uses the same "name\naddress" format as addDevice, which the parsing in
				// onItemClick relies on.
				pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
			}
			tvPaired.setVisibility(TextView.VISIBLE);
			lv_paired.setVisibility(TextView.VISIBLE);
			lv_paired.setAdapter(pairedDevicesAdapter);
		}
		else{
			lv_paired.setVisibility(TextView.GONE);
		}

		lv_new.setVisibility(TextView.GONE);
		doDiscovery();
	}

	private void doDiscovery() {
		setProgressBarIndeterminateVisibility(true);

		// Any discovery already running is cancelled before a new one starts; the progress
		// indicator is turned off when the receiver sees ACTION_DISCOVERY_FINISHED.
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		btAdapter.startDiscovery();
	}
	
	private final BroadcastReceiver btReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			String action = i.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices found during discovery are not added again; they only make the
				// paired list visible.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					addDevice(device.getName(), device.getAddress());
					
					lv_new.setVisibility(ListView.VISIBLE);
				} else {
					lv_paired.setVisibility(ListView.VISIBLE);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				// The list for new devices is hidden when discovery ends without finding any.
				if (newDevicesAdapter.getCount() == 0)
					lv_new.setVisibility(ListView.GONE);
			}
		}
	};

	private void addDevice(String name, String address) {
		devices.add(name + "\n" + address);
		
		if(lv_new.getAdapter() != null){
			lv_new.setAdapter(null);
		}
		// Every new device rebuilds the adapter over the whole devices list and reattaches it.
		newDevicesAdapter  = new DeviceAdapter(this, R.layout.row_devicelist,
                  R.id.tv_row_devicelist_1, devices);

		if(devices.size() > 0){
			tvNew.setVisibility(TextView.VISIBLE);
		}
		else {
			tvNew.setVisibility(TextView.GONE);
		}
		
		lv_new.setAdapter(newDevicesAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (btAdapter != null) {
			// Discovery is stopped here because it would otherwise keep running after the picker
			// closes.
			btAdapter.cancelDiscovery();
		}
		this.unregisterReceiver(btReceiver);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_devicelist_1: //cancel
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Discovery is stopped before the result is returned.
		btAdapter.cancelDiscovery();
		
		// Each entry is "name\nMAC"; the MAC address is the last 17 characters
		String info = devices.get(position);
		// A MAC address in its usual text form is 17 characters; for a 7-character name the entry
		// has 7+1+17 = 25 characters, substring(0, 8) keeps the name and newline, and trim drops
		// the newline.
		String name = info.substring(0, info.length() - 17).trim();
		String mac = info.substring(info.length() - 17);

		Intent i = new Intent();
		i.putExtra("name", name);
		i.putExtra("address", mac);
		setResult(Activity.RESULT_OK, i);
		finish();
	}
}
