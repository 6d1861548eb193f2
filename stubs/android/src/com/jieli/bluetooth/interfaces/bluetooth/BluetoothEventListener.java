// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: scan and connection events.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothEventListener {
    void onDiscovery(BluetoothDevice device);

    void onConnecting(BluetoothDevice device);

    void onConnection(BluetoothDevice device, boolean isConnected);
}
