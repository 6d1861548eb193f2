/*
 * Drives NotificationMonitorService with hand-built status-bar notifications and checks three
 * results: the messages the server records under the bound device id, the lines in today's log
 * file under external storage, and the daily totals per app that AccountActivity shows. setUp
 * starts a new server and deletes the log before every test, so counts and totals start from
 * nothing, and tearDown stops the server. boundService calls bindThroughApp before it creates the
 * service. The unbound test creates the service without that call.
 */
package com.mibenix.thinkark.audiohelper

import android.app.Notification
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.service.notification.StatusBarNotification
import com.mibenix.thinkark.audiohelper.notification.NotificationMonitorService
import com.mibenix.thinkark.audiohelper.service.NotificationCollectorMonitorService
import com.mibenix.thinkark.audiohelper.ui.AccountActivity
import com.mibenix.thinkark.audiohelper.ui.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PaymentNotificationTest {
    private lateinit var server: StandInServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test method, so this path is worked out again from the
     * current date each time: audioLog/, then the date as yyyy-MM-dd, then .txt.
     */
    private val log = File(Environment.getExternalStorageDirectory(), "audioLog/" + SimpleDateFormat("yyyy-MM-dd").format(Date()) + ".txt")

    @Before
    fun setUp() {
        server = startServer()
        // Deleting the file means lines() sees only the posts made in this test.
        log.delete()
    }

    @After
    fun tearDown() = server.stop()

    private fun post(service: NotificationMonitorService, pkg: String, text: String) {
        // The title and channel id are the same for every post, so posts differ only in package
        // name and content text.
        val notification = Notification.Builder(app, "pay").setContentTitle("支付").setContentText(text).build()
        // The package also serves as the op package. Every post has id 1, a null tag, uid 0 and
        // post time 0.
        service.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0))
    }

    private fun boundService(): NotificationMonitorService {
        bindThroughApp(server, "BT-WIFI888_00AA")
        // The service is created after bindThroughApp returns, so whatever that binding stores is
        // already in place when the service starts.
        return Robolectric.buildService(NotificationMonitorService::class.java).create().get()
    }

    /**
     * A missing file counts as no lines instead of throwing.
     */
    private fun lines() = if (log.exists()) log.readLines() else emptyList()

    @Test
    fun paymentsReachTheDeviceAndTheLedgerSumsThem() {
        val service = boundService()
        post(service, "com.tencent.mm", "微信支付收款1.50元")
        post(service, "com.tencent.mm", "微信支付收款2.00元")
        post(service, "com.eg.android.AlipayGphone", "你已成功收款10.25元")
        post(service, "com.eg.android.AlipayGphone", "你已成功收款0.75元")
        // Uploads finish on other threads, so the test waits for the count instead of checking at
        // once. Comparing sets ignores the order of arrival. Each message is a prefix and the
        // text: 1 for com.tencent.mm and 2 for the other package.
        waitUntil("uploads") { server.messages["BT-WIFI888_00AA"]?.size == 4 }
        assertEquals(setOf("1:微信支付收款1.50元", "1:微信支付收款2.00元", "2:你已成功收款10.25元", "2:你已成功收款0.75元"),
            server.messages["BT-WIFI888_00AA"]!!.toSet())
        // Each of the four posts also adds exactly one log line.
        assertEquals(4, lines().size)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.ll_main_tool_time_keeper.performClick()
        // startedBy picks the AccountActivity intent out of whatever the time-keeper click
        // started, and the ledger is built from that intent.
        val ledger = Robolectric.buildActivity(AccountActivity::class.java, startedBy(main, AccountActivity::class.java)).setup().get()
        // 1.50 + 2.00 gives 3.50 for the first package, and 10.25 + 0.75 gives 11.00 for the
        // second, both shown with two decimals.
        assertTrue(texts(ledger.window.decorView).containsAll(listOf("微信今日总收款：3.50元", "支付宝今日总收款：11.00元")))
    }

    @Test
    fun onlyPaymentsOfWechatAndAlipayCount() {
        val service = boundService()
        // Only the third post should count. The other package and the non-payment text from
        // com.tencent.mm must add neither an upload nor a log line.
        post(service, "com.example.bank", "收款100.00元")
        post(service, "com.tencent.mm", "你有一条新消息")
        post(service, "com.tencent.mm", "微信支付收款0.01元")
        waitUntil("upload") { server.messages["BT-WIFI888_00AA"]?.size == 1 }
        assertEquals(1, lines().size)
        assertTrue(lines()[0].endsWith("微信：微信支付收款0.01元"))
    }

    @Test
    fun nothingIsSentWhileNoDeviceIsBound() {
        val service = Robolectric.buildService(NotificationMonitorService::class.java).create().get()
        post(service, "com.tencent.mm", "微信支付收款5.00元")
        // The sleep gives a background upload time to run. Then waitUntil, whose condition already
        // holds, runs one looper pass so that such an upload would be recorded before the check.
        // The log still gets its line with no device bound.
        Thread.sleep(300)
        waitUntil { true }
        assertTrue(server.messages.isEmpty())
        assertEquals(1, lines().size)
    }

    @Test
    fun ledgerWithoutLogShowsZero() {
        val ledger = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        assertTrue(texts(ledger.window.decorView).containsAll(listOf("微信今日总收款：0.00元", "支付宝今日总收款：0.00元")))
    }

    @Test
    fun bootAndMainScreenStartBothServices() {
        // The same check runs for two ways of starting: a boot-completed broadcast limited to this
        // package, and setting up MainActivity.
        for (start in listOf({ app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName)) },
                             { Robolectric.buildActivity(MainActivity::class.java).setup() })) {
            // Clearing the queue first stops services started by the previous way from passing
            // this one.
            shadowOf(app).clearStartedServices()
            start()
            waitUntil { true }
            // The sequence ends when nextStartedService gives null. containsAll lets other
            // services be started too.
            val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
            assertTrue(started.toString(), started.containsAll(listOf(NotificationMonitorService::class.java.name,
                NotificationCollectorMonitorService::class.java.name)))
        }
    }
}
