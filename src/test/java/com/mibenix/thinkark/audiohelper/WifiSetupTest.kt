/*
 * Checks two ways the app passes Wi-Fi credentials to a device: BtBleActivity through the
 * BluetoothClient, and AirKissActivity through SmartConfig's UDP datagram. In both, the device
 * then announces its id as a datagram to BindUtil.port on loopback. The activity must then start
 * LoginActivity with that id as device_no. connectWifi sets the phone's Wi-Fi state through the
 * shadow ConnectivityManager and WifiManager. Other tests cover a missing or hidden SSID, a
 * missing password, and the timeout path on a 5 GHz network.
 */
package com.mibenix.thinkark.audiohelper

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.view.View
import com.allwinnertech.smartconfig.SmartConfig
import com.jieli.aimate.bluetooth.BluetoothClient
import com.mibenix.thinkark.audiohelper.ui.AirKissActivity
import com.mibenix.thinkark.audiohelper.ui.BtBleActivity
import com.mibenix.thinkark.audiohelper.ui.LoginActivity
import com.mtc.bindutil.BindUtil
import kotlinx.android.synthetic.main.activity_bt_ble.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiSetupTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // BluetoothClient is one instance for the whole process, so the connection and commands
        // left by an earlier test are cleared first.
        BluetoothClient.getInstance().disconnect()
        BluetoothClient.getInstance().received().clear()
        // Binding a socket to port 0 and closing it yields a port the OS just reported free.
        // BindUtil.port is set to it so announcements go there.
        BindUtil.port = DatagramSocket().use { it.localPort }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /** Connects this phone to Wi-Fi; a null [ssid] is the name Android hides until location is granted. */
    private fun connectWifi(ssid: String?, frequency: Int = 2437) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Reports a connected network of type TYPE_WIFI, so the activities see Wi-Fi as up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val info: WifiInfo = ShadowWifiInfo.newInstance()
        // Without setSSID the WifiInfo keeps its default SSID.
        if (ssid != null) shadowOf(info).setSSID(ssid)
        // The default of 2437 MHz is in the 2.4 GHz band. The 5180 MHz used in the timeout test is
        // in the 5 GHz band.
        shadowOf(info).setFrequency(frequency)
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    /** The device, once on the network, announces its id to BindUtil's port. */
    private fun deviceAnnounces(id: String) = DatagramSocket().use {
        // The id's length equals its byte count here only because these ids are ASCII.
        it.send(DatagramPacket(id.toByteArray(), id.length, InetSocketAddress(InetAddress.getLoopbackAddress(), BindUtil.port)))
    }

    @Test
    fun bluetoothSetUpSendsWifiToDeviceThenBinds() {
        connectWifi("shop")
        val activity = Robolectric.buildActivity(BtBleActivity::class.java).setup().get()
        // The SSID is filled from the connection, and the field is locked.
        assertEquals("shop", activity.ssidEditText.text.toString())
        assertFalse(activity.ssidEditText.isEnabled)
        activity.passwordEditText.setText("secret")
        val nameless = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:02")
        // A device from getRemoteDevice has no name. It is connected before connect is clicked.
        BluetoothClient.getInstance().connect(nameless)
        activity.connectButton.performClick()
        // Two devices are announced. The id later expected, BT-WIFI888_0011223344AA, is the second
        // one's name and its address without colons.
        announce(nameless)
        announce(speaker("00:11:22:33:44:AA"))
        waitUntil("wifi sent") { BluetoothClient.getInstance().received().isNotEmpty() }
        assertEquals(listOf("\u0001shop&&secret"), BluetoothClient.getInstance().received())
        deviceAnnounces("BT-WIFI888_0011223344AA")
        val intent = startedBy(activity, LoginActivity::class.java)
        // The login intent carries type 1 and the announced id.
        assertEquals(1, intent.getIntExtra("type", 0))
        assertEquals("BT-WIFI888_0011223344AA", intent.getStringExtra("device_no"))
        assertEquals("shop", activity.wifiSSID)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bluetoothSetUpWithoutSsidAsksForIt() {
        val activity = Robolectric.buildActivity(BtBleActivity::class.java).setup().get()
        assertTrue(activity.ssidEditText.isEnabled)
        activity.connectButton.performClick()
        // With no Wi-Fi connection the SSID field is empty, so connect only shows a toast asking
        // for the name.
        assertEquals("请输入网络名称", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hiddenSsidIsLeftForTheUserToEnter() {
        connectWifi(null)
        val bt = Robolectric.buildActivity(BtBleActivity::class.java).setup().get()
        // A hidden SSID leaves the field empty and editable on both set-up screens.
        assertEquals("", bt.ssidEditText.text.toString())
        assertTrue(bt.ssidEditText.isEnabled)
        val smartConfig = Robolectric.buildActivity(AirKissActivity::class.java).setup().get()
        val ssid = smartConfig.findViewById<android.widget.EditText>(R.id.ssidEditText)
        assertEquals("", ssid.text.toString())
        assertTrue(ssid.isEnabled)
    }

    @Test
    fun bluetoothSetUpTimeoutOn5GhzShowsDialogThatCloses() {
        connectWifi("shop-5G", 5180)
        val activity = Robolectric.buildActivity(BtBleActivity::class.java).setup().get()
        activity.connectButton.performClick()
        // Nothing answers. By 21 seconds of looper time the warning shows. After 41 more (62 in
        // all), the error text and a dialog mentioning 5G频段 appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals(View.VISIBLE, activity.tv_airkiss_warn.visibility)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(41))
        assertEquals(View.VISIBLE, activity.tv_airkiss_error.visibility)
        assertTrue(dialogTexts().any { it.contains("5G频段") })
        clickDialog("确定")
        // Confirming closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun smartConfigSendsWifiThenBinds() {
        connectWifi("shop")
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { device ->
            device.soTimeout = 5000
            // Pointing target at this socket makes the datagram sent on connect land here.
            SmartConfig.target = InetSocketAddress(InetAddress.getLoopbackAddress(), device.localPort)
            val activity = Robolectric.buildActivity(AirKissActivity::class.java).setup().get()
            activity.findViewById<android.widget.EditText>(R.id.passwordEditText).setText("secret")
            activity.findViewById<View>(R.id.connectButton).performClick()
            val packet = DatagramPacket(ByteArray(256), 256)
            device.receive(packet)
            assertEquals("shop&&secret", String(packet.data, 0, packet.length))
            deviceAnnounces("BT-WIFI888_0011223344AA")
            val intent = startedBy(activity, LoginActivity::class.java)
            assertEquals("BT-WIFI888_0011223344AA", intent.getStringExtra("device_no"))
        }
    }

    @Test
    fun smartConfigWithoutPasswordAsksForIt() {
        connectWifi("shop")
        val activity = Robolectric.buildActivity(AirKissActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.connectButton).performClick()
        // An empty password stops the send with a toast asking for it.
        assertEquals("请输入wifi密码", ShadowToast.getTextOfLatestToast())
    }
}
