// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: the context it works in.
package com.jieli.aimate.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }
}
