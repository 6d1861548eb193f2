package com.mibenix.thinkark.audiohelper.base

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jieli.aimate.bluetooth.BluetoothClient
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothEventListener
import com.mibenix.thinkark.audiohelper.R
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * 所有页面的基类：设置布局、读取参数、初始化视图，并把蓝牙扫描和连接事件交给子类
 */
abstract class BaseActivity : AppCompatActivity() {

    val tag: String = javaClass.simpleName

    lateinit var toolbar: QMUITopBar

    private val bluetoothEventListener = object : BluetoothEventListener {
        override fun onDiscovery(device: BluetoothDevice) = deviceFound(device)

        override fun onConnecting(device: BluetoothDevice) = showConnectingDialog()

        override fun onConnection(device: BluetoothDevice, isConnected: Boolean) {
            hideConnectingDialog()
            onDeviceConnectionStateChange(device, isConnected)
        }
    }

    abstract fun getLayoutResourceId(): Int

    abstract fun initParams(arguments: Bundle?)

    abstract fun initView(rootView: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = layoutInflater.inflate(getLayoutResourceId(), null)
        setContentView(rootView)
        toolbar = findViewById(R.id.topbar)
        BluetoothClient.getInstance().registerEventListener(bluetoothEventListener)
        initParams(intent.extras)
        initView(rootView)
    }

    override fun onDestroy() {
        BluetoothClient.getInstance().unregisterEventListener(bluetoothEventListener)
        super.onDestroy()
    }

    fun initTitle(title: String) {
        toolbar.setTitle(title)
    }

    fun initBack() {
        toolbar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    open fun deviceFound(device: BluetoothDevice) {}

    open fun showConnectingDialog() {}

    open fun hideConnectingDialog() {}

    open fun onDeviceConnectionStateChange(device: BluetoothDevice, isConnected: Boolean) {}
}
