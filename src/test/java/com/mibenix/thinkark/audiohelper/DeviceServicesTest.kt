package com.mibenix.thinkark.audiohelper

import android.content.Intent
import android.widget.EditText
import com.mibenix.thinkark.audiohelper.ui.LedSettingActivity
import com.mibenix.thinkark.audiohelper.ui.MainActivity
import com.mibenix.thinkark.audiohelper.ui.RechargeActivity
import com.mibenix.thinkark.audiohelper.ui.UpdateActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DeviceServicesTest {
    private lateinit var server: StandInServer
    private val device = "BT-WIFI888_0011223344AA"
    private val token = "0011223344AA"

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun daysFromNow(days: Int) = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + days * 86400000L))

    private fun led(): Pair<LedSettingActivity, EditText> {
        val activity = Robolectric.buildActivity(LedSettingActivity::class.java).setup().get()
        return activity to activity.findViewById(R.id.ledContentEditText)
    }

    @Test
    fun ledAdvertIsSetKeptAndCleared() {
        bindThroughApp(server, device)
        val userId = server.usersByMobile.values.single().user_id
        var (activity, field) = led()
        field.setText("欢迎光临")
        activity.findViewById<android.view.View>(R.id.ledSettingButton).performClick()
        waitUntil("advert set") { ShadowToast.getTextOfLatestToast() == "广告设置成功" }
        assertEquals("欢迎光临", server.adverts[userId])

        led().also { activity = it.first; field = it.second }
        assertEquals("欢迎光临", field.text.toString())
        field.setText("")
        activity.findViewById<android.view.View>(R.id.ledSettingButton).performClick()
        waitUntil("advert cleared") { ShadowToast.getTextOfLatestToast() == "广告已清除" }
        assertFalse(server.adverts.containsKey(userId))
    }

    @Test
    fun ledAdvertRefusedForUnknownUser() {
        val (activity, field) = led()
        field.setText("欢迎光临")
        activity.findViewById<android.view.View>(R.id.ledSettingButton).performClick()
        waitUntil("failure") { ShadowToast.getTextOfLatestToast() == "广告设置失败" }
    }

    private fun mainShowing(title: String): MainActivity {
        bindThroughApp(server, device)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil(title) { dialogTexts().contains(title) }
        return main
    }

    @Test
    fun expiredCardLeadsToRecharge() {
        server.cards1[token] = daysFromNow(-1)
        val main = mainShowing("流量已用光")
        clickDialog("现在就去")
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java, startedBy(main, RechargeActivity::class.java)).setup().get()
        assertTrue(texts(recharge.window.decorView).contains("充值设备：$device"))
    }

    @Test
    fun cardEndingWithinAMonthWarns() {
        server.cardsQuectel[token] = daysFromNow(10)
        mainShowing("流量不足一个月")
    }

    @Test
    fun cardWithTimeLeftOrUnknownShowsNoDialog() {
        bindThroughApp(server, device)
        for (cards in listOf(server.cards2, null)) {
            cards?.put(token, daysFromNow(60))
            Robolectric.buildActivity(MainActivity::class.java).setup()
            Thread.sleep(500)
            waitUntil { true }
            assertFalse(dialogTexts().toString(), dialogTexts().any { it.startsWith("流量") })
        }
    }

    @Test
    fun rechargeRowShowsTheBoundDevice() {
        bindThroughApp(server, device)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.ll_main_tool_recharge.performClick()
        val intent = startedBy(main, RechargeActivity::class.java)
        assertEquals(device, intent.getStringExtra("device_id"))
    }

    @Test
    fun newerVersionOpensUpdateScreen() {
        server.verName = "1.1"
        server.verContent = "修复收款播报"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val update = Robolectric.buildActivity(UpdateActivity::class.java, startedBy(main, UpdateActivity::class.java)).setup().get()
        assertTrue(texts(update.window.decorView).contains("当前版本：1.0\n最新版本：1.1\n\n修复收款播报"))
    }

    @Test
    fun sameVersionDoesNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Thread.sleep(500)
        waitUntil { true }
        assertNull(generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == UpdateActivity::class.java.name })
    }
}
