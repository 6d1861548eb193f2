// Stand-in for the chip maker's WifiAdmin (com.allwinnertech.smartconfig), which no registry serves:
// Wi-Fi on, and the current network's SSID (quoted, as WifiManager gives it).
package com.allwinnertech.smartconfig;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiAdmin {
    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
    }

    public String getSSID() {
        return wifiManager.getConnectionInfo().getSSID();
    }
}
