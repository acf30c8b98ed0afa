/*
 * Shows Bluetooth devices in two lists and returns the address of the tapped one as the activity
 * result. Bonded devices are filled in at creation. Devices found by a scan are added by a
 * broadcast receiver. Both lists share one click listener, and the result starts as cancelled, so
 * leaving without a pick reports RESULT_CANCELED. The receiver is registered in onCreate and
 * unregistered in onDestroy, which also stops any discovery still running.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * Picks the Bluetooth device to play against: paired devices first, "scan" adds the ones
 * discovery finds. The chosen device's address goes back in EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter btAdapter;
	private ArrayAdapter<String> pairedDevices;
	private ArrayAdapter<String> newDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setResult(Activity.RESULT_CANCELED);

		pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		newDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedList = (ListView) findViewById(R.id.paired_devices);
		pairedList.setAdapter(pairedDevices);
		pairedList.setOnItemClickListener(deviceClick);
		ListView newList = (ListView) findViewById(R.id.new_devices);
		newList.setAdapter(newDevices);
		newList.setOnItemClickListener(deviceClick);

		Button scan = (Button) findViewById(R.id.button_scan);
		scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				// The scan button hides itself after one press, so it can't start a second scan.
				v.setVisibility(View.GONE);
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter != null) {
			Set<BluetoothDevice> bonded = btAdapter.getBondedDevices();
			if (bonded != null) {
				for (BluetoothDevice device : bonded)
					pairedDevices.add(device.getName() + "\n" + device.getAddress());
			}
		}
		// The placeholder row has no newline, so deviceClick finds no address in it and tapping it
		// does nothing.
		if (pairedDevices.getCount() == 0)
			pairedDevices.add(getResources().getText(R.string.none_paired).toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (btAdapter != null)
			btAdapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}

	private void doDiscovery() {
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		if (btAdapter == null)
			return;
		// A discovery already running is cancelled first, so startDiscovery begins a new scan.
		if (btAdapter.isDiscovering())
			btAdapter.cancelDiscovery();
		btAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener deviceClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (btAdapter != null)
				btAdapter.cancelDiscovery();
			String info = ((TextView) v).getText().toString();
			// Rows read "name\naddress" and the last newline is used, so "Pad\n00:11:22:33:44:55"
			// yields "00:11:22:33:44:55" even when the name holds a newline too.
			int nl = info.lastIndexOf('\n');
			if (nl < 0)
				return;
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(nl + 1));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because onCreate already put them in pairedDevices.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED)
					newDevices.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};
}
