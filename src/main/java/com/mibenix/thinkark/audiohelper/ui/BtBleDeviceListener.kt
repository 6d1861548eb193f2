/*
 * Handles BindUtil device detections for a BtBleActivity. It dismisses the activity's tip dialog
 * and shows the detected ID. When an ID is present, it stores the typed SSID on the activity,
 * opens LoginActivity with type 1 and the device number, and finishes.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.content.Intent
import android.widget.EditText
import android.widget.Toast

import com.mtc.bindutil.BindUtil
import com.mibenix.thinkark.audiohelper.R

class BtBleDeviceListener(private val activity: BtBleActivity) : BindUtil.Listener {

    override fun onDetectedDevice(ip: String?, device: String?) {
        // Switches to the UI thread because the dialog, toast and views are all touched here.
        activity.runOnUiThread {
            // tipDialog must be set before a detection arrives, or the !! throws.
            activity.tipDialog!!.dismiss()
            Toast.makeText(
                activity.applicationContext,
                "获取到设备ID是$device",
                Toast.LENGTH_SHORT
            ).show()

            // A null device still dismisses the dialog and toasts, but the activity stays open.
            if (device != null) {
                activity.wifiSSID = activity.findViewById<EditText>(R.id.ssidEditText).text.toString()
                activity.startActivity(Intent(activity, LoginActivity::class.java).apply {
                    putExtra("type", 1)
                    putExtra("device_no", device)
                })
                activity.finish()
            }
        }
    }

}
