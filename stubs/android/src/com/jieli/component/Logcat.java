// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: its log.
package com.jieli.component;

import android.util.Log;

public class Logcat {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
