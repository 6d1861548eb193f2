// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: its toast helper's set-up.
package com.jieli.component.utils;

import android.content.Context;

public class ToastUtil {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }
}
