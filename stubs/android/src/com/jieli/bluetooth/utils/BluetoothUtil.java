// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: device comparison.
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothDevice;

public class BluetoothUtil {
    public static boolean deviceEquals(BluetoothDevice a, BluetoothDevice b) {
        return a != null && b != null && a.getAddress().equals(b.getAddress());
    }
}
