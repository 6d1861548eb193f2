package com.mibenix.thinkark.audiohelper

import android.content.ComponentName
import android.content.pm.PackageManager
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.notification.NotificationMonitorService
import com.mibenix.thinkark.audiohelper.ui.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Test
    fun startsUnboundWithBindButtonAndDialog() {
        val server = startServer()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertEquals("绑定设备", activity.tv_device_btn_name.text.toString())
            assertEquals("", activity.tv_device_id.text.toString())
            assertTrue(dialogTexts().containsAll(listOf("未绑定设备", "尚未绑定相关设备，是否去绑定？")))
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.packageManager
                .getComponentEnabledSetting(ComponentName(activity, NotificationMonitorService::class.java)))
        } finally {
            server.stop()
        }
    }

    @Test
    fun startsOfflineWithoutCrashing() {
        Contract.SERVER = "http://${InetAddress.getLoopbackAddress().hostAddress}:${ServerSocket(0).use { it.localPort }}"
        val crashes = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            Thread.sleep(1000)
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
