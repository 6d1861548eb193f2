// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves:
// scans through Android's BluetoothAdapter (every ACTION_FOUND device goes to BluetoothClient's
// listeners) and connects through BluetoothClient.
package com.jieli.aimate.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jieli.aimate.bluetooth.BluetoothClient;

public class BluetoothConnectController {
    private final Context context;
    private BroadcastReceiver receiver;

    public BluetoothConnectController(Context context) {
        this.context = context;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) BluetoothClient.getInstance().dispatchDiscovery(device);
                }
            };
            context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
        adapter.startDiscovery();
    }

    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.cancelDiscovery();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public BluetoothDevice getConnectedDevice() {
        return BluetoothClient.getInstance().getConnectedDevice();
    }

    public void connectToDevice(BluetoothDevice device) {
        BluetoothClient.getInstance().connect(device);
    }

    public void disconnectToDevice() {
        BluetoothClient.getInstance().disconnect();
    }

    /** Stops scanning; the connection stays with BluetoothClient for the next screen. */
    public void release() {
        stopScan();
    }
}
