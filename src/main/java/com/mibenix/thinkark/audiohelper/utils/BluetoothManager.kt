package com.mibenix.thinkark.audiohelper.utils

import android.bluetooth.BluetoothAdapter

object BluetoothManager {
    /** 手机是否有蓝牙 */
    fun isBluetoothSupported(): Boolean = BluetoothAdapter.getDefaultAdapter() != null

    /** 蓝牙是否已打开 */
    fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
}
