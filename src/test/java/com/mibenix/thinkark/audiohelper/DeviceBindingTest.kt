package com.mibenix.thinkark.audiohelper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import com.jieli.aimate.bluetooth.BluetoothClient
import com.mibenix.thinkark.audiohelper.ui.LoginActivity
import com.mibenix.thinkark.audiohelper.ui.MainActivity
import com.mibenix.thinkark.audiohelper.ui.RecDeviceActivity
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
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** A speaker device made visible to the phone's Bluetooth, as Android reports a found device. */
fun speaker(address: String, name: String = "BT-WIFI888"): BluetoothDevice =
    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).also { shadowOf(it).setName(name) }

fun announce(device: BluetoothDevice) =
    RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))

/** Binds [deviceNo] through LoginActivity type 1, as the app does after finding a device. */
fun bindThroughApp(server: StandInServer, deviceNo: String): LoginActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java,
        Intent().putExtra("type", 1).putExtra("device_no", deviceNo)).setup().get()
    waitUntil("binding") { server.bindings.containsKey(deviceNo) && dialogTexts().contains("绑定成功!") }
    return login
}

@RunWith(RobolectricTestRunner::class)
class DeviceBindingTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startServer()
        BluetoothClient.getInstance().disconnect()
        BluetoothClient.getInstance().received().clear()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun findsTheSpeakerOverBluetoothAndAsksItsId() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val nameless = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:02")
        BluetoothClient.getInstance().connect(nameless)
        val controller = Robolectric.buildActivity(RecDeviceActivity::class.java).setup()
        announce(speaker("00:11:22:33:44:01", "Headphones"))
        waitUntil { true }
        assertEquals(nameless, BluetoothClient.getInstance().connectedDevice)
        announce(speaker("00:11:22:33:44:AA"))
        val intent = startedBy(controller.get(), LoginActivity::class.java)
        assertEquals(1, intent.getIntExtra("type", 0))
        assertEquals("BT-WIFI888_0011223344AA", intent.getStringExtra("device_no"))
        controller.destroy()
    }

    @Test
    fun bindStoresDeviceTellsTheSpeakerAndUpdatesMainScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        BluetoothClient.getInstance().connect(speaker("00:11:22:33:44:AA"))
        waitUntil { BluetoothClient.getInstance().connectedDevice != null }
        bindThroughApp(server, "BT-WIFI888_0011223344AA")
        waitUntil("bound main screen") { main.tv_device_btn_name.text.toString() == "解绑设备" }
        assertEquals("BT-WIFI888_0011223344AA", main.tv_device_id.text.toString())
        assertEquals(listOf("\u0003"), BluetoothClient.getInstance().received())
        assertTrue(server.usersByMobile.containsKey(server.bindings["BT-WIFI888_0011223344AA"]))
    }

    @Test
    fun leavingBeforeTheBindAnswersShowsNoDialog() {
        synchronized(server) { // the server answers once the user has left
            val login = Robolectric.buildActivity(LoginActivity::class.java,
                Intent().putExtra("type", 1).putExtra("device_no", "BT-WIFI888_00DD")).setup().get()
            clickText(login.window.decorView, "取消")
        }
        waitUntil("bind answer") { ShadowToast.getTextOfLatestToast() == "绑定成功!" }
        assertEquals(emptyList<String>(), dialogTexts())
        assertTrue(server.bindings.containsKey("BT-WIFI888_00DD"))
    }

    @Test
    fun bindWithoutDeviceNumberSaysSo() {
        Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("type", 1)).setup()
        assertEquals("设备号为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedBindIsRetriedThenFails() {
        server.bindings["BT-WIFI888_00AA"] = "someone else"
        Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("type", 1).putExtra("device_no", "BT-WIFI888_00AA")).setup()
        waitUntil("failure toast") { ShadowToast.getTextOfLatestToast() == "绑定失败设备已被其他用户绑定" }
        assertEquals("someone else", server.bindings["BT-WIFI888_00AA"])
    }

    @Test
    fun unbindFromMainScreenClearsTheDevice() {
        bindThroughApp(server, "BT-WIFI888_00BB")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("BT-WIFI888_00BB", main.tv_device_id.text.toString())
        main.ll_main_tool_bind_btn.performClick()
        clickDialog("确定")
        val intent = startedBy(main, LoginActivity::class.java)
        assertEquals(2, intent.getIntExtra("type", 0))
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        waitUntil("unbound main screen") { main.tv_device_btn_name.text.toString() == "绑定设备" }
        assertEquals("", main.tv_device_id.text.toString())
        assertTrue(server.bindings.isEmpty())
        assertEquals("解绑成功!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedUnbindSaysSo() {
        bindThroughApp(server, "BT-WIFI888_00CC")
        server.bindings.clear()
        Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("type", 2)).setup()
        waitUntil("failure toast") { ShadowToast.getTextOfLatestToast() == "解绑失败未绑定设备" }
    }
}
