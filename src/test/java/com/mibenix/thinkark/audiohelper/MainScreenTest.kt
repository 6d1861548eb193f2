package com.mibenix.thinkark.audiohelper

import com.mibenix.thinkark.audiohelper.ui.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
        } finally {
            server.stop()
        }
    }
}
